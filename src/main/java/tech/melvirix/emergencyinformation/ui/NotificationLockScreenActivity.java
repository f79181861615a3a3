package tech.melvirix.emergencyinformation.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import com.alimuzaffar.lib.pin.PinEntryEditText;

import tech.melvirix.emergencyinformation.R;
import tech.melvirix.emergencyinformation.data.SessionManager;

/**
 * Asks, over the lock screen, for the PIN set in ActivateFloatingLockScreenActivity before the
 * emergency information opens; the right PIN reopens NotificationMainActivity with "isLock" true.
 */
public class NotificationLockScreenActivity extends MasterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_notification_lock_screen);

        PinEntryEditText pinInput = findViewById(R.id.lock_pin);
        pinInput.setOnPinEnteredListener(new PinEntryEditText.OnPinEnteredListener() {
            @Override
            public void onPinEntered(CharSequence input) {
                if (input.toString().equals(SessionManager.getInstance(NotificationLockScreenActivity.this).getString("LOCK_FROM_LOCKSCREEN_PIN"))) {
                    Intent intent = new Intent(NotificationLockScreenActivity.this, NotificationMainActivity.class);
                    intent.putExtra("isLock", true);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(NotificationLockScreenActivity.this, getString(R.string.wrong_pin), Toast.LENGTH_SHORT).show();
                    pinInput.setText(null);
                }
            }
        });
    }
}
