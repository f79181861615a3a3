package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing client (not served by any registry): the response code of a
 * billing call.
 */
public class BillingResult {
    private final int responseCode;

    public BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
