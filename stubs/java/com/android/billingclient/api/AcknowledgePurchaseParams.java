package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing client (not served by any registry): the purchase to acknowledge.
 * The store here has nothing to sell, so nothing reads it.
 */
public class AcknowledgePurchaseParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder setPurchaseToken(String purchaseToken) {
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams();
        }
    }
}
