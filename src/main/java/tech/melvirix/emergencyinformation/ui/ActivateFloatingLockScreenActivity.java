/*
 * Lets the user set the PIN for the floating lock-screen feature by typing it twice in two PIN
 * fields, saving it through SessionManager's generic string and boolean setters. All the work
 * happens in the listener on the confirm field, which fires once that field is full and compares
 * it with the first field's current text. A match saves, disables both fields so the values can't
 * change afterwards, sets RESULT_OK for the caller and hides the keyboard. A mismatch clears only
 * the confirm field. Leaving without a match keeps an activity's default result, RESULT_CANCELED.
 */
package tech.melvirix.emergencyinformation.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.alimuzaffar.lib.pin.PinEntryEditText;

import tech.melvirix.emergencyinformation.R;
import tech.melvirix.emergencyinformation.data.SessionManager;

/**
 * The user enters a PIN twice. On a match, it is stored under LOCK_FROM_LOCKSCREEN_PIN and
 * IS_USER_ENABLE_LOCK_FROM_LOCKSCREEN is set.
 */
public class ActivateFloatingLockScreenActivity extends MasterActivity  {

    private PinEntryEditText passcodeInput;
    private PinEntryEditText confirmPasscodeInput;
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same layout as ActivateLockScreenActivity; only the storage on a match differs.
        setContentView(R.layout.activity_activate_lock_screen);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        sessionManager = SessionManager.getInstance(this);
        passcodeInput =  findViewById(R.id.enter_passcode);
        confirmPasscodeInput = findViewById(R.id.confirm_passcode);

        confirmPasscodeInput.setOnPinEnteredListener(new PinEntryEditText.OnPinEnteredListener() {
            @Override
            public void onPinEntered(CharSequence input) {
                // The first field is read at the moment the confirm field completes, so with
                // "1234" first, confirming "1234" saves, and confirming "1235" or leaving the
                // first field empty goes to the mismatch branch.
                String firstPinInput = passcodeInput.getText().toString();
                if(input.toString().equals(firstPinInput))
                {
                    Toast.makeText(ActivateFloatingLockScreenActivity.this,getString(R.string.pascodeOk),Toast.LENGTH_SHORT).show();
                    // Written under literal key names, so any code reading these settings must use
                    // exactly the same strings.
                    sessionManager.setString("LOCK_FROM_LOCKSCREEN_PIN", firstPinInput);
                    sessionManager.setBoolean("IS_USER_ENABLE_LOCK_FROM_LOCKSCREEN", true);
                    confirmPasscodeInput.setEnabled(false);
                    passcodeInput.setEnabled(false);
                    // Only records the result; the activity stays open until the user goes back.
                    setResult(RESULT_OK);
                   hideSoftKeyboard();
                }
                else {
                    Toast.makeText(ActivateFloatingLockScreenActivity.this,getString(R.string.passcode_not_match),Toast.LENGTH_SHORT).show();
                    confirmPasscodeInput.setText(null);
                }

            }
        });

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sends the toolbar up arrow through the same path as the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Both fields are passed, so the keyboard is hidden whichever field's window currently has it
     * open.
     */
    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(passcodeInput.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(confirmPasscodeInput.getWindowToken(), 0);
    }
}
