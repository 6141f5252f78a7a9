// Plain stand-in for the Play Billing Library class BillingClient (not the real service), written from the project's calls.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Connects with OK and answers every query with OK, each answer posted to the main looper.
 * Product details exist for every requested in-app id, each with a one-time offer. The client
 * holds no purchases unless a test adds one with addTestPurchase: queries then return it, and a
 * billing flow for its product reports it with OK. Any other billing flow reports USER_CANCELED.
 * After endConnection no callback is made, including answers already posted.
 */
public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";

        private ProductType() {
        }
    }

    private static final List<Purchase> testPurchases = new ArrayList<>();
    private static int nextToken = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ended;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * For tests only: puts a PURCHASED, unacknowledged in-app purchase of productId into the
     * purchases this stand-in holds (shared by all clients) and returns it.
     */
    public static synchronized Purchase addTestPurchase(String productId) {
        Purchase purchase = new Purchase(productId, "test-token-" + nextToken++);
        testPurchases.add(purchase);
        return purchase;
    }

    /** For tests only: removes every purchase added with addTestPurchase. */
    public static synchronized void clearTestPurchases() {
        testPurchases.clear();
    }

    private static synchronized List<Purchase> heldPurchases() {
        return new ArrayList<>(testPurchases);
    }

    private void answer(Runnable callback) {
        handler.post(() -> {
            if (!ended) {
                callback.run();
            }
        });
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    public void startConnection(BillingClientStateListener listener) {
        answer(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void endConnection() {
        // The Play Billing Library answers calls on a client that is not connected with
        // SERVICE_DISCONNECTED. This stub instead answers OK before startConnection and never
        // answers once this flag is set.
        ended = true;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            if (ProductType.INAPP.equals(product.getProductType())) {
                found.add(new ProductDetails(product.getProductId()));
            }
        }
        answer(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK),
                new QueryProductDetailsResult(found)));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        boolean inApp = ProductType.INAPP.equals(params.getProductType());
        answer(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK),
                inApp ? heldPurchases() : new ArrayList<>()));
    }

    /**
     * Returns OK for the launch itself; the outcome goes to the PurchasesUpdatedListener: OK with
     * the held purchases of the flow's products, or USER_CANCELED with no list when there are none.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<String> productIds = new ArrayList<>();
        for (BillingFlowParams.ProductDetailsParams item : params.getProductDetailsParamsList()) {
            productIds.add(item.getProductDetails().getProductId());
        }
        answer(() -> {
            if (purchasesUpdatedListener == null) {
                return;
            }
            List<Purchase> bought = new ArrayList<>();
            for (Purchase purchase : heldPurchases()) {
                if (!Collections.disjoint(purchase.getProducts(), productIds)) {
                    bought.add(purchase);
                }
            }
            if (bought.isEmpty()) {
                purchasesUpdatedListener.onPurchasesUpdated(
                        result(BillingResponseCode.USER_CANCELED), null);
            } else {
                purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK), bought);
            }
        });
        return result(BillingResponseCode.OK);
    }

    /** Marks the held purchase with the given token acknowledged, then answers OK. */
    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    AcknowledgePurchaseResponseListener listener) {
        for (Purchase purchase : heldPurchases()) {
            if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                // This changes the very Purchase objects that earlier queries returned. In the
                // Play Billing Library, a Purchase keeps the state it was read with.
                purchase.markAcknowledged();
            }
        }
        answer(() -> listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK)));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            // This builds with no listener or without enablePendingPurchases, unlike the Play
            // Billing Library, whose build throws in both cases.
            return new BillingClient(listener);
        }
    }
}
