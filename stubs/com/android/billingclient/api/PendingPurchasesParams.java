// Plain stand-in for the Play Billing Library class PendingPurchasesParams (not the real service), written from the project's calls.
package com.android.billingclient.api;

/** Accepted and ignored: the stand-in never reports pending purchases. */
public class PendingPurchasesParams {

    private PendingPurchasesParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private Builder() {
        }

        public Builder enableOneTimeProducts() {
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams();
        }
    }
}
