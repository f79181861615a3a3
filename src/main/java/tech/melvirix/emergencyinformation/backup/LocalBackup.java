/*
 * Writes the database to a timestamped backup file in a directory obtained from
 * Utility.createFile, and restores it from a given path, reporting directory and restore problems
 * with short toasts.
 */
package tech.melvirix.emergencyinformation.backup;

import android.app.Activity;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import tech.melvirix.emergencyinformation.data.DbHelper;
import tech.melvirix.emergencyinformation.utils.Utility;

public class LocalBackup {

    private Activity activity;
    public LocalBackup(Activity activity){
        this.activity =  activity;
    }

    public void performBackup(DbHelper dbHelper) throws Exception {
        File dir = Utility.createFile(activity,"database");
        if(dir!= null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            // The stamp runs from year down to second, so names sort in time order; two backups in
            // the same second get the same path. Exceptions from backup reach the caller.
            dbHelper.backup(dir.getPath() + "/ice-emergency-" + simpleDateFormat.format(new Date()) + ".backup");
        }else{
            Toast.makeText(activity,"Unable to create directory. Retry",Toast.LENGTH_SHORT).show();
        }
    }

    public void performRestore(DbHelper dbHelper, String backupPath) {
        try {
            dbHelper.importDB(backupPath);
        } catch (Exception e) {
            Toast.makeText(activity,"Backup folder not present.\nDo a backup before a restore!",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }
}
