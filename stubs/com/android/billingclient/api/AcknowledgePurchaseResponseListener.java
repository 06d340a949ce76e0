package com.android.billingclient.api;

/** Stand-in for Play Billing's AcknowledgePurchaseResponseListener (not served here). */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
