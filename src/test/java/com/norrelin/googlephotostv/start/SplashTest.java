/*
 * Robolectric tests that drive the splash, guidelines and about screens through AppHost, seed the
 * Firebase, Firestore and billing test doubles, and then check shared preferences, Room, log
 * output and started intents. setUp runs before every test and leaves a signed-in user with an
 * empty ad bundle. The helpers splash, started and ban launch the splash in either mode, count
 * navigations to one screen, and store a ban record that has already run for a given time. The
 * about tests reach their screen through home's more button.
 */
package com.norrelin.googlephotostv.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.norrelin.googlephotostv.AboutScreen;
import com.norrelin.googlephotostv.AppHost;
import com.norrelin.googlephotostv.CommunityGuidlineScreen;
import com.norrelin.googlephotostv.MainActivity;
import com.norrelin.googlephotostv.ModernHomePage;
import com.norrelin.googlephotostv.R;
import com.norrelin.googlephotostv.SplashScreen;
import com.norrelin.googlephotostv.WallHome;
import com.norrelin.googlephotostv.model.Advertisment;
import com.norrelin.googlephotostv.model.CommunityBan;
import com.norrelin.googlephotostv.model.FollowingObject;
import com.norrelin.googlephotostv.model.GoogleUser;
import com.norrelin.googlephotostv.model.ReportItem;
import com.norrelin.googlephotostv.room.DatabaseClient;
import com.norrelin.googlephotostv.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import standin.HttpsStandIn;

/** The splash and its loaders (S10-S15), the community guidelines (S17) and the about screen (S18-S20). */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * The signed-in user id: ban, report, following and diamond records must carry it for the
     * splash to treat them as this user's.
     */
    private static final String ID = "100000000000000000042";
    /**
     * One day in milliseconds, 86,400,000. The long type matters where it is multiplied: 400 * DAY
     * is 34,560,000,000, which would overflow int.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private AppHost host;
    private Context app;
    /**
     * prefs (com_photo_prefs) holds the account, ad, ban, report and guideline keys; appPrefs
     * (com_app_prefs) holds the premium_version and diamond_version flags.
     */
    private SharedPreferences prefs, appPrefs;

    @Before
    public void setUp() {
        // A new host for each test, so started intents and open activities from one test never
        // reach the next.
        host = new AppHost();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("com_photo_prefs", Context.MODE_PRIVATE);
        appPrefs = app.getSharedPreferences("com_app_prefs", Context.MODE_PRIVATE);
        // Signed in, as MainActivity leaves it.
        String[] tokens = HttpsStandIn.tokens();
        // commit writes synchronously, so the values are stored before the splash reads them.
        prefs.edit().putString("user_id", ID).putString("user_name", "Robin Tester")
                .putString("user_email", "robin.tester@mail.example").putString("access_token", tokens[0])
                .putString("refresh_token", tokens[1]).putBoolean("loggedIn", true).commit();
        // A new process starts with an empty ad bundle.
        Constants.advertisment = new Advertisment();
    }

    /** Starts the splash as PurchaseUpdatedScreen does (true) or as its own entry point (false). */
    private void splash(boolean startUp) {
        host.launch(new Intent(app, SplashScreen.class).putExtra(SplashScreen.START_UP, startUp), android.app.Activity.class);
    }

    private int started(Class<?> cls) {
        int n = 0;
        // Only explicit intents are counted. Implicit ones such as the store page have a null
        // component and are skipped, so two home launches return 2.
        for (Intent intent : host.started) if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) n++;
        return n;
    }

    private void ban(String userId, int days, boolean permanent, long startedAgo) {
        CommunityBan ban = new CommunityBan();
        ban.setUser_id(userId);
        ban.setBanDuration(days);
        ban.setPermanentBan(permanent);
        // The timestamp is epoch milliseconds minus startedAgo, kept as a string. With startedAgo
        // of 2 * DAY the ban began two days ago.
        ban.setTimestamp(String.valueOf(System.currentTimeMillis() - startedAgo));
        FirebaseFirestore.getInstance().collection("tv_users_community_ban").add(ban);
        // settle lets the Firestore add complete before the splash queries the collection.
        host.settle();
    }

    /** S10: the splash greets the user and opens home once, though every loader and the timer navigate. */
    @Test
    public void splashGreetsUserThenOpensHomeOnce() {
        List<String> greeting = new ArrayList<>();
        // The texts are captured while the splash is on screen, because the splash is replaced
        // within the 2000 ms idled below.
        host.onShown = a -> {
            if (a instanceof SplashScreen) greeting.addAll(AppHost.texts(a.getWindow().getDecorView()));
        };
        splash(true);
        assertEquals("Robin Tester", greeting.get(0));
        // 2000 ms is enough for the splash timer to fire as well as every loader.
        host.idleFor(2000);
        host.top(ModernHomePage.class);
        // Exactly one start, although several code paths each try to open home.
        assertEquals(1, started(ModernHomePage.class));
    }

    /** S11: the ad-unit settings are read from the database and kept. */
    @Test
    public void adSettingsAreLoaded() {
        Advertisment ad = new Advertisment("banner-7", "inter-7", "reward-7");
        ad.native_ad = "native-7";
        ad.setAllowed(true);
        FirebaseDatabase.getInstance().getReference().child("advertisment").setValue(ad);
        splash(true);
        assertEquals("banner-7", prefs.getString("banner", ""));
        assertEquals("reward-7", prefs.getString("reward", ""));
        assertEquals("native-7", prefs.getString("native_ad", ""));
        assertTrue(prefs.getBoolean("ads_allowed", false));
    }

    /** S12: premium is restored from the server record PurchaseUpdatedScreen writes, in its tier, and dropped without one. */
    @Test
    public void premiumRestoredFromServer() {
        GoogleUser user = new GoogleUser();
        user.setUser_id(ID);
        user.setUser_type("PHOTO");
        FirebaseDatabase.getInstance().getReference().child("tv_diamond_users").child(ID).setValue(user);
        splash(true);
        assertTrue(appPrefs.getBoolean("premium_version", false));
        // A default of true means this only passes if false was stored.
        assertFalse(appPrefs.getBoolean("diamond_version", true));

        user.setDiamondUSer(true);
        user.setUser_type("DIAMOND");
        FirebaseDatabase.getInstance().getReference().child("tv_diamond_users").child(ID).setValue(user);
        splash(true);
        assertTrue(appPrefs.getBoolean("diamond_version", false));

        // Once the server record is removed and settled, premium is set locally. The splash is
        // then the only thing that can clear it.
        FirebaseDatabase.getInstance().getReference().child("tv_diamond_users").child(ID).removeValue();
        host.settle();
        appPrefs.edit().putBoolean("premium_version", true).commit();
        splash(true);
        assertFalse(Constants.isPremiumUser(app));
    }

    /** S13: the ready billing client's in-app purchases are queried. */
    @Test
    public void playPurchasesAreQueried() {
        BillingClient.recordPurchaseForTest("premium_version");
        // Old entries are cleared so that only this splash run's purchase log can match.
        ShadowLog.clear();
        splash(true);
        boolean seen = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SplashScreen")) {
            // |= keeps seen true once any entry matches.
            seen |= item.msg.equals("handlePurchase: PRODUCT premium_version");
        }
        assertTrue(seen);
    }

    /** S14: the user's followings are cached in Room. */
    @Test
    public void followingsAreCached() {
        FollowingObject following = new FollowingObject();
        following.setUser_id(ID);
        following.setFollowing_id("200");
        following.setTimestamp("1700000000000");
        // Followings are keyed by timestamp under tv_following_list; only user_id ties the entry
        // to this user.
        FirebaseDatabase.getInstance().getReference().child("tv_following_list").child("1700000000000").setValue(following);
        splash(true);
        assertNotNull(DatabaseClient.getInstance(app).getAppDatabase().followingDao().checkIfExists("200"));
    }

    /** S15: with START_UP false the own reports and the ban are refreshed, then the guidelines open. */
    @Test
    public void reportsAndBanRefreshedThenGuidelines() {
        ReportItem report = new ReportItem();
        report.setReporterID(ID);
        report.setContentID("post-1");
        report.setTimeStamp("1700000000001");
        FirebaseDatabase.getInstance().getReference().child("reports").child("1700000000001").setValue(report);
        // A 10-day, non-permanent ban that started two days ago, so it is still in force and
        // user_ban must become true.
        ban(ID, 10, false, 2 * DAY);
        splash(false);
        host.idleFor(2000);
        CommunityGuidlineScreen guidelines = host.top(CommunityGuidlineScreen.class);
        assertEquals("file:///android_asset/communty_guidlines.html",
                shadowOf((WebView) guidelines.findViewById(R.id.privacy_txt)).getLastLoadedUrl());
        assertEquals("post-1", Constants.getReportList(app, "user_reports").get(0).getContentID());
        assertTrue(prefs.getBoolean("user_ban", false));
        // With START_UP false the splash goes to the guidelines, and home is never started.
        assertEquals(0, started(ModernHomePage.class));
    }

    /** The ban-duration rule: permanent, or 5/10/30 days counted in whole days; other durations are no ban. */
    @Test
    public void banDurationRule() {
        // Each row is duration in days, permanent, time since start in ms, and expected ban. Row
        // 1: 5 days 23 hours counts as 5 whole days, so the user is still banned. Row 2: 6 days,
        // not banned. Row 4: 31 days is past the 30-day limit. Row 5: 7 is not an allowed
        // duration, so there is no ban.
        Object[][] cases = {
                {2000, true, 400 * DAY, true},
                {5, false, 5 * DAY + 23 * 3600 * 1000L, true},
                {5, false, 6 * DAY, false},
                {10, false, 9 * DAY, true},
                {30, false, 31 * DAY, false},
                {7, false, DAY, false},
        };
        for (int i = 0; i < cases.length; i++) {
            // Each case gets a fresh user id so earlier bans cannot match. user_ban is set to the
            // opposite of the expected value, so the assertion proves the splash wrote it.
            prefs.edit().putString("user_id", "banned-" + i).putBoolean("user_ban", !(Boolean) cases[i][3]).commit();
            ban("banned-" + i, (Integer) cases[i][0], (Boolean) cases[i][1], (Long) cases[i][2]);
            splash(false);
            assertEquals("case " + i, cases[i][3], prefs.getBoolean("user_ban", false));
        }
    }

    /** S17: the guidelines are agreed to once, then the wall opens at once. */
    @Test
    public void guidelinesAgreedOpenWall() {
        splash(false);
        // Agree stores communityGuidViewed and opens the wall.
        host.click(R.id.agree_btn);
        assertTrue(prefs.getBoolean("communityGuidViewed", false));
        host.top(WallHome.class);

        // With the flag already set, the guidelines screen is still started but goes straight to
        // the wall with no click. That is why it is counted twice.
        splash(false);
        host.top(WallHome.class);
        assertEquals(2, started(CommunityGuidlineScreen.class));
    }

    /** Home's more button opens the about screen. */
    private AboutScreen about() {
        host.launch(ModernHomePage.class);
        host.click(R.id.more_btn);
        return host.top(AboutScreen.class);
    }

    /** S18: the about screen shows the signed-in account. */
    @Test
    public void aboutShowsAccount() {
        List<String> texts = AppHost.texts(about().getWindow().getDecorView());
        assertTrue(texts.contains("Robin Tester"));
        assertTrue(texts.contains("robin.tester@mail.example"));
    }

    /** S19: switch account signs out and opens sign-in. */
    @Test
    public void switchAccountOpensSignIn() {
        about();
        host.click(R.id.switch_account);
        host.top(MainActivity.class);
        assertFalse(prefs.getBoolean("loggedIn", false));
        // Switching account removes user_id as well as clearing loggedIn.
        assertFalse(prefs.contains("user_id"));
    }

    /** S20: a row of the other apps opens its store page. */
    @Test
    public void appRowOpensStorePage() {
        RecyclerView list = about().findViewById(R.id.apps_list);
        // An exact 960x540 measure and layout make the RecyclerView bind its rows; without it,
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 960, 540);
        // Position 1 is the second row of the apps list.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        host.settle();
        // The most recent external intent is the one this click produced.
        Intent store = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.norrelin.photodrive", store.getDataString());
    }
}
