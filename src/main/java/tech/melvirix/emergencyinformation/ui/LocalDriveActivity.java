/*
 * Lists the database backup files kept in the app's "database" folder and lets the user create,
 * import, restore, delete and share them. Creating and restoring are passed to LocalBackup
 * together with the DbHelper, and DbHelper reports back through SuccessListener: onBackUpSuccess
 * refreshes the list and onRestoreSuccess brings MainActivity forward and closes this screen.
 * Importing goes through a system file picker; onActivityResult copies the picked content into a
 * "tempBackup" folder with saveFileInStorage, then asks for confirmation before restoring from
 * that copy. Row actions arrive from BackupAdapter as delete, restore and share callbacks.
 */
package tech.melvirix.emergencyinformation.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import tech.melvirix.emergencyinformation.R;
import tech.melvirix.emergencyinformation.adapter.BackupAdapter;
import tech.melvirix.emergencyinformation.backup.LocalBackup;
import tech.melvirix.emergencyinformation.data.DbHelper;
import tech.melvirix.emergencyinformation.model.Backup;
import tech.melvirix.emergencyinformation.utils.Utility;

/**
 * Receives the floating-menu clicks, the backup rows' actions and the database's backup and
 * restore completion callbacks.
 */
public class LocalDriveActivity extends MasterActivity implements View.OnClickListener,BackupAdapter.RowClickListener, DbHelper.SuccessListener {
    private FloatingActionMenu fab;
    private FloatingActionButton createBackup,importBackup;
    private LocalBackup localBackup;
    private DbHelper db;
    /**
     * Matched in onActivityResult to recognise the file picker's result.
     */
    private static final int PICKFILE_RESULT_CODE = 1203;
    /**
     * Holds the latest imported copy; saveFileInStorage clears it on each call and on failure.
     */
    private File file;
    private RecyclerView backupFileRecyclerView;
    private BackupAdapter backupAdapter;
    /**
     * Rebuilt from the folder contents on each refresh.
     */
    private List<Backup> backups;
    private TextView noData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_drive);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        db = new DbHelper(getApplicationContext());
        localBackup=new LocalBackup(this);
        fab = findViewById(R.id.fab_menu);
        noData = findViewById(R.id.noData);
        createBackup=findViewById(R.id.create_backup);
        importBackup=findViewById(R.id.import_backup);
        createBackup.setOnClickListener(this);
        importBackup.setOnClickListener(this);
        // A touch outside the floating menu closes it.
        fab.setClosedOnTouchOutside(true);
        
        // The adapter must exist before refreshList hands it data.
        setupRecyclerAndAdapter();
        refreshList();
        // Backup and restore start only from user taps, which come after onCreate, so registering
        // here still catches both completion callbacks.
        db.setSuccessListener(this);
    }
    private void setupRecyclerAndAdapter() {
        backupFileRecyclerView=findViewById(R.id.backup_file_recycler_view);
        backupFileRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        backupAdapter=new BackupAdapter(this,new ArrayList<>());
        backupFileRecyclerView.setAdapter(backupAdapter);
        backupAdapter.setRowClickListener(this);
    }

    /**
     * Rebuilds the backup list from the files currently in the "database" folder; every file there
     * is listed, whatever its name.
     */
    private void refreshList() {
        backups =new ArrayList<>();
        // A null or missing folder leaves the list empty and shows the no-data text.
        File backUpFolder = Utility.createFile(this,"database");
        if (backUpFolder != null && backUpFolder.exists()) {
            for (File file : backUpFolder.listFiles()) {
                Backup backup=new Backup();
                backup.setFileName(file.getName());
                backup.setFilePath(file.getAbsolutePath());
                // Size is the byte count as text, for example a 20480-byte file gives "20480".
                backup.setFileSize(file.length()+"");
                // Each entry gets the current device's model, including files imported from
                // elsewhere.
                backup.setCreatedDevice(Build.MODEL);
                // Formats the file's last-modified time as month/day/year with 24-hour time, using
                // the default locale and time zone.
                backup.setTimeStamp(new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(file.lastModified())+"");
                backups.add(backup);
            }
        }
       backupAdapter.setData(backups);
        if(backups.size() <=0 ){
            noData.setVisibility(View.VISIBLE);
        }else{
            noData.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Both actions close the floating menu first with an animation.
        int id = v.getId();
        if (id == R.id.create_backup) {
            fab.close(true);
            try {
                // Only a failure to start the backup is reported here; completion arrives through
                // onBackUpSuccess.
                localBackup.performBackup(db);
            } catch (Exception e) {
                Toast.makeText(this, "Unable to backup database. Retry", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } else if (id == R.id.import_backup) {
            fab.close(true);
            // ACTION_GET_CONTENT with any MIME type lets the user pick any file, shown through a
            // chooser.
            @SuppressLint("IntentReset") Intent chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
            chooseFile.setType("*/*"); //all files!!!
            startActivityForResult(Intent.createChooser(chooseFile, "Choose a file"),
                    PICKFILE_RESULT_CODE);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICKFILE_RESULT_CODE ) {
            // A cancelled pick or a result with no data is ignored.
            if (resultCode == RESULT_OK && data != null) {
                final Uri uri = data.getData();
                // The content is copied to local storage first, because the restore is given a
                // file path rather than a content URI.
                File oldFile=saveFileInStorage(uri);
                if (oldFile == null) {
                    Toast.makeText(this, "Unable to import database. Retry", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The warning names the picked file by its display name.
                String message=String.format(getString(R.string.restore_warning),Utility.getFileName(uri,this));
                final AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.warning)
                        .setMessage(message)
                        .setPositiveButton(getResources().getString(R.string.restore_backup), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Restore failures are only printed; success is handled by
                                    // onRestoreSuccess.
                                    localBackup.performRestore(db,oldFile.getAbsolutePath());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();

                // Button colours can only be set once the dialog is showing.
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                        .setTextColor(getResources().getColor(R.color.active_tab_color));
                dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(getResources().getColor(R.color.active_tab_color));
            }
        }
    }

    @Override
    public void onDeleteClick(final Backup backup) {
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.delete_contact_title)
                .setMessage(R.string.delete_contact_message)
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            if (new File(backup.getFilePath()).delete()) {
                                refreshList();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setTextColor(getResources().getColor(R.color.active_tab_color));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setTextColor(getResources().getColor(R.color.active_tab_color));
    }

    @Override
    public void onRestoreClick(final Backup backup) {
        String message=String.format(getString(R.string.restore_warning),backup.getFileName());
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.warning)
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.restore_backup), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            localBackup.performRestore(db,backup.getFilePath());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setTextColor(getResources().getColor(R.color.active_tab_color));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setTextColor(getResources().getColor(R.color.active_tab_color));
    }

    @Override
    public void onShareBackupFile(Backup backup) {
        // getUriForFile needs an authority that matches a declared FileProvider and a file inside
        // one of its configured paths, otherwise it throws.
        Uri fileUri = FileProvider.getUriForFile(this,
                "tech.melvirix.emergencyinformation.fileprovider",
                new File(backup.getFilePath()));
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("application/*");
        // The read grant lets the receiving app open the content URI without storage access of its
        // own.
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        sendIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        startActivity(sendIntent);
    }

    @Override
    public void onBackUpSuccess() {
        // Refreshing first makes the new backup file appear before the user is asked to share it.
        refreshList();
        Toast.makeText(this,getString(R.string.please_share_your_backup_file),Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRestoreSuccess() {
        Intent intent=new Intent(this,MainActivity.class);
        // Brings MainActivity forward on a cleared stack, and finish() removes this screen so the
        // app continues from the main screen after the restore.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies the picked content to tempBackup/<display name>. Returns null when the type is
     * unknown, the name is empty, the target resolves outside the folder, or an exception occurs.
     * The field is reset first so an earlier copy is never returned.
     */
    private File saveFileInStorage(Uri uri) {
        file = null;
        try {
            // The try-with-resources closes the input stream whether or not the copy succeeds.
            if (getContentResolver().getType(uri)!=null) try (InputStream selectedFileInputStream = getContentResolver().openInputStream(uri)) {
                String fileName = Utility.getFileName(uri, this);
                File folder = Utility.createFile(this, "tempBackup");
                // The target is the folder path plus the display name, for example "backup.db"
                // gives tempBackup/backup.db; a file already there under that name is overwritten.
                File target = new File(folder + "/" + fileName);
                // A name such as "../x" resolves to the folder's parent, fails the containment
                // check and gives a null result.
                if (!fileName.equals("") && isInsideFolder(folder, target)) {
                    file = target;
                    // The field is set before copying, so the catch below must clear it if the
                    // copy fails.
                    OutputStream output = new FileOutputStream(file);
                    try {
                        // available() may report 0, so never size the buffer below a usable minimum
                        byte[] buffer = new byte[Math.max(selectedFileInputStream.available(), 8192)];
                        int length;

                        while ((length = selectedFileInputStream.read(buffer)) != -1)
                            output.write(buffer, 0, length);
                        output.flush();
                    } finally {
                        output.close();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            // A copy that failed part way is not offered for restore.
            file = null;
        }
        return file;
    }

    /**
     * Compares canonical paths, with a separator appended to the folder's path so that a sibling
     * such as "/a/tempBackupX/f" does not match the base "/a/tempBackup/"; the folder itself also
     * fails, since its path lacks the trailing separator.
     */
    private static boolean isInsideFolder(File folder, File candidate) throws IOException {
        String base = folder.getCanonicalPath() + File.separator;
        return candidate.getCanonicalPath().startsWith(base);
    }
}
