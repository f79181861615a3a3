package tech.melvirix.emergencyinformation.utils;

import java.sql.SQLException;

import tech.melvirix.emergencyinformation.data.DataSource;
import tech.melvirix.emergencyinformation.data.ProfileDataSource;
import tech.melvirix.emergencyinformation.model.Medical;
import tech.melvirix.emergencyinformation.model.Profile;

/**
 * The update and delete actions of the record screens, with their database errors turned into a
 * result the screens test.
 */
public class OnClickPressUpdateDelete {

    /**
     * The updated record, or null when it could not be saved.
     */
    public static Medical updateRecordData(Medical medical, DataSource dataSource) {
        try {
            return dataSource.updateRecord(medical) ? medical : null;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean deleteData(DataSource dataSource, Medical medical) {
        try {
            return dataSource.deleteRecord(medical);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean deleteProfile(ProfileDataSource dataSource, Profile profile) {
        try {
            return dataSource.deleteRecord(profile);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }
}
