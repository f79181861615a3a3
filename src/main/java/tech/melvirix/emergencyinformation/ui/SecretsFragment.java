/*
 * Locks the secrets behind a PIN check. When the session reports the screen lock as off, a prompt
 * to enable it is shown in place of the PIN entry. A completed PIN is compared with the stored
 * one: a match clears the error text and calls the listener, while a mismatch shows an error,
 * clears the entry, vibrates for 500 ms and plays a shake animation. setListener must be called
 * before a correct PIN can be entered, because the match branch calls the listener directly. Each
 * time the view is created, remote config is fetched and activated, and only completion is logged.
 */
package tech.melvirix.emergencyinformation.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import tech.melvirix.emergencyinformation.MainApplication;
import tech.melvirix.emergencyinformation.R;
import tech.melvirix.emergencyinformation.data.SessionManager;

public class SecretsFragment extends Fragment {

    PinEntryEditText enterPasscode;
    View enterPasscodeLayout;
    View enablePasswordFirst;
    private TextView passwordHints;

    SessionManager sessionManager;

    /**
     * Lets the hosting screen learn when the correct PIN has been entered, so it can reveal the
     * secrets.
     */
    interface OnCorrectPinEnteredListener {
        void onCorrectPinEntered();
    }

    private OnCorrectPinEnteredListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lock_pin_layout, container, false);
        enterPasscodeLayout = view.findViewById(R.id.enterPasscodeLayout);
        enablePasswordFirst = view.findViewById(R.id.enablePasswordFirst);
        enterPasscode = view.findViewById(R.id.enterPasscode);
        final TextView wrongPass = view.findViewById(R.id.wrongPass);
        passwordHints = view.findViewById(R.id.password_hints);
        sessionManager = SessionManager.getInstance(getContext());
        // The stored default message is shown with a fixed "Password Hints: " prefix.
        passwordHints.setText("Password Hints: " + sessionManager.getDefaultMessage());
        // Exactly one of the two layouts is visible: the enable prompt when the lock is off, the
        // PIN entry when it is on.
        if (!sessionManager.isScreeenLockEnable()) {
            enablePasswordFirst.setVisibility(View.VISIBLE);
            enterPasscodeLayout.setVisibility(View.GONE);
        } else {
            enablePasswordFirst.setVisibility(View.GONE);
            enterPasscodeLayout.setVisibility(View.VISIBLE);
        }
        enterPasscode.setOnPinEnteredListener(new PinEntryEditText.OnPinEnteredListener() {
            @Override
            public void onPinEntered(CharSequence str) {
                // An exact string match is required; if getPin returns null, String.equals returns
                // false, so every entry is treated as wrong.
                if (str.toString().equals(sessionManager.getPin())) {
                    wrongPass.setText(null);
                    listener.onCorrectPinEntered();
                } else {
                    wrongPass.setText("Wrong Password");
                    // Clearing the entry lets the user start a new attempt straight away.
                    enterPasscode.setText(null);
                    Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    // VibrationEffect exists only from API 26; older devices use the long-based
                    // vibrate, and both paths vibrate for 500 ms.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        vibrator.vibrate(500);
                    }
                    Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
                    enterPasscode.startAnimation(shake);
                }
            }
        });

        getDataFromRemoteConfig();
        return view;
    }

    private void getDataFromRemoteConfig() {
        FirebaseRemoteConfig firebaseInstance = MainApplication.getFirebaseRemoteConfigInstance();
        // The task's result is not read here; completion, successful or not, only writes a debug
        // log line.
        firebaseInstance.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        // The fetched reset pin is a secret and is not written to the log.
                        Log.d("TAG", "Remote config fetch complete");
                    }
                });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Must be called before the user can enter a matching PIN; the PIN handler calls this listener
     * without checking it.
     */
    public void setListener(OnCorrectPinEnteredListener listener) {
        this.listener = listener;
    }
}
