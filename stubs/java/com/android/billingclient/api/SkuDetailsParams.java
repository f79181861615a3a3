package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the Play Billing client (not served by any registry): which products to look up.
 * The store here has nothing to sell, so nothing reads it.
 */
public class SkuDetailsParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder setSkusList(List<String> skus) {
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams();
        }
    }
}
