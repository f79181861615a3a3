/*
 * Backs up the app's database file to Google Drive and restores it from there, using the Drive
 * Android API's create-file and open-file screens. connectToDrive either starts sign-in, in which
 * case it must be called again after the user signs in, or builds the Drive clients and starts a
 * backup or a restore. Results return to the activity under request codes 0 for sign-in, 1 for the
 * open picker and 2 for the create screen. A restore waits on mOpenItemTaskSource, then copies the
 * chosen file over the database and notifies the success listener.
 */
package tech.melvirix.emergencyinformation.backup;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.drive.CreateFileActivityOptions;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveClient;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.OpenFileActivityOptions;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RemoteBackup   {
    private static final String TAG = "Google Drive Activity";
    private Activity activity;
    /**
     * Both clients are set only in connectToDrive once an account exists; every backup and restore
     * step uses them, so none runs before that.
     */
    private DriveResourceClient mDriveResourceClient;
    private DriveClient mDriveClient;

    public RemoteBackup(Activity activity){
        this.activity = activity;
    }
    public void connectToDrive(boolean isBackUp) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (account == null) {
            signIn();
        } else {
            mDriveClient = Drive.getDriveClient(activity, account);
            mDriveResourceClient = Drive.getDriveResourceClient(activity, account);
            if (isBackUp) {
                startDriveBackup();
            } else {
                startDriveRestore();
            }
        }
    }

    private void signIn() {
        Log.i(TAG, "Start sign in");
        GoogleSignInClient googleSignInClient = buildGoogleSignInClient();
        activity.startActivityForResult(googleSignInClient.getSignInIntent(), 0);
    }

    private GoogleSignInClient buildGoogleSignInClient() {
        // Adds the Drive file scope to the default sign-in, giving access to files this app
        // creates or the user opens with it.
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestScopes(Drive.SCOPE_FILE)
                        .build();
        return GoogleSignIn.getClient(activity, signInOptions);
    }



    /**
     * Failures in creating or filling the contents are only logged, and the user is not told.
     */
    private void startDriveBackup() {
        mDriveResourceClient
                .createContents()
                .continueWithTask(task -> createFileIntentSender(task.getResult()))
                .addOnFailureListener(e -> Log.w(TAG, "Failed to create new contents.", e));
    }

    private Task<Void> createFileIntentSender(DriveContents driveContents) {
        // Copy the local database into the new Drive contents.
        String dbPath = activity.getDatabasePath("EMERGENCY_INFORMATION").toString();
        File dbFile = new File(dbPath);
        try (FileInputStream fileInputStream = new FileInputStream(dbFile)) {
            OutputStream outputStream = driveContents.getOutputStream();

            byte[] buffer =  new byte[1024];
            int length;
            while ((length = fileInputStream.read(buffer)) > 0){
                outputStream.write(buffer,0,length);
            }

        } catch (IOException e) {
            // A partial copy is never offered for upload: the task fails instead.
            e.printStackTrace();
            // The failed task passes through continueWithTask to startDriveBackup's failure
            // listener, where it is logged.
            return Tasks.forException(e);
        }

        SimpleDateFormat simpleDateFormat =  new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String backupFileName =  "ice-emergency-" + simpleDateFormat.format(new Date()) + ".backup";
        MetadataChangeSet changeSet =  new MetadataChangeSet.Builder()
                .setTitle(backupFileName).setMimeType("application/db").build();

        CreateFileActivityOptions options = new CreateFileActivityOptions.Builder()
                .setInitialMetadata(changeSet)
                .setInitialDriveContents(driveContents)
                .build();

        return mDriveClient
                .newCreateFileActivityIntentSender(options)
                .continueWith(task -> {
                    // Request code 2 marks the create screen's result; an exception here fails the
                    // returned task.
                    activity.startIntentSenderForResult(task.getResult(), 2, null, 0, 0, 0);
                    return null;
                });
    }

    private void startDriveRestore() {
        pickFile()
                .addOnSuccessListener(activity,
                        driveId -> retrieveContents(driveId.asDriveFile()))
                .addOnFailureListener(activity, e -> {

                    Log.e(TAG, "No file selected", e);
                });
    }

    /**
     * Replaces the database file with a copy of the chosen Drive file. setSuccessListener() must
     * be called before a restore, since onRestoreSuccess() is called without a null check.
     */
    private void retrieveContents(DriveFile file) {

        String dbPath = activity.getDatabasePath("EMERGENCY_INFORMATION").toString();
        // Retrieve the contents and save it to database location
        mDriveResourceClient.openFile(file, DriveFile.MODE_READ_ONLY)
                .continueWithTask(task -> {
                    DriveContents contents = task.getResult();
                    // The copy goes to a file beside the database, which replaces it only once complete.
                    File copy = new File(dbPath + ".restore");
                    try (FileInputStream fileInputStream = new FileInputStream(contents.getParcelFileDescriptor().getFileDescriptor());
                         OutputStream dbOutputStream = new FileOutputStream(copy)) {
                        byte[] buffer = new byte[1024];
                        int length;

                        while ((length = fileInputStream.read(buffer))> 0){
                            dbOutputStream.write(buffer, 0, length);
                        }

                        dbOutputStream.flush();
                        dbOutputStream.close();
                        fileInputStream.close();
                        // If the rename fails, the old database file stays in place and the catch
                        // shows the error toast.
                        if (!copy.renameTo(new File(dbPath))) throw new IOException("Unable to replace " + dbPath);
                        // Runs only after the database file has been replaced.
                        successListener.onRestoreSuccess();
                        Toast.makeText(activity,"Import completed",Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(activity,"Error on import",Toast.LENGTH_SHORT).show();
                    }

                    // Runs after success or a caught error alike, releasing the opened contents
                    // without saving any change.
                    return mDriveResourceClient.discardContents(contents);
                })
                .addOnFailureListener(e -> {
                    Log.e(TAG, "Unable to read contents", e);
                    Toast.makeText(activity,"Error on import",Toast.LENGTH_SHORT).show();
                });
    }

    private Task<DriveId> pickItem(OpenFileActivityOptions openOptions) {
        // Each call replaces the source, so only the latest pick can be completed; the returned
        // task stays pending until a result or exception is set on mOpenItemTaskSource, which this
        // class never does.
        mOpenItemTaskSource = new TaskCompletionSource<>();
        mDriveClient
                .newOpenFileActivityIntentSender(openOptions)
                .continueWith(task -> {
                    // Request code 1 marks the open picker's result.
                    activity.startIntentSenderForResult(task.getResult(), 1, null, 0, 0, 0);
                    return null;
                });

        return mOpenItemTaskSource.getTask();
    }

    private Task<DriveId> pickFile() {
        OpenFileActivityOptions openOptions =
                new OpenFileActivityOptions.Builder()
                        .setSelectionFilter(Filters.eq(SearchableField.MIME_TYPE, "application/db"))
                        .setActivityTitle("Select DB File")
                        .build();

        return pickItem(openOptions);
    }

    /**
     * Null until the first restore reaches pickItem; holds the pending pick that startDriveRestore
     * waits on.
     */
    public TaskCompletionSource<DriveId> mOpenItemTaskSource;


    public interface SuccessListener{
        void onBackUpSuccess();
        void onRestoreSuccess();
    }

    /**
     * Null until setSuccessListener is called; only onRestoreSuccess is invoked in this class.
     */
    private SuccessListener successListener;
    public void setSuccessListener(SuccessListener successListener){
        this.successListener =  successListener;
    }
}
