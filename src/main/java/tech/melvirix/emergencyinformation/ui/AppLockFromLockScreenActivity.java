/*
 * Keeps a switch in step with a stored flag. onCreate reads the flag, a click either clears it or
 * starts the PIN screen, and onActivityResult reads it again, so after each step the switch shows
 * the stored value rather than its own toggled state.
 */
package tech.melvirix.emergencyinformation.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.kyleduo.switchbutton.SwitchButton;

import tech.melvirix.emergencyinformation.R;
import tech.melvirix.emergencyinformation.data.SessionManager;

/**
 * Turns the PIN for the lock-screen view on and off. Turning it on sets a new PIN through
 * ActivateFloatingLockScreenActivity, which also sets the flag NotificationMainActivity reads.
 */
public class AppLockFromLockScreenActivity extends MasterActivity {
    private static final String LOCK_FLAG = "IS_USER_ENABLE_LOCK_FROM_LOCKSCREEN";
    /**
     * Request code matched in onActivityResult.
     */
    private static final int SET_PIN = 1600;

    private SwitchButton onOffLock;
    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lock_from_lock_screen);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        session = SessionManager.getInstance(this);
        onOffLock = findViewById(R.id.on_off_lock_from_lock_screen);
        onOffLock.setChecked(session.getBoolean(LOCK_FLAG));

        onOffLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Decides from the stored flag rather than from the switch.
                if (session.getBoolean(LOCK_FLAG)) {
                    session.setBoolean(LOCK_FLAG, false);
                } else {
                    startActivityForResult(new Intent(AppLockFromLockScreenActivity.this, ActivateFloatingLockScreenActivity.class), SET_PIN);
                }
                // Right after the PIN screen is launched the flag is still off, so the switch goes
                // back to off until the result comes back.
                onOffLock.setChecked(session.getBoolean(LOCK_FLAG));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SET_PIN) {
            // Re-read whatever the result code is, so the switch shows whether the PIN screen set
            // the flag, even after a cancel.
            onOffLock.setChecked(session.getBoolean(LOCK_FLAG));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes this screen directly.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
