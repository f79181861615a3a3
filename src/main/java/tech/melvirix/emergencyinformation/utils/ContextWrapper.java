/*
 * Builds a context whose resources resolve in a chosen locale. wrap copies the base context's
 * configuration, sets the locale on that copy, and wraps a context created from it.
 */
package tech.melvirix.emergencyinformation.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

/**
 * A context whose resources are resolved in the given language.
 */
public class ContextWrapper extends android.content.ContextWrapper {

    public ContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context, Locale newLocale) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        // Android N and later take a locale list; older versions take a single locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocales(new LocaleList(newLocale));
        } else {
            configuration.setLocale(newLocale);
        }
        return new ContextWrapper(context.createConfigurationContext(configuration));
    }
}
