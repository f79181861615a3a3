package tech.melvirix.emergencyinformation;

import android.app.Application;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import tech.melvirix.emergencyinformation.data.DataSource;
import tech.melvirix.emergencyinformation.data.GenericDataSource;
import tech.melvirix.emergencyinformation.data.ProfileDataSource;
import tech.melvirix.emergencyinformation.data.SessionManager;
import tech.melvirix.emergencyinformation.model.Profile;

/**
 * Base of the Robolectric tests: each test gets a fresh application, so the app's singletons,
 * which hold the previous test's context, are dropped first, and the host's FirebaseInitProvider
 * is created as a device would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Application app;

    @Before
    public void setUpHost() throws Exception {
        clearStatic(SessionManager.class, "sessionManagerInstance");
        clearStatic(DataSource.class, "dataSource");
        clearStatic(GenericDataSource.class, "dataSource");
        clearStatic(ProfileDataSource.class, "dataSource");
        clearStatic(MainApplication.class, "mFirebaseRemoteConfig");
        Robolectric.setupContentProvider(FirebaseInitProvider.class,
                "tech.melvirix.emergencyinformation.firebaseinitprovider");
        app = RuntimeEnvironment.getApplication();
        // as MainApplication.onCreate does, before any activity reads it
        SessionManager.getInstance(app);
    }

    /** The user's own profile, with normal pressure and no extra notes; callers add the rest and store it. */
    protected static Profile self(String name) {
        Profile self = new Profile();
        self.setTag("self");
        self.setName(name);
        self.setPressure("1");
        self.setExtra("");
        return self;
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
