/*
 * Gates entry to MainActivity behind a PIN or fingerprint check when the stored screen-lock
 * setting is on, and otherwise forwards straight to MainActivity. onCreate starts a remote-config
 * fetch, then either leaves at once or calls showLockScreenFragment, which builds a lock-screen
 * fragment from the stored PIN and places it in the layout's container. The fragment reports back
 * through two listeners. The login listener's success callbacks open MainActivity and finish this
 * activity. The code-create listener saves a new code through SessionManager and shows the verify
 * screen again.
 */
package tech.melvirix.emergencyinformation.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.zenrezo.pflockscreen.PFFLockScreenConfiguration;
import com.zenrezo.pflockscreen.fragments.PFLockScreenFragment;
import com.zenrezo.pflockscreen.security.PFFingerprintPinCodeHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import tech.melvirix.emergencyinformation.MainApplication;
import tech.melvirix.emergencyinformation.R;
import tech.melvirix.emergencyinformation.data.SessionManager;

public class LockScreenActivity extends MasterActivity {

    PFLockScreenFragment fragment;

    SessionManager sessionManager;

    private boolean isSuccess = false;

    private int FINGERPRINT_INVALID_COUNT = 0;


    /**
     * Stores the library-encoded code as the session PIN, then rebuilds the fragment in verify
     * mode so the user must unlock with the code just made.
     */
    private final PFLockScreenFragment.OnPFLockScreenCodeCreateListener mCodeCreateListener =
            new PFLockScreenFragment.OnPFLockScreenCodeCreateListener() {
                @Override
                public void onCodeCreated(String encodedCode) {
                    Toast.makeText(LockScreenActivity.this, "Code created", Toast.LENGTH_SHORT).show();
                    sessionManager.setPin(encodedCode);
                    showLockScreenFragment(true);
                }

            };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen);

        sessionManager = SessionManager.getInstance(this);

        try {
            // A zero expiry asks for fresh values instead of cached ones; the completion listener
            // is empty, so nothing here waits for the result, and any exception is only logged.
            MainApplication.getFirebaseRemoteConfigInstance().fetch(0).addOnCompleteListener(this, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The return after finish stops onCreate, so no lock fragment is built when the lock is
        // off.
        if (!sessionManager.isScreenLockOn()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }

        showLockScreenFragment(true);


    }

    private void showLockScreenFragment(boolean isVerifyMode) {
        try {

            // The stored PIN is encoded through the library helper so the fragment can compare
            // typed input with it; any failure jumps to the catch, and no fragment is shown.
            String encodedPin = PFFingerprintPinCodeHelper.getInstance().encodePin(this, sessionManager.getPin());

            final PFFLockScreenConfiguration.Builder builder = new PFFLockScreenConfiguration.Builder(this)
                    .setTitle(isVerifyMode ? "Unlock with your PIN or fingerprint" : "Create Code")
                    .setCodeLength(4)
                    .setUseFingerprint(true);

            fragment = new PFLockScreenFragment();
            // Create mode asks for a new four-digit code and reports it to mCodeCreateListener;
            // auth mode checks input against the encoded PIN set just below.
            builder.setMode(!isVerifyMode ? PFFLockScreenConfiguration.MODE_CREATE : PFFLockScreenConfiguration.MODE_AUTH);

            if (isVerifyMode) {
                fragment.setEncodedPinCode(encodedPin);
                fragment.setLoginListener(new PFLockScreenFragment.OnPFLockScreenLoginListener() {

                    // Both success paths open MainActivity and finish this activity, so pressing
                    // back does not return to the lock screen.
                    @Override
                    public void onCodeInputSuccessful() {
                        startActivity(new Intent(LockScreenActivity.this, MainActivity.class));
                        finish();
                        Toast.makeText(LockScreenActivity.this, "Code Success", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFingerprintSuccessful() {
                        startActivity(new Intent(LockScreenActivity.this, MainActivity.class));
                        Toast.makeText(LockScreenActivity.this, "Finger Success", Toast.LENGTH_SHORT).show();

                        finish();
                    }

                    @Override
                    public void onPinLoginFailed() {
                        isSuccess = false;
                        Toast.makeText(LockScreenActivity.this, "Code failed", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onFingerprintLoginFailed(String message) {
                        // Cancellation and empty messages are not shown, so only real fingerprint
                        // errors reach the user.
                        if (!message.contains("operation cancel") && !message.isEmpty()) {
                            Toast.makeText(LockScreenActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            fragment.setConfiguration(builder.build());
            fragment.setCodeCreateListener(mCodeCreateListener);
            // Using replace means a later call, such as after a code is created, swaps out the old
            // fragment instead of stacking another one.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Can not get pin code info", Toast.LENGTH_SHORT).show();
        }
    }
}
