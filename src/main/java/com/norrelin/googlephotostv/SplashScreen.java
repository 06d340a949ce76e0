/*
 * Splash activity that shows the stored user name and photo and then hands off to ModernHomePage
 * or CommunityGuidlineScreen. The START_UP intent extra picks the route. When it is true, cached
 * ad unit IDs load first and are then refreshed from the Realtime Database, diamond access is
 * stored in appPrefs, and followings are copied into Room, and most of these callbacks open the
 * dashboard. Play Billing connects in both modes, and with START_UP false its purchase query leads
 * to loadReports, then checkBanStatus, then the guideline screen. Navigation can be requested many
 * times, and gotoDashboard's isFinishing guard makes the first request that reaches it win, with a
 * 2000 ms timer as a fallback.
 */
package com.norrelin.googlephotostv;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.gson.Gson;
import com.norrelin.googlephotostv.model.Advertisment;
import com.norrelin.googlephotostv.model.CommunityBan;
import com.norrelin.googlephotostv.model.FollowingObject;
import com.norrelin.googlephotostv.model.GoogleUser;
import com.norrelin.googlephotostv.model.ReportItem;
import com.norrelin.googlephotostv.room.AppDatabase;
import com.norrelin.googlephotostv.room.DatabaseClient;
import com.norrelin.googlephotostv.utils.Constants;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SplashScreen extends AppCompatActivity {


    /**
     * Intent extra key read in onCreate; an intent without it is treated as a start-up launch,
     * because the default is true.
     */
    public static String START_UP = "isStartUp";
    private static final String TAG = "SplashScreen";
    /**
     * Built in connectBillingClient, which onCreate calls in both modes; loadPurchases queries
     * only once this client reports isReady.
     */
    BillingClient billingClient;
    /**
     * id_2 is the stored user_id and the equality key for the reports, ban, diamond and following
     * queries; with no stored id it is the empty string.
     */
    String id_2 = "", email;
    CircleImageView user_image;
    TextView user_name;
    /**
     * appPrefs ("com_app_prefs") holds premium flags, and user_prefs ("com_photo_prefs") holds
     * profile, ad, ban and report data; sharedPreferences points at the same object as user_prefs.
     */
    SharedPreferences user_prefs, appPrefs;
    AppDatabase appDatabase;

    /**
     * Has no value until getBlockList runs; loadReports and saveBlockList use it without a null
     * check, so getBlockList must be called before them, as loadPurchases does.
     */
    ArrayList<ReportItem> reportItems;

    SharedPreferences sharedPreferences;
    /**
     * Chooses between the dashboard branch and the reports and ban branch in loadPurchases.
     */
    boolean isStartUp = true;

    /**
     * Set to true by a successful billing setup and back to false on a service disconnect.
     */
    boolean isConnected = false;


    /* loading banner ads */
    void loadBanner() {
        // The layout must contain R.id.adView; otherwise findViewById returns null and loadAd
        // throws.
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Fills Constants.advertisment from the local cache, then listens for the remote
     * "advertisment" node. addValueEventListener stays registered, so later changes run
     * onDataChange again; its gotoDashboard call then does nothing once the splash is finishing.
     */
    private void loadAdvertismentBundle() {
        try {
            // The cache is read first so ad IDs are usable even if the remote read fails.
            // loadFromLocal writes into the existing Constants.advertisment object, so that object
            // must already be non-null.
            loadFromLocal();
            DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
            reference.child("advertisment").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    try {
                        // A missing node makes getValue return null, so the next line throws, and
                        // the catch still opens the dashboard with the cached IDs left in place.
                        Constants.advertisment = snapshot.getValue(Advertisment.class);
                        Log.e(TAG, "onDataChange: BANNER" + Constants.advertisment.banner + " INTER " + Constants.advertisment.inter + " REWARD " + Constants.advertisment.reward);
                        // These keys are the same ones loadFromLocal reads, so the next launch
                        // starts from the most recent remote values.
                        sharedPreferences.edit().putString("banner", Constants.advertisment.banner).apply();
                        sharedPreferences.edit().putString("inter", Constants.advertisment.inter).apply();
                        sharedPreferences.edit().putString("reward", Constants.advertisment.reward).apply();
                        sharedPreferences.edit().putString("native_ad", Constants.advertisment.native_ad).apply();
                        sharedPreferences.edit().putString("vast", Constants.advertisment.vast).apply();
                        sharedPreferences.edit().putString("app_open", Constants.advertisment.app_open).apply();
                        sharedPreferences.edit().putBoolean("ads_allowed", Constants.advertisment.isAllowed()).apply();
                        sharedPreferences.edit().commit();
                        gotoDashboard();
                    } catch (Exception e) {
                        gotoDashboard();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    try {
                        gotoDashboard();
                        Log.e(TAG, "onCancelled: " + error.getMessage());
                    } catch (Exception e) {
                        gotoDashboard();
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            gotoDashboard();
            Log.e(TAG, "Exception: " + e.getMessage());
        }

    }

    /**
     * Each field falls back to a string resource when its key has never been saved, vast falls
     * back to Constants.vast, and ads stay allowed by default.
     */
    private void loadFromLocal() {
        Constants.advertisment.banner = sharedPreferences.getString("banner", getResources().getString(R.string.ADMOB_BANNER));
        Constants.advertisment.inter = sharedPreferences.getString("inter", getResources().getString(R.string.ADMOB_INTER));
        Constants.advertisment.reward = sharedPreferences.getString("reward", getResources().getString(R.string.ADMOB_REWARDED));
        Constants.advertisment.native_ad = sharedPreferences.getString("native_ad", getResources().getString(R.string.NATIVE));
        Constants.advertisment.vast = sharedPreferences.getString("vast", Constants.vast);
        Constants.advertisment.app_open = sharedPreferences.getString("app_open", getResources().getString(R.string.APP_OPEN));
        Constants.advertisment.allowed = sharedPreferences.getBoolean("ads_allowed", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        appPrefs = getSharedPreferences("com_app_prefs", Context.MODE_PRIVATE);
        user_prefs = getSharedPreferences("com_photo_prefs", Context.MODE_PRIVATE);
        // From here on, code that uses sharedPreferences writes into the user profile file.
        sharedPreferences = user_prefs;
        appDatabase = DatabaseClient.getInstance(SplashScreen.this).getAppDatabase();
        isStartUp = getIntent().getBooleanExtra(START_UP, true);
        user_name = findViewById(R.id.user_name);
        user_image = findViewById(R.id.user_image);
        String user_full_name = user_prefs.getString("user_name", "");
        id_2 = user_prefs.getString("user_id", "");
        email = user_prefs.getString("user_email", "");
        String image_url = user_prefs.getString("user_image", "");
        user_name.setText(user_full_name);
        // The placeholder drawable shows while Glide loads the stored URL.
        Glide.with(SplashScreen.this).load(image_url).placeholder(R.drawable.profile_placeholder).into(user_image);

        // After 2000 ms this opens the dashboard whatever the mode, unless the splash is already
        // finishing or gotoDashboard returns early because of AMAZON_APP.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                gotoDashboard();
            }
        }, 2000);
        // With START_UP false only the purchase query runs, which goes on to the reports and
        // the ban state; the start-up loaders would each open the dashboard.
        if (isStartUp) {
            loadAdvertismentBundle();
            checkDiamondAccess();
            loadFollowings();
        }
        // This runs in both modes; with START_UP false it is the only route to loadReports.
        connectBillingClient();
    }

    /**
     * Restores the cached report list from "user_reports". A null result becomes an empty list,
     * and the cast assumes that Constants.getReportList returns an ArrayList.
     */
    void getBlockList() {
        reportItems = (ArrayList<ReportItem>) Constants.getReportList(this, "user_reports");
        if (reportItems == null) {
            reportItems = new ArrayList<>();
        }
    }

    /**
     * Appends one report and rewrites the whole list as JSON under the same key, so the cache
     * always holds the full list.
     */
    void saveBlockList(ReportItem object) {
        reportItems.add(object);
        String json = new Gson().toJson(reportItems);
        Constants.saveReportList(this, "user_reports", json);
    }

    /**
     * Reads, once, every report whose reporterID equals id_2, then replaces both the in-memory
     * list and the cached JSON. The ban check follows whether the read succeeds or fails.
     */
    void loadReports() {
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        reference.child("reports").orderByChild("reporterID").equalTo(id_2).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Clearing first makes the remote result replace the cached entries rather than
                // add duplicates beside them.
                reportItems.clear();
                for (DataSnapshot data : snapshot.getChildren()) {
                    ReportItem object = data.getValue(ReportItem.class);
                    reportItems.add(object);
                }

                String json = new Gson().toJson(reportItems);
                Log.e(TAG, "onDataChange: " + json);
                Constants.saveReportList(SplashScreen.this, "user_reports", json);
                checkBanStatus();

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.e(TAG, "onCancelled: " + error.getDetails());
                // On failure the cached report list is left untouched and the flow still moves on.
                checkBanStatus();
            }
        });
    }


    /**
     * Only the first matching ban document is used. An empty result or a failed query stores
     * user_ban as false. If no document matches, Constants.communityBan keeps any earlier value.
     * Every outcome continues to gotoCommunityGuidelines.
     */
    private void checkBanStatus() {
        FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
        firebaseFirestore.collection("tv_users_community_ban").whereEqualTo("user_id", id_2).get().addOnCompleteListener(runnable -> {
            if (runnable.isSuccessful()) {
                if (runnable.getResult().size() > 0) {
                    // The loop stops after its first pass, so at most one document is converted.
                    for (QueryDocumentSnapshot snapshot : runnable.getResult()) {
                        Constants.communityBan = snapshot.toObject(CommunityBan.class);
                        break;
                    }
                    if (Constants.communityBan != null) {
                        checkActiveBan(Constants.communityBan);
                    }
                } else {
                    sharedPreferences.edit().putBoolean("user_ban", false).apply();
                }
            } else {
                sharedPreferences.edit().putBoolean("user_ban", false).apply();
            }
            // apply() updates the in-memory preferences at once, so the guideline screen can read
            // user_ban straight away even though the disk write may still be pending.
            gotoCommunityGuidelines();
        });
    }

    /**
     * Stores user_ban as true for a permanent ban, or for a 5, 10 or 30 day ban that is still
     * within its window. Any other duration is stored as false. The timestamp is parsed as epoch
     * milliseconds, and a value that is not a decimal number makes Long.parseLong throw.
     */
    private void checkActiveBan(CommunityBan communityBan) {
        boolean active = false;
        if (communityBan.isPermanentBan()) {
            active = true;
        } else {
            if (communityBan.getBanDuration() == 5) {
                long timestamp = Long.parseLong(communityBan.getTimestamp());
                long current = System.currentTimeMillis() - timestamp;
                // TimeUnit truncates to whole days. For example, 5 days and 23 hours give 5, so a
                // 5 day ban stays active until 6 full days have passed.
                long days = TimeUnit.DAYS.convert(current, TimeUnit.MILLISECONDS);
                if (days <= 5) {
                    active = true;
                }
            } else if (communityBan.getBanDuration() == 10) {
                long timestamp = Long.parseLong(communityBan.getTimestamp());
                long current = System.currentTimeMillis() - timestamp;
                long days = TimeUnit.DAYS.convert(current, TimeUnit.MILLISECONDS);
                if (days <= 10) {
                    active = true;
                }
            } else if (communityBan.getBanDuration() == 30) {
                long timestamp = Long.parseLong(communityBan.getTimestamp());
                long current = System.currentTimeMillis() - timestamp;
                long days = TimeUnit.DAYS.convert(current, TimeUnit.MILLISECONDS);
                if (days <= 30) {
                    active = true;
                }
            }
        }
        sharedPreferences.edit().putBoolean("user_ban", active).apply();
    }

    /**
     * Opens CommunityGuidlineScreen and closes the splash.
     */
    void gotoCommunityGuidelines() {
        Intent intent = new Intent(SplashScreen.this, CommunityGuidlineScreen.class);
        startActivity(intent);
        finish();
    }

    /**
     * If several children match, the last one is used. A match sets premium_version to true and
     * diamond_version to the record's diamondUSer, and no match clears both. A null child throws
     * inside the try, and the dashboard still opens.
     */
    private void checkDiamondAccess() {
        DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference();
        // The listener is persistent, so a change to the matching diamond record rewrites the
        // flags while the listener stays registered.
        dbRef.child("tv_diamond_users").orderByChild("user_id").equalTo(id_2).addValueEventListener(new ValueEventListener() {
            @SuppressLint("LongLogTag")
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                try {
                    if (snapshot.hasChildren()) {
                        GoogleUser user = null;
                        // Each pass overwrites user, so only the last child remains after the
                        // loop.
                        for (DataSnapshot data : snapshot.getChildren()) {
                            user = data.getValue(GoogleUser.class);
                        }

                        if (user.getUser_id().equalsIgnoreCase(id_2)) {
                            appPrefs.edit().putBoolean("premium_version", true).apply();
                            appPrefs.edit().putBoolean("premium_version", true).apply();
                            appPrefs.edit().putBoolean("diamond_version", user.isDiamondUSer()).apply();
                        }
                    } else {
                        // No matching record clears any premium flags stored earlier.
                        appPrefs.edit().putBoolean("premium_version", false).apply();
                        appPrefs.edit().putBoolean("premium_version", false).apply();
                        appPrefs.edit().putBoolean("diamond_version", false).apply();
                    }
                    gotoDashboard();
                } catch (Exception e) {
                    e.printStackTrace();
                    gotoDashboard();
                }
            }

            @SuppressLint("LongLogTag")
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                try {
                    Log.e(TAG, "onCancelled: " + error.getMessage());
                    gotoDashboard();
                } catch (Exception e) {
                    e.printStackTrace();
                    gotoDashboard();
                }
            }
        });
    }


    /**
     * Every navigation path ends here. When Constants.AMAZON_APP is true it returns without
     * starting anything, so the splash stays open. Both branches open ModernHomePage, so
     * is_tv_device does not change where the user lands. finish() removes the splash from the back
     * stack, and a splash that is already finishing opens nothing more.
     */
    void gotoDashboard() {
        if (Constants.AMAZON_APP || isFinishing()) {
            return;
        }
        if (Constants.is_tv_device) {
            Intent intent = new Intent(this, ModernHomePage.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(this, ModernHomePage.class);
            startActivity(intent);
            finish();
        }

    }


    /**
     * Queries the owned purchases of the given product type. If the client is not ready, nothing
     * is queried and this method navigates nowhere. Each outcome of the query (empty, non-empty or
     * null list) then takes the same mode branch: the dashboard at start-up, otherwise the cached
     * reports followed by the remote reports.
     */
    void loadPurchases(String skuType) {

        try {
            if (billingClient.isReady()) {
                QueryPurchasesParams queryPurchaseParams = QueryPurchasesParams.newBuilder().setProductType(skuType).build();
                billingClient.queryPurchasesAsync(queryPurchaseParams, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                        if (list != null) {
                            if (list.size() > 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    // Only purchases in the PURCHASED state reach handlePurchase,
                                    // so pending purchases are skipped.
                                    if (list.get(i).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        handlePurchase(list.get(i));
                                    }
                                }
                                if (isStartUp) {
                                    gotoDashboard();
                                } else {
                                    getBlockList();
                                    loadReports();
                                }
                            } else {
                                if (isStartUp) {
                                    gotoDashboard();
                                } else {
                                    getBlockList();
                                    loadReports();
                                }
                            }
                        } else {
                            if (isStartUp) {
                                gotoDashboard();
                            } else {
                                getBlockList();
                                loadReports();
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            // A failure while building or sending the query still takes the mode branch, so the
            // splash moves on.
            e.printStackTrace();
            if (isStartUp) {
                gotoDashboard();
            } else {
                getBlockList();
                loadReports();
            }
        }
    }

    /**
     * The Play Billing builder requires enablePendingPurchases before build(). An OK setup sets
     * isConnected and queries the in-app purchases. A disconnect opens the dashboard.
     */
    void  connectBillingClient(){
        billingClient = BillingClient.newBuilder(SplashScreen.this)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
                        try{
                            // Purchases arriving through this listener go to handlePurchase, which
                            // itself keeps only those in the PURCHASED state.
                            if(list != null){
                                if(list.size() > 0){
                                    for (Purchase purchase : list) {
                                        handlePurchase(purchase);
                                    }
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();

                        }
                    }
                }).enablePendingPurchases().build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                try{
                    // A setup result other than OK leads to no query and no navigation here; the
                    // 2000 ms timer or another loader then moves the splash on.
                    if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                        if(!isConnected){
                            isConnected = true;
                        }
                        // Only in-app products are queried; subscriptions are not.
                        loadPurchases(BillingClient.ProductType.INAPP);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    gotoDashboard();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                isConnected = false;
                // A lost connection opens the dashboard in both modes.
                gotoDashboard();
            }
        });
    }



    /**
     * Logs each product ID of a purchased item and changes no stored state.
     */
    void handlePurchase(Purchase purchase) {
        if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
            for(int i = 0; i < purchase.getProducts().size(); i++){
                Log.e(TAG, "handlePurchase: PRODUCT "+purchase.getProducts().get(i).toString() );
            }
        }
    }


    /**
     * Copies, once, the remote following list for id_2 into Room. It inserts an entry only when no
     * row with that following_id exists, so repeated launches add no duplicates.
     */
    private void loadFollowings() {
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        reference.child("tv_following_list").orderByChild("user_id").equalTo(id_2).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                try{
                    if (snapshot.hasChildren()) {
                        for (DataSnapshot data : snapshot.getChildren()) {
                            FollowingObject object = data.getValue(FollowingObject.class);
                            // An entry is skipped when a row with this following_id is already
                            // stored.
                            FollowingObject existObject = appDatabase.followingDao().checkIfExists(object.getFollowing_id());
                            if (existObject == null) {
                                appDatabase.followingDao().insert(object);
                            }
                        }
                    }
                    // The dashboard opens only after every entry has been processed. An exception
                    // skips this call, as does onCancelled, and the splash then depends on the
                    // timer or the other loaders.
                    gotoDashboard();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

}
