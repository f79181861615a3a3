package com.zenrezo.pflockscreen;

import android.content.Context;

/**
 * Stand-in for the PFLockScreen library (not served by any registry): the settings of a PIN
 * screen, made with its Builder: title, code length, fingerprint use and mode (create a code or
 * check one).
 */
public class PFFLockScreenConfiguration {
    public static final int MODE_CREATE = 0;
    public static final int MODE_AUTH = 1;

    private final String title;
    private final int codeLength;
    private final boolean useFingerprint;
    private final int mode;

    private PFFLockScreenConfiguration(Builder builder) {
        title = builder.title;
        codeLength = builder.codeLength;
        useFingerprint = builder.useFingerprint;
        mode = builder.mode;
    }

    public String getTitle() {
        return title;
    }

    public int getCodeLength() {
        return codeLength;
    }

    public boolean isUseFingerprint() {
        return useFingerprint;
    }

    public int getMode() {
        return mode;
    }

    public static class Builder {
        private String title = "";
        private int codeLength = 4;
        private boolean useFingerprint = false;
        private int mode = MODE_AUTH;

        public Builder(Context context) {
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setCodeLength(int codeLength) {
            this.codeLength = codeLength;
            return this;
        }

        public Builder setUseFingerprint(boolean useFingerprint) {
            this.useFingerprint = useFingerprint;
            return this;
        }

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public PFFLockScreenConfiguration build() {
            return new PFFLockScreenConfiguration(this);
        }
    }
}
