/*
 * Checks SessionManager's preference listener: registered twice, it still hears each change once,
 * and after removal it hears nothing.
 */
package tech.melvirix.emergencyinformation.data;

import android.content.SharedPreferences;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import tech.melvirix.emergencyinformation.AppTestCase;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

public class SessionListenerTest extends AppTestCase {

    @Test
    public void listenerHearsPlainKeysOnceUntilRemoved() {
        SessionManager session = SessionManager.getInstance(app);
        List<String> keys = new ArrayList<>();
        SharedPreferences.OnSharedPreferenceChangeListener listener = (prefs, key) -> keys.add(key);
        session.setListener(listener);
        // The second registration must not add a second delivery.
        session.setListener(listener);
        session.setScreenLockEnable(true);
        session.setAppPurchase(true);
        session.removeListener(listener);
        session.setAppPurchase(false);
        // Only the two keys written while the listener was registered are expected, each once and
        // in order.
        assertEquals(asList("screen_lock_enable", "app_purchase"), keys);
    }
}
