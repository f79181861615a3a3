/*
 * Tests the contacts tab on the main screen. It covers adding and editing contacts through the
 * form the tab opens for a result, how rows show age and pressure, deleting from the detail
 * dialog, and calling a contact as the phone-call permission allows. The host activity and its
 * shadow are kept in fields, so the save helper can take the form intent the tab started and
 * report the form's result back. A new or edited contact reaches the list only after that result
 * is delivered and the looper is idled.
 */
package tech.melvirix.emergencyinformation.ui;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.Period;

import tech.melvirix.emergencyinformation.R;
import tech.melvirix.emergencyinformation.data.ProfileDataSource;
import tech.melvirix.emergencyinformation.data.SessionManager;
import tech.melvirix.emergencyinformation.model.Profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tech.melvirix.emergencyinformation.ui.RecordScreen.open;

public class ContactFragmentTest extends TabHost {

    /**
     * Host activity of the tab; it is set at the start of the first test, before save is used.
     */
    private FragmentActivity host;
    private ShadowActivity shadow;

    /** Fills the form that the tab opened for a result, saves it and hands the result back. */
    private AddCircleContact save(String name, String phone) {
        // Takes the next start for a result, so each call consumes one request made by the tab.
        Intent intent = shadow.getNextStartedActivityForResult().intent;
        AddCircleContact form = Robolectric.buildActivity(AddCircleContact.class, intent).setup().get();
        View content = form.findViewById(android.R.id.content);
        enter(content, R.id.contact_name, name);
        enter(content, R.id.contact_phone, phone);
        shadowOf(form).clickMenuItem(R.id.save);
        // A save that fails validation leaves the form open and reports nothing back; callers then
        // check the form for the error.
        if (form.isFinishing()) {
            assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
            // The result goes to the host with the original request intent, and the new row is
            // checked only after it is delivered.
            shadow.receiveResult(intent, Activity.RESULT_OK, null);
            idle();
        }
        return form;
    }

    @Test
    public void contactsAreAddedEditedShownInThePagerDeletedAndCalledAsThePermissionAllows() {
        SessionManager.getInstance(app).setAppPurchase(true);
        ContactFragment fragment = open(R.id.news_bottom);
        host = fragment.requireActivity();
        shadow = shadowOf(host);
        View tab = fragment.getView();

        click(tab, R.id.fab);
        // Peeks rather than takes, so save can still consume the same request.
        Intent add = shadow.peekNextStartedActivityForResult().intent;
        assertFalse(add.getBooleanExtra("isEdit", true));
        // Saving with an empty phone keeps the form open and sets the phone field's error.
        AddCircleContact form = save("Ann", "");
        assertFalse(form.isFinishing());
        assertEquals(app.getString(R.string.enter_phone_number),
                ((TextView) form.findViewById(R.id.contact_phone)).getError());
        click(form.findViewById(android.R.id.content), R.id.contact_date_of_birth);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 4 here is May, matching LocalDate.of(1980, 5, 17)
        // below.
        picker.updateDate(1980, 4, 17);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        enter(form.findViewById(android.R.id.content), R.id.contact_phone, "555 0101");
        // The same form is saved again once the phone is filled. It now finishes, and its result
        // is delivered by hand because save was not used for this retry.
        shadowOf(form).clickMenuItem(R.id.save);
        assertTrue(form.isFinishing());
        shadow.receiveResult(add, Activity.RESULT_OK, null);
        idle();
        click(tab, R.id.fab);
        save("Bob", "555 0202");

        assertEquals(2, rows(tab, R.id.my_recycler_view));
        View ann = row(tab, R.id.my_recycler_view, 0);
        assertEquals("Ann", text(ann, R.id.name));
        // The expected age is computed from today's date, so the check holds whenever it runs. A
        // contact saved from the form shows the normal-pressure text.
        int age = Period.between(LocalDate.of(1980, 5, 17), LocalDate.now()).getYears();
        assertEquals(age + " " + app.getString(R.string.years), text(ann, R.id.age));
        assertEquals(app.getString(R.string.normal_pressure), text(ann, R.id.pressure));

        // Row 1 is the second contact. Its edit opens the form with the edit flag set, and the new
        // values replace that row without adding one.
        rowClick(tab, R.id.my_recycler_view, 1, R.id.viewMore);
        click(dialogView(), R.id.recordEdit);
        Intent edit = shadow.peekNextStartedActivityForResult().intent;
        assertTrue(edit.getBooleanExtra("isEdit", false));
        save("Bobby", "555 0303");
        assertEquals("Bobby", rowText(tab, R.id.my_recycler_view, 1, R.id.name));
        assertEquals("555 0303", rowText(tab, R.id.my_recycler_view, 1, R.id.number));
        assertEquals(2, rows(tab, R.id.my_recycler_view));

        // Deleting row 0 removes the first contact, leaving the edited one as the only row.
        rowClick(tab, R.id.my_recycler_view, 0, R.id.viewMore);
        click(dialogView(), R.id.recordDelete);
        confirm();
        assertEquals(1, rows(tab, R.id.my_recycler_view));

        // Denied: the permission is asked for, the answer (forwarded by the tab pager) places no call.
        shadow.clearNextStartedActivities();
        rowClick(tab, R.id.my_recycler_view, 0, R.id.callButton);
        // Without the permission, the tap requests CALL_PHONE and whatever it starts is not a
        // call.
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        assertNotEquals(Intent.ACTION_CALL, shadow.getNextStartedActivity().getAction());
        // A denial handed to the host must start nothing afterwards.
        host.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadow.getNextStartedActivity());
        // Granted: the number is dialled at once.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        rowClick(tab, R.id.my_recycler_view, 0, R.id.callButton);
        Intent call = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number dialled is the edited one, exactly as saved, space included.
        assertEquals("tel:555 0303", call.getDataString());
    }

    /** A contact stored elsewhere: a birth date in another pattern, no pressure code. */
    @Test
    public void aContactStoredWithoutTheAppsPatternsShowsNoAgeAndNoPressure() throws Exception {
        // Inserts one contact per pressure value straight into the store without the form, so the
        // birth date keeps a pattern the form would not produce.
        for (String pressure : new String[]{"0", ""}) {
            Profile contact = self("Cy " + pressure);
            contact.setTag("relation");
            contact.setAddress("");
            contact.setBloodGroup("");
            contact.setPressure(pressure);
            contact.setDateOfBirth("17.05.1980");
            ProfileDataSource.getInstance(app).insertProfile(contact);
        }
        View tab = ((ContactFragment) open(R.id.news_bottom)).getView();
        // Row 0 is the contact inserted first; its birth date in the other pattern gives N/A for
        // age.
        assertEquals("N/A", rowText(tab, R.id.my_recycler_view, 0, R.id.age));
        // Deleting row 0 moves the contact inserted second up to row 0.
        rowClick(tab, R.id.my_recycler_view, 0, R.id.viewMore);
        click(dialogView(), R.id.recordDelete);
        confirm();
        // the row that showed high pressure now shows the contact without a code
        assertEquals("N/A", rowText(tab, R.id.my_recycler_view, 0, R.id.pressure));
    }
}
