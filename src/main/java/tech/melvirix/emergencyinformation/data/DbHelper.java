/*
 * Copies the SQLite database file out to a chosen path, and copies a chosen file back in its
 * place, reporting each outcome through a listener and a short toast. Both copies move 1 KB chunks
 * until read returns -1 at end of file. setSuccessListener must be called before either, because
 * success is reported through the listener.
 */
package tech.melvirix.emergencyinformation.data;

import android.content.Context;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DbHelper extends MySQLiteHelper {

    private Context mContext;
    private DbHelper.SuccessListener successListener;

    /**
     * Without a listener the call fails after the file has been written and shows the failure
     * toast. Any exception is caught, printed and shown as that toast, and none reaches the
     * caller.
     */
    public void backup(String backupDBPath) {
        // This is the same file name as MySQLiteHelper.DATABASE_NAME.
        String currentDBPath = mContext.getDatabasePath("EMERGENCY_INFORMATION").toString();
        File currentDB = new File(currentDBPath);
        try (FileInputStream is = new FileInputStream(currentDB);
             OutputStream os = new FileOutputStream(backupDBPath)) {

            byte[] buffer = new byte[1024];
            int length;

            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }

            os.flush();
            os.close();
            is.close();

            successListener.onBackUpSuccess();
            Toast.makeText(mContext,"Backup Completed", Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            Toast.makeText(mContext,"Unable to backup database. Retry", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Replaces the live database file with a copy of the file at inPath. The same setSuccessListener rule
     * applies as for backup.
     */
    public void importDB(String inPath) {
        String outPath = mContext.getDatabasePath("EMERGENCY_INFORMATION").toString();
        // The copy goes to a file beside the database, which replaces it only once complete.
        File copy = new File(outPath + ".restore");
        File inFile = new File(inPath);
        try (FileInputStream is = new FileInputStream(inFile);
             OutputStream os = new FileOutputStream(copy)) {

            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }

            // The copy is flushed and closed before the rename, so the file that replaces the
            // database is complete; the later automatic close does nothing more.
            os.flush();
            os.close();
            is.close();
            // If the rename fails, the .restore file is left in place and the failure toast is
            // shown instead.
            if (!copy.renameTo(new File(outPath))) throw new IOException("Unable to replace " + outPath);
            successListener.onRestoreSuccess();
            Toast.makeText(mContext,"Import Completed", Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            Toast.makeText(mContext,"Unable to import database. Retry", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    public void setSuccessListener(DbHelper.SuccessListener listener) {
        successListener = listener;
    }

    public interface SuccessListener {
        void onBackUpSuccess();

        void onRestoreSuccess();
    }

    public DbHelper(Context context) {
        super(context);
        mContext = context;
    }
}
