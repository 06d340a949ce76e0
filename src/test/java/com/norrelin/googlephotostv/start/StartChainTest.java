package com.norrelin.googlephotostv.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.norrelin.googlephotostv.AppHost;
import com.norrelin.googlephotostv.MainActivity;
import com.norrelin.googlephotostv.ModernHomePage;
import com.norrelin.googlephotostv.PhotoPickerScreen;
import com.norrelin.googlephotostv.PrivacyAgreementScreen;
import com.norrelin.googlephotostv.R;
import com.norrelin.googlephotostv.model.PhotoObject;
import com.norrelin.googlephotostv.utils.SlideShowDataHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import standin.HttpsStandIn;

/** The app from the launcher: privacy page, sign-in, the photo picker and on to home (S1-S9). */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {
    private AppHost host;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        host = new AppHost();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com_photo_prefs", Context.MODE_PRIVATE);
    }

    /** Starts the app as the launcher does. */
    private void launch() {
        Context app = RuntimeEnvironment.getApplication();
        host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), android.app.Activity.class);
    }

    /** The picker once its session is shown and first polled. */
    private PhotoPickerScreen picker() {
        host.await(() -> host.top() instanceof PhotoPickerScreen && ((TextView) host.top().findViewById(R.id.picker_url_text))
                .getText().toString().equals("Polling Continue..."));
        return (PhotoPickerScreen) host.top();
    }

    /** First start: agree to the privacy page and sign in; the picker opens. */
    private PhotoPickerScreen signIn() {
        launch();
        host.click(R.id.agree_btn);
        host.click(R.id.sign_in_button);
        return picker();
    }

    /** The user picks on the other device; the next poll loads the items. */
    private void pick(PhotoPickerScreen picker, String session, String... ids) {
        HttpsStandIn.pick(session, ids);
        host.idleFor(5000);
        host.await(() -> shownItems(picker) > 0);
    }

    private int shownItems(PhotoPickerScreen picker) {
        RecyclerView list = picker.findViewById(R.id.photo_list);
        return list.getVisibility() == View.VISIBLE ? list.getAdapter().getItemCount() : 0;
    }

    private boolean qrShown(PhotoPickerScreen picker) {
        ImageView qr = picker.findViewById(R.id.qr_image);
        return qr.getVisibility() == View.VISIBLE && ((BitmapDrawable) qr.getDrawable()).getBitmap() != null;
    }

    /** S1: the launcher shows the privacy page; Agree stores policyViewed and opens the sign-in screen. */
    @Test
    public void launcherShowsPrivacyPageAndAgreeOpensSignIn() {
        launch();
        PrivacyAgreementScreen privacy = host.top(PrivacyAgreementScreen.class);
        assertEquals("file:///android_asset/privacy.html",
                shadowOf((WebView) privacy.findViewById(R.id.privacy_txt)).getLastLoadedUrl());

        host.click(R.id.agree_btn);
        assertTrue(prefs.getBoolean("policyViewed", false));
        assertNotNull(host.top(MainActivity.class).findViewById(R.id.sign_in_button));
        assertTrue(privacy.isFinishing());
    }

    /** S2: once accepted, the launcher goes straight to sign-in. */
    @Test
    public void acceptedPrivacyPageIsSkipped() {
        prefs.edit().putBoolean("policyViewed", true).commit();
        host.launch(new Intent(RuntimeEnvironment.getApplication(), PrivacyAgreementScreen.class), MainActivity.class);
        host.top(MainActivity.class);
        assertEquals(1, host.activities().size());
    }

    /** S3: signing in stores the account and tokens and opens the picker with the access token. */
    @Test
    public void signInStoresAccountAndTokens() {
        PhotoPickerScreen picker = signIn();
        assertEquals("100000000000000000042", prefs.getString("user_id", ""));
        assertEquals("Robin Tester", prefs.getString("user_name", ""));
        assertEquals("robin.tester@mail.example", prefs.getString("user_email", ""));
        assertEquals("https://photos-data.example/media/profile.png", prefs.getString("user_image", ""));
        assertTrue(prefs.getBoolean("loggedIn", false));
        assertTrue(prefs.getString("refresh_token", "").startsWith("1//"));
        assertEquals(prefs.getString("access_token", null), picker.getIntent().getStringExtra("access_token"));
        // The picker's session was created with that token.
        assertTrue(qrShown(picker));
    }

    /** S4: the loggedIn flag alone decides: signed in goes on without the sign-in UI; switched account stays. */
    @Test
    public void loggedInGate() {
        String[] tokens = HttpsStandIn.tokens();
        prefs.edit().putBoolean("policyViewed", true).putString("user_id", "100000000000000000042")
                .putString("access_token", tokens[0]).putString("refresh_token", tokens[1])
                .putBoolean("loggedIn", true).commit();
        launch();
        PhotoPickerScreen picker = picker();
        assertEquals(tokens[0], picker.getIntent().getStringExtra("access_token"));
        for (Intent started : host.started) {
            assertNotEquals(SignInHubActivity.class.getName(), started.getComponent().getClassName());
        }

        // Switch account keeps the user keys and tokens but clears the flag.
        prefs.edit().putBoolean("loggedIn", false).commit();
        host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), MainActivity.class);
        assertFalse(host.top(MainActivity.class).isFinishing());
    }

    /** S5: a new picker session is shown as a QR code and opened by the button; free users get 50 items. */
    @Test
    public void pickerSessionShownAsQrCode() {
        PhotoPickerScreen picker = signIn();
        assertTrue(qrShown(picker));
        String pickerUri = prefs.getString("picker_uri", "");
        assertTrue(pickerUri.startsWith("https://photos.google.com/picker/"));
        host.click(R.id.open_picker_button);
        assertEquals(pickerUri, host.external.get(0).getDataString());
        assertEquals(50, HttpsStandIn.pick(prefs.getString("session_id", "")));
    }

    /** S5: with no connection no session is made; the picker stays and the user stays signed in. */
    @Test
    public void noConnectionKeepsThePickerSignedIn() {
        String[] tokens = HttpsStandIn.tokens();
        prefs.edit().putBoolean("policyViewed", true).putString("access_token", tokens[0])
                .putString("refresh_token", tokens[1]).putBoolean("loggedIn", true).commit();
        HttpsStandIn.offline(true);
        launch();
        host.await(() -> ShadowLog.getLogsForTag("PhotoPickerScreen").stream().anyMatch(l -> l.msg.equals("Failed to create session")));
        assertFalse(host.top(PhotoPickerScreen.class).isFinishing());
        assertTrue(prefs.getBoolean("loggedIn", false));
        assertEquals(tokens[1], prefs.getString("refresh_token", ""));
    }

    /** S5: Back before any pick ends the polling: a later pick on the other device reaches nothing. */
    @Test
    public void backEndsThePolling() throws Exception {
        PhotoPickerScreen picker = signIn();
        SlideShowDataHolder.clear();
        host.back();
        assertTrue(picker.isDestroyed());
        HttpsStandIn.pick("latest");
        host.idleFor(5000);
        for (int i = 0; i < 50 && SlideShowDataHolder.getData().isEmpty(); i++) {
            Thread.sleep(20);
            host.settle();
        }
        assertTrue(SlideShowDataHolder.getData().isEmpty());
    }

    /** S7: the polled session's picked items are loaded into the grid and handed on to home. */
    @Test
    public void pickedItemsLoadAndContinueHome() {
        PhotoPickerScreen picker = signIn();
        pick(picker, "latest", "item-01", "item-02", "item-03");
        assertEquals(3, shownItems(picker));
        assertEquals("item-01", SlideShowDataHolder.getData().get(0).getId());

        host.click(R.id.continue_button);
        host.top(ModernHomePage.class);
        assertEquals(1, host.activities().size());
    }

    /** S6: the next start resumes the stored, unexpired session and loads its items at once. */
    @Test
    public void unexpiredSessionIsResumed() {
        PhotoPickerScreen first = signIn();
        String session = prefs.getString("session_id", "");
        pick(first, session, "item-04", "item-05");
        host.click(R.id.continue_button);

        launch();
        host.await(() -> host.top() instanceof PhotoPickerScreen && shownItems((PhotoPickerScreen) host.top()) == 2);
        assertEquals(session, prefs.getString("session_id", ""));
    }

    /** S8: Delete drops the session this run created and starts a new one, which is polled and loads its picks. */
    @Test
    public void deleteStartsNewSession() {
        PhotoPickerScreen picker = signIn();
        String first = prefs.getString("session_id", "");
        pick(picker, first, "item-06");

        host.click(R.id.delete_button);
        host.await(() -> !first.equals(prefs.getString("session_id", first)) && qrShown(picker));
        picker();
        String second = prefs.getString("session_id", "");
        assertEquals(View.GONE, picker.findViewById(R.id.photo_list).getVisibility());
        pick(picker, second, "item-07", "item-08");
        List<PhotoObject> loaded = SlideShowDataHolder.getData();
        assertEquals(2, loaded.size());
        assertEquals("item-07", loaded.get(0).getId());
        assertEquals(2, shownItems(picker));
    }

    /** S9: a 401 refreshes the token with the stored refresh token; a refused refresh signs the user out. */
    @Test
    public void expiredTokenIsRefreshedAndRevokedTokenSignsOut() {
        signIn();
        String old = prefs.getString("access_token", "");
        HttpsStandIn.expireTokens();
        launch();
        PhotoPickerScreen picker = picker();
        String fresh = prefs.getString("access_token", "");
        assertNotEquals(old, fresh);
        assertTrue(qrShown(picker));

        HttpsStandIn.revokeTokens();
        launch();
        host.await(() -> host.top() instanceof MainActivity);
        assertFalse(prefs.getBoolean("loggedIn", false));
        assertEquals("", prefs.getString("refresh_token", ""));
    }
}
