// Plain stand-in for the Play Billing Library interface BillingClientStateListener (not the real service), written from the project's calls.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
