/*
 * Wraps the Google Play Billing client around a single one-time product, "remove_ads", and records
 * whether it is owned in the "no_ads" flag of the "billing_prefs" preferences, which hasAdsRemoved
 * reads. connect must finish with an OK result before queryProductDetails or queryPurchases is
 * used, which is why it takes an onReady callback. queryProductDetails looks up the product and
 * launches the purchase screen, and the outcome arrives later in onPurchasesUpdated.
 * queryPurchases restores ownership from Play through handlePurchases. Both paths acknowledge a
 * purchased item, save the flag and call the listener.
 */
package com.dralavo.dominoes;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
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
 * Gerencia a compra de produtos In-App via Google Play Billing.
 *
 * Uso:
 *   BillingManager billing = new BillingManager(activity, listener);
 *   billing.connect(() -> billing.queryProductDetails());
 *
 * Quando o usuario compra:
 *   - Salva preferencia em SharedPreferences
 *   - Chama listener.onPurchased()
 *
 * Para verificar se ads devem ser removidos:
 *   BillingManager.hasAdsRemoved(context)
 */
public class BillingManager implements PurchasesUpdatedListener {

    /**
     * Callbacks to the owning screen. onPurchased fires only after the flag has been saved as
     * true. onError gets the Play response code with its debug message, or -1 with a fixed message
     * for failures found here.
     */
    public interface BillingListener {
        void onPurchased();
        void onError(int responseCode, String message);
    }

    private final Activity activity;
    /**
     * Built once and never rebuilt. It reports purchase results to this object through
     * onPurchasesUpdated.
     */
    private final BillingClient billingClient;
    private final BillingListener listener;

    public BillingManager(Activity activity, BillingListener listener) {
        this.activity = activity;
        this.listener = listener;
        // Pending one-time purchases are allowed. Such a purchase has state PENDING, so the
        // PURCHASED checks below skip it and the flag is not set.
        billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .build())
                .build();
    }

    /**
     * onReady runs only on an OK setup result and may be null. Any other code goes to
     * listener.onError, and onReady is not run.
     */
    public void connect(Runnable onReady) {
        billingClient.startConnection(new com.android.billingclient.api.BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (onReady != null) {
                        onReady.run();
                    }
                } else {
                    if (listener != null) {
                        listener.onError(result.getResponseCode(), result.getDebugMessage());
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Looks up the product and then also starts the purchase. On success the first detail entry is
     * passed to launchBillingFlow. A non-OK result reports its own code, while an empty or null
     * list, or a product with no one-time offer, reports -1.
     */
    public void queryProductDetails() {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        products.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId("remove_ads")
                .setProductType(BillingClient.ProductType.INAPP)
                .build());

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build();

        billingClient.queryProductDetailsAsync(params,
                (billingResult, productDetailsResults) -> {
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        if (listener != null) {
                            listener.onError(billingResult.getResponseCode(), billingResult.getDebugMessage());
                        }
                        return;
                    }
                    List<ProductDetails> detailsList = productDetailsResults == null
                            ? null : productDetailsResults.getProductDetailsList();
                    if (detailsList == null || detailsList.isEmpty()) {
                        if (listener != null) {
                            listener.onError(-1, "Nenhum produto encontrado.");
                        }
                        return;
                    }
                    // Only one product ID is requested, so the first entry is that product.
                    ProductDetails details = detailsList.get(0);
                    if (details.getOneTimePurchaseOfferDetails() != null) {
                        // Lanca fluxo de compra
                        BillingFlowParams.ProductDetailsParams pdp = BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(details)
                                .build();
                        BillingFlowParams billingParams = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(Collections.singletonList(pdp))
                                .build();
                        // The purchase result does not come back here; Play delivers it to
                        // onPurchasesUpdated.
                        billingClient.launchBillingFlow(activity, billingParams);
                    } else {
                        if (listener != null) {
                            listener.onError(-1, "Produto sem oferta de compra única.");
                        }
                    }
                });
    }

    /**
     * Verifica se o usuário já tem "remove_ads" via Google Play.
     */
    public void queryPurchases() {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        // The OK or error result and the list go to handlePurchases, which decides the stored
        // flag.
        billingClient.queryPurchasesAsync(params, (billingResult, purchasesList) -> {
            handlePurchases(billingResult, purchasesList);
        });
    }

    /**
     * Handles the result of a launched purchase flow. The first PURCHASED "remove_ads" item is
     * acknowledged, the flag is saved and the listener is told, and the method returns without
     * looking at the rest of the list. USER_CANCELED is silent. Any other code goes to onError, as
     * does an OK result whose list is null. An OK list with no matching item does nothing.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                    if (purchase.getProducts() != null) {
                        for (String productId : purchase.getProducts()) {
                            if ("remove_ads".equals(productId)
                                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                acknowledgePurchase(purchase);
                                saveAdsRemoved(activity, true);
                                if (listener != null) {
                                    listener.onPurchased();
                                }
                                return;
                            }
                        }
                    }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Usuario cancelou - nao e erro
        } else if (listener != null) {
            listener.onError(billingResult.getResponseCode(), billingResult.getDebugMessage());
        }
    }

    // ---- Static helpers ----

    /**
     * Indica se a compra de "remove_ads" foi registrada localmente.
     */
    public static boolean hasAdsRemoved(Context context) {
        // Reads only local state and does not contact Play. It returns false until a purchase has
        // been saved.
        return context.getSharedPreferences("billing_prefs", Context.MODE_PRIVATE)
                .getBoolean("no_ads", false);
    }

    private static void saveAdsRemoved(Context context, boolean value) {
        // apply() writes in the background, so a read right after this in the same process already
        // sees the new value.
        context.getSharedPreferences("billing_prefs", Context.MODE_PRIVATE)
                .edit().putBoolean("no_ads", value).apply();
    }

    /**
     * Restores ownership from Play's purchase list. Unlike onPurchasesUpdated, it scans every item
     * and acknowledges each match. It always writes the result, so an OK list without a PURCHASED
     * "remove_ads" item stores false. The listener fires only when a match is found. A non-OK
     * result leaves the stored flag unchanged and reports the error.
     */
    private void handlePurchases(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            boolean found = false;
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    if (purchase.getProducts() != null) {
                        for (String productId : purchase.getProducts()) {
                            if ("remove_ads".equals(productId)
                                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                found = true;
                                acknowledgePurchase(purchase);
                            }
                        }
                    }
                }
            }
            saveAdsRemoved(activity, found);
            if (found && listener != null) {
                listener.onPurchased();
            }
        } else if (listener != null) {
            listener.onError(billingResult.getResponseCode(), billingResult.getDebugMessage());
        }
    }

    private void acknowledgePurchase(Purchase purchase) {
        // Acknowledges only purchased items that Play does not already mark as acknowledged, so
        // calling this again for the same purchase sends nothing.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                && !purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            billingClient.acknowledgePurchase(acknowledgeParams, billingResult -> {
                // Confirmado
            });
        }
    }
}
