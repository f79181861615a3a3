/*
 * Base activity that, before resources load, wraps each activity's base context in the locale of
 * the language stored in SessionManager.
 */
package tech.melvirix.emergencyinformation.ui;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import tech.melvirix.emergencyinformation.data.SessionManager;
import tech.melvirix.emergencyinformation.utils.ContextWrapper;

public abstract class MasterActivity extends AppCompatActivity {
    @Override
    protected void attachBaseContext(Context newBase) {
        String lang = SessionManager.getInstance(MasterActivity.this).getLanguage();
        super.attachBaseContext(ContextWrapper.wrap(newBase, new Locale(lang)));
    }
}
