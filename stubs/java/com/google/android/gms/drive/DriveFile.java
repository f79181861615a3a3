package com.google.android.gms.drive;

import android.os.ParcelFileDescriptor;

/**
 * Stand-in for Drive's DriveFile (not served by any registry): the file a DriveId names.
 */
public class DriveFile {
    public static final int MODE_READ_ONLY = ParcelFileDescriptor.MODE_READ_ONLY;

    final DriveId driveId;

    DriveFile(DriveId driveId) {
        this.driveId = driveId;
    }
}
