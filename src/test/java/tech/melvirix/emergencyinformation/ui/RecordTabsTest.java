/*
 * Robolectric tests that drive four record tabs (insurance, vaccines, physicians, surgeries) as a
 * user would, through the static helpers of RecordScreen. Each test opens a tab and adds records
 * through the add button and its dialog. It then edits and deletes rows through each row's
 * view-more dialog and reads list columns back to check them. The private helpers pickDate, edit
 * and delete chain several dialogs, and each step relies on dialog() returning the dialog the
 * previous click opened, so their click order matters. The premium flag in SessionManager must be
 * set before adding works. A content provider under the contacts authority returns one fixed
 * contact for the physician tab.
 */
package tech.melvirix.emergencyinformation.ui;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;

import tech.melvirix.emergencyinformation.AppTestCase;
import tech.melvirix.emergencyinformation.R;
import tech.melvirix.emergencyinformation.data.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static tech.melvirix.emergencyinformation.ui.RecordScreen.click;
import static tech.melvirix.emergencyinformation.ui.RecordScreen.column;
import static tech.melvirix.emergencyinformation.ui.RecordScreen.confirm;
import static tech.melvirix.emergencyinformation.ui.RecordScreen.dialog;
import static tech.melvirix.emergencyinformation.ui.RecordScreen.open;
import static tech.melvirix.emergencyinformation.ui.RecordScreen.row;
import static tech.melvirix.emergencyinformation.ui.RecordScreen.text;
import static tech.melvirix.emergencyinformation.ui.RecordScreen.type;

public class RecordTabsTest extends AppTestCase {

    @Test
    public void insurancesArePremiumAndAreAddedEditedDeletedAndCalled() {
        InsuranceFragment tab = open(R.id.insurance_bottom);
        RecyclerView list = tab.requireView().findViewById(R.id.insurance_recycler_view);
        View fab = tab.requireView().findViewById(R.id.fab);
        // Before the premium flag is set, the add button opens a dialog titled "Premium" instead
        // of the record form; it is dismissed so that the next dialog() call finds the form.
        click(fab);
        assertEquals("Premium", ((TextView) dialog().findViewById(R.id.alertTitle)).getText().toString());
        dialog().dismiss();

        SessionManager.getInstance(app).setAppPurchase(true);
        // Both records get the same phone number, so the call check further down expects 5551234
        // whichever row survives.
        for (String insurance : Arrays.asList("Health", "Dental")) {
            click(fab);
            type(dialog(), R.id.type, insurance);
            type(dialog(), R.id.phone, "5551234");
            click(dialog(), R.id.ok);
        }
        assertEquals(Arrays.asList("Health", "Dental"), column(list, R.id.type));
        // Editing row 0 renames "Health" to "Vision", and deleting row 1 removes "Dental", which
        // leaves one row.
        edit(list, 0);
        type(dialog(), R.id.type, "Vision");
        click(dialog(), R.id.ok);
        delete(list, 1);
        assertEquals(Collections.singletonList("Vision"), column(list, R.id.type));

        // Pressing the phone field first requests the call permission with request code 3233. The
        // granted result is then passed to the activity by hand, and only after that is an
        // ACTION_CALL intent for "tel:" plus the stored number expected.
        click(row(list, 0, R.id.phone_layout));
        ShadowActivity host = shadowOf(tab.requireActivity());
        assertEquals(3233, host.getLastRequestedPermission().requestCode);
        tab.requireActivity().onRequestPermissionsResult(3233, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertCalled(host, "tel:5551234");

        // A turned screen: the fragment manager brings the tab back without the pager adapter's getItem
        ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class).setup();
        // The tab is opened once before recreate so that its fragment exists and the fragment
        // manager has something to restore.
        open(turned.get(), R.id.insurance_bottom);
        turned.recreate();
        // The rebuilt list still shows the stored row with 5551234. The permission result sent to
        // the new activity has to reach the restored tab for the call to start.
        tab = open(turned.get(), R.id.insurance_bottom);
        click(row(tab.requireView().findViewById(R.id.insurance_recycler_view), 0, R.id.phone_layout));
        tab.requireActivity().onRequestPermissionsResult(3233, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertCalled(shadowOf(tab.requireActivity()), "tel:5551234");
    }

    @Test
    public void vaccinesTakeAPickedDateAndAreSortedByName() {
        SessionManager.getInstance(app).setAppPurchase(true);
        VaccineFragment tab = open(R.id.vaccine_bottom);
        RecyclerView list = tab.requireView().findViewById(R.id.vaccine_recycler_view);
        View fab = tab.requireView().findViewById(R.id.fab);

        click(fab);
        type(dialog(), R.id.vaccination_type, "Measles");
        // Months are zero-based, so (2020, 2, 5) is March 5, 2020. Reopening the record shows it
        // as "03/05/2020", while the list row shows "Thu, Mar 5, 2020".
        pickDate(dialog(), 2020, 2, 5);
        edit(list, 0);
        assertEquals("03/05/2020", text(dialog(), R.id.lazyDatePicker));
        type(dialog(), R.id.vaccination_taken_at, "Clinic");
        click(dialog(), R.id.ok);
        // Tetanus is saved with no date and no place, so its date and place columns show "N/A".
        click(fab);
        type(dialog(), R.id.vaccination_type, "Tetanus");
        click(dialog(), R.id.ok);

        assertEquals(Arrays.asList("Tetanus", "Measles"), column(list, R.id.vaccination_type));
        assertEquals(Arrays.asList("N/A", "Thu, Mar 5, 2020"), column(list, R.id.vaccination_date));
        assertEquals(Arrays.asList("N/A", "Clinic"), column(list, R.id.vaccination_taken_at));
        // Before sorting, Tetanus is listed above Measles; pressing sort_by puts the rows in name
        // order, and row 0 is then Measles, which is the row deleted.
        click(tab.requireView().findViewById(R.id.sort_by));
        assertEquals(Arrays.asList("Measles", "Tetanus"), column(list, R.id.vaccination_type));
        delete(list, 0);
        assertEquals(Collections.singletonList("Tetanus"), column(list, R.id.vaccination_type));
    }

    @Test
    public void physiciansArePickedFromContactsAddedEditedDeletedAndCalled() {
        SessionManager.getInstance(app).setAppPurchase(true);
        // Both permissions are granted up front, so neither the contact pick nor the call asks at
        // runtime, and the call intent is expected without feeding a permission result.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        // Registering the Contacts provider under the contacts authority lets the fragment resolve
        // the picked contact's URI to "Dr. Ada" and her number.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        PhysicianFragment tab = open(R.id.physician_bottom);
        RecyclerView list = tab.requireView().findViewById(R.id.physician_recycler_view);
        ShadowActivity host = shadowOf(tab.requireActivity());

        click(tab.requireView().findViewById(R.id.fab));
        click(dialog(), R.id.contact);
        // The contact button starts an ACTION_PICK for a result. The test answers it with contact
        // 7's URI, and after saving, "Dr. Ada" appears in the list.
        ShadowActivity.IntentForResult pick = host.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        host.receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        click(dialog(), R.id.ok);
        click(tab.requireView().findViewById(R.id.fab));
        type(dialog(), R.id.physician_name, "Dr. Bob");
        click(dialog(), R.id.ok);
        // Dr. Bob, added second, is listed above Dr. Ada.
        assertEquals(Arrays.asList("Dr. Bob", "Dr. Ada"), column(list, R.id.physician_name));

        // Row 1 is Dr. Ada, who gets designation GP. Deleting row 0 removes Dr. Bob, so the
        // remaining row is Dr. Ada, with the number taken from the provider's phone query.
        edit(list, 1);
        type(dialog(), R.id.physician_designation, "GP");
        click(dialog(), R.id.ok);
        delete(list, 0);
        assertEquals(Collections.singletonList("GP"), column(list, R.id.physician_designation));
        click(row(list, 0, R.id.telephone_layout));
        assertCalled(host, "tel:5551234");
    }

    @Test
    public void surgeriesTakeAPickedDateAndAreEditedAndDeleted() {
        SessionManager.getInstance(app).setAppPurchase(true);
        SurgeryFragment tab = open(R.id.surgery_bottom);
        RecyclerView list = tab.requireView().findViewById(R.id.surgery_recycler_view);
        View fab = tab.requireView().findViewById(R.id.fab);

        click(fab);
        type(dialog(), R.id.surgery_type, "Appendix");
        // Month 0 is January, so the row shows "Thu, Jan 31, 2019".
        pickDate(dialog(), 2019, 0, 31);
        edit(list, 0);
        type(dialog(), R.id.surgeon, "Dr. Cho");
        click(dialog(), R.id.ok);
        click(fab);
        type(dialog(), R.id.surgery_type, "Knee");
        click(dialog(), R.id.ok);

        assertEquals(Arrays.asList("Knee", "Appendix"), column(list, R.id.surgery_type));
        assertEquals(Arrays.asList("N/A", "Thu, Jan 31, 2019"), column(list, R.id.surgery_date));
        assertEquals(Arrays.asList("N/A", "Dr. Cho"), column(list, R.id.surgeon));
        delete(list, 0);
        assertEquals(Collections.singletonList("Appendix"), column(list, R.id.surgery_type));
    }

    /** Picks a date through the dialog's date field, then saves the dialog. */
    private static void pickDate(Dialog dialog, int year, int month, int day) {
        // Clicking the date field makes a DatePickerDialog the latest dialog, so dialog() now
        // returns the picker. The record form is kept in the parameter so it can still be saved
        // once the picker closes.
        click(dialog, R.id.lazyDatePicker);
        DatePickerDialog picker = (DatePickerDialog) dialog();
        picker.updateDate(year, month, day);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        click(dialog, R.id.ok);
    }

    /**
     * Leaves the record form open as the latest dialog, for the caller to change fields and press
     * ok.
     */
    private static void edit(RecyclerView list, int position) {
        click(row(list, position, R.id.viewMore));
        click(dialog(), R.id.recordEdit);
    }

    /**
     * The delete choice opens a confirmation dialog, and confirm answers it with the positive
     * button.
     */
    private static void delete(RecyclerView list, int position) {
        click(row(list, position, R.id.viewMore));
        click(dialog(), R.id.recordDelete);
        confirm();
    }

    private static void assertCalled(ShadowActivity host, String number) {
        // Takes the next intent from the shadow's queue of started activities, so each call
        // consumes one started activity.
        Intent call = host.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(number, call.getDataString());
    }

    /** The phone's contacts: contact 7, "Dr. Ada", with the number 5551234. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Selection, arguments and sort are ignored. A phone-data URI gets one row with column
            // "data1" holding 5551234, and any other URI, including the picked contact's, gets the
            // single contact row.
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[]{"data1"});
                phones.addRow(new Object[]{"5551234"});
                return phones;
            }
            MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.DISPLAY_NAME});
            contact.addRow(new Object[]{"7", "1", "Dr. Ada"});
            return contact;
        }

        /**
         * The provider is only read; its write methods change nothing and report no rows.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
