package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing client (not served by any registry): the latest purchase of one product.
 */
public class PurchaseHistoryRecord {
    private final String sku;
    private final String purchaseToken;

    public PurchaseHistoryRecord(String sku, String purchaseToken) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
