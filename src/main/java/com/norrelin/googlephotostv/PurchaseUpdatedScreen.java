/*
 * Runs an in-app purchase screen over the Play Billing client, offering a "diamond_version"
 * (Premium Access) product and a "premium_version" (Photo Version) product. onCreate connects the
 * client, and a successful connection queries details for the product id held in `version`. Tier
 * clicks change `version` and set `launchWhenReady`, so the query callback opens the billing flow
 * itself. Finished purchases reach `purchasesUpdatedListener`, and then `handlePurchase`, which
 * records the tier in preferences and Firebase and acknowledges the purchase. The acknowledgement
 * callback then restarts the app through SplashScreen.
 */
package com.norrelin.googlephotostv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.common.collect.ImmutableList;
import com.google.firebase.database.FirebaseDatabase;
import com.norrelin.googlephotostv.model.GoogleUser;
import com.norrelin.googlephotostv.utils.Constants;

import java.util.List;

public class PurchaseUpdatedScreen extends AppCompatActivity {
    private static final String TAG = "PurchaseUpdatedScreen";
    /**
     * Built in onCreate and used by every query, launch and acknowledgement, so nothing may call
     * into billing before onCreate has run.
     */
    private BillingClient billingClient;
    /**
     * Set only by the connection callbacks; the Premium Access click reads it to decide between
     * querying and showing a "not ready" toast.
     */
    boolean isConnected = false;
    List<String> product_ids;
    List<String> base_product_price;
    List<String> offer_product_price;
    List<String> offer_token;
    List<ProductDetails> productDetails;
    List<String> productOfferTokens;
    SharedPreferences sharedPreferences;
    /**
     * `sharedPreferences` holds the signed-in profile read into GoogleUser, while `appPrefs`
     * receives the entitlement flags written after a purchase.
     */
    SharedPreferences appPrefs;
    /**
     * Serves both as the product id sent to the details query and as the tier `handlePurchase`
     * records, so it must still name the bought product when the purchase callback arrives.
     */
    String version = "";
    LinearLayout album_version, premium_version, photo_version;
    TextView title;


    LinearLayout cancel;
    LinearLayout failure_lay, purchase_lay;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_screen);
        sharedPreferences = this.getSharedPreferences("com_photo_prefs", Context.MODE_PRIVATE);
        appPrefs = getSharedPreferences("com_app_prefs", MODE_PRIVATE);

        // The screen starts on the Premium Access product, so with "diamond_version" neither test
        // below matches and the title becomes "Premium Access".
        version = "diamond_version";

        photo_version = findViewById(R.id.photo_version);
        album_version = findViewById(R.id.album_version);
        premium_version = findViewById(R.id.full_version);
        title = findViewById(R.id.title);
        if (version.contains("premium")) {
            title.setText("Photo Version");
        } else if (version.contains("creator")) {
            title.setText("Creator Version");

        } else {
            title.setText("Premium Access");
        }

        failure_lay = findViewById(R.id.failure_lay);
        purchase_lay = findViewById(R.id.purchase_lay);

        cancel = findViewById(R.id.cancel_btn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        photo_version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Photo Version tier: its product is queried and bought once the details arrive.
                version = "premium_version";
                title.setText("Photo Version");
                launchWhenReady = true;
                getProductDetails();
            }
        });
        album_version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only stores a flag in the profile preferences; no product is queried or bought
                // from this click.
                sharedPreferences.edit().putBoolean("album_version", true).apply();
            }
        });
        premium_version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isConnected) {

                    // After a Photo Version click `version` is "premium_version" and the cached
                    // details belong to that product, so they are queried again before launching.
                    if (!version.equals("diamond_version")) {
                        // Photo Version was tried first: the Premium Access product is queried again.
                        version = "diamond_version";
                        title.setText("Premium Access");
                        launchWhenReady = true;
                        getProductDetails();
                    } else if (productDetails != null) {
                        launchPurchase();
                    }
                } else {
                    Toast.makeText(PurchaseUpdatedScreen.this, "Billing client not ready. Try Again", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Every purchase result from the billing flow is delivered to `purchasesUpdatedListener`,
        // whatever product was launched.
        billingClient = BillingClient.newBuilder(this).setListener(purchasesUpdatedListener).enablePendingPurchases().build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    isConnected = true;
                    // With `launchWhenReady` still false, this first query only caches the Premium
                    // Access details for a later click.
                    getProductDetails();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Once the service drops, the Premium Access click shows the retry toast; this
                // listener does not reconnect.
                isConnected = false;
            }
        });
        Constants.addEvent(this, "PurchaseUpdateListner", "Activity", "OnCreate");
    }

    /**
     * Listening to Play Purchases updates
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
            // A result of OK with a null list falls through to the generic error branch, as does
            // every code other than USER_CANCELED.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }

            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                Toast.makeText(PurchaseUpdatedScreen.this, "Cancelled by User", Toast.LENGTH_SHORT).show();
            } else {

                Toast.makeText(PurchaseUpdatedScreen.this, "Error in purchase", Toast.LENGTH_SHORT).show();
                // Logs the billing debug message and response code so failed purchases can be told
                // apart.
                Constants.addEvent(PurchaseUpdatedScreen.this, "InAppPurchase", billingResult.getDebugMessage(), billingResult.getResponseCode() + "");
            }
        }
    };

    /**
     * Stores the purchased version, saves the user and acknowledges the purchase
     */
    public void handlePurchase(Purchase purchase) {


        try {
            // A purchase in any other state, such as pending, is left untouched: no flags, no
            // database write and no acknowledgement.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                // The tier is taken from the current `version`, not from the product ids inside
                // the Purchase.
                if (version.equalsIgnoreCase("premium_version")) {
                    appPrefs.edit().putBoolean("premium_version", true).apply();
                    appPrefs.edit().putBoolean("premium_version", true).apply();


                    final GoogleUser googleUser = new GoogleUser();
                    googleUser.setUser_id(sharedPreferences.getString("user_id", ""));
                    googleUser.setUser_name(sharedPreferences.getString("user_name", ""));
                    googleUser.setEmail(sharedPreferences.getString("user_email", ""));
                    googleUser.setUser_image(sharedPreferences.getString("user_image", ""));
                    googleUser.setDiamondUSer(false);
                    googleUser.setCreator(false);
                    googleUser.setUser_type("PHOTO");

                    // The record is stored under the user id read from preferences, so a later
                    // purchase by the same user overwrites it.
                    FirebaseDatabase.getInstance().getReference().child("tv_diamond_users").child(sharedPreferences.getString("user_id", "")).setValue(googleUser);


                } else if (version.equalsIgnoreCase("creator_version")) {
                    appPrefs.edit().putBoolean("premium_version", true).apply();


                    final GoogleUser googleUser = new GoogleUser();
                    googleUser.setUser_id(sharedPreferences.getString("user_id", ""));
                    googleUser.setUser_name(sharedPreferences.getString("user_name", ""));
                    googleUser.setEmail(sharedPreferences.getString("user_email", ""));
                    googleUser.setUser_image(sharedPreferences.getString("user_image", ""));
                    googleUser.setDiamondUSer(false);
                    googleUser.setCreator(true);
                    googleUser.setUser_type("CREATOR");

                    FirebaseDatabase.getInstance().getReference().child("tv_diamond_users").child(sharedPreferences.getString("user_id", "")).setValue(googleUser);


                } else if (version.equalsIgnoreCase("diamond_version")) {
                    // Premium Access sets both "premium_version" and "diamond_version", so it also
                    // unlocks whatever checks the Photo Version flag.
                    appPrefs.edit().putBoolean("premium_version", true).apply();

                    appPrefs.edit().putBoolean("diamond_version", true).apply();
                    appPrefs.edit().putBoolean("premium_version", true).apply();
                    try {
                        final GoogleUser googleUser = new GoogleUser();
                        googleUser.setUser_id(sharedPreferences.getString("user_id", ""));
                        googleUser.setUser_name(sharedPreferences.getString("user_name", ""));
                        googleUser.setEmail(sharedPreferences.getString("user_email", ""));
                        googleUser.setUser_image(sharedPreferences.getString("user_image", ""));
                        googleUser.setDiamondUSer(true);
                        googleUser.setCreator(true);
                        googleUser.setUser_type("DIAMOND");

                        FirebaseDatabase.getInstance().getReference().child("tv_diamond_users").child(sharedPreferences.getString("user_id", "")).setValue(googleUser);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }


                // Acknowledgement is requested only once; an already acknowledged purchase leaves
                // this screen open, because the restart happens only in the acknowledgement
                // callback.
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                }

            }

        } catch (Exception e) {
            // Any failure above restarts through SplashScreen, so flags written before the
            // exception remain stored.
            e.printStackTrace();
            startActivity(new Intent(PurchaseUpdatedScreen.this, SplashScreen.class).putExtra(SplashScreen.START_UP, true));
            finish();

        }
    }

    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {

        @Override
        public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
            // Both outcomes restart through SplashScreen with START_UP and close this screen; a
            // successful one is also logged.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                Log.e(TAG, "onAcknowledgePurchaseResponse: ACKNOWLEDGED");
                startActivity(new Intent(PurchaseUpdatedScreen.this, SplashScreen.class).putExtra(SplashScreen.START_UP, true));
                finish();

            } else {
                startActivity(new Intent(PurchaseUpdatedScreen.this, SplashScreen.class).putExtra(SplashScreen.START_UP, true));
                finish();
            }
        }
    };

    /**
     * Becomes true after the first details response of any kind and never resets, so a later tier
     * switch can reach `launchPurchase` while the stored details still describe the earlier
     * product.
     */
    boolean isItemReady = false;
    /**
     * Set by the tier clicks and cleared by the details callback before it launches, so each click
     * opens the billing flow at most once.
     */
    boolean launchWhenReady = false;

    /**
     * get Products Details
     */
    void getProductDetails() {
        // Query the product details async
        com.android.billingclient.api.QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(
                                ImmutableList.of(
                                        QueryProductDetailsParams.Product.newBuilder()
                                                .setProductId(version)
                                                .setProductType(BillingClient.ProductType.INAPP)
                                                .build()))
                        .build();

        // The returned list is stored even when the response code reports an error; in that case
        // `launchPurchase` stops at its empty-list check.
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
                try {

                    productDetails = productDetailsList;

                    isItemReady = true;
                    if (launchWhenReady) {
                        launchWhenReady = false;
                        launchPurchase();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

    }

    /**
     * Launch Purchase Screen
     */
    void launchPurchase() {
        // Guards run in order: no response yet shows a wait toast, null details return silently,
        // and an empty list asks the user to retry.
        if (!isItemReady) {
            Toast.makeText(this, "Loading data please wait", Toast.LENGTH_LONG).show();
            return;
        }

        if (productDetails == null) {
            return;
        }
        if (productDetails.size() == 0) {
            Toast.makeText(this, "No products available to purchase. Try again", Toast.LENGTH_LONG).show();
            return;
        }


        // Only the first product is bought; since the query names a single id, the list holds at
        // most that one product.
        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails.get(0))

                                .build()
                );

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        // The outcome arrives asynchronously in `purchasesUpdatedListener`, not as a return value
        // here.
        billingClient.launchBillingFlow(this, billingFlowParams);


    }

}
