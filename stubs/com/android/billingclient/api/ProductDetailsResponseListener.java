// Plain stand-in for the Play Billing Library interface ProductDetailsResponseListener (not the real service), written from the project's calls.
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result);
}
