// Plain stand-in for the Play Billing Library interface AcknowledgePurchaseResponseListener (not the real service), written from the project's calls.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
