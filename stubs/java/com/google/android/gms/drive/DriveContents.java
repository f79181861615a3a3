package com.google.android.gms.drive;

import android.os.ParcelFileDescriptor;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for Drive's DriveContents (not served by any registry): the file behind new or opened
 * contents, with the stream to write new ones or the descriptor to read opened ones.
 */
public class DriveContents {
    final File file;
    private final OutputStream outputStream;
    private final ParcelFileDescriptor parcelFileDescriptor;

    DriveContents(File file, OutputStream outputStream, ParcelFileDescriptor parcelFileDescriptor) {
        this.file = file;
        this.outputStream = outputStream;
        this.parcelFileDescriptor = parcelFileDescriptor;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public ParcelFileDescriptor getParcelFileDescriptor() {
        return parcelFileDescriptor;
    }

    void close() {
        for (Closeable closeable : new Closeable[]{outputStream, parcelFileDescriptor}) {
            try {
                if (closeable != null) closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
