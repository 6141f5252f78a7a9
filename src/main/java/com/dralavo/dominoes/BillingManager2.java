package com.dralavo.dominoes;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Handles the theme purchases (in-app products such as "wood_theme_id" and "neon_theme_id") via
 * Google Play Billing.
 *
 * Usage:
 *   BillingManager2 billing = new BillingManager2(activity, listener);
 *   billing.startConnection(() -> billing.queryPurchases());
 *
 * Unlike BillingManager, nothing is stored here: every PURCHASED product is reported to the
 * listener with its id, and the screen decides what to unlock.
 */
public class BillingManager2 implements PurchasesUpdatedListener {

    /**
     * Callbacks to the UI. onError gets Play Billing response codes, or -1 for local failures such
     * as a missing product or a missing one-time offer.
     */
    public interface BillingListener {
        void onPurchased(String productId);
        void onError(int responseCode, String message);
    }

    private final Activity activity;
    private final BillingClient billingClient;
    private final BillingListener listener;

    public BillingManager2(Activity activity, BillingListener listener) {
        this.activity = activity;
        this.listener = listener;
        // Pending one-time purchases may be reported, but they never unlock anything: every
        // check below requires PURCHASED.
        billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .build())
                .build();
    }

    /**
     * onReady runs only when setup returns OK. A failed setup goes to listener.onError, and a
     * disconnect is silently ignored with no reconnect.
     */
    public void startConnection(Runnable onReady) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (onReady != null) {
                        onReady.run();
                    }
                } else {
                    reportError(result);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Reports every PURCHASED in-app product the user owns, acknowledging the ones not yet
     * acknowledged. A failed query goes to listener.onError.
     */
    public void queryPurchases() {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        billingClient.queryPurchasesAsync(params, (billingResult, purchasesList) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                handlePurchases(purchasesList);
            } else {
                reportError(billingResult);
            }
        });
    }

    /**
     * Looks the in-app product up and starts the purchase flow once its details arrive. The
     * outcome arrives later in onPurchasesUpdated.
     */
    public void launchPurchaseFlow(String productId) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        products.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(BillingClient.ProductType.INAPP)
                .build());

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build();

        billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsResults) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                reportError(billingResult);
                return;
            }
            // A null wrapper, an empty list and a list without this id all count as "no product".
            List<ProductDetails> detailsList = productDetailsResults == null
                    ? null : productDetailsResults.getProductDetailsList();
            ProductDetails details = null;
            if (detailsList != null) {
                for (ProductDetails candidate : detailsList) {
                    if (productId.equals(candidate.getProductId())) {
                        details = candidate;
                        break;
                    }
                }
            }
            if (details == null) {
                if (listener != null) {
                    listener.onError(-1, "Product not found: " + productId);
                }
                return;
            }
            if (details.getOneTimePurchaseOfferDetails() == null) {
                if (listener != null) {
                    listener.onError(-1, "Product has no one-time offer: " + productId);
                }
                return;
            }
            BillingFlowParams.ProductDetailsParams pdp = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(details)
                    .build();
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(Collections.singletonList(pdp))
                    .build();
            billingClient.launchBillingFlow(activity, flowParams);
        });
    }

    /**
     * A cancel is not an error and is ignored. Any other non-OK result goes to listener.onError.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int code = billingResult.getResponseCode();
        if (code == BillingClient.BillingResponseCode.OK) {
            handlePurchases(purchases);
        } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            // User cancelled - not an error
        } else {
            reportError(billingResult);
        }
    }

    public void endConnection() {
        billingClient.endConnection();
    }

    /**
     * Each product of each PURCHASED entry is reported; the purchase is acknowledged first if it
     * is not yet.
     */
    private void handlePurchases(List<Purchase> purchases) {
        if (purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED
                    || purchase.getProducts() == null) {
                continue;
            }
            acknowledgePurchase(purchase);
            for (String productId : purchase.getProducts()) {
                if (listener != null) {
                    listener.onPurchased(productId);
                }
            }
        }
    }

    private void reportError(BillingResult billingResult) {
        if (listener != null) {
            listener.onError(billingResult.getResponseCode(), billingResult.getDebugMessage());
        }
    }

    /**
     * Only PURCHASED, unacknowledged purchases are acknowledged, so repeated queries don't send
     * the same token twice. The acknowledgement result is ignored.
     */
    private void acknowledgePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                && !purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            billingClient.acknowledgePurchase(acknowledgeParams, billingResult -> {
                // Acknowledged
            });
        }
    }
}
