package tech.melvirix.emergencyinformation.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.OpenFileActivityOptions;

import tech.melvirix.emergencyinformation.R;
import tech.melvirix.emergencyinformation.backup.RemoteBackup;

/**
 * Backs the database up to, and restores it from, the user's Google Drive through RemoteBackup,
 * handling the results it asks for: 0 sign-in, 1 open-file, 2 create-file.
 */
public class GoogleDriveActivity extends MasterActivity implements View.OnClickListener, RemoteBackup.SuccessListener {
    private RemoteBackup remoteBackup;
    private boolean isBackup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_drive);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        remoteBackup = new RemoteBackup(this);
        remoteBackup.setSuccessListener(this);
        findViewById(R.id.drive_backup).setOnClickListener(this);
        findViewById(R.id.drive_restore).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        isBackup = v.getId() == R.id.drive_backup;
        remoteBackup.connectToDrive(isBackup);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            // Signed in: the account is stored now, so the backup or restore asked for can start.
            if (resultCode == RESULT_OK) {
                remoteBackup.connectToDrive(isBackup);
            } else {
                Toast.makeText(this, R.string.drive_sign_in_failed, Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 1) {
            DriveId driveId = resultCode == RESULT_OK && data != null
                    ? data.getParcelableExtra(OpenFileActivityOptions.EXTRA_RESPONSE_DRIVE_ID) : null;
            if (driveId != null) {
                remoteBackup.mOpenItemTaskSource.setResult(driveId);
            } else {
                remoteBackup.mOpenItemTaskSource.setException(new IllegalStateException("No file selected"));
                Toast.makeText(this, R.string.drive_nothing_picked, Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            onBackUpSuccess();
        }
    }

    @Override
    public void onBackUpSuccess() {
        Toast.makeText(this, R.string.drive_backup_done, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRestoreSuccess() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
