package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing client (not served by any registry): the product a purchase flow is for.
 * The store here has nothing to sell, so nothing reads it.
 */
public class BillingFlowParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder setSkuDetails(SkuDetails skuDetails) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
