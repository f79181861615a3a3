package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing client (not served by any registry): the callback of a billing call.
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
