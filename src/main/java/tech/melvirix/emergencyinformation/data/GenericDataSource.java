/*
 * Stores, reads and deletes insurance records in the INSURANCE table, following the same
 * open-count and transaction pattern as the medical data source. Public methods open the database
 * themselves and close it before returning, and writes run openWithTransaction, the table work,
 * setTransactionSuccessful and closeWithTransaction in that order. getContentValues and
 * cursorToGenericData are the two mappings between a Generic and a row, so they must change
 * together with the column list. After each write, registered listeners hear onCommit on the main
 * thread.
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

import tech.melvirix.emergencyinformation.model.Generic;

public class GenericDataSource implements SQLiteTransactionListener {

    private MySQLiteHelper dbHelper;
    private SQLiteDatabase database;
    /**
     * Instance handed out by getInstance; objects built with the constructor keep their own helper
     * and count.
     */
    private static GenericDataSource dataSource;
    private List<SQLiteTransactionListener> listeners = new ArrayList<>();
    /**
     * Projection for every query; each column that cursorToGenericData reads must be listed here.
     */
    private String[] allColumns = {MySQLiteHelper.COLUMN_ID, MySQLiteHelper.COLUMN_IR_CARD_NAME,
            MySQLiteHelper.COLUMN_IR_PROVIDER, MySQLiteHelper.COLUMN_IR_TYPE, MySQLiteHelper.COLUMN_IR_GROUP_ID,
            MySQLiteHelper.COLUMN_TYPE, MySQLiteHelper.COLUMN_IR_PHONE_NUMBER, MySQLiteHelper.COLUMN_IR_CUSTOMER_ID,
            MySQLiteHelper.COLUMN_IR_EXTRA
    };
    /**
     * Main-looper handler, so listeners are called on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Opens not yet matched by close; only the close that brings this to zero releases the
     * database.
     */
    private int openCount = 0;

    public GenericDataSource(Context context) {
        dbHelper = new MySQLiteHelper(context);
    }

    public static GenericDataSource getInstance(Context context) {
        if (dataSource == null) {
            // Holds the application context, so the cached instance keeps no Activity.
            dataSource = new GenericDataSource(context.getApplicationContext());
        }
        return dataSource;
    }

    public void open() throws SQLException {

        // Nested opens reuse the existing database and only raise the count.
        if (database == null)
            database = dbHelper.getWritableDatabase();
        openCount++;
    }

    public void close() {

        openCount--;
        if (openCount > 0)
            return;

        if (database != null)
            if (database.isOpen()) {
                // An active transaction keeps the helper open, and the field is cleared either
                // way, so the next open asks the helper again.
                if (!database.inTransaction()) {
                    dbHelper.close();
                }
            }

        database = null;
    }

    // insert to SQLite database
    public long insertData(Generic generic) throws SQLException {
        // Returns the new row id, or -1 if insert reports a failure; the transaction is ended in
        // the finally block on every path.
        try {
            openWithTransaction();
            long insertId = saveDataToSqlite(generic);
            setTransactionSuccessful();
            return insertId;

        } catch (SQLException e) {
            e.printStackTrace();
            throw e;
        } finally {
            closeWithTransaction();
        }
    }

    private long saveDataToSqlite(Generic generic) {
        // No id is put, so SQLite assigns the next autoincrement id; the caller must already hold
        // a transaction.
        ContentValues values = getContentValues(generic);
        long insertId = database.insert(MySQLiteHelper.TABLE_INSURANCE, null, values);
        return insertId;
    }

    public boolean updateRecord(Generic generic) throws java.sql.SQLException {
        try {
            openWithTransaction();
            ContentValues values = getContentValues(generic);
            // The row is matched by its id, bound as a parameter, and every mapped column is
            // overwritten; true comes back even if no row had that id.
            database.update(MySQLiteHelper.TABLE_INSURANCE, values, MySQLiteHelper.COLUMN_ID + " = ?",
                    new String[]{generic.getId().toString()});
            setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            closeWithTransaction();
        }

        return true;
    }

    /**
     * Maps each insurance field to its column and leaves out the id. It is used for both insert
     * and update, so a new field needs a line here and one in cursorToGenericData.
     */
    public ContentValues getContentValues(Generic generic) {
        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.COLUMN_IR_TYPE, generic.getInsuranceType());
        values.put(MySQLiteHelper.COLUMN_IR_PROVIDER, generic.getInsuranceCarrier());
        values.put(MySQLiteHelper.COLUMN_IR_CARD_NAME, generic.getInsuranceMemberName());
        values.put(MySQLiteHelper.COLUMN_IR_CUSTOMER_ID, generic.getInsuranceMemberID());
        values.put(MySQLiteHelper.COLUMN_IR_GROUP_ID, generic.getInsuranceGroupId());
        values.put(MySQLiteHelper.COLUMN_IR_PHONE_NUMBER, generic.getInsurancePhone());
        values.put(MySQLiteHelper.COLUMN_IR_EXTRA, generic.getInsuranceNote());
        values.put(MySQLiteHelper.COLUMN_TYPE, generic.getType());
        return values;
    }

    public List<Generic> getDataWithTag(String tag, String sortOrder) throws SQLException {

        String orderBy = null;
        // A null or empty sortOrder leaves the row order to SQLite; otherwise ASC yields the
        // clause ir_type ASC.
        if (sortOrder != null && !sortOrder.isEmpty())
            orderBy = MySQLiteHelper.COLUMN_IR_TYPE + " " + sortOrder;
        open();
        List<Generic> list = new ArrayList<Generic>();
        // Rows are picked where the COLUMN_TYPE column equals tag, and String.valueOf binds a null
        // tag as the text null.
        String whereClause = MySQLiteHelper.COLUMN_TYPE + " = ? ";
        Cursor cursor = database.query(MySQLiteHelper.TABLE_INSURANCE,
                allColumns, whereClause, new String[]{String.valueOf(tag)}, null, null, orderBy);

        // An empty result leaves the cursor after the last row, so an empty list comes back.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Generic igd = cursorToGenericData(cursor);
            list.add(igd);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        close();

        return list;
    }

    public long getDataWithTagCount(String tag) throws SQLException {
        open();

        String whereClause = MySQLiteHelper.COLUMN_TYPE + " = ? ";
        Cursor cursor = database.query(MySQLiteHelper.TABLE_INSURANCE,
                allColumns, whereClause, new String[]{String.valueOf(tag)}, null, null, null);
        // Counts the matching rows from the cursor without reading them.
        long count = cursor.getCount();
        // Make sure to close the cursor
        cursor.close();
        close();

        return count;
    }

    public Generic getDataWithId(long id) throws SQLException {

        open();
        // When no row matches, the caller gets this new, unfilled object rather than null.
        Generic data = new Generic();
        // The id is written into the clause text rather than bound. The loop keeps the last row
        // read, and the primary key allows at most one.
        String whereClause = MySQLiteHelper.COLUMN_ID + " = '" + id + "' ";
        Cursor cursor = database.query(MySQLiteHelper.TABLE_INSURANCE,
                allColumns, whereClause, null, null, null, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            data = cursorToGenericData(cursor);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        close();

        return data;
    }

    /**
     * Reads the row under the cursor into a new object; the cursor must sit on a row.
     */
    private Generic cursorToGenericData(Cursor cursor) {
        Generic igd = new Generic();

        igd.setId(cursor.getLong(cursor.getColumnIndex(MySQLiteHelper.COLUMN_ID)));
        igd.setInsuranceMemberName(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_IR_CARD_NAME)));
        igd.setInsuranceCarrier(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_IR_PROVIDER)));
        igd.setInsuranceType(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_IR_TYPE)));
        igd.setInsuranceGroupId(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_IR_GROUP_ID)));
        igd.setType(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_TYPE)));
        igd.setInsurancePhone(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_IR_PHONE_NUMBER)));
        igd.setInsuranceMemberID(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_IR_CUSTOMER_ID)));
        igd.setInsuranceNote(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_IR_EXTRA)));

        return igd;
    }

    public boolean deleteRecord(Generic igd) throws java.sql.SQLException {

        try {

            openWithTransaction();
            // The long id is written straight into the where text; true is returned even when no
            // row matched.
            long id = igd.getId();
            database.delete(MySQLiteHelper.TABLE_INSURANCE, MySQLiteHelper.COLUMN_ID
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

    private void setTransactionSuccessful() {
        // Without this call before endTransaction, the transaction rolls back.
        database.setTransactionSuccessful();
    }

    private void closeWithTransaction() {
        // endTransaction runs before close, so close sees no active transaction and can release
        // the helper; listeners then get onCommit whether the work committed or rolled back.
        database.endTransaction();
        close();
        onCommit();
    }

    private void openWithTransaction() throws SQLException {
        // The count is raised first, so the close in closeWithTransaction balances it.
        open();
        database.beginTransaction();
    }

    @Override
    public void onBegin() {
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
        // Posted, so listeners run later on the main thread rather than inside the write call.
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
        // Duplicates are ignored, so each listener hears an event once.
        if (listeners.contains(listener)) return;
        listeners.add(listener);
    }

    public void removeListener(SQLiteTransactionListener listener) {
        listeners.remove(listener);
    }
}
