package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing, not served
 * here). It answers as Play does for a user who has bought nothing: the connection is OK, product
 * details come back for the ids asked for, no purchases are owned, and the purchase flow ends as when
 * the user backs out of the store sheet (USER_CANCELED). Listeners are called on the main looper.
 * Only a test can make a purchase, with {@link #recordPurchaseForTest(String)}.
 */
public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        static final int ITEM_ALREADY_OWNED = 7;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";

        private ProductType() {
        }
    }

    /** Purchases the account owns, for every client (Play keeps them on the account). */
    private static final List<Purchase> owned = new ArrayList<>();
    private static int tokens;

    /**
     * Test hook, for tests only: the user buys productId (an in-app product). From now on
     * queryPurchasesAsync returns the purchase, and the next launchBillingFlow for that product
     * delivers it to onPurchasesUpdated with OK (state PURCHASED, not yet acknowledged, with a
     * purchase token). Nothing else in the stand-in records a purchase.
     */
    public static void recordPurchaseForTest(String productId) {
        owned.add(new Purchase(productId, ProductType.INAPP, "standin-token-" + (++tokens)));
    }

    /** Test hook, for tests only: forgets every purchase recorded so far (an account that owns nothing). */
    public static void resetForTest() {
        owned.clear();
    }

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public boolean isReady() {
        return ready;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase purchase : owned) {
            if (purchase.productType.equals(params.productType)) list.add(purchase);
        }
        main.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), list));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            list.add(new ProductDetails(product.productId, product.productType));
        }
        main.post(() -> responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), list));
    }

    /**
     * The store sheet opens (OK is returned) and the user leaves it: onPurchasesUpdated gets
     * USER_CANCELED, unless a test recorded a purchase of the product that was not delivered yet.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.productDetailsParams.get(0).productDetails.productId;
        BillingResult result = new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled.");
        List<Purchase> bought = null;
        for (Purchase purchase : owned) {
            if (!purchase.getProducts().contains(productId)) continue;
            if (purchase.delivered) {
                result = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
            } else {
                purchase.delivered = true;
                result = new BillingResult(BillingResponseCode.OK, "");
                bought = Collections.singletonList(purchase);
            }
            break;
        }
        BillingResult answer = result;
        List<Purchase> purchases = bought;
        main.post(() -> listener.onPurchasesUpdated(answer, purchases));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) purchase.acknowledged = true;
        }
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, "")));
    }
}
