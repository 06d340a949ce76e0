/*
 * Robolectric tests for the upgrade path of a signed-in user. The user opens the locked add-album
 * feature on the home screen, reaches RewardActivity and then the purchase screen, and each test
 * checks what the purchase buttons, the cancel button and the rewarded-ad button leave behind.
 * Results are read from the preference files "com_photo_prefs" and "com_app_prefs", from the
 * Realtime Database record under "tv_diamond_users" that storedUser fetches, and from the intents
 * AppHost records as started. A purchase only succeeds when BillingClient.recordPurchaseForTest
 * has named the product before the click; otherwise the flow ends with a "Cancelled by User"
 * toast.
 */
package com.norrelin.googlephotostv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.norrelin.googlephotostv.albums.CreateNewAlbumScreen;
import com.google.gson.Gson;
import com.norrelin.googlephotostv.model.GoogleUser;
import com.norrelin.googlephotostv.model.StatusObject;
import com.norrelin.googlephotostv.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs P1-P7: the locked-feature screen, the purchase (unpaid, test-recorded, cancelled) and the rewarded ad. */
@RunWith(RobolectricTestRunner.class)
public class RewardTest {
    /**
     * The same id is written into the signed-in prefs and used as the child key under
     * "tv_diamond_users", so storedUser reads the record that a purchase writes for this user.
     */
    private static final String USER_ID = "100000000000000000042";
    /**
     * The Robolectric application context, whose preference files are the ones the launched
     * activities read and write.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * A new AppHost is created before every test, so launched activities and recorded intents
     * never carry over from one test to the next.
     */
    private AppHost host;

    /**
     * Writes a complete signed-in session into "com_photo_prefs" before each test. commit() writes
     * synchronously, so the values are in place before the first activity is launched.
     */
    @Before
    public void signedIn() {
        host = new AppHost();
        // Index 0 is stored as the access token and index 1 as the refresh token.
        String[] tokens = standin.HttpsStandIn.tokens();
        ctx.getSharedPreferences("com_photo_prefs", 0).edit().putString("user_id", USER_ID)
                .putString("user_name", "Robin Tester").putString("user_email", "robin.tester@mail.example")
                .putString("access_token", tokens[0]).putString("refresh_token", tokens[1])
                .putBoolean("loggedIn", true).commit();
    }

    /** Home's add-album gate → RewardActivity → Upgrade; the user's own try (stand-in: unpaid) buys nothing. */
    private ModernHomePage openUpgradeFromLockedFeature() {
        // Home is returned so a caller can later click on that same instance, or compare it with
        // the top activity after navigating back.
        ModernHomePage home = host.launch(ModernHomePage.class);
        // For a user without premium this click leads to RewardActivity. The purchase test shows
        // the same click reaching CreateNewAlbumScreen once diamond_version is bought.
        host.click(R.id.add_album_btn);
        RewardActivity reward = host.top(RewardActivity.class);
        // Launched without a "down_access" extra, the offer reads "Premium access". With
        // down_access=1 the rewarded-ad test expects "Creator Version" instead.
        assertEquals("Premium access", ((TextView) reward.findViewById(R.id.offer_text)).getText().toString());
        host.click(R.id.UpgradeBtn);
        host.top(PurchaseUpdatedScreen.class);
        return home;
    }

    /**
     * Reads tv_diamond_users/USER_ID once through a single-value listener. The result goes into a
     * one-element array because the anonymous listener can only capture effectively final locals.
     * If no record exists, or onCancelled fires, the slot stays null.
     */
    private GoogleUser storedUser() {
        GoogleUser[] found = new GoogleUser[1];
        FirebaseDatabase.getInstance().getReference().child("tv_diamond_users").child(USER_ID)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        found[0] = snapshot.getValue(GoogleUser.class);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                    }
                });
        // The listener fires asynchronously, so the pending work is settled before found[0] is
        // read; otherwise it would still be null even when a record exists.
        host.settle();
        return found[0];
    }

    /**
     * Without a recorded purchase, both paid buttons end in a cancel toast and write no flags and
     * no database record. The album-version button only stores a choice, and cancel leads back
     * through RewardActivity to the same home instance, whose gate still blocks.
     */
    @Test
    public void unpaidTriesEndWithoutPurchaseAndCancelGoesBack() {
        ModernHomePage home = openUpgradeFromLockedFeature();
        SharedPreferences appPrefs = ctx.getSharedPreferences("com_app_prefs", 0);

        // No purchase was recorded, so the billing flow for full_version ends with the cancel
        // toast.
        host.click(R.id.full_version);
        assertEquals("Cancelled by User", ShadowToast.getTextOfLatestToast());
        host.click(R.id.photo_version);
        // The title view shows the chosen product's name. The toast checked next comes from this
        // second, equally unpaid try.
        assertEquals("Photo Version", ((TextView) host.top().findViewById(R.id.title)).getText().toString());
        assertEquals("Cancelled by User", ShadowToast.getTextOfLatestToast());
        host.top(PurchaseUpdatedScreen.class);
        // contains() checks for presence, so the assertion fails if either key was written at all,
        // even with the value false.
        assertFalse(appPrefs.contains("premium_version") || appPrefs.contains("diamond_version"));
        assertNull(storedUser());

        // The flag lands in "com_photo_prefs", not "com_app_prefs", and isPremiumUser must still
        // return false afterwards.
        host.click(R.id.album_version); // P5: only notes the choice
        assertTrue(ctx.getSharedPreferences("com_photo_prefs", 0).getBoolean("album_version", false));
        assertFalse(Constants.isPremiumUser(ctx));

        // Cancel closes the purchase screen and back closes RewardActivity. assertEquals then
        // compares instances, so a freshly created home would fail the check.
        host.click(R.id.cancel_btn);
        host.top(RewardActivity.class);
        host.back();
        assertEquals(home, host.top(ModernHomePage.class));
        // The gate is still closed, so the same button opens RewardActivity again.
        host.click(R.id.add_album_btn);
        host.top(RewardActivity.class);
    }

    /** P3: Premium Access sells diamond_version, also after the user tried Photo Version and cancelled. */
    @Test
    public void recordedPurchaseOfPremiumAccessOpensTheGate() {
        ModernHomePage home = openUpgradeFromLockedFeature();
        // This Photo Version try fails because nothing is recorded yet. The test then checks that
        // the later full_version click still sells diamond_version.
        host.click(R.id.photo_version);
        // Only "diamond_version" is recorded, the product the full_version button buys.
        BillingClient.recordPurchaseForTest("diamond_version");

        host.click(R.id.full_version);
        // After a successful purchase the app restarts through SplashScreen with START_UP set to
        // true.
        assertTrue(findStarted(SplashScreen.class).getBooleanExtra(SplashScreen.START_UP, false));
        SharedPreferences appPrefs = ctx.getSharedPreferences("com_app_prefs", 0);
        // Premium Access sets both flags, premium_version and diamond_version.
        assertTrue(appPrefs.getBoolean("premium_version", false) && appPrefs.getBoolean("diamond_version", false));
        // The stored record must carry this user's id, type "DIAMOND", and both the diamond and
        // creator flags.
        GoogleUser user = storedUser();
        assertEquals(USER_ID, user.getUser_id());
        assertEquals("DIAMOND", user.getUser_type());
        assertTrue(user.isDiamondUSer() && user.isCreator());

        // The gate that sent the user to RewardActivity now passes.
        home.findViewById(R.id.add_album_btn).performClick();
        // The click goes to the kept home instance, which sits under the purchase flow. Settling
        // lets the activity start it triggers be recorded, so lastStarted shows where the gate now
        // leads.
        host.settle();
        assertEquals(CreateNewAlbumScreen.class.getName(), host.lastStarted().getComponent().getClassName());
    }

    /**
     * Photo Version sells "premium_version". The user becomes premium with type "PHOTO", but
     * neither diamond nor creator, and the app still restarts through SplashScreen.
     */
    @Test
    public void recordedPurchaseOfPhotoVersionSetsPremiumOnly() {
        openUpgradeFromLockedFeature();
        BillingClient.recordPurchaseForTest("premium_version");

        host.click(R.id.photo_version);
        assertTrue(Constants.isPremiumUser(ctx));
        GoogleUser user = storedUser();
        assertEquals("PHOTO", user.getUser_type());
        assertFalse(user.isDiamondUSer() || user.isCreator());
        assertTrue(findStarted(SplashScreen.class).getBooleanExtra(SplashScreen.START_UP, false));
    }

    /**
     * From a plain RewardActivity, play_btn clears Constants._rewardedAd, starts DisplayAdsScreen
     * with screen "home", and leaves ModernHomePage as the only activity. With down_access=1 and a
     * post stored in "obj", the offer becomes "Creator Version" and the ad leads to "wall" and
     * then AllStatusWall. Neither path makes the user premium.
     */
    @Test
    public void rewardedAdLeadsHomeOrToTheWall() {
        host.launch(RewardActivity.class);
        host.click(R.id.play_btn);
        assertNull(Constants._rewardedAd);
        assertEquals(ModernHomePage.class, host.top().getClass());
        assertEquals("home", findStarted(DisplayAdsScreen.class).getStringExtra("screen"));
        // A single live activity means RewardActivity has finished, not stayed below the home
        // screen.
        assertEquals(1, host.activities().size());

        // A creator feature of the wall: the post the wall shows stays stored in "obj".
        StatusObject post = new StatusObject();
        // The post is stored as Gson JSON under "obj", the same key from which WallPostsTest opens
        // AllStatusWall.
        post.setTimestamp("1700000000000");
        GoogleUser poster = new GoogleUser();
        poster.setUser_id("someone");
        post.setUser_id("someone");
        post.setGoogleUser(poster);
        post.setType("image");
        post.setStatus_image_path("tv_status/post.jpg");
        post.setStatus_message("hello");
        ctx.getSharedPreferences("com_photo_prefs", 0).edit().putString("obj", new Gson().toJson(post)).commit();
        // findStarted returns the first match. Clearing the recorded intents here keeps the
        // earlier DisplayAdsScreen start with "home" from being found again below.
        host.started.clear();
        // down_access=1 switches RewardActivity to the creator offer.
        host.launch(new Intent(ctx, RewardActivity.class).putExtra("down_access", 1), RewardActivity.class);
        assertEquals("Creator Version", ((TextView) host.top().findViewById(R.id.offer_text)).getText().toString());
        host.click(R.id.play_btn);
        assertEquals("wall", findStarted(DisplayAdsScreen.class).getStringExtra("screen"));
        assertEquals(AllStatusWall.class.getName(), host.lastStarted().getComponent().getClassName());
        // Reaching the wall through the ad does not set the premium flag.
        assertFalse(Constants.isPremiumUser(ctx));
    }

    /**
     * Scans the recorded intents in start order and returns the first whose component class equals
     * cls; if none matches, it fails the test with an AssertionError.
     */
    private Intent findStarted(Class<?> cls) {
        for (Intent i : host.started) {
            // Intents without a component, such as implicit ones, are skipped by the null check
            // instead of throwing.
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
        }
        throw new AssertionError(cls.getSimpleName() + " was not started");
    }
}
