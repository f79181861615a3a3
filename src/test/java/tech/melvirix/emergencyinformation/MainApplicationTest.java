/*
 * Checks the language the application picks at start from the device locale: a listed language is
 * kept, and an unlisted one falls back to English.
 */
package tech.melvirix.emergencyinformation;

import org.junit.Test;

import java.util.Locale;

import tech.melvirix.emergencyinformation.data.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainApplicationTest extends AppTestCase {

    /**
     * Clears the stored settings so the language reads as its default, then reruns onCreate under
     * the given device locale; the pick must be recorded as an override.
     */
    private String languageChosenFor(Locale device) {
        SessionManager session = SessionManager.getInstance(app);
        session.clearAllData();
        assertEquals("abc", session.getLanguage());
        Locale.setDefault(device);
        app.onCreate();
        assertTrue(session.isLangOverride());
        return session.getLanguage();
    }

    @Test
    public void listedDeviceLanguageIsKept() {
        assertEquals("de", languageChosenFor(Locale.GERMANY));
        assertEquals("de", Locale.getDefault().getLanguage());
    }

    @Test
    public void unlistedDeviceLanguageFallsBackToEnglish() {
        assertEquals("en", languageChosenFor(new Locale("ja")));
    }
}
