// Plain stand-in for the Play Billing Library class QueryProductDetailsResult (not the real service), written from the project's calls.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class QueryProductDetailsResult {

    private final List<ProductDetails> productDetailsList;

    QueryProductDetailsResult(List<ProductDetails> productDetailsList) {
        this.productDetailsList = Collections.unmodifiableList(productDetailsList);
    }

    public List<ProductDetails> getProductDetailsList() {
        return productDetailsList;
    }
}
