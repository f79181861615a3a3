package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing client (not served by any registry): a product of the store.
 */
public class SkuDetails {
    private final String sku;

    public SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
