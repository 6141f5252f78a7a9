// Plain stand-in for the Play Billing Library interface PurchasesResponseListener (not the real service), written from the project's calls.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
