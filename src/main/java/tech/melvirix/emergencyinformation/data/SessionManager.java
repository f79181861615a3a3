/*
 * Keeps the app's settings in a SecurePreferences file: login and purchase flags, PIN, language,
 * lock screen and notification switches, floating position and sync time. Each named accessor uses
 * a fixed key with its own default, while the generic getters and setters take any key. Every
 * write goes through the one shared editor and commits synchronously. setListener wraps each
 * caller's listener so that change notices for keys listed in KEYS carry the plain name rather
 * than the hashed one.
 */
package tech.melvirix.emergencyinformation.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.securepreferences.SecurePreferences;

import java.util.HashMap;
import java.util.Map;

import tech.melvirix.emergencyinformation.R;

public class SessionManager {


    private static final String PREF_NAME = "EmergencyInformationPref";         // Shared pref file name
    private static final String IS_LOGGED_IN = "login";
    private static final String IS_APP_PURCHASE = "app_purchase";
    private static final String IS_PIN_SETUP = "pin";
    private static final String TIME = "time";
    private static final String IS_NOTIFICATION_ON = "IsNotificationOn";
    private static final String IS_LOCK_SCREEN_ENABLE = "ISLOCKSCREENENABLE";
    private static final String IS_LANG_OVERRIDE = "langOverride";
    private static final String LANGUAGE = "language";
    private static final String DEFAULT_MESSAGE = "sms";
    private static final String PIN_INPUT_VALUE = "firstPin";
    private static final String IS_SCREEN_LOCK_ON = "screen_lock_on";
    private static final String IS_SCREEN_LOCK_ENABLE = "screen_lock_enable";
    private static final String SYNC_TIME = "lastSyncTime";
    private static final String HEIGHT_TYPE = "height";
    private static final String FLOATING_POSITION_X = "floating_pos_X";
    private static final String FLOATING_POSITION_Y = "floating_pos_Y";
    /**
     * setListener can turn a hashed key back into its name only if the name is in this list; keys
     * written through the generic setters reach listeners still hashed.
     */
    private static final String[] KEYS = {IS_LOGGED_IN, IS_APP_PURCHASE, IS_PIN_SETUP, TIME, IS_NOTIFICATION_ON,
            IS_LOCK_SCREEN_ENABLE, IS_LANG_OVERRIDE, LANGUAGE, DEFAULT_MESSAGE, PIN_INPUT_VALUE, IS_SCREEN_LOCK_ON,
            IS_SCREEN_LOCK_ENABLE, SYNC_TIME, HEIGHT_TYPE, FLOATING_POSITION_X, FLOATING_POSITION_Y};

    private static SessionManager sessionManagerInstance = null;

    private Context _context;

    // Shared Preferences reference
    private SharedPreferences pref;
    /**
     * One editor, made in the constructor, is reused by every setter in this class.
     */
    private SharedPreferences.Editor editor;

    // Shared preferences mode
    private int PRIVATE_MODE = 0;

    // Each caller's listener and the one registered for it, which hands on the plain key
    private final Map<SharedPreferences.OnSharedPreferenceChangeListener, SharedPreferences.OnSharedPreferenceChangeListener> listeners = new HashMap<>();

    public SessionManager(Context context) {
        this._context = context;

        pref = new SecurePreferences(context, "YOUR_PREFERENCES_PASSWORD", PREF_NAME);
        editor = pref.edit();
    }

    /**
     * Lazily created shared instance that keeps the context it was first given; the public
     * constructor can still make others.
     */
    public static SessionManager getInstance(Context context) {
        if (sessionManagerInstance == null)
            sessionManagerInstance = new SessionManager(context);
        return sessionManagerInstance;
    }


    public void showNotification() {
        editor.putBoolean(IS_NOTIFICATION_ON, true);
        editor.commit();
    }

    public boolean isNotificationOn() {
        // Notifications count as on until clearNotification stores false.
        return pref.getBoolean(IS_NOTIFICATION_ON, true);
    }

    public boolean isScreenVisible() {
        // isScreenVisible and setScreenVisible use the IS_LOCK_SCREEN_ENABLE key, which is not the
        // key behind isScreeenLockEnable.
        return pref.getBoolean(IS_LOCK_SCREEN_ENABLE, false);
    }


    public void setScreenVisible(boolean value) {
        editor.putBoolean(IS_LOCK_SCREEN_ENABLE, value);
        editor.commit();
    }


    public void setFloatingPosition(int posX, int PosY) {
        editor.putInt(FLOATING_POSITION_X, posX);
        editor.putInt(FLOATING_POSITION_Y, PosY);
        editor.commit();
    }

    public int getFloatingPositionX() {
        // With nothing stored, the floating position is 10 by 100.
        return pref.getInt(FLOATING_POSITION_X, 10);
    }

    public int getFloatingPositionY() {
        return pref.getInt(FLOATING_POSITION_Y, 100);
    }


    /**
     * Returns the stored login status of the user
     */
    public boolean isLoggedIn() {

        return pref.getBoolean(IS_LOGGED_IN, false);
    }


    public void setSession(boolean value) {
        // Storing login value
        editor.putBoolean(IS_LOGGED_IN, value);
        editor.commit();
    }


    public boolean isAppPurchase() {
        return pref.getBoolean(IS_APP_PURCHASE, false);
    }

    public void setAppPurchase(boolean value) {
        editor.putBoolean(IS_APP_PURCHASE, value);
        editor.commit();
    }

    public void clearNotification() {
        editor.putBoolean(IS_NOTIFICATION_ON, false);
        editor.commit();
    }

    public boolean isLangOverride() {
        return pref.getBoolean(IS_LANG_OVERRIDE, false);
    }


    public void setLanguage(String language, boolean langOverride) {
        // String.valueOf turns a null language into the text "null"; both values land in one
        // commit.
        editor.putString(LANGUAGE, String.valueOf(language));
        editor.putBoolean(IS_LANG_OVERRIDE, langOverride);
        editor.commit();
    }

    public String getLanguage() {
        // Returns "abc" when no language has been stored.
        return pref.getString(LANGUAGE, "abc");
    }

    public void setDefaultMessage(String message) {
        editor.putString(DEFAULT_MESSAGE, message);
        editor.commit();
    }

    public String getDefaultMessage() {
        // The fallback text is read from resources on each call, so it follows the locale of the
        // stored context.
        return pref.getString(DEFAULT_MESSAGE, _context.getString(R.string.no_hints));
    }

    public void setPin(String pin) {
        editor.putString(PIN_INPUT_VALUE, pin);
        editor.commit();
    }

    public String getPin() {
        // Returns "1" when no PIN has been stored.
        return pref.getString(PIN_INPUT_VALUE, "1");
    }


    //value if screen lock is enable from the setting
    public void setScreenLockEnable(boolean value) {
        editor.putBoolean(IS_SCREEN_LOCK_ENABLE, value);
        editor.commit();
    }

    public boolean isScreeenLockEnable() {
        return pref.getBoolean(IS_SCREEN_LOCK_ENABLE, false);
    }


    public void setScreenLockOn(boolean value) {
        editor.putBoolean(IS_SCREEN_LOCK_ON, value);
        editor.commit();
    }

    public boolean isScreenLockOn() {
        return pref.getBoolean(IS_SCREEN_LOCK_ON, false);
    }

    public String getLoginSession() {
        // Reads the value setCurrentTime stores under the same key, or "0" when none is stored.
        return pref.getString(TIME, "0");
    }



    public void setCurrentTime(String value) {
        editor.putString(TIME, value);
        editor.commit();
    }

    public void setLastSync(Long value) {
        // The Long is unboxed here, so a null value throws NullPointerException.
        editor.putLong(SYNC_TIME, value);
        editor.commit();
    }

    public void setHeightType(int value) {
        editor.putInt(HEIGHT_TYPE, value);
        editor.commit();
    }

    public int getHeightType() {
        return pref.getInt(HEIGHT_TYPE, 0);
    }


    public long getLastSyncTime() {
        return pref.getLong(SYNC_TIME, 0);
    }

    public void setBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    public boolean getBoolean(String key) {
        return pref.getBoolean(key, false);
    }

    public void setString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Uses the same keys as getBoolean and setBoolean; only the default for a missing key differs,
     * true here and false there.
     */
    public boolean getCustomizeBoolean(String key) {
        return pref.getBoolean(key, true);
    }

    public void setCustomizeBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    public String getString(String key) {
        return pref.getString(key, "");
    }

    public String getString(String key, String defaultMessage) {
        return pref.getString(key, defaultMessage);
    }


    public void setListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // SecurePreferences tells its listeners the hashed key: the caller gets this class's key name.
        if (listeners.containsKey(listener)) return;
        // The wrapper built here is what gets registered, and the map keeps it so removeListener
        // can find it again.
        SharedPreferences.OnSharedPreferenceChangeListener plain = (sharedPreferences, hashedKey) -> {
            String key = hashedKey;
            // Every name in KEYS is hashed and compared; a key with no match is passed on in its
            // hashed form.
            for (String name : KEYS) if (SecurePreferences.hashPrefKey(name).equals(hashedKey)) key = name;
            listener.onSharedPreferenceChanged(sharedPreferences, key);
        };
        listeners.put(listener, plain);
        pref.registerOnSharedPreferenceChangeListener(plain);
    }

    public void removeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // Dropping the map entry lets the same listener be registered again later.
        pref.unregisterOnSharedPreferenceChangeListener(listeners.remove(listener));
    }


    public void setFloat(String key, float value) {
        editor.putFloat(key, value);
        editor.commit();
    }

    public float getFloat(String key) {
        // Returns 0.15f when the key is missing.
        return pref.getFloat(key, 0.15f);
    }

    public float getFloat(String key, float defaultValue) {
        return pref.getFloat(key, defaultValue);
    }


    public void clearAllData() {
        // Removes every key in this file, including the PIN and the login and purchase flags, not
        // only keys written through the generic setters.
        editor.clear();
        editor.commit();
    }


}
