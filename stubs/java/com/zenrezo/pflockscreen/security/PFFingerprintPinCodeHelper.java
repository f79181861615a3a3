package com.zenrezo.pflockscreen.security;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the PFLockScreen library (not served by any registry): encodes a PIN as the
 * SHA-256 digest of the app's package name and the PIN, so a stored code can be checked without
 * keeping the digits.
 */
public class PFFingerprintPinCodeHelper {
    private static PFFingerprintPinCodeHelper instance;

    public static PFFingerprintPinCodeHelper getInstance() {
        if (instance == null) {
            instance = new PFFingerprintPinCodeHelper();
        }
        return instance;
    }

    public String encodePin(Context context, String pin) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(context.getPackageName().getBytes(StandardCharsets.UTF_8));
            byte[] hash = digest.digest(pin.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
