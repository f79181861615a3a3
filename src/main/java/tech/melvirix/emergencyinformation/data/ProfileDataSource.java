/*
 * Reads and writes Profile rows in an SQLite table through a lazily created shared instance. Each
 * insert, update or delete runs in its own transaction, begun by openWithTransaction and ended by
 * closeWithTransaction. Ending the transaction also posts a commit notice to the registered
 * listeners on the main thread. Reads call open, run a query, build Profile objects column by
 * column from the cursor, then call close. open and close share a reference count, so the helper's
 * database handle is released only when the last user closes it.
 */
package tech.melvirix.emergencyinformation.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteTransactionListener;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import tech.melvirix.emergencyinformation.model.Profile;

public class ProfileDataSource implements SQLiteTransactionListener {
    private Handler handler;
    /**
     * Counts open calls not yet matched by close; the helper is closed only when this drops to
     * zero.
     */
    private int openCount;
    private static ProfileDataSource dataSource = null;
    private SQLiteDatabase database;
    private MySQLiteHelper dbHelper;
    /**
     * Listeners notified on the main thread; addListener refuses duplicates.
     */
    private List<SQLiteTransactionListener> listeners = new ArrayList<>();
    /**
     * Projection for every query; cursorToProfileData looks each column up by name, so the order
     * here does not matter.
     */
    private String[] allColumns = new String[]{MySQLiteHelper.COLUMN_ID, MySQLiteHelper.COLUMN_BLOB, MySQLiteHelper.COLUMN_NAME, MySQLiteHelper.COLUMN_ADDRESS, MySQLiteHelper.COLUMN_PHONE, MySQLiteHelper.COLUMN_GENDER, MySQLiteHelper.COLUMN_DOB, MySQLiteHelper.COLUMN_BLOOD_GROUP, MySQLiteHelper.COLUMN_HEIGHT, MySQLiteHelper.COLUMN_WEIGHT, MySQLiteHelper.COLUMN_DONOR, MySQLiteHelper.COLUMN_PRESSURE, MySQLiteHelper.COLUMN_EXTRA, MySQLiteHelper.COLUMN_AUDIO_PATH, MySQLiteHelper.COLUMN_GP_NAME, MySQLiteHelper.COLUMN_GP_PHONE, MySQLiteHelper.COLUMN_GP_EXTRA_INFO, MySQLiteHelper.COLUMN_TAG, MySQLiteHelper.COLUMN_TIMESTAMP};

    public ProfileDataSource(Context context) {
        // Bound to the main looper, so the onBegin, onCommit and onRollback notices run there,
        // after the call that posts them has returned.
        this.handler = new Handler(Looper.getMainLooper());
        this.openCount = 0;
        this.dbHelper = new MySQLiteHelper(context);
    }

    /**
     * Lazily created shared instance built on the application context; the public constructor can
     * still create separate instances, each with its own count.
     */
    public static ProfileDataSource getInstance(Context context) {
        if(dataSource == null) {
            dataSource = new ProfileDataSource(context.getApplicationContext());
        }

        return dataSource;
    }

    /**
     * Only the first open fetches the writable database; later calls just raise the count, so two
     * calls leave openCount at 2 with one handle.
     */
    public void open() throws SQLException {
        if(this.database == null) {
            this.database = this.dbHelper.getWritableDatabase();
        }

        ++this.openCount;
    }

    public void close() {
        --this.openCount;
        // With the count at 2, the first close leaves it at 1 and keeps the handle; the second
        // brings it to 0 and releases it.
        if(this.openCount <= 0) {
            if(this.database != null && this.database.isOpen()) {
                // While a transaction is still active the helper is left open, but the field is
                // cleared either way, so the next open asks the helper again.
                if(!this.database.inTransaction()) {
                    this.dbHelper.close();
                }
            }

            this.database = null;
        }
    }

    private void setTransactionSuccessful() {
        this.database.setTransactionSuccessful();
    }

    /**
     * endTransaction commits only if setTransactionSuccessful ran after beginTransaction,
     * otherwise it rolls back; listeners get onCommit in both cases. Ending the transaction first
     * lets close see no active transaction and release the helper.
     */
    private void closeWithTransaction() {
        this.database.endTransaction();
        this.close();
        this.onCommit();
    }

    /**
     * open must come first so that database is set before beginTransaction is called on it.
     */
    private void openWithTransaction() throws SQLException {
        this.open();
        this.database.beginTransaction();
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, which is -1 when the insert fails without
     * throwing.
     */
    public long insertProfile(Profile p) throws SQLException {
        long return_value;
        try {
            this.openWithTransaction();
            return_value = this.saveDataToSqlite(p);
            this.setTransactionSuccessful();
        } catch (SQLException ex) {
            ex.printStackTrace();
            // The exception is logged and passed on; the finally block still ends the transaction
            // and balances the open count.
            throw ex;
        } finally {
            this.closeWithTransaction();
        }
        return return_value;
    }

    /**
     * Relies on the caller having opened the database; the id column is left out so SQLite assigns
     * it.
     */
    private long saveDataToSqlite(Profile p) {
        ContentValues value = new ContentValues();
        value.put(MySQLiteHelper.COLUMN_BLOB, p.getBlob());
        value.put(MySQLiteHelper.COLUMN_NAME, p.getName());
        value.put(MySQLiteHelper.COLUMN_ADDRESS, p.getAddress());
        value.put(MySQLiteHelper.COLUMN_PHONE, p.getPhone());
        value.put(MySQLiteHelper.COLUMN_GENDER, p.getGender());
        value.put(MySQLiteHelper.COLUMN_DOB, p.getDateOfBirth());
        value.put(MySQLiteHelper.COLUMN_BLOOD_GROUP, p.getBloodGroup());
        value.put(MySQLiteHelper.COLUMN_WEIGHT, p.getWeight());
        value.put(MySQLiteHelper.COLUMN_HEIGHT, p.getHeight());
        value.put(MySQLiteHelper.COLUMN_DONOR, p.getDonor());

        value.put(MySQLiteHelper.COLUMN_PRESSURE, p.getPressure());
        value.put(MySQLiteHelper.COLUMN_EXTRA, p.getExtra());
        value.put(MySQLiteHelper.COLUMN_AUDIO_PATH, p.getAudioPath());
        value.put(MySQLiteHelper.COLUMN_GP_NAME, p.getGpName());
        value.put(MySQLiteHelper.COLUMN_GP_PHONE, p.getGpPhone());
        value.put(MySQLiteHelper.COLUMN_GP_EXTRA_INFO, p.getGpExtra());
        value.put(MySQLiteHelper.COLUMN_TAG, p.getTag());
        value.put(MySQLiteHelper.COLUMN_TIMESTAMP, p.getTimeStamp());

        return this.database.insert(MySQLiteHelper.TABLE_PROFILE, null, value);
    }

    /**
     * Overwrites every column except the id of the row whose _id equals p's id; returns true even
     * when no row matched, since the count from update is not checked.
     */
    public boolean updateRecord(Profile p) throws java.sql.SQLException {
        try {
            this.openWithTransaction();
            ContentValues values = new ContentValues();
            values.put(MySQLiteHelper.COLUMN_NAME, p.getName());
            values.put(MySQLiteHelper.COLUMN_ADDRESS, p.getAddress());
            values.put(MySQLiteHelper.COLUMN_PHONE, p.getPhone());
            values.put(MySQLiteHelper.COLUMN_GENDER, p.getGender());
            values.put(MySQLiteHelper.COLUMN_DOB, p.getDateOfBirth());
            values.put(MySQLiteHelper.COLUMN_BLOOD_GROUP, p.getBloodGroup());
            values.put(MySQLiteHelper.COLUMN_WEIGHT, p.getWeight());
            values.put(MySQLiteHelper.COLUMN_HEIGHT, p.getHeight());
            values.put(MySQLiteHelper.COLUMN_DONOR, p.getDonor());

            values.put(MySQLiteHelper.COLUMN_PRESSURE, p.getPressure());
            values.put(MySQLiteHelper.COLUMN_EXTRA, p.getExtra());
            values.put(MySQLiteHelper.COLUMN_AUDIO_PATH, p.getAudioPath());
            values.put(MySQLiteHelper.COLUMN_GP_NAME, p.getGpName());
            values.put(MySQLiteHelper.COLUMN_GP_PHONE, p.getGpPhone());
            values.put(MySQLiteHelper.COLUMN_GP_EXTRA_INFO, p.getGpExtra());
            values.put(MySQLiteHelper.COLUMN_TAG, p.getTag());
            values.put(MySQLiteHelper.COLUMN_TIMESTAMP, p.getTimeStamp());


            values.put(MySQLiteHelper.COLUMN_BLOB, p.getBlob());
            // p.getId() must not be null, or toString throws here; the exception is rethrown and
            // the finally block still ends the transaction.
            this.database.update(MySQLiteHelper.TABLE_PROFILE, values, "_id = ?", new String[]{p.getId().toString()});
            this.setTransactionSuccessful();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            this.closeWithTransaction();
        }
    }

    /**
     * Returns every row whose tag equals the argument, oldest timestamp first, or an empty list
     * when none match; String.valueOf turns a null tag into the text "null".
     */
    public List<Profile> getProfileWithTag(String tag) throws SQLException {
        open();
        List<Profile> profileList = new ArrayList<Profile>();
        Cursor cursor = database.query(MySQLiteHelper.TABLE_PROFILE, allColumns,"tag = ? ", new String[]{String.valueOf(tag)}, null, null, "timestamp ASC");
        // On an empty cursor moveToFirst leaves it after the last row, so the loop body never
        // runs.
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            Profile cd = this.cursorToProfileData(cursor);
            profileList.add(cd);
            cursor.moveToNext();
        }
        cursor.close();
        // Matches the open above so the reference count stays balanced.
        close();
        return profileList;
    }

    /**
     * Counts matching rows by the cursor's size; the sort order has no effect on the result.
     */
    public long getProfileWithTagCount(String tag) throws SQLException{
        long count = 0;
        open();
        Cursor cursor = database.query(MySQLiteHelper.TABLE_PROFILE, allColumns,"tag = ? ", new String[]{String.valueOf(tag)}, null, null, "timestamp DESC");
        count = cursor.getCount();
        cursor.close();
        close();
        return count;
    }


    /**
     * Returns a blank Profile when no row has this id; if several rows came back, the loop would
     * keep the last one, which is the oldest by timestamp.
     */
    public Profile getProfileWithId(long id) throws SQLException{
        open();
        Profile p = new Profile();
        Cursor cursor = database.query(MySQLiteHelper.TABLE_PROFILE, allColumns,"_id = '" + id + "' ", null, null, null, "timestamp DESC");
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            p = this.cursorToProfileData(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        close();
        return p;
    }


    /**
     * Reads the row the cursor points at, leaving cursor movement to the caller; donor is read as
     * an int, every other field except id and blob as a string.
     */
    private Profile cursorToProfileData(Cursor cursor){
        Profile p = new Profile();
        p.setId(cursor.getLong(cursor.getColumnIndex(MySQLiteHelper.COLUMN_ID)));
        p.setBlob(cursor.getBlob(cursor.getColumnIndex(MySQLiteHelper.COLUMN_BLOB)));
        p.setName(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_NAME)));
        p.setAddress(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_ADDRESS)));
        p.setPhone(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_PHONE)));
        p.setGender(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_GENDER)));
        p.setDateOfBirth(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_DOB)));
        p.setBloodGroup(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_BLOOD_GROUP)));
        p.setHeight(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_HEIGHT)));
        p.setWeight(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_WEIGHT)));
        p.setDonor(cursor.getInt(cursor.getColumnIndex(MySQLiteHelper.COLUMN_DONOR)));
        p.setPressure(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_PRESSURE)));
        p.setExtra(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_EXTRA)));
        p.setAudioPath(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_AUDIO_PATH)));
        p.setGpName(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_GP_NAME)));
        p.setGpPhone(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_GP_PHONE)));
        p.setGpExtra(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_GP_EXTRA_INFO)));
        p.setTag(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_TAG)));
        p.setTimeStamp(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_TIMESTAMP)));

        return p;
    }

    /**
     * Deletes the row with p's id and returns true whatever number of rows was removed; p.getId()
     * is unboxed to long, so a null id throws before the delete.
     */
    public boolean deleteRecord(Profile p) throws java.sql.SQLException {
        try {
            this.openWithTransaction();
            long id = p.getId();
            this.database.delete(MySQLiteHelper.TABLE_PROFILE, "_id = " + id, null);
            this.setTransactionSuccessful();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            this.closeWithTransaction();
        }
    }

    /**
     * Each notice is posted to the main thread, where listeners run in registration order after
     * the caller returns.
     */
    public void onBegin() {
        this.handler.post(new Runnable() {
            public void run() {
                for (SQLiteTransactionListener listener : listeners) {
                    listener.onBegin();
                }

            }
        });
    }

    /**
     * closeWithTransaction calls this after every transactional write.
     */
    public void onCommit() {
        this.handler.post(new Runnable() {
            public void run() {
                for (SQLiteTransactionListener listener : listeners) {
                    listener.onCommit();
                }

            }
        });
    }

    public void onRollback() {
        this.handler.post(new Runnable() {
            public void run() {
                for (SQLiteTransactionListener listener : listeners) {
                    listener.onRollback();
                }

            }
        });
    }

    /**
     * contains uses equals, so a listener added twice still gets one notice per event.
     */
    public void addListener(SQLiteTransactionListener listener) {
        if(!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }

    }

    /**
     * Removing a listener that was never added has no effect.
     */
    public void removeListener(SQLiteTransactionListener listener) {
        this.listeners.remove(listener);
    }
}
