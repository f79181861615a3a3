/*
 * Stores and reads medical records in one SQLite table through a shared helper, and tells
 * registered listeners on the main thread when a write finishes. Callers normally take the single
 * instance from getInstance and call the record methods, each of which opens the database itself
 * and closes it before returning. Writes run openWithTransaction, the table work,
 * setTransactionSuccessful, then closeWithTransaction in a finally block; reads just pair open
 * with close. The open count and the database field are shared by every method, so each open must
 * be matched by exactly one close.
 */
package tech.melvirix.emergencyinformation.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteTransactionListener;
import android.os.Handler;
import android.os.Looper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import tech.melvirix.emergencyinformation.model.Medical;

public class DataSource implements SQLiteTransactionListener {

    private MySQLiteHelper dbHelper;
    private SQLiteDatabase database;
    /**
     * Instance handed out by getInstance; objects built with the public constructor keep their own
     * helper, listeners and open count.
     */
    private static DataSource dataSource;
    /**
     * Listeners that onBegin, onCommit and onRollback forward to; addListener keeps it free of
     * duplicates.
     */
    private List<SQLiteTransactionListener> listeners = new ArrayList<>();
    /**
     * Projection for every query here; cursorToRecord looks each column up by name, so any column
     * it reads must appear in this array.
     */
    private String[] allColumns = {MySQLiteHelper.COLUMN_ID, MySQLiteHelper.COLUMN_TITLE,
            MySQLiteHelper.COLUMN_DESC1, MySQLiteHelper.COLUMN_DESC2, MySQLiteHelper.COLUMN_DESC3,
            MySQLiteHelper.COLUMN_TIMESTAMP, MySQLiteHelper.COLUMN_TAG, MySQLiteHelper.COLUMN_EDIT
    };
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whichever thread did
     * the write.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Number of open calls not yet matched by close. The connection is released only when this
     * falls to zero, so open, open, close leaves 1 and keeps it.
     */
    private int openCount = 0;

    public DataSource(Context context) {
        dbHelper = new MySQLiteHelper(context);
    }

    public static DataSource getInstance(Context context) {
        if (dataSource == null) {
            // Storing the application context means the cached instance keeps no Activity alive.
            dataSource = new DataSource(context.getApplicationContext());
        }
        return dataSource;
    }

    public void open() throws SQLException {

        // Only the first of nested opens fetches the writable database; later ones reuse the field
        // and just raise the count.
        if (database == null)
            database = dbHelper.getWritableDatabase();
        openCount++;
    }

    public void close() {

        // A nested close only lowers the count: with a count of 2 it becomes 1 and returns here.
        openCount--;
        if (openCount > 0)
            return;

        if (database != null)
            if (database.isOpen()) {
                // While a transaction is still active the helper is left open, but the field is
                // cleared below either way, so the next open fetches the database from the helper
                // again.
                if (!database.inTransaction()) {
                    dbHelper.close();
                }
            }

        database = null;
    }

    // insert to SQLite database
    public long insertRecord(Medical medical) throws SQLException {

        // Returns the new row id, or -1 when SQLite's insert reports a failure without throwing;
        // the finally block ends the transaction and notifies listeners on both paths.
        try {
            openWithTransaction();
            long insertId = saveDataToSqlite(medical);
            setTransactionSuccessful();
            return insertId;

        } catch (SQLException e) {
            e.printStackTrace();
            throw e;
        } finally {
            closeWithTransaction();
        }
    }

    /**
     * Maps every field except the id, so SQLite assigns the autoincrement id. It is shared by the
     * single and bulk inserts and expects the caller to have begun the transaction.
     */
    private long saveDataToSqlite(Medical medical) {
        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.COLUMN_TITLE, medical.getTitle());
        values.put(MySQLiteHelper.COLUMN_DESC1, medical.getDesc1());
        values.put(MySQLiteHelper.COLUMN_DESC2, medical.getDesc2());
        values.put(MySQLiteHelper.COLUMN_DESC3, medical.getDesc3());
        values.put(MySQLiteHelper.COLUMN_TIMESTAMP, medical.getTimestamp());
        values.put(MySQLiteHelper.COLUMN_TAG, medical.getTag());
        values.put(MySQLiteHelper.COLUMN_EDIT, medical.getEdit());

        long insertId = database.insert(MySQLiteHelper.TABLE_MEDICAL, null, values);
        return insertId;
    }

    public void insertAllRecord(List<Medical> list) throws SQLException {

        try {
            openWithTransaction();

            // All rows go into one transaction and commit together at closeWithTransaction. A row
            // that insert rejects comes back as -1, which is discarded here, so it does not stop
            // the other rows.
            for (Medical medical : list) {
                saveDataToSqlite(medical);
            }
            setTransactionSuccessful();

        } catch (SQLException e) {
            e.printStackTrace();
            throw e;
        } finally {
            closeWithTransaction();
        }
    }

    /**
     * Marks the open transaction for commit; it must run after the work and before endTransaction,
     * or the changes roll back.
     */
    private void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    /**
     * endTransaction must run before close(), because close() keeps the helper open while a
     * transaction is active. Listeners get onCommit after every call whose open() succeeded, whether
     * or not the transaction was marked successful. A null database means open() failed, so there
     * is no transaction to end and no open to match.
     */
    private void closeWithTransaction() {
        if (database == null) return;
        database.endTransaction();
        close();
        onCommit();
    }

    /**
     * The count is raised before the transaction begins, so the close inside closeWithTransaction
     * balances it.
     */
    private void openWithTransaction() throws SQLException {
        open();
        database.beginTransaction();
    }

    public boolean updateRecord(Medical medical) throws SQLException {
        try {
            openWithTransaction();
            ContentValues values = new ContentValues();
            values.put(MySQLiteHelper.COLUMN_TITLE, medical.getTitle());
            values.put(MySQLiteHelper.COLUMN_DESC1, medical.getDesc1());
            values.put(MySQLiteHelper.COLUMN_DESC2, medical.getDesc2());
            values.put(MySQLiteHelper.COLUMN_DESC3, medical.getDesc3());
            values.put(MySQLiteHelper.COLUMN_TIMESTAMP, medical.getTimestamp());
            values.put(MySQLiteHelper.COLUMN_TAG, medical.getTag());
            values.put(MySQLiteHelper.COLUMN_EDIT, medical.getEdit());

            // The row is matched by its id, bound as a parameter, and every other column is
            // overwritten. The method returns true whenever no exception escapes, even if no row
            // had that id.
            database.update(MySQLiteHelper.TABLE_MEDICAL, values, MySQLiteHelper.COLUMN_ID + " = ?", new String[]{medical.getId().toString()});
            setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            closeWithTransaction();
        }

        return true;
    }

    public boolean deleteRecord(Medical medical) throws SQLException {

        try {

            openWithTransaction();
            long id = medical.getId();
            // The long id is written straight into the where text; an id with no row deletes
            // nothing and still returns true.
            database.delete(MySQLiteHelper.TABLE_MEDICAL, MySQLiteHelper.COLUMN_ID
                    + " = " + id, null);
            setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            closeWithTransaction();
        }
        return true;
    }

    public boolean deleteAllRecord() throws SQLException {
        try {
            openWithTransaction();
            // A null where clause removes every row of the medical table inside one transaction.
            database.delete(MySQLiteHelper.TABLE_MEDICAL, null, null);
            setTransactionSuccessful();
        } finally {
            closeWithTransaction();
        }
        return true;
    }

    public List<Medical> getAllRecord(String tag, String sortOrder) throws SQLException {

        open();
        List<Medical> records = new ArrayList<Medical>();
        // The tag is bound as a parameter, and String.valueOf turns a null tag into the text null.
        // Rows sort by title with sortOrder appended, so DESC yields the clause title DESC.
        String whereClause = MySQLiteHelper.COLUMN_TAG + " = ?";
        Cursor cursor = database.query(MySQLiteHelper.TABLE_MEDICAL,
                allColumns, whereClause, new String[]{String.valueOf(tag)}, null, null,
                MySQLiteHelper.COLUMN_TITLE + " " + sortOrder);

        // On an empty result moveToFirst leaves the cursor after the last row, so the loop adds
        // nothing and an empty list is returned.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Medical record = cursorToRecord(cursor);
            records.add(record);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        close();

        return records;
    }

    public long getAllRecordCount(String tag) throws SQLException {
        open();

        String whereClause = MySQLiteHelper.COLUMN_TAG + " = ?";
        Cursor cursor = database.query(MySQLiteHelper.TABLE_MEDICAL,
                allColumns, whereClause, new String[]{String.valueOf(tag)}, null, null,
                MySQLiteHelper.COLUMN_TIMESTAMP + " DESC");
        // The count comes straight from the cursor over the matching rows; the ordering does not
        // change it.
        long count = cursor.getCount();
        // Make sure to close the cursor
        cursor.close();
        close();

        return count;
    }

    /**
     * Builds a record from the row under the cursor, which must sit on a row rather than before
     * the first or after the last.
     */
    private Medical cursorToRecord(Cursor cursor) {
        Medical record = new Medical();

        record.setId(cursor.getLong(cursor.getColumnIndex(MySQLiteHelper.COLUMN_ID)));
        record.setTitle(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_TITLE)));
        record.setDesc1(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_DESC1)));
        record.setDesc2(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_DESC2)));
        record.setDesc3(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_DESC3)));
        record.setTimestamp(cursor.getLong(cursor.getColumnIndex(MySQLiteHelper.COLUMN_TIMESTAMP)));
        record.setTag(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_TAG)));
        record.setEdit(cursor.getInt(cursor.getColumnIndex(MySQLiteHelper.COLUMN_EDIT)));

        return record;
    }

    @Override
    public void onBegin() {
        // Posting rather than calling directly makes listeners run later on the main thread, after
        // the current call has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (SQLiteTransactionListener listener : listeners) {
                    listener.onBegin();
                }
            }
        });
    }

    @Override
    public void onCommit() {
        // closeWithTransaction calls this once per write call, after the open count has been
        // lowered.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (SQLiteTransactionListener listener : listeners) {
                    listener.onCommit();
                }
            }
        });
    }

    @Override
    public void onRollback() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (SQLiteTransactionListener listener : listeners) {
                    listener.onRollback();
                }
            }
        });
    }

    public void addListener(SQLiteTransactionListener listener) {
        // Adding the same listener twice is ignored, so it is notified once per event.
        if (listeners.contains(listener)) return;
        listeners.add(listener);
    }

    public void removeListener(SQLiteTransactionListener listener) {
        // Removing a listener that is not registered does nothing.
        listeners.remove(listener);
    }
}
