// Plain stand-in for the Play Billing Library class Purchase (not the real service), written from the project's calls.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** A one-product in-app purchase; only the stand-in BillingClient makes them. */
public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }

    private final String productId;
    private final String purchaseToken;
    private volatile boolean acknowledged;

    Purchase(String productId, String purchaseToken) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public int getPurchaseState() {
        // Always PURCHASED here, unlike the Play Billing Library, where a purchase can also be
        // PENDING.
        return PurchaseState.PURCHASED;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    void markAcknowledged() {
        acknowledged = true;
    }
}
