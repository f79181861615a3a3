/*
 * Tests the emergency numbers tab. Numbers are added and edited through a dialog, listed with the
 * number beside the title, deleted after confirming, and called once the phone-call permission is
 * granted. The fill helper types into whichever dialog is current and presses OK, so a rejected
 * entry leaves that dialog open for the next fill to retry.
 */
package tech.melvirix.emergencyinformation.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import tech.melvirix.emergencyinformation.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;
import static tech.melvirix.emergencyinformation.ui.RecordScreen.open;

public class EmergencyFragmentTest extends TabHost {

    /**
     * Fills the current dialog's title and phone and presses OK; with an empty phone, the dialog
     * stays open and the phone field gets an error.
     */
    private static void fill(String title, String phone) {
        View dialog = dialogView();
        ((TextView) dialog.findViewById(R.id.emergency_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.emergency_phone)).setText(phone);
        click(dialog, R.id.ok);
    }

    @Test
    public void numbersAreAddedEditedDeletedAndCalledOnceThePermissionIsGranted() {
        EmergencyFragment fragment = open(R.id.emergency_bottom);
        FragmentActivity activity = fragment.requireActivity();
        View list = fragment.getView();

        click(list, R.id.fab);
        fill("Police", "");
        assertEquals(app.getString(R.string.enter_phone_number),
                ((TextView) dialogView().findViewById(R.id.emergency_phone)).getError());
        // Refilling the dialog that is still open with a number saves the entry.
        fill("Police", "110");
        click(list, R.id.fab);
        fill("Ambulance", "112");
        assertEquals(2, rows(list, R.id.emergency_recycler_view));
        // A row's title shows the number in brackets after the name: title Ambulance with phone
        // 112 gives "Ambulance (112)".
        assertEquals("Ambulance (112)", rowText(list, R.id.emergency_recycler_view, 1, R.id.emergency_title));

        rowClick(list, R.id.emergency_recycler_view, 1, R.id.viewMore);
        click(dialogView(), R.id.recordEdit);
        // Editing opens the same dialog, and the new number replaces the row's number in place.
        fill("Ambulance", "911");
        assertEquals("911", rowText(list, R.id.emergency_recycler_view, 1, R.id.emergency_phone));
        rowClick(list, R.id.emergency_recycler_view, 0, R.id.viewMore);
        click(dialogView(), R.id.recordDelete);
        // Deleting row 0 after confirming leaves the edited entry as the only row, which the call
        // below uses.
        confirm();
        assertEquals(1, rows(list, R.id.emergency_recycler_view));

        ShadowActivity shadow = shadowOf(activity);
        rowClick(list, R.id.emergency_recycler_view, 0, R.id.callButton);
        // Without the permission the user is asked first; no call yet.
        assertNotEquals(Intent.ACTION_CALL, shadow.getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        // The main screen hands the permission result on to the tab.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Once the grant is handed to the host, the call starts with the edited number.
        Intent call = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:911", call.getDataString());
    }
}
