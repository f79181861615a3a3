/*
 * Runs a fingerprint check through FingerprintManagerCompat and reports the outcome to the
 * listener given at construction. Callers call init, which starts authentication only when
 * hardware is detected and at least one fingerprint is enrolled; otherwise nothing starts and the
 * listener is never called. The inner helper is the authentication callback: success goes to
 * onFingerprintSuccessful, while errors, help hints and rejected prints all go to
 * onFingerprintLoginFailed. stop cancels a running check through the helper's cancellation signal,
 * and does nothing if init never created a helper.
 */
package com.zenrezo.pflockscreen.security;

import android.content.Context;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

public class FingerPrintHandler {

    private boolean mFingerprintHardwareDetected;
    private String error_message;
    FingerprintHelper mFingerprintHelper;

    /**
     * Not assigned in this class, so startAuth gets null here and authentication runs without a
     * crypto object.
     */
    FingerprintManagerCompat.CryptoObject cryptoObject;
    private Context mContext;

    public FingerPrintHandler(Context context,OnPFLockScreenFingerprintListener listener)
    {
        this.error_message="Invalid finger print";
        this.mFingerprintHardwareDetected=false;
        this.mContext=context;
        this.mLoginListener=listener;
    }

    public void init()
    {
        mFingerprintHardwareDetected = isFingerprintApiAvailable(mContext);

        if(mFingerprintHardwareDetected ) {
            if(isFingerprintsExists()){
                prepareSensor();
            }

        }

    }

    private boolean isFingerprintApiAvailable(Context context) {
        return FingerprintManagerCompat.from(context).isHardwareDetected();
    }


    private void prepareSensor() {
        mFingerprintHelper = new FingerprintHelper(mContext);
        // Each call makes a new helper and signal, and stop cancels only the most recent one.
        mFingerprintHelper.startAuth(cryptoObject);
    }
    public void stop(){
        if (mFingerprintHelper != null) {
            mFingerprintHelper.cancel();
        }
    }
    public boolean isFingerprintsExists(){

        if (!FingerprintManagerCompat.from(mContext).hasEnrolledFingerprints()) {
            return  false;
        }else{
            return true;
        }
    }

    private OnPFLockScreenFingerprintListener mLoginListener;
    public  interface OnPFLockScreenFingerprintListener {
        void onFingerprintSuccessful();

        void onFingerprintLoginFailed(String message);
    }

    public class FingerprintHelper extends FingerprintManagerCompat.AuthenticationCallback {
        private CancellationSignal mCancellationSignal;
        private Context mContext;

        FingerprintHelper(Context context) {
            mContext = context;
        }

        void startAuth(final FingerprintManagerCompat.CryptoObject cryptoObject) {
            // A new signal is made for each attempt because a signal, once cancelled, stays
            // cancelled.
            mCancellationSignal = new CancellationSignal();
            FingerprintManagerCompat.from(mContext)
                    .authenticate(cryptoObject, 0 /* flags */, mCancellationSignal, this, null);
        }

        void cancel() {
            if (mCancellationSignal != null) {
                mCancellationSignal.cancel();
            }
        }

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            if (mLoginListener != null) {
                // Concatenation turns the CharSequence into a String; a null errString becomes the
                // text "null".
                mLoginListener.onFingerprintLoginFailed("" + errString);
            }
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {

            if (mLoginListener != null) {
                // Help hints are reported through the failure callback as well, so the listener
                // cannot tell them apart from real errors.
                mLoginListener.onFingerprintLoginFailed("" + helpString);
            }
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            if (mLoginListener != null) {
                mLoginListener.onFingerprintSuccessful();
            }
        }

        @Override
        public void onAuthenticationFailed() {
            if (mLoginListener != null) {
                mLoginListener.onFingerprintLoginFailed(error_message);
            }
        }
    }

}
