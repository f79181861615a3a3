package com.google.android.gms.drive;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.io.File;

/**
 * Stand-in for Google Drive's Android API (not served by any registry): a Drive kept in a folder of
 * the app's own files, one for each signed-in account, where a file of a given type and title lies
 * at files/drive/&lt;account id&gt;/&lt;mime type&gt;/&lt;title&gt;.
 */
public final class Drive {
    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");

    private Drive() {
    }

    public static DriveClient getDriveClient(Activity activity, GoogleSignInAccount account) {
        return new DriveClient(activity, folder(activity, account));
    }

    public static DriveResourceClient getDriveResourceClient(Activity activity, GoogleSignInAccount account) {
        return new DriveResourceClient(folder(activity, account));
    }

    private static File folder(Context context, GoogleSignInAccount account) {
        return new File(context.getFilesDir(), "drive/" + account.getId());
    }
}
