package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the Play Billing client (not served by any registry): the callback of a billing call.
 */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
