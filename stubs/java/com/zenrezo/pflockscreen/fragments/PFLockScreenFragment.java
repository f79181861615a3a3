package com.zenrezo.pflockscreen.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenrezo.pflockscreen.PFFLockScreenConfiguration;
import com.zenrezo.pflockscreen.security.FingerPrintHandler;
import com.zenrezo.pflockscreen.security.PFFingerprintPinCodeHelper;

/**
 * Stand-in for the PFLockScreen library (not served by any registry): a PIN pad. Once the
 * configured number of digits is in, it either hands the encoded new code to the create listener
 * (MODE_CREATE) or checks it against the encoded PIN and tells the login listener (MODE_AUTH).
 * With fingerprint use on, FingerPrintHandler listens while the screen is shown.
 */
public class PFLockScreenFragment extends Fragment {

    public interface OnPFLockScreenCodeCreateListener {
        void onCodeCreated(String encodedCode);
    }

    public interface OnPFLockScreenLoginListener {
        void onCodeInputSuccessful();

        void onFingerprintSuccessful();

        void onPinLoginFailed();

        void onFingerprintLoginFailed(String message);
    }

    private static final String DELETE = "Delete";
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", DELETE};

    private PFFLockScreenConfiguration configuration;
    private String encodedPinCode = "";
    private OnPFLockScreenLoginListener loginListener;
    private OnPFLockScreenCodeCreateListener codeCreateListener;
    private FingerPrintHandler fingerPrintHandler;
    private final StringBuilder code = new StringBuilder();
    private TextView codeView;

    public void setConfiguration(PFFLockScreenConfiguration configuration) {
        this.configuration = configuration;
    }

    public void setEncodedPinCode(String encodedPinCode) {
        this.encodedPinCode = encodedPinCode;
    }

    public void setLoginListener(OnPFLockScreenLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public void setCodeCreateListener(OnPFLockScreenCodeCreateListener codeCreateListener) {
        this.codeCreateListener = codeCreateListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (configuration == null) {
            configuration = new PFFLockScreenConfiguration.Builder(getContext()).build();
        }
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(48, 48, 48, 48);

        TextView title = new TextView(getContext());
        title.setText(configuration.getTitle());
        title.setTextSize(20);
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        codeView = new TextView(getContext());
        codeView.setTextSize(32);
        codeView.setGravity(Gravity.CENTER);
        codeView.setPadding(0, 32, 0, 32);
        root.addView(codeView);
        showCode();

        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(getContext());
                root.addView(row);
            }
            View key;
            if (KEYS[i].isEmpty()) {
                key = new View(getContext());
            } else {
                Button button = new Button(getContext());
                button.setText(KEYS[i]);
                final String value = KEYS[i];
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onKey(value);
                    }
                });
                key = button;
            }
            row.addView(key, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        return root;
    }

    private void onKey(String value) {
        if (DELETE.equals(value)) {
            if (code.length() > 0) {
                code.setLength(code.length() - 1);
            }
        } else if (code.length() < configuration.getCodeLength()) {
            code.append(value);
        }
        showCode();
        if (code.length() == configuration.getCodeLength()) {
            // The PIN is turned into a fixed digest and checked by comparing strings. The library
            // instead encrypts it with a key kept in the Android Keystore, so the same PIN does
            // not give the same text twice, and it checks a code by decrypting the stored one.
            String encoded = PFFingerprintPinCodeHelper.getInstance().encodePin(getContext(), code.toString());
            code.setLength(0);
            showCode();
            // In create mode the code goes to the listener as soon as the last digit is typed. The
            // library shows a next button at that point and hands over the code only once that
            // button is pressed.
            if (configuration.getMode() == PFFLockScreenConfiguration.MODE_CREATE) {
                if (codeCreateListener != null) {
                    codeCreateListener.onCodeCreated(encoded);
                }
            } else if (loginListener != null) {
                if (encoded.equals(encodedPinCode)) {
                    loginListener.onCodeInputSuccessful();
                } else {
                    loginListener.onPinLoginFailed();
                }
            }
        }
    }

    /** One filled dot per digit entered, one open dot per digit still to come. */
    private void showCode() {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < configuration.getCodeLength(); i++) {
            dots.append(i < code.length() ? "\u25CF " : "\u25CB ");
        }
        codeView.setText(dots.toString().trim());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (configuration.isUseFingerprint() && configuration.getMode() == PFFLockScreenConfiguration.MODE_AUTH) {
            fingerPrintHandler = new FingerPrintHandler(getContext(), new FingerPrintHandler.OnPFLockScreenFingerprintListener() {
                @Override
                public void onFingerprintSuccessful() {
                    if (loginListener != null) {
                        loginListener.onFingerprintSuccessful();
                    }
                }

                @Override
                public void onFingerprintLoginFailed(String message) {
                    if (loginListener != null) {
                        loginListener.onFingerprintLoginFailed(message);
                    }
                }
            });
            fingerPrintHandler.init();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (fingerPrintHandler != null) {
            fingerPrintHandler.stop();
        }
    }
}
