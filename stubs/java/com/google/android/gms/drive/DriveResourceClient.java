package com.google.android.gms.drive;

import android.os.ParcelFileDescriptor;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for Drive's DriveResourceClient (not served by any registry): new contents are written
 * to a file in the account's folder until the create-file screen saves them; files are opened for
 * reading from the folder.
 */
public class DriveResourceClient {
    private final File folder;

    DriveResourceClient(File folder) {
        this.folder = folder;
    }

    public Task<DriveContents> createContents() {
        try {
            File dir = new File(folder, ".contents");
            dir.mkdirs();
            File file = File.createTempFile("contents", null, dir);
            return Tasks.forResult(new DriveContents(file, new FileOutputStream(file), null));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<DriveContents> openFile(DriveFile file, int openMode) {
        File target = new File(folder, file.driveId.path);
        try {
            return Tasks.forResult(new DriveContents(target, null,
                    ParcelFileDescriptor.open(target, ParcelFileDescriptor.MODE_READ_ONLY)));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> discardContents(DriveContents contents) {
        contents.close();
        return Tasks.forResult(null);
    }
}
