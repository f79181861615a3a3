/*
 * Exercises the data sources and the session store against Robolectric's SQLite and preferences.
 * It covers insert, listing by tag, update, delete and counts for medical, generic and profile
 * records. It also checks the upgrade of a version-one database and that session values survive
 * into a new SessionManager.
 */
package tech.melvirix.emergencyinformation.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;

import java.util.List;

import tech.melvirix.emergencyinformation.AppTestCase;
import tech.melvirix.emergencyinformation.model.Generic;
import tech.melvirix.emergencyinformation.model.Medical;
import tech.melvirix.emergencyinformation.model.Profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DataLayerTest extends AppTestCase {

    /**
     * Only the title and tag vary, so records differ just where a test checks them.
     */
    private static Medical medical(String title, String tag) {
        return Medical.create(null, title, "d1|||Label", "", "", 1L, tag, 0);
    }

    @Test
    public void medicalRecordsAreListedByTagInTitleOrderUpdatedAndDeleted() throws Exception {
        DataSource source = DataSource.getInstance(app);
        source.insertRecord(medical("Pollen", "allergy"));
        source.insertRecord(medical("Apple", "allergy"));
        source.insertRecord(medical("Aspirin", "medicine"));

        // The medicine record is excluded, so two allergy rows come back: Apple before Pollen in
        // ASC order, and Pollen first in DESC order.
        List<Medical> asc = source.getAllRecord("allergy", "ASC");
        assertEquals(2, asc.size());
        assertEquals("Apple", asc.get(0).getTitle());
        assertEquals("Pollen", source.getAllRecord("allergy", "DESC").get(0).getTitle());

        Medical apple = asc.get(0);
        apple.setTitle("Zinc");
        // Renamed to Zinc, the record now sorts after Pollen and heads the DESC list, which shows
        // the update was stored.
        assertTrue(source.updateRecord(apple));
        assertEquals("Zinc", source.getAllRecord("allergy", "DESC").get(0).getTitle());

        assertTrue(source.deleteRecord(apple));
        // The delete leaves Pollen under allergy and leaves the medicine row untouched.
        assertEquals(1, source.getAllRecordCount("allergy"));
        assertEquals(1, source.getAllRecordCount("medicine"));
    }

    @Test
    public void genericRecordsAreFilteredByTypeAndAMissingIdGivesAnEmptyRecord() throws Exception {
        GenericDataSource source = GenericDataSource.getInstance(app);
        Generic vaccine = new Generic();
        vaccine.setInsuranceType("Tetanus");
        vaccine.setType("Vaccine");
        // The returned id is kept for the lookups by id below.
        long id = source.insertData(vaccine);
        Generic surgery = new Generic();
        surgery.setInsuranceType("Knee");
        surgery.setType("Surgery");
        source.insertData(surgery);

        // Only the Vaccine row matches, not the Surgery row.
        List<Generic> vaccines = source.getDataWithTag("Vaccine", "");
        assertEquals(1, vaccines.size());
        assertEquals("Tetanus", vaccines.get(0).getInsuranceType());

        vaccines.get(0).setInsuranceNote("booster");
        assertTrue(source.updateRecord(vaccines.get(0)));
        assertEquals("booster", source.getDataWithId(id).getInsuranceNote());

        assertTrue(source.deleteRecord(vaccines.get(0)));
        assertEquals(0, source.getDataWithTagCount("Vaccine"));
        // After the delete, a lookup by id still returns an object, but one with a null id.
        assertNull(source.getDataWithId(id).getId());
    }

    @Test
    public void profilesAreKeptPerTag() throws Exception {
        ProfileDataSource source = ProfileDataSource.getInstance(app);
        Profile self = new Profile();
        self.setName("Ada");
        self.setTag("self");
        self.setDonor(1);
        source.insertProfile(self);
        Profile contact = new Profile();
        contact.setName("Bob");
        contact.setTag("relation");
        source.insertProfile(contact);

        // Reading the record back checks that the name and the donor flag survive storage.
        Profile stored = source.getProfileWithTag("self").get(0);
        assertEquals("Ada", stored.getName());
        assertEquals(1, stored.getDonor());
        stored.setName("Ada L.");
        assertTrue(source.updateRecord(stored));
        assertEquals("Ada L.", source.getProfileWithId(stored.getId()).getName());

        // Deleting the relation profile leaves the self profile's count at one.
        assertTrue(source.deleteRecord(source.getProfileWithTag("relation").get(0)));
        assertEquals(0, source.getProfileWithTagCount("relation"));
        assertEquals(1, source.getProfileWithTagCount("self"));
    }

    @Test
    public void versionOneDatabaseIsUpgraded() {
        // Builds the database by hand as version one, with two tables and one profile row, then
        // sets version 1. Opening it through MySQLiteHelper therefore runs its upgrade.
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(MySQLiteHelper.DATABASE_NAME), null);
        v1.execSQL("create table PROFILE(_id integer primary key autoincrement, picture blob, name varchar(255), address varchar(255), phone varchar(255), gender varchar(255), dob varchar(255), blood_group varchar(255), height varchar(255), weight varchar(255), organ_donor int(1), pressure varchar(255), extra_info text, tag varchar(255), timestamp text)");
        v1.execSQL("create table EMERGENCY_MEDICAL(_id integer primary key autoincrement, title varchar(255), desc1 text, desc2 text, desc3 text, timestamp text, tag text, edit integer(1))");
        ContentValues row = new ContentValues();
        row.put("name", "Old");
        v1.insert("PROFILE", null, row);
        v1.setVersion(1);
        v1.close();

        SQLiteDatabase db = new MySQLiteHelper(app).getWritableDatabase();
        Cursor cursor = db.rawQuery("select audio_path, gp_name, gp_contact, gp_extra_info from PROFILE", null);
        assertTrue(cursor.moveToFirst());
        // The four columns added by the upgrade read as empty strings on the old row.
        for (int i = 0; i < 4; i++) assertEquals("", cursor.getString(i));
        cursor.close();
        // The INSURANCE table exists after the upgrade and is empty; querying a missing table
        // would throw.
        assertEquals(0, db.rawQuery("select * from INSURANCE", null).getCount());
        db.close();
    }

    @Test
    public void sessionDefaultsAndRoundTrip() {
        SessionManager session = SessionManager.getInstance(app);
        session.clearAllData();
        // After clearAllData the getters return their defaults: pin "1", notifications on, not
        // logged in.
        assertEquals("1", session.getPin());
        assertTrue(session.isNotificationOn());
        assertFalse(session.isLoggedIn());
        session.setPin("4321");
        session.setSession(true);
        // A second SessionManager reads the values back, so they were persisted and not only held
        // by the first instance.
        SessionManager reread = new SessionManager(app);
        assertEquals("4321", reread.getPin());
        assertTrue(reread.isLoggedIn());
    }
}
