// Plain stand-in for the Play Billing Library class AcknowledgePurchaseParams (not the real service), written from the project's calls.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {

    private final String purchaseToken;

    private AcknowledgePurchaseParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    String getPurchaseToken() {
        return purchaseToken;
    }

    public static class Builder {
        private String purchaseToken;

        private Builder() {
        }

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            // A null token builds here, unlike the Play Billing Library, whose build throws when
            // no token was set.
            return new AcknowledgePurchaseParams(purchaseToken);
        }
    }
}
