// Plain stand-in for the Play Billing Library class ProductDetails (not the real service), written from the project's calls.
package com.android.billingclient.api;

/** Made only by the stand-in BillingClient, always with a one-time offer. */
public class ProductDetails {

    private final String productId;
    private final OneTimePurchaseOfferDetails offer = new OneTimePurchaseOfferDetails();

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }

    public static class OneTimePurchaseOfferDetails {
        OneTimePurchaseOfferDetails() {
        }
    }
}
