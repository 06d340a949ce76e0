package com.android.billingclient.api;

/** Stand-in for Play Billing's ProductDetails (not served here): the product a purchase flow is for. */
public final class ProductDetails {
    final String productId;
    final String productType;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }
}
