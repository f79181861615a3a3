package tech.melvirix.emergencyinformation.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tech.melvirix.emergencyinformation.R;

/**
 * Small helpers shared by the screens: the premium dialog, backup folders, dates and files.
 */
public class Utility {
    /**
     * The format every stored date uses.
     */
    public static final String DATE_FORMAT = "EEE, MMM d, yyyy";

    public static void showPremiumDialog(Context context, String message) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.premium)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * The app's folder of the given name in its external files, created when missing; null when
     * there is no external storage or the folder can't be made.
     */
    public static File createFile(Context context, String dirName) {
        File root = context.getExternalFilesDir(null);
        if (root == null) return null;
        File dir = new File(root, dirName);
        if (!dir.exists() && !dir.mkdirs()) return null;
        return dir;
    }

    /**
     * The display name of a picked document, else the last segment of its path; "" when neither
     * is known.
     */
    public static String getFileName(Uri uri, Context context) {
        String name = null;
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (index >= 0) name = cursor.getString(index);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (name == null) name = uri.getLastPathSegment();
        return name == null ? "" : name;
    }

    /**
     * Parses a stored date; null when the text is not in the stored format.
     */
    public static Date getDate(String date) {
        if (date == null) return null;
        try {
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String getDateInRequiredFormat(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    public static boolean isFileExist(String path) {
        return path != null && !path.isEmpty() && new File(path).exists();
    }

    /**
     * "m:ss" for a duration in milliseconds.
     */
    public static String getSeconAndMinute(int millis) {
        int seconds = millis / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Fetches an image into Glide's disk cache, so it shows at once later; nothing for no url.
     */
    public static void diskCacheImage(Context context, String url) {
        if (url == null || url.isEmpty()) return;
        Glide.with(context.getApplicationContext()).downloadOnly().load(url).submit();
    }

    public static void openPrivacyPolicy(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.privacy_policy_url)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
