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
import java.util.Iterator;
import java.util.List;

import tech.melvirix.emergencyinformation.model.Profile;

/**
 * Reference-counted access to the PROFILE table. Each write runs in its own transaction, and
 * registered listeners are notified afterwards on the main thread.
 */
public class ProfileDataSource implements SQLiteTransactionListener {
    private Handler handler;
    private int openCount;
    private static ProfileDataSource dataSource = null;
    private SQLiteDatabase database;
    private MySQLiteHelper dbHelper;
    private List<SQLiteTransactionListener> listeners = new ArrayList<>();
    /**
     * Must list every column that cursorToProfileData reads. A column missing here makes
     * getColumnIndex return -1 for it.
     */
    private String[] allColumns = new String[]{"_id", "picture", "name", "address", "phone", "gender", "dob", "blood_group", "height", "weight", "organ_donor", "pressure", "extra_info", "audio_path", "gp_name", "gp_contact", "gp_extra_info", "tag", "timestamp"};

    /**
     * The constructor is public, so an instance built directly has its own open count and listener
     * list, separate from the getInstance one.
     */
    public ProfileDataSource(Context context) {
        this.handler = new Handler(Looper.getMainLooper());
        this.openCount = 0;
        this.dbHelper = new MySQLiteHelper(context);
    }

    public static ProfileDataSource getInstance(Context context) {
        if(ProfileDataSource.dataSource == null) {
            // Keeps the application context, so the shared instance does not hold on to an
            // Activity.
            ProfileDataSource.dataSource = new ProfileDataSource(context.getApplicationContext());
        }

        return ProfileDataSource.dataSource;
    }

    /**
     * The database is fetched only on the first open. Every open() must be paired with one close()
     * so the count returns to zero.
     */
    public void open() throws SQLException {
        if(this.database == null) {
            this.database = this.dbHelper.getWritableDatabase();
        }

        ++this.openCount;
    }

    /**
     * When the count reaches zero, the helper is closed unless a transaction is still running. The
     * reference is dropped either way, so the next open() fetches the database again.
     */
    public void close() {
        --this.openCount;
        if(this.openCount <= 0) {
            if(this.database != null && this.database.isOpen()) {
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
     * endTransaction must come before close(), because close() skips closing the helper while
     * inTransaction() is true. onCommit is posted after every write attempt, whether or not
     * setTransactionSuccessful was reached.
     */
    private void closeWithTransaction() {
        this.database.endTransaction();
        this.close();
        this.onCommit();
    }

    /**
     * open() must run first because database stays null until then.
     */
    private void openWithTransaction() throws SQLException {
        this.open();
        this.database.beginTransaction();
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, which is -1 if the row could not be
     * inserted. A thrown SQLException is rethrown after the finally block ends the transaction.
     */
    public long insertProfile(Profile p) throws SQLException {
        long return_value;
        try {
            this.openWithTransaction();
            return_value = this.saveDataToSqlite(p);
            // Only reached after the insert returns. Without it, endTransaction rolls the insert
            // back.
            this.setTransactionSuccessful();
        } catch (SQLException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            this.closeWithTransaction();
        }
        return return_value;
    }

    /**
     * _id is left out so SQLite assigns it.
     */
    private long saveDataToSqlite(Profile p) {
        ContentValues value = new ContentValues();
        value.put("picture", p.getBlob());
        value.put("name", p.getName());
        value.put("address", p.getAddress());
        value.put("phone", p.getPhone());
        value.put("gender", p.getGender());
        value.put("dob", p.getDateOfBirth());
        value.put("blood_group", p.getBloodGroup());
        value.put("weight", p.getWeight());
        value.put("height", p.getHeight());
        value.put("organ_donor", p.getDonor());

        value.put("pressure", p.getPressure());
        value.put("extra_info", p.getExtra());
        value.put("audio_path", p.getAudioPath());
        value.put("gp_name", p.getGpName());
        value.put("gp_contact", p.getGpPhone());
        value.put("gp_extra_info", p.getGpExtra());
        value.put("tag", p.getTag());
        value.put("timestamp", p.getTimeStamp());

        return this.database.insert("PROFILE", null, value);
    }

    /**
     * p.getId() must not be null, since it is turned into the where argument with toString().
     * Every column, including picture, is overwritten.
     */
    public boolean updateRecord(Profile p) throws java.sql.SQLException {
        try {
            this.openWithTransaction();
            ContentValues values = new ContentValues();
            values.put("name", p.getName());
            values.put("address", p.getAddress());
            values.put("phone", p.getPhone());
            values.put("gender", p.getGender());
            values.put("dob", p.getDateOfBirth());
            values.put("blood_group", p.getBloodGroup());
            values.put("weight", p.getWeight());
            values.put("height", p.getHeight());
            values.put("organ_donor", p.getDonor());

            values.put("pressure", p.getPressure());
            values.put("extra_info", p.getExtra());
            values.put("audio_path", p.getAudioPath());
            values.put("gp_name", p.getGpName());
            values.put("gp_contact", p.getGpPhone());
            values.put("gp_extra_info", p.getGpExtra());
            values.put("tag", p.getTag());
            values.put("timestamp", p.getTimeStamp());


            values.put("picture", p.getBlob());
            this.database.update("PROFILE", values, "_id = ?", new String[]{p.getId().toString()});
            this.setTransactionSuccessful();
            // true means no exception was thrown. The number of rows updated is not checked.
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            this.closeWithTransaction();
        }
    }

    public List<Profile> getProfileWithTag(String tag) throws SQLException {
        open();
        List<Profile> profileList = new ArrayList<Profile>();
        // Rows come back oldest first. String.valueOf turns a null tag into the text "null", so a
        // null tag matches rows whose tag is "null".
        Cursor cursor = database.query("PROFILE", allColumns,"tag = ? ", new String[]{String.valueOf(tag)}, null, null, "timestamp ASC");
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            Profile cd = this.cursorToProfileData(cursor);
            profileList.add(cd);
            cursor.moveToNext();
        }
        cursor.close();
        close();
        return profileList;
    }

    public long getProfileWithTagCount(String tag) throws SQLException{
        long count = 0;
        open();
        // Only the row count is used, so the sort order has no effect on the result.
        Cursor cursor = database.query("PROFILE", allColumns,"tag = ? ", new String[]{String.valueOf(tag)}, null, null, "timestamp DESC");
        count = cursor.getCount();
        cursor.close();
        close();
        return count;
    }


    /**
     * Never returns null. With no matching row, a fresh empty Profile is returned; with several,
     * the last row read is kept.
     */
    public Profile getProfileWithId(long id) throws SQLException{
        open();
        Profile p = new Profile();
        Cursor cursor = database.query("PROFILE", allColumns,"_id = '" + id + "' ", null, null, null, "timestamp DESC");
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
     * The cursor must be on a row and must contain every column named in allColumns.
     */
    private Profile cursorToProfileData(Cursor cursor){
        Profile p = new Profile();
        p.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        p.setBlob(cursor.getBlob(cursor.getColumnIndex("picture")));
        p.setName(cursor.getString(cursor.getColumnIndex("name")));
        p.setAddress(cursor.getString(cursor.getColumnIndex("address")));
        p.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
        p.setGender(cursor.getString(cursor.getColumnIndex("gender")));
        p.setDateOfBirth(cursor.getString(cursor.getColumnIndex("dob")));
        p.setBloodGroup(cursor.getString(cursor.getColumnIndex("blood_group")));
        p.setHeight(cursor.getString(cursor.getColumnIndex("height")));
        p.setWeight(cursor.getString(cursor.getColumnIndex("weight")));
        p.setDonor(cursor.getInt(cursor.getColumnIndex("organ_donor")));
        p.setPressure(cursor.getString(cursor.getColumnIndex("pressure")));
        p.setExtra(cursor.getString(cursor.getColumnIndex("extra_info")));
        p.setAudioPath(cursor.getString(cursor.getColumnIndex("audio_path")));
        p.setGpName(cursor.getString(cursor.getColumnIndex("gp_name")));
        p.setGpPhone(cursor.getString(cursor.getColumnIndex("gp_contact")));
        p.setGpExtra(cursor.getString(cursor.getColumnIndex("gp_extra_info")));
        p.setTag(cursor.getString(cursor.getColumnIndex("tag")));
        p.setTimeStamp(cursor.getString(cursor.getColumnIndex("timestamp")));

        return p;
    }

    public boolean deleteRecord(Profile p) throws java.sql.SQLException {
        try {
            this.openWithTransaction();
            // The id is unboxed here, so a profile whose id is null throws before anything is
            // deleted.
            long id = p.getId();
            this.database.delete("PROFILE", "_id = " + id, null);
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
     * Posted to the main looper so listeners always run on the UI thread, whichever thread made
     * the write. The list is read when the runnable runs, not when it is posted.
     */
    public void onBegin() {
        this.handler.post(new Runnable() {
            public void run() {
                Iterator iterator = ProfileDataSource.this.listeners.iterator();

                while(iterator.hasNext()) {
                    SQLiteTransactionListener listener = (SQLiteTransactionListener)iterator.next();
                    listener.onBegin();
                }

            }
        });
    }

    public void onCommit() {
        this.handler.post(new Runnable() {
            public void run() {
                Iterator iterator = ProfileDataSource.this.listeners.iterator();

                while(iterator.hasNext()) {
                    SQLiteTransactionListener listener = (SQLiteTransactionListener)iterator.next();
                    listener.onCommit();
                }

            }
        });
    }

    public void onRollback() {
        this.handler.post(new Runnable() {
            public void run() {
                Iterator iterator = ProfileDataSource.this.listeners.iterator();

                while(iterator.hasNext()) {
                    SQLiteTransactionListener listener = (SQLiteTransactionListener)iterator.next();
                    listener.onRollback();
                }

            }
        });
    }

    /**
     * Duplicates are ignored, so each listener gets one callback per event.
     */
    public void addListener(SQLiteTransactionListener listener) {
        if(!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }

    }

    public void removeListener(SQLiteTransactionListener listener) {
        this.listeners.remove(listener);
    }
}
