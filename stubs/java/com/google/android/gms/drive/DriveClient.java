package com.google.android.gms.drive;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;

/**
 * Stand-in for Drive's DriveClient (not served by any registry): hands out senders for the
 * stand-in's create-file and open-file screen (DriveActivity) on the account's folder.
 */
public class DriveClient {
    private final Activity activity;
    private final File folder;

    DriveClient(Activity activity, File folder) {
        this.activity = activity;
        this.folder = folder;
    }

    /**
     * The contents written so far are what the screen saves under the initial title.
     */
    public Task<IntentSender> newCreateFileActivityIntentSender(CreateFileActivityOptions options) {
        options.contents.close();
        return Tasks.forResult(sender(new Intent(activity, DriveActivity.class)
                .putExtra(DriveActivity.CONTENTS, options.contents.file.getPath())
                .putExtra(DriveActivity.MIME_TYPE, options.metadata.mimeType)
                .putExtra(DriveActivity.TITLE, options.metadata.title)));
    }

    public Task<IntentSender> newOpenFileActivityIntentSender(OpenFileActivityOptions options) {
        return Tasks.forResult(sender(new Intent(activity, DriveActivity.class)
                .putExtra(DriveActivity.MIME_TYPE, options.filter.value)
                .putExtra(DriveActivity.TITLE, options.title)));
    }

    private IntentSender sender(Intent intent) {
        intent.putExtra(DriveActivity.FOLDER, folder.getPath());
        return PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)
                .getIntentSender();
    }
}
