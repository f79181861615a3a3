/*
 * Supplies a fixed set of twelve pages to a ViewPager, building each fragment by position in
 * getItem and passing it the notification flag given at construction. Six page types are also
 * remembered in instantiateItem, so fragments that a recreated fragment manager restores can still
 * be reached. The two forwarding methods hand permission and activity results only to fragments
 * already created or restored; before any page exists they do nothing.
 */
package tech.melvirix.emergencyinformation.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import tech.melvirix.emergencyinformation.ui.AllergyFragment;
import tech.melvirix.emergencyinformation.ui.ContactFragment;
import tech.melvirix.emergencyinformation.ui.EmergencyFragment;
import tech.melvirix.emergencyinformation.ui.InsuranceFragment;
import tech.melvirix.emergencyinformation.ui.MedicalFragment;
import tech.melvirix.emergencyinformation.ui.MedicineFragment;
import tech.melvirix.emergencyinformation.ui.MoreFragment;
import tech.melvirix.emergencyinformation.ui.PhysicianFragment;
import tech.melvirix.emergencyinformation.ui.ProfileFragment;
import tech.melvirix.emergencyinformation.ui.SecretContainerFragment;
import tech.melvirix.emergencyinformation.ui.SurgeryFragment;
import tech.melvirix.emergencyinformation.ui.VaccineFragment;

/**
 * Pager adapter for the twelve main tabs. Each page gets the isFromNotification flag, and the
 * fragments it shows are kept so that permission and activity results can be passed on to them.
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {
    /**
     * Each field holds the last fragment of its type made by getItem and stays null until then;
     * the six read by the forwarding methods are also set by instantiateItem.
     */
    private ContactFragment contactFragment;
    private MoreFragment morefragment;
    private AllergyFragment allergyFragment;
    private ProfileFragment profileFragment;
    private MedicineFragment medicineFragment;
    private MedicalFragment medicalFragment;
    private VaccineFragment vaccineFragment;
    private PhysicianFragment physicianFragment;
    private EmergencyFragment emergencyFragment;
    private SurgeryFragment surgeryFragment;
    private InsuranceFragment insuranceFragment;
    private SecretContainerFragment secretContainerFragment;
    /**
     * Fixed for the adapter's life, since there is no setter; a different value needs a new
     * adapter.
     */
    private boolean isFromNotification;
    public TabsPagerAdapter(FragmentManager fm, boolean isFromNotification) {
        super(fm);
        this.isFromNotification = isFromNotification;
    }

    @Override
    public Fragment getItem(int position) {

        // Positions run from 0 to 11 as limited by getCount, and the order of cases is the page
        // order, so a new page needs a case here, a matching count and its own field.
        switch (position) {
            case 0:
                profileFragment = new ProfileFragment();
                Bundle b0 = new Bundle();
                // The same key string is used for every page that gets its flag through
                // setArguments; a fragment reading it must use this string.
                b0.putBoolean("isFromNotification", isFromNotification);
                profileFragment.setArguments(b0);
                return profileFragment;

            case 1:

                ContactFragment CF = new ContactFragment();
                // Here the flag goes through the fragment's static factory instead of a bundle
                // built in this method.
                contactFragment = ContactFragment.newInstance(isFromNotification);
                return contactFragment;
            case 2:
                insuranceFragment = new InsuranceFragment();
                Bundle b2 = new Bundle();
                b2.putBoolean("isFromNotification", isFromNotification);
                insuranceFragment.setArguments(b2);
                return insuranceFragment;
            case 3:
                AllergyFragment af = new AllergyFragment();
                // newInstance is called on af, but the fragment it returns, not af, is the one
                // stored and shown.
                allergyFragment = af.newInstance(isFromNotification);
                return allergyFragment;

            case 4:
                MedicineFragment mf = new MedicineFragment();
                medicineFragment = mf.newInstance(isFromNotification);
                return medicineFragment;




            case 5:
                MedicalFragment mdf = new MedicalFragment();
                medicalFragment = mdf.newInstance(isFromNotification);
                return medicalFragment;


            case 6:
                vaccineFragment = new VaccineFragment();
                Bundle b5 = new Bundle();
                b5.putBoolean("isFromNotification", isFromNotification);
                vaccineFragment.setArguments(b5);
                return vaccineFragment;


            case 7:
                physicianFragment = new PhysicianFragment();
                Bundle b6 = new Bundle();
                b6.putBoolean("isFromNotification", isFromNotification);
                physicianFragment.setArguments(b6);
                return physicianFragment;


            case 8:
                secretContainerFragment = new SecretContainerFragment();
                Bundle sc = new Bundle();
                sc.putBoolean("isFromNotification", isFromNotification);
                secretContainerFragment.setArguments(sc);
                return secretContainerFragment;

            case 9:
                emergencyFragment = new EmergencyFragment();
                Bundle b7 = new Bundle();
                b7.putBoolean("isFromNotification", isFromNotification);
                emergencyFragment.setArguments(b7);
                return emergencyFragment;
            case 10:
                surgeryFragment = new SurgeryFragment();
                Bundle b8 = new Bundle();
                b8.putBoolean("isFromNotification", isFromNotification);
                surgeryFragment.setArguments(b8);
                return surgeryFragment;


            case 11:
                // This page is built with no arguments bundle, so it receives no flag from the
                // adapter.
                morefragment = new MoreFragment();
                return morefragment;



        }
        // Reached only for a position outside 0 to 11, which getCount keeps the pager from asking
        // for.
        return null;
    }
    /**
     * Forwards permission results only to the six fragments listed here, and only to those shown
     * so far. Each fragment must check requestCode itself, because all of them receive every
     * result.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults){
        if (contactFragment != null) {
            contactFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        if (morefragment != null) {
           morefragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (insuranceFragment != null) {
            insuranceFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (profileFragment != null) {
            profileFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (emergencyFragment != null) {
            emergencyFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (physicianFragment != null) {
            physicianFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    /**
     * Only the More and Physician fragments receive activity results, each only if it has been
     * created or restored; the request code is passed on unchanged, so each must filter it itself.
     */
    public void onActivityResult (int requestCode, int resultCode, Intent data){
        if (morefragment != null) {
            morefragment.onActivityResult(requestCode, resultCode, data);
        }
        if (physicianFragment != null) {
            physicianFragment.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * A recreated activity's fragment manager hands back the pages it restored without calling
     * getItem, so the fields are also taken from each page shown.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class returns the fragment the manager already holds for this position, or
        // calls getItem to make one; either way the result is cached below.
        Object page = super.instantiateItem(container, position);
        // Each page is of exactly one type, so at most one branch matches; pages of the other six
        // types pass through without being stored here.
        if (page instanceof ContactFragment) contactFragment = (ContactFragment) page;
        else if (page instanceof MoreFragment) morefragment = (MoreFragment) page;
        else if (page instanceof InsuranceFragment) insuranceFragment = (InsuranceFragment) page;
        else if (page instanceof ProfileFragment) profileFragment = (ProfileFragment) page;
        else if (page instanceof EmergencyFragment) emergencyFragment = (EmergencyFragment) page;
        else if (page instanceof PhysicianFragment) physicianFragment = (PhysicianFragment) page;
        return page;
    }

    @Override
    public int getCount() {
        // Must equal the number of cases in getItem; a larger count would let the pager ask for a
        // position that returns null.
        return 12;
    }
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the pager that no page keeps its place, so each notifyDataSetChanged
        // removes every shown page and runs instantiateItem for them again.
        return POSITION_NONE;
    }
}
