/*
 * Sets up app-wide state when the process starts: a serif typeface override, the session's
 * language and the crash screen configuration. When the session records no language override, it
 * maps the device language to one of eight supported codes, falling back to English, and saves it
 * through SessionManager. It then applies the stored language to the base context's resources, and
 * applies it again after every configuration change. It also holds a lazily built, process-wide
 * Firebase Remote Config instance.
 */
package tech.melvirix.emergencyinformation;

import android.content.res.Configuration;

import androidx.multidex.MultiDexApplication;

import cat.ereza.customactivityoncrash.config.CaocConfig;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.Locale;

import tech.melvirix.emergencyinformation.data.SessionManager;
import tech.melvirix.emergencyinformation.utils.TypefaceUtil;

public class MainApplication extends MultiDexApplication {
    private static FirebaseRemoteConfig mFirebaseRemoteConfig;
    private SessionManager sessionManager;
    public String localeDefaultLanguage;
    String lang;

    @Override
    public void onCreate() {
        super.onCreate();

        TypefaceUtil.setDefaultFont(getApplicationContext(), "SERIF", "fonts/Avenir-Book.ttf");
        sessionManager = SessionManager.getInstance(getApplicationContext());
        // Only the language part of the locale, for example "de" for German in Switzerland; the
        // region plays no part in the checks below.
        localeDefaultLanguage = Locale.getDefault().getLanguage();

        // With an override recorded, the stored language is left as it is and is only applied by
        // loadLocale below.
        if (!sessionManager.isLangOverride()) {

            if (localeDefaultLanguage.equals("en")) {
                lang = "en";
                sessionManager.setLanguage(lang, true);
            } else if (localeDefaultLanguage.equals("de")) {
                lang = "de";
                sessionManager.setLanguage(lang, true);
            } else if (localeDefaultLanguage.equals("it")) {
                lang = "it";
                sessionManager.setLanguage(lang, true);
            } else if (localeDefaultLanguage.equals("fr")) {
                lang = "fr";
                sessionManager.setLanguage(lang, true);
            } else if (localeDefaultLanguage.equals("nl")) {
                lang = "nl";
                sessionManager.setLanguage(lang, true);
            } else if (localeDefaultLanguage.equals("pl")) {
                lang = "pl";
                sessionManager.setLanguage(lang, true);
            } else if (localeDefaultLanguage.equals("tr")) {
                lang = "tr";
                sessionManager.setLanguage(lang, true);
            } else if (localeDefaultLanguage.equals("es")) {
                lang = "es";
                sessionManager.setLanguage(lang, true);
            } else {
                lang = "en";
                sessionManager.setLanguage(lang, true);
            }
        }
        // Must come after the branch above so that the language just saved is the one applied.
        loadLocale();
        CaocConfig.Builder.create()
                .apply();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public void loadLocale() {
        changeLocale(sessionManager.getLanguage());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applies the session language again so the new configuration does not leave resources on
        // the device locale.
        changeLocale(sessionManager.getLanguage());
    }

    public void changeLocale(String language) {
        // An empty code returns early, leaving the current locale and resources unchanged.
        if (language.equalsIgnoreCase("")) return;
        Locale locale = new Locale(language);
        Configuration config = getBaseContext().getResources().getConfiguration();
        // Both the JVM default locale and the resources' configuration are set, so formatting
        // through Locale.getDefault and resource lookups use the same language.
        Locale.setDefault(locale);
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Returns null until getFirebaseRemoteConfigInstance has built the shared instance.
     */
    public FirebaseRemoteConfig getFireBaseRemoteConfig() {
        return mFirebaseRemoteConfig;
    }

    public static FirebaseRemoteConfig getFirebaseRemoteConfigInstance() {
        // Built on the first call; later calls return the same object without setting the options
        // or defaults again.
        if (mFirebaseRemoteConfig == null) {
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(1).build();
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
            // Defaults come from an XML resource and are what the app sees until fetched values
            // are activated.
            mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        }
        return mFirebaseRemoteConfig;

    }
}
