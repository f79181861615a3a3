/*
 * Exercises backup and restore of the record database through three paths: a local backup listed
 * on the local drive screen, a file picked through the system chooser, and a Google Drive backup
 * after sign-in. Each test starts from one saved allergy record and deletes it after backing up.
 * It then expects the restore to bring the record back and restart the app on the main screen. The
 * Drive flows are played out by hand: the helpers answer the sign-in request, build the Drive
 * activity from the intent the screen started and feed its result back under the request code the
 * screen used.
 */
package tech.melvirix.emergencyinformation.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.auth.api.signin.internal.zzp;
import com.google.android.gms.drive.DriveActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.Consumer;

import tech.melvirix.emergencyinformation.AppTestCase;
import tech.melvirix.emergencyinformation.R;
import tech.melvirix.emergencyinformation.data.DataSource;
import tech.melvirix.emergencyinformation.data.SessionManager;
import tech.melvirix.emergencyinformation.model.Medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BackupTest extends AppTestCase {

    /**
     * Record store shared by the setup and the helpers.
     */
    private DataSource records;

    @Before
    public void saveARecord() throws Exception {
        SessionManager.getInstance(app); // as MainApplication does first
        records = DataSource.getInstance(app);
        // The single record every test backs up and later expects back; its title is what the
        // restore checks.
        records.insertRecord(Medical.create(null, "Pollen", "d1|||Label", "", "", 1L, "allergy", 0));
        // a fresh process has no signed-in account: play-services-auth keeps it in static caches
        for (Field cache : new Field[]{zzp.class.getDeclaredField("zzbn"), Storage.class.getDeclaredField("zaak")}) {
            // Both fields are private static, so they are made accessible and set to null with no
            // instance, clearing any account an earlier test stored.
            cache.setAccessible(true);
            cache.set(null, null);
        }
    }

    private void deleteTheRecord() throws Exception {
        // Deletes the first allergy record and confirms none is left, so only the restore can
        // bring the title back.
        records.deleteRecord(records.getAllRecord("allergy", "ASC").get(0));
        assertEquals(0, records.getAllRecordCount("allergy"));
    }

    /** The app restarted on MainActivity with the record back. */
    private void assertRestored(Activity screen) throws Exception {
        // The restart is read from the screen's started activities and the screen must be
        // finishing. The record is then read again from the store.
        assertEquals("tech.melvirix.emergencyinformation.ui.MainActivity", shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertEquals("Pollen", records.getAllRecord("allergy", "ASC").get(0).getTitle());
    }

    /**
     * Checks that the latest alert's message contains the given text and presses its positive
     * button. It then idles the main looper so work posted by the confirmation ends before the
     * caller asserts.
     */
    private static void confirmDialog(String message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains(message));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aListedBackupIsRestoredAfterConfirming() throws Exception {
        LocalDriveActivity activity = Robolectric.setupActivity(LocalDriveActivity.class);
        activity.findViewById(R.id.create_backup).performClick();
        deleteTheRecord();

        RecyclerView list = activity.findViewById(R.id.backup_file_recycler_view);
        // A measure and layout pass with fixed bounds makes the RecyclerView bind its rows;
        // without it the child count stays at zero.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).findViewById(R.id.restore_backup).performClick();
        // The confirmation names the backup file, whose name contains this prefix.
        confirmDialog("ice-emergency-");
        assertRestored(activity);
    }

    @Test
    public void aPickedBackupFileIsImportedAfterConfirming() throws Exception {
        File picked = new File(app.getCacheDir(), "old.backup");
        // Copies the live database file as the backup to import before the record is deleted, so
        // the copy still holds the record.
        Files.copy(app.getDatabasePath("EMERGENCY_INFORMATION").toPath(), picked.toPath());
        deleteTheRecord();
        // The file provider is created first so a content URI can be built for the copied file.
        Robolectric.buildContentProvider(FileProvider.class).create();
        Uri uri = FileProvider.getUriForFile(app, "tech.melvirix.emergencyinformation.fileprovider", picked);

        LocalDriveActivity activity = Robolectric.setupActivity(LocalDriveActivity.class);
        activity.findViewById(R.id.import_backup).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Hands the picked URI back to the screen as the chooser's result.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        confirmDialog("old.backup");
        assertRestored(activity);
    }

    /** Plays Play services' part: the account signed in is stored, and the sign-in answers OK. */
    private void signIn(GoogleDriveActivity activity) {
        // Sign-in is expected to be the first start for a result, under request code 0.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(0, signIn.requestCode);
        // Consumes the same start from the plain started-activity queue, so the Drive helper later
        // reads the Drive screen's intent rather than the sign-in one.
        shadowOf(activity).getNextStartedActivity();
        // A default account is stored before the OK result, so the screen can find a signed-in
        // account when it handles that result.
        zzp.zzd(app).zzc(GoogleSignInOptions.DEFAULT_SIGN_IN, GoogleSignInAccount.createDefault());
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, null);
    }

    /** Runs the Drive screen RemoteBackup opened with the given request code, as the user acts there. */
    private static void useDriveScreen(GoogleDriveActivity host, int requestCode, Consumer<Activity> user) {
        // Idles first so the host has launched its intent sender. The request code on that request
        // tells which action started it: 2 after the backup button and 1 after the restore button
        // in these tests.
        ShadowLooper.idleMainLooper();
        ShadowActivity shadowHost = shadowOf(host);
        assertEquals(requestCode, shadowHost.getLastIntentSenderRequest().requestCode);
        // The Drive activity is built from the intent the host started and runs the user's action.
        // Its result code and intent are then passed to the host's result callback under the same
        // code.
        Activity screen = Robolectric.buildActivity(DriveActivity.class, shadowHost.getNextStartedActivity()).setup().get();
        user.accept(screen);
        shadowHost.callOnActivityResult(requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aDriveBackupIsUploadedAfterSignInAndRestoredFromTheDrive() throws Exception {
        GoogleDriveActivity activity = Robolectric.setupActivity(GoogleDriveActivity.class);
        activity.findViewById(R.id.drive_backup).performClick();
        signIn(activity);
        // Pressing the Drive screen's first dialog button confirms the upload.
        useDriveScreen(activity, 2, screen -> screen.findViewById(android.R.id.button1).performClick());
        assertEquals(app.getString(R.string.drive_backup_done), ShadowToast.getTextOfLatestToast());
        deleteTheRecord();

        activity.findViewById(R.id.drive_restore).performClick();
        // Clicking the first listed item picks that backup for the restore.
        useDriveScreen(activity, 1, screen -> shadowOf((ListView) screen.findViewById(android.R.id.list)).performItemClick(0));
        assertRestored(activity);
        assertEquals("Import completed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDriveRestoreWithNothingPickedIsRefusedWithAMessage() throws Exception {
        GoogleDriveActivity activity = Robolectric.setupActivity(GoogleDriveActivity.class);
        activity.findViewById(R.id.drive_restore).performClick();
        signIn(activity);
        // Backing out of the Drive screen returns without a pick. That must show a message, start
        // nothing and leave the one record in place.
        useDriveScreen(activity, 1, Activity::onBackPressed);
        assertEquals(app.getString(R.string.drive_nothing_picked), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, records.getAllRecordCount("allergy"));
    }
}
