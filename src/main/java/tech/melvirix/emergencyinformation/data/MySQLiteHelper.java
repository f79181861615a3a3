/*
 * Defines the schema of the app's single SQLite database: a medical table, a profile table and an
 * insurance table, each keyed by an autoincrement _id. SQLiteOpenHelper calls onCreate for a new
 * file, which builds the version 2 schema directly, and calls onUpgrade when an older file is
 * opened, which brings a version 1 file to the same shape. The data source classes build their
 * queries and row mappings from the column constants here.
 */
package tech.melvirix.emergencyinformation.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, so each raise
     * needs a matching branch there.
     */
    private static final int DATABASE_VERSION = 2;
    /**
     * DbHelper copies the file under this same name, so the two must stay in step.
     */
    public static final String DATABASE_NAME = "EMERGENCY_INFORMATION";

    // Medical table
    public static final String TABLE_MEDICAL = "EMERGENCY_MEDICAL";
    /**
     * The id column shared by all three tables; the data sources update, delete and look up rows
     * by it.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_DESC1 = "desc1";
    public static final String COLUMN_DESC2 = "desc2";
    public static final String COLUMN_DESC3 = "desc3";
    public static final String COLUMN_TIMESTAMP = "timestamp";
    public static final String COLUMN_TAG = "tag";
    public static final String COLUMN_EDIT = "edit";

    // profile table
    public static final String TABLE_PROFILE = "PROFILE";
    public static final String COLUMN_BLOB = "picture";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_ADDRESS = "address";
    public static final String COLUMN_PHONE = "phone";
    public static final String COLUMN_GENDER = "gender";
    public static final String COLUMN_DOB = "dob";
    public static final String COLUMN_BLOOD_GROUP = "blood_group";
    public static final String COLUMN_HEIGHT = "height";
    public static final String COLUMN_WEIGHT = "weight";
    public static final String COLUMN_DONOR = "organ_donor";
    public static final String COLUMN_PRESSURE = "pressure";
    public static final String COLUMN_EXTRA = "extra_info";

    /**
     * These four columns, through COLUMN_AUDIO_PATH, are the ones onUpgrade adds to a version 1
     * profile table.
     */
    public static final String COLUMN_GP_NAME = "gp_name";
    public static final String COLUMN_GP_PHONE = "gp_contact";
    public static final String COLUMN_GP_EXTRA_INFO = "gp_extra_info";
    public static final String COLUMN_AUDIO_PATH = "audio_path";

    // emergency table create statement
    private static final String DATABASE_CREATE = "create table " + TABLE_MEDICAL + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_TITLE + " varchar(255), " + COLUMN_DESC1 + " text, "
            + COLUMN_DESC2 + " text, " + COLUMN_DESC3 + " text, "
            + COLUMN_TIMESTAMP + " text, " + COLUMN_TAG + " text, "
            + COLUMN_EDIT + " integer(1));";

    // create profile table
    private static final String PROFILE_TABLE_CREATE = "create table " + TABLE_PROFILE + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_BLOB + " blob, "
            + COLUMN_NAME + " varchar(255), "
            + COLUMN_ADDRESS + " varchar(255), "
            + COLUMN_PHONE + " varchar(255), "
            + COLUMN_GENDER + " varchar(255), "
            + COLUMN_DOB + " varchar(255), "
            + COLUMN_BLOOD_GROUP + " varchar(255), "
            + COLUMN_HEIGHT + " varchar(255), "
            + COLUMN_WEIGHT + " varchar(255), "
            + COLUMN_DONOR + " int(1), "
            + COLUMN_PRESSURE + " varchar(255), "
            + COLUMN_EXTRA + " text, "
            + COLUMN_AUDIO_PATH + " varchar(255), "
            + COLUMN_GP_NAME + " varchar(255), "
            + COLUMN_GP_PHONE + " varchar(255), "
            + COLUMN_GP_EXTRA_INFO + " text, "
            + COLUMN_TAG + " varchar(255), "
            + COLUMN_TIMESTAMP + " text "
            + ");";

    // insurance table
    public static final String TABLE_INSURANCE = "INSURANCE";
    /**
     * The stored column names are fixed by existing tables, so changing a value here without an
     * upgrade step would break queries on installed databases.
     */
    public static final String COLUMN_IR_CARD_NAME = "ir_card_nick_name";
    public static final String COLUMN_IR_PROVIDER = "ir_provider";
    public static final String COLUMN_IR_TYPE = "ir_type";
    public static final String COLUMN_IR_GROUP_ID = "ir_effective_date";
    public static final String COLUMN_TYPE = "ir_expiration_date";
    public static final String COLUMN_IR_PHONE_NUMBER = "ir_policy_number";
    public static final String COLUMN_IR_CUSTOMER_ID = "ir_customer_id";
    public static final String COLUMN_IR_EXTRA = "ir_extra";

    // create statement
    private static final String INSURANCE_TABLE_CREATE = "create table " + TABLE_INSURANCE + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_IR_CARD_NAME + " varchar(255), "
            + COLUMN_IR_PROVIDER + " varchar(255), "
            + COLUMN_IR_TYPE + " varchar(255), "
            + COLUMN_IR_GROUP_ID + " varchar(255), "
            + COLUMN_TYPE + " varchar(255), "
            + COLUMN_IR_PHONE_NUMBER + " varchar(255), "
            + COLUMN_IR_CUSTOMER_ID + " varchar(255), "
            + COLUMN_IR_EXTRA + " text);";

    /**
     * Passes the fixed name and version; the null factory gives the default cursors.
     */
    public MySQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // A new database gets all three tables at once, and the profile statement already holds
        // the columns that onUpgrade adds. SQLite treats sizes such as varchar(255) and integer(1)
        // only as type affinity and does not enforce them.
        database.execSQL(DATABASE_CREATE);
        database.execSQL(PROFILE_TABLE_CREATE);
        database.execSQL(INSURANCE_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a version 1 file is changed here; an upgrade from any other old version leaves the
        // schema as it is.
        if (oldVersion == 1 ) {
            db.execSQL("ALTER TABLE " + TABLE_PROFILE + " ADD COLUMN " + COLUMN_AUDIO_PATH + " varchar(255)");
            db.execSQL("ALTER TABLE " + TABLE_PROFILE + " ADD COLUMN " + COLUMN_GP_NAME + " varchar(255)");
            db.execSQL("ALTER TABLE " + TABLE_PROFILE + " ADD COLUMN " + COLUMN_GP_PHONE + " varchar(255)");
            db.execSQL("ALTER TABLE " + TABLE_PROFILE + " ADD COLUMN " + COLUMN_GP_EXTRA_INFO + " TEXT");
            // ALTER TABLE gives existing rows NULL in the new columns; this sets them to empty
            // text instead.
            db.execSQL("UPDATE " + TABLE_PROFILE +" SET "+COLUMN_AUDIO_PATH+" = '' , "+COLUMN_GP_NAME+" = '' , "+COLUMN_GP_PHONE+" = '' , "+COLUMN_GP_EXTRA_INFO+" = ''");
            // The insurance table is created with the same statement onCreate uses, so an upgraded
            // file ends with the same tables as a new one.
            db.execSQL(INSURANCE_TABLE_CREATE);
        }
    }

    public void deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // A failure clearing the insurance table is printed and skipped, so the medical and
            // profile tables are still cleared; failures on those two propagate to the caller.
            db.execSQL("delete from " + TABLE_INSURANCE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.execSQL("delete from " + TABLE_MEDICAL);
        db.execSQL("delete from " + TABLE_PROFILE);
        // Closes the helper's own connection after clearing; the next getWritableDatabase call
        // reopens it.
        db.close();
    }
}
