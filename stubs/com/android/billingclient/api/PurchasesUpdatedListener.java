// Plain stand-in for the Play Billing Library interface PurchasesUpdatedListener (not the real service), written from the project's calls.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
