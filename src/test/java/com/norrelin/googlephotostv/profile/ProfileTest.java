/*
 * Robolectric tests of the profile screen, the contact editor, the social handle editor and the
 * language screen. Each test seeds shared preferences, Firestore, Realtime Database or the Room
 * favourites before launching, since the screens read them on start. signIn stores the signed-in
 * user in "com_photo_prefs" and the diamond flag in "com_app_prefs", and posts writes status
 * documents to "tv_users_status_wall". Results are read back from the same stores, from the latest
 * toast, from host.external for links opened outside the app and from host.lastStarted for screens
 * started. denyWrites is turned on per store to check that a refused write leaves the screen as it
 * was.
 */
package com.norrelin.googlephotostv.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.gson.Gson;
import com.norrelin.googlephotostv.AddSocialAccount;
import com.norrelin.googlephotostv.AllStatusWall;
import com.norrelin.googlephotostv.AppHost;
import com.norrelin.googlephotostv.LanguageScreen;
import com.norrelin.googlephotostv.MainActivity;
import com.norrelin.googlephotostv.ProfileScreen;
import com.norrelin.googlephotostv.R;
import com.norrelin.googlephotostv.SplashScreen;
import com.norrelin.googlephotostv.ViewStoryScreen;
import com.norrelin.googlephotostv.model.CreativeUserSettings;
import com.norrelin.googlephotostv.model.FollowingObject;
import com.norrelin.googlephotostv.model.GoogleUser;
import com.norrelin.googlephotostv.model.ReportItem;
import com.norrelin.googlephotostv.model.SocialHandle;
import com.norrelin.googlephotostv.model.StatusObject;
import com.norrelin.googlephotostv.model.StoryObject;
import com.norrelin.googlephotostv.notifications.CreateNewNotificationScreen;
import com.norrelin.googlephotostv.room.DatabaseClient;
import com.norrelin.googlephotostv.room.FavObject;
import com.norrelin.googlephotostv.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import standin.HttpsStandIn;

/** ProfileScreen (R1-R22), AddSocialAccount (R23-R24), ManageContactActivity (R25), LanguageScreen (R26). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Each test instance has its own AppHost, which launches activities and settles their queued
     * work.
     */
    private final AppHost host = new AppHost();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * This is the preference file the screens read for the signed-in user and for values they
     * save, such as "obj", "story" and "user_website".
     */
    private final SharedPreferences prefs = app.getSharedPreferences("com_photo_prefs", Context.MODE_PRIVATE);

    /**
     * apply updates the in-memory preferences at once, so a screen launched right after reads
     * these values in the same process.
     */
    private void signIn(boolean diamond) {
        prefs.edit().putString("user_id", "me").putString("user_name", "Robin Tester")
                .putString("user_email", "robin.tester@mail.example").putString("user_image", "")
                .putBoolean("loggedIn", true).apply();
        // The diamond flag lives in a separate file, and switchAccount is later expected to clear
        // all of it.
        app.getSharedPreferences("com_app_prefs", Context.MODE_PRIVATE).edit().putBoolean("diamond_version", diamond).apply();
    }

    private static GoogleUser user(String id, String name) {
        GoogleUser u = new GoogleUser();
        u.setUser_id(id);
        u.setUser_name(name);
        u.setEmail(id + "@mail.example");
        u.setUser_image("");
        return u;
    }

    /**
     * Posts get timestamps one millisecond apart starting at 1700000000000. For example, 55 posts
     * run from ...000 to ...054, all distinct. Settling lets the writes land before the screen
     * reads them.
     */
    private void posts(String uid, int n) {
        for (int i = 0; i < n; i++) {
            StatusObject s = new StatusObject();
            s.setUser_id(uid);
            s.setGoogleUser(user(uid, uid));
            s.setTimestamp(String.valueOf(1700000000000L + i));
            s.setStatus_image_path("posts/" + uid + i + ".jpg");
            FirebaseFirestore.getInstance().collection("tv_users_status_wall").add(s);
        }
        host.settle();
    }

    private ProfileScreen open() {
        return host.launch(ProfileScreen.class);
    }

    /**
     * otherUser true, together with the serialized user, opens that user's profile instead of your
     * own.
     */
    private ProfileScreen openOther(GoogleUser other) {
        return host.launch(new Intent(app, ProfileScreen.class).putExtra("otherUser", true).putExtra("user", other),
                ProfileScreen.class);
    }

    private static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static RecyclerView grid(Activity a) {
        return a.findViewById(R.id.users_posts_grid);
    }

    /**
     * Settling between get and getResult lets the query task complete; otherwise getResult would
     * fail.
     */
    private int firestoreCount(String collection, String uid) {
        com.google.android.gms.tasks.Task<QuerySnapshot> task =
                FirebaseFirestore.getInstance().collection(collection).whereEqualTo("user_id", uid).get();
        host.settle();
        return task.getResult().size();
    }

    private void clip(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("t", text));
    }

    /**
     * Robolectric runs no layout pass by itself, so the list is measured and laid out at 1000 x
     * 2000 px. Without that, no view holders are bound and findViewHolderForAdapterPosition would
     * return null.
     */
    private void clickItem(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        host.settle();
    }

    @Test
    public void r1_ownHeaderAndDiamondBadge() {
        signIn(false);
        ProfileScreen p = open();
        assertEquals("Robin Tester", text(p, R.id.name_text));
        assertEquals("robin.tester@mail.example", text(p, R.id.email_txt));
        // Without the diamond flag, the badge and the social handles list are hidden.
        assertEquals(View.GONE, visibility(p, R.id.diamond_btn));
        assertEquals(View.GONE, visibility(p, R.id.social_list_lay));
        p.finish();
        signIn(true);
        p = open();
        assertEquals(View.VISIBLE, visibility(p, R.id.diamond_btn));
        assertEquals(View.VISIBLE, visibility(p, R.id.social_list_lay));
        // With the diamond flag on, the main layout is pushed right by 100 converted with
        // Constants.getPx.
        assertEquals((int) Constants.getPx(p, 100),
                ((android.widget.RelativeLayout.LayoutParams) p.findViewById(R.id.main_lay).getLayoutParams()).leftMargin);
    }

    @Test
    public void r2_anotherUsersProfileVersusOwn() {
        signIn(false);
        posts("me", 2);
        posts("ann", 3);
        ProfileScreen own = open();
        // Your own grid holds only your 2 posts, not ann's 3.
        assertEquals(2, grid(own).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, visibility(own, R.id.delete_posts_btn));
        own.finish();
        GoogleUser ann = user("ann", "Ann Other");
        ann.setDiamondUSer(true);
        ProfileScreen other = openOther(ann);
        assertEquals("Ann Other", text(other, R.id.name_text));
        // Another user's email is left blank on their profile.
        assertEquals("", text(other, R.id.email_txt));
        assertEquals(View.VISIBLE, visibility(other, R.id.diamond_btn));
        assertEquals(3, grid(other).getAdapter().getItemCount());
        assertEquals(View.GONE, visibility(other, R.id.delete_posts_btn));
        // a tap on your own post sends otherUser=false: your own profile
        ProfileScreen self = host.launch(new Intent(app, ProfileScreen.class).putExtra("otherUser", false)
                .putExtra("user", user("me", "Robin Tester")), ProfileScreen.class);
        assertEquals("robin.tester@mail.example", text(self, R.id.email_txt));
        assertEquals(2, grid(self).getAdapter().getItemCount());
    }

    @Test
    public void r3_postsFirstPageThenNextAtTheBottom() {
        signIn(false);
        ProfileScreen empty = open();
        // With no posts, the status text reads "No posts".
        assertEquals("No posts", text(empty, R.id.post_status_txt));
        empty.finish();
        posts("me", 55);
        ProfileScreen p = open();
        // The first page holds 50 of the 55 posts and the status text is hidden.
        assertEquals(50, grid(p).getAdapter().getItemCount());
        assertEquals(View.GONE, visibility(p, R.id.post_status_txt));
        NestedScrollView scroll = p.findViewById(R.id.nestedScrollView);
        // Scrolling far past the end reaches the bottom. The reflection call runs the view tree's
        // scroll listeners, which is where the screen asks for the next page.
        scroll.scrollTo(0, 1_000_000);
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        host.settle();
        // The second page adds the remaining 5 posts, for 55 in total.
        assertEquals(55, grid(p).getAdapter().getItemCount());
    }

    @Test
    public void r4_openAPost() {
        signIn(false);
        posts("me", 1);
        ProfileScreen p = open();
        clickItem(grid(p), 0);
        assertEquals(AllStatusWall.class.getName(), host.lastStarted().getComponent().getClassName());
        // Opening a post saves it as JSON under "obj", which AllStatusWall is started to read.
        assertEquals("1700000000000", new Gson().fromJson(prefs.getString("obj", ""), StatusObject.class).getTimestamp());
    }

    @Test
    public void r5_favourites() {
        signIn(false);
        FavObject fav = new FavObject();
        fav.setUser_id("ann");
        fav.setGoogleUser(user("ann", "Ann"));
        fav.setTimestamp("1600000000000");
        fav.setStatus_image_path("posts/fav.jpg");
        // Favourites come from the local Room database, not from Firestore.
        DatabaseClient.getInstance(app).getAppDatabase().favDao().insert(fav);
        ProfileScreen p = open();
        host.click(R.id.favourite_tab);
        assertEquals(1, grid(p).getAdapter().getItemCount());
        clickItem(grid(p), 0);
        assertEquals(AllStatusWall.class.getName(), host.lastStarted().getComponent().getClassName());
        assertEquals("1600000000000", new Gson().fromJson(prefs.getString("obj", ""), StatusObject.class).getTimestamp());
    }

    @Test
    public void r5_favouritesListTheMostViewedFirst() {
        signIn(false);
        // Two favourites are inserted with 1 and 2 views, and timestamps ending in 1 and 2.
        for (int views = 1; views <= 2; views++) {
            FavObject fav = new FavObject();
            fav.setUser_id("u" + views);
            fav.setGoogleUser(user("u" + views, "U" + views));
            fav.setTimestamp("160000000000" + views);
            fav.setViews(views);
            DatabaseClient.getInstance(app).getAppDatabase().favDao().insert(fav);
        }
        ProfileScreen p = open();
        host.click(R.id.favourite_tab);
        clickItem(grid(p), 0);
        // Position 0 holds the favourite with 2 views, so the favourites grid is ordered by views,
        // most first.
        assertEquals("1600000000002", new Gson().fromJson(prefs.getString("obj", ""), StatusObject.class).getTimestamp());
    }

    @Test
    public void r6_deleteAllMyPostsFromFirestore() {
        signIn(false);
        posts("me", 3);
        posts("ann", 1);
        ProfileScreen p = open();
        assertEquals(3, grid(p).getAdapter().getItemCount());
        host.click(R.id.delete_posts_btn);
        assertEquals(0, grid(p).getAdapter().getItemCount());
        // Only the signed-in user's posts are deleted: ann's post stays in the collection.
        assertEquals(0, firestoreCount("tv_users_status_wall", "me"));
        assertEquals(1, firestoreCount("tv_users_status_wall", "ann"));
        p.finish();
        // A freshly opened screen shows "No posts", so the deletion reached the store and is not
        // only a change to the screen.
        assertEquals("No posts", text(open(), R.id.post_status_txt));
    }

    @Test
    public void r7_followAndUnfollowTheViewedUser() {
        signIn(false);
        host.launch(new Intent(app, SplashScreen.class), Activity.class); // the splash has run in this process, as after a purchase
        // Advancing the clock 2000 ms lets the splash screen's delayed work run before the profile
        // opens.
        host.idleFor(2000);
        ProfileScreen p = openOther(user("ann", "Ann"));
        assertEquals("Follow", text(p, R.id.follow_btn));
        host.click(R.id.follow_btn);
        assertEquals("Unfollow", text(p, R.id.follow_btn));
        // Following writes a record to "tv_following_list" linking the follower id to the followed
        // id.
        FollowingObject follow = host.rtdb("tv_following_list").getChildren().iterator().next().getValue(FollowingObject.class);
        assertEquals("me", follow.getUser_id());
        assertEquals("ann", follow.getFollowing_id());
        p.finish();
        p = openOther(user("ann", "Ann"));
        // A newly opened profile reads the follow state back and shows Unfollow.
        assertEquals("Unfollow", text(p, R.id.follow_btn));
        host.click(R.id.follow_btn);
        assertEquals("Follow", text(p, R.id.follow_btn));
        assertFalse(host.rtdb("tv_following_list").hasChildren());
        // Unfollowing removes both the remote record and the local Room row for that user.
        assertNull(DatabaseClient.getInstance(app).getAppDatabase().followingDao().checkIfExists("ann"));
    }

    /**
     * Either button opens the action sheet under the tag "ActionBottomDialog", and the block label
     * is read from the sheet's dialog.
     */
    private TextView sheetBlockLabel(ProfileScreen p, int button) {
        host.click(button);
        DialogFragment sheet = (DialogFragment) p.getSupportFragmentManager().findFragmentByTag("ActionBottomDialog");
        return sheet.getDialog().findViewById(R.id.block_account);
    }

    @Test
    public void r8_reportBlockAndUnblockFollowTheStoredReports() {
        signIn(false);
        ReportItem reported = new ReportItem();
        reported.setReportedUserID(user("ann", "Ann"));
        // A stored report with status 0 is a plain report, so the user counts as not blocked and
        // both labels read Block.
        reported.setReportStatus(0);
        reported.setTimeStamp("1");
        Constants.saveReportList(app, "user_reports", new Gson().toJson(Collections.singletonList(reported)));
        ProfileScreen p = openOther(user("ann", "Ann"));
        assertEquals("Block", text(p, R.id.report_btn));
        assertEquals("Block", sheetBlockLabel(p, R.id.report_btn).getText().toString());
        p.finish();
        // The same report saved with status 1 is a block, so both labels switch to Unblock.
        reported.setReportStatus(1);
        Constants.saveReportList(app, "user_reports", new Gson().toJson(Collections.singletonList(reported)));
        p = openOther(user("ann", "Ann"));
        assertEquals("Unblock", text(p, R.id.report_btn));
        // flag_btn opens the same sheet as report_btn.
        TextView sheetButton = sheetBlockLabel(p, R.id.flag_btn);
        assertEquals("Unblock", sheetButton.getText().toString());
        sheetButton.performClick();
        host.settle();
        // Unblocking removes the block from the stored list, which leaves an empty JSON array.
        assertEquals("[]", prefs.getString("user_reports", ""));
        // pressed again, the label and the sheet follow the unblock
        assertEquals("Block", sheetBlockLabel(p, R.id.report_btn).getText().toString());
        assertEquals("Block", text(p, R.id.report_btn));
    }

    private static CreativeUserSettings settings(boolean showEmail, boolean showPhone) {
        CreativeUserSettings s = new CreativeUserSettings();
        s.setEmail("ann@mail.example");
        s.setShow_email(showEmail);
        s.setPhone("555-0100");
        s.setShow_phone(showPhone);
        s.setLink("https://ann.example");
        s.setProfession("Artist");
        return s;
    }

    @Test
    public void r9_r13_contactDetailsShowOnlyWhatTheUserChose() {
        signIn(false);
        // The settings are stored under the signed-in user's own node, with email shown and phone
        // hidden.
        FirebaseDatabase.getInstance().getReference().child("tv_users_profile_settings/me").setValue(settings(true, false));
        ProfileScreen p = open();
        assertEquals(View.VISIBLE, visibility(p, R.id.email_lay));
        // The address is the second child of email_lay.
        assertEquals("ann@mail.example", ((TextView) ((LinearLayout) p.findViewById(R.id.email_lay)).getChildAt(1)).getText().toString());
        assertEquals(View.GONE, visibility(p, R.id.phone_lay));
        assertEquals("Artist", text(p, R.id.profession_txt));
        // Only the owner sees the Add/Update Business button.
        assertEquals("Add/Update Business", text(p, R.id.add_links));
        assertEquals(View.VISIBLE, visibility(p, R.id.add_links));
        assertEquals("https://ann.example", text(p, R.id.profile_link_txt));
        host.click(R.id.profile_link_txt);
        // Tapping the link opens it outside the app.
        assertEquals("https://ann.example", host.external.get(0).getDataString());
        p.finish();
        // Ann's settings hide email and show phone. A viewer also loses the owner-only add_links
        // and paste_btn buttons.
        FirebaseDatabase.getInstance().getReference().child("tv_users_profile_settings/ann").setValue(settings(false, true));
        ProfileScreen other = openOther(user("ann", "Ann"));
        assertEquals(View.GONE, visibility(other, R.id.email_lay));
        assertEquals(View.VISIBLE, visibility(other, R.id.phone_lay));
        assertEquals(View.GONE, visibility(other, R.id.add_links));
        assertEquals(View.GONE, visibility(other, R.id.paste_btn));
        // Bob has no settings node, and paste_btn stays hidden for him too.
        assertEquals(View.GONE, visibility(openOther(user("bob", "Bob")), R.id.paste_btn)); // no settings node
    }

    @Test
    public void r10_r25_editContactDetails() {
        signIn(false);
        ProfileScreen p = open();
        assertEquals(View.VISIBLE, visibility(p, R.id.add_links));
        host.click(R.id.add_links);
        ManageContactActivity m = host.top(ManageContactActivity.class);
        // The contact editor is filled in with the signed-in user's email from preferences.
        assertEquals("robin.tester@mail.example", text(m, R.id.user_email));
        host.click(R.id.save_contacts_btn);
        // Saving without a profession is refused with a toast and nothing is written.
        assertEquals("Choose Any Profession", ShadowToast.getTextOfLatestToast());
        assertFalse(host.rtdb("tv_users_profile_settings/me").exists());
        ((EditText) m.findViewById(R.id.phone_txt)).setText("555-0199");
        // Pressing the display toggle once sets the phone to show, and the label turns to Hide.
        host.click(R.id.display_phone);
        assertEquals("Hide", text(m, R.id.display_phone));
        clip("https://robin.example");
        host.click(R.id.paste_btn);
        // Position 1 of the profession list is the one saved as "Musician".
        clickItem(m.findViewById(R.id.profession_list), 1);
        host.click(R.id.save_contacts_btn);
        CreativeUserSettings saved = host.rtdb("tv_users_profile_settings/me").getValue(CreativeUserSettings.class);
        assertEquals("Musician", saved.getProfession());
        assertTrue(saved.isShow_phone());
        // show_email stays false because its toggle was never pressed.
        assertFalse(saved.isShow_email());
        // The pasted link is kept in preferences as "user_website", separate from the saved
        // settings node.
        assertEquals("https://robin.example", prefs.getString("user_website", ""));
        // Saving closes the editor and returns to the same profile screen, which shows the new
        // choices.
        assertTrue(host.top() == p);
        assertEquals(View.VISIBLE, visibility(p, R.id.phone_lay));
        assertEquals(View.GONE, visibility(p, R.id.email_lay));
        assertEquals("https://robin.example", text(p, R.id.profile_link_txt));
    }

    @Test
    public void r11_pasteABusinessLink() {
        signIn(false);
        ProfileScreen p = open();
        host.click(R.id.paste_btn); // nothing copied yet
        // Both an empty clipboard and text that is not a link give the same toast, and neither
        // writes a handle.
        assertEquals("Invalid Url ", ShadowToast.getTextOfLatestToast());
        clip("not a link");
        host.click(R.id.paste_btn);
        assertEquals("Invalid Url ", ShadowToast.getTextOfLatestToast());
        assertFalse(host.rtdb("tv_users_social_handles/me").exists());
        clip("https://robin.example/shop");
        host.click(R.id.paste_btn);
        assertEquals("https://robin.example/shop", text(p, R.id.profile_link_txt));
        // A valid pasted link is pushed as a new child under the user's social handles node.
        DataSnapshot handle = host.rtdb("tv_users_social_handles/me").getChildren().iterator().next();
        assertEquals("https://robin.example/shop", handle.getValue(SocialHandle.class).getLink());
    }

    private static SocialHandle handle(String name, String link) {
        SocialHandle h = new SocialHandle();
        h.setName(name);
        h.setLink(link);
        return h;
    }

    @Test
    public void r12_socialHandlesListOpensAddAndDelete() {
        signIn(true);
        FirebaseDatabase.getInstance().getReference().child("tv_users_social_handles/me").push()
                .setValue(handle("Instagram", "https://www.instagram.com/robin"));
        ProfileScreen p = open();
        ListView list = p.findViewById(R.id.social_list);
        // The owner's list holds the one stored handle and then an "Add New" tile.
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list), last = list.getAdapter().getView(1, null, list);
        assertEquals("Instagram", ((TextView) first.findViewById(R.id.website_name)).getText().toString());
        assertEquals("Add New", ((TextView) last.findViewById(R.id.website_name)).getText().toString());
        list.performItemClick(last, 1, 1);
        host.settle();
        // The Add New tile opens the editor with no "media" extra, which means a new handle.
        assertFalse(host.top(AddSocialAccount.class).getIntent().hasExtra("media"));
        host.back();
        list.performItemClick(first, 0, 0);
        host.settle();
        Intent del = host.top(AddSocialAccount.class).getIntent();
        // An existing handle opens the editor with "del" and the handle as "media", so it can be
        // deleted.
        assertTrue(del.hasExtra("del"));
        assertEquals("Instagram", ((SocialHandle) del.getSerializableExtra("media")).getName());
        host.back();
        // a viewer sees the handles without the Add New tile
        GoogleUser ann = user("ann", "Ann");
        ann.setDiamondUSer(true);
        FirebaseDatabase.getInstance().getReference().child("tv_users_social_handles/ann").push()
                .setValue(handle("TikTok", "https://www.tiktok.com/@ann"));
        ListView theirs = openOther(ann).findViewById(R.id.social_list);
        // A viewer's list has only the stored handle and no Add New tile. Tapping it opens the
        // link outside the app.
        assertEquals(1, theirs.getAdapter().getCount());
        View tiktok = theirs.getAdapter().getView(0, null, theirs);
        assertEquals("TikTok", ((TextView) tiktok.findViewById(R.id.website_name)).getText().toString());
        theirs.performItemClick(tiktok, 0, 0);
        host.settle();
        assertEquals("https://www.tiktok.com/@ann", host.external.get(0).getDataString());
    }

    @Test
    public void r14_viewMyStory() {
        signIn(false);
        ProfileScreen none = open();
        // With no story stored, the view story button is hidden.
        assertEquals(View.GONE, visibility(none, R.id.view_story_btn));
        none.finish();
        StoryObject story = new StoryObject();
        story.setUser_id("me");
        story.setGoogleUser(user("me", "Robin Tester"));
        story.setTimestamp("1700000000000");
        story.setStatus_image_path("stories/me.jpg");
        FirebaseFirestore.getInstance().collection("tv_users_story_wall").add(story);
        host.settle();
        ProfileScreen p = open();
        assertEquals(View.VISIBLE, visibility(p, R.id.view_story_btn));
        host.click(R.id.view_story_btn);
        assertEquals(ViewStoryScreen.class.getName(), host.lastStarted().getComponent().getClassName());
        // The story is saved as JSON under "story" for ViewStoryScreen to read.
        assertTrue(prefs.getString("story", "").contains("stories/me.jpg"));
    }

    @Test
    public void r15_r26_pickTheAppLanguage() {
        signIn(false);
        ProfileScreen p = open();
        host.click(R.id.language_lay);
        // Opening the language screen finishes the profile screen.
        assertTrue(p.isDestroyed());
        LanguageScreen l = host.top(LanguageScreen.class);
        ListView list = l.findViewById(R.id.language_list);
        // Position 2 of the language list is the Spanish entry, as the assertions on its labels
        // show.
        View es = list.getAdapter().getView(2, null, list);
        assertEquals("español", ((TextView) es.findViewById(R.id.language_name)).getText().toString());
        assertEquals("Spain", ((TextView) es.findViewById(R.id.country_name)).getText().toString());
        list.performItemClick(es, 2, 2);
        host.settle();
        // The choice is saved as "es", the profile is opened again, and the resources use the new
        // locale.
        assertEquals("es", prefs.getString("language", ""));
        assertEquals("es", text(host.top(ProfileScreen.class), R.id.language));
        assertEquals("es", host.top().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void r16_signOut() {
        signIn(false);
        open();
        host.click(R.id.sign_out_btn);
        assertEquals(MainActivity.class.getName(), host.lastStarted().getComponent().getClassName());
        // Signing out clears all of "com_photo_prefs" and leaves a single activity running.
        assertTrue(prefs.getAll().isEmpty());
        assertEquals(1, host.activities().size());
    }

    @Test
    public void r17_switchAccountDeletesThePickerSession() throws Exception {
        signIn(true);
        // A picker session is created over HTTPS with the first token from HttpsStandIn.tokens().
        // The returned session id and token are stored the way the app keeps them.
        String token = HttpsStandIn.tokens()[0];
        HttpURLConnection c = (HttpURLConnection) new URL("https://photospicker.googleapis.com/v1/sessions").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + token);
        try (OutputStream out = c.getOutputStream()) {
            out.write("{}".getBytes(StandardCharsets.UTF_8));
        }
        String session = new com.google.gson.JsonParser().parse(new String(c.getInputStream().readAllBytes(),
                StandardCharsets.UTF_8)).getAsJsonObject().get("id").getAsString();
        prefs.edit().putString("session_id", session).putString("access_token", token).apply();
        open();
        host.click(R.id.switch_account);
        // Switching account deletes the session over the network before starting MainActivity, so
        // the test waits for that start.
        host.await(() -> host.lastStarted().getComponent().getClassName().equals(MainActivity.class.getName()));
        // The session id is cleared and loggedIn set to false, but user_id stays, and all of
        // "com_app_prefs" is emptied.
        assertEquals("", prefs.getString("session_id", ""));
        assertFalse(prefs.getBoolean("loggedIn", true));
        assertEquals("me", prefs.getString("user_id", ""));
        assertTrue(app.getSharedPreferences("com_app_prefs", Context.MODE_PRIVATE).getAll().isEmpty());
        HttpURLConnection gone = (HttpURLConnection) new URL("https://photospicker.googleapis.com/v1/sessions/" + session).openConnection();
        gone.setRequestProperty("Authorization", "Bearer " + token);
        // The session was deleted remotely, so reading it now returns 404.
        assertEquals(404, gone.getResponseCode());
    }

    @Test
    public void r18_facebookDeviceLogin() throws Exception {
        signIn(false);
        ProfileScreen p = open();
        host.click(R.id.facebook_login);
        // The device-login dialog appears only after the device code request returns, so the test
        // waits for it.
        host.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("https://www.facebook.com/device", ((TextView) dialog.findViewById(R.id.verification_url)).getText().toString());
        // A poll before the code is confirmed must not store any token.
        host.idleFor(5000);
        Thread.sleep(300);
        host.settle();
        assertNull(prefs.getString("fb_access_token", null));
        // confirmFacebook returns the user code it confirmed, which must match the code shown in
        // the dialog.
        assertEquals(((TextView) dialog.findViewById(R.id.user_code)).getText().toString(), HttpsStandIn.confirmFacebook());
        host.idleFor(5000);
        // Once confirmed, the next poll stores the token, finishes the profile screen and closes
        // the dialog.
        host.await(() -> prefs.getString("fb_access_token", null) != null);
        assertTrue(p.isDestroyed());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void r19_sisterApps() {
        signIn(false);
        // Position 1 of the apps list opens a store page outside the app.
        clickItem(open().findViewById(R.id.apps_list), 1);
        assertEquals("http://play.google.com/store/apps/details?id=com.example.googlephotostv", host.external.get(0).getDataString());
    }

    @Test
    public void r20_r21_r22_banNotifyAndClose() {
        signIn(false);
        ProfileScreen member = openOther(user("ann", "Ann"));
        // An ordinary viewer sees neither the ban button nor the send notification button.
        assertEquals(View.GONE, visibility(member, R.id.ban_user_btn));
        assertEquals(View.GONE, visibility(member, R.id.send_notification_btn));
        member.finish();
        // With this email stored as the signed-in user, the profile shows the moderator buttons.
        prefs.edit().putString("user_email", "moderator@mail.example").commit();
        ProfileScreen p = openOther(user("ann", "Ann"));
        assertEquals(View.VISIBLE, visibility(p, R.id.ban_user_btn));
        host.click(R.id.ban_user_btn);
        // The ban sheet opens under the tag "Ban", with the viewed user's id as its user_id
        // argument.
        DialogFragment ban = (DialogFragment) p.getSupportFragmentManager().findFragmentByTag("Ban");
        assertEquals("ann", ban.getArguments().getString("user_id"));
        ban.dismiss();
        host.click(R.id.send_notification_btn);
        // Send notification opens the compose screen with the viewed user's id passed as user_id.
        assertEquals("ann", host.top(CreateNewNotificationScreen.class).getIntent().getStringExtra("user_id"));
        host.back();
        host.click(R.id.exit);
        assertTrue(p.isDestroyed());
    }

    @Test
    public void r25_aRefusedSaveKeepsTheEdits() {
        signIn(false);
        ManageContactActivity m = host.launch(ManageContactActivity.class);
        ((EditText) m.findViewById(R.id.account_link_txt)).setText("https://robin.example");
        clickItem(m.findViewById(R.id.profession_list), 1);
        // Realtime Database writes are refused from here on.
        FirebaseDatabase.denyWrites(true);
        host.click(R.id.save_contacts_btn);
        // After a refused save the editor stays open, no link is saved to preferences and the save
        // button is enabled again for another try.
        assertFalse(m.isDestroyed());
        assertEquals("", prefs.getString("user_website", ""));
        assertTrue(m.findViewById(R.id.save_contacts_btn).isEnabled());
    }

    @Test
    public void r6_r11_r23_r24_refusedWritesAreNotShownAsDone() {
        signIn(false);
        posts("me", 1);
        // Both stores refuse writes before the screen opens.
        FirebaseFirestore.denyWrites(true);
        FirebaseDatabase.denyWrites(true);
        ProfileScreen p = open();
        host.click(R.id.delete_posts_btn);
        // The refused delete leaves the post in the grid.
        assertEquals(1, grid(p).getAdapter().getItemCount());
        clip("https://robin.example/shop");
        host.click(R.id.paste_btn);
        assertEquals("Could not add the link", ShadowToast.getTextOfLatestToast());
        host.launch(new Intent(app, AddSocialAccount.class).putExtra("media", handle("TikTok", "https://www.tiktok.com/@robin")),
                AddSocialAccount.class);
        host.click(R.id.done_btn);
        assertEquals("Could not add the account", ShadowToast.getTextOfLatestToast());
        // Writes are allowed again only to seed the handle that the delete is meant to remove,
        // then refused once more.
        FirebaseDatabase.denyWrites(false);
        FirebaseDatabase.getInstance().getReference().child("tv_users_social_handles/me").push()
                .setValue(handle("TikTok", "https://www.tiktok.com/@robin"));
        FirebaseDatabase.denyWrites(true);
        host.launch(new Intent(app, AddSocialAccount.class)
                .putExtra("media", handle("TikTok", "https://www.tiktok.com/@robin")).putExtra("del", true), AddSocialAccount.class);
        host.click(R.id.delete_btn);
        assertEquals("Could not delete", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void r23_addAHandle() {
        signIn(false);
        AddSocialAccount a = host.launch(AddSocialAccount.class);
        // A new handle has nothing to delete, so the delete button is hidden.
        assertEquals(View.GONE, visibility(a, R.id.delete_btn));
        ((EditText) a.findViewById(R.id.profile_link_txt)).setText("@robin");
        host.click(R.id.done_btn);
        // Done without a chosen platform is refused with a toast.
        assertEquals("Choose Plateform", ShadowToast.getTextOfLatestToast());
        AdapterView<?> grid = a.findViewById(R.id.social_grid);
        // Position 0 of the platform grid is chosen. The typed "@robin" is saved as that
        // platform's address prefix followed by robin, without the @.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        host.click(R.id.done_btn);
        assertTrue(a.isDestroyed());
        SocialHandle saved = host.rtdb("tv_users_social_handles/me").getChildren().iterator().next().getValue(SocialHandle.class);
        assertEquals("https://www.instagram.com/robin", saved.getLink());
        // opened with a stored handle, the field holds the handle alone and Done keeps one prefix
        a = host.launch(new Intent(app, AddSocialAccount.class).putExtra("media", handle("TikTok", "https://www.tiktok.com/@robin")),
                AddSocialAccount.class);
        // Opened with a stored handle, the field shows only the part after the address prefix.
        assertEquals("robin", text(a, R.id.profile_link_txt));
        host.click(R.id.done_btn);
        // Done on a stored handle must leave exactly one entry for that platform, with the prefix
        // not doubled.
        int tiktok = 0;
        for (DataSnapshot h : host.rtdb("tv_users_social_handles/me").getChildren()) {
            if (h.getValue(SocialHandle.class).getName().equals("TikTok")) {
                assertEquals("https://www.tiktok.com/@robin", h.getValue(SocialHandle.class).getLink());
                tiktok++;
            }
        }
        assertEquals(1, tiktok);
    }

    @Test
    public void r24_deleteAHandle() {
        signIn(false);
        FirebaseDatabase.getInstance().getReference().child("tv_users_social_handles/me").push()
                .setValue(handle("Instagram", "https://www.instagram.com/robin"));
        FirebaseDatabase.getInstance().getReference().child("tv_users_social_handles/me").push()
                .setValue(handle("TikTok", "https://www.tiktok.com/@robin"));
        AddSocialAccount a = host.launch(new Intent(app, AddSocialAccount.class)
                .putExtra("media", handle("Instagram", "https://www.instagram.com/robin")).putExtra("del", true), AddSocialAccount.class);
        // In delete mode the Done button is hidden.
        assertEquals(View.GONE, visibility(a, R.id.done_btn));
        host.click(R.id.delete_btn);
        // The delete removes only the chosen entry and keeps the other handle.
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isDestroyed());
        int left = 0;
        for (DataSnapshot h : host.rtdb("tv_users_social_handles/me").getChildren()) {
            assertEquals("TikTok", h.getValue(SocialHandle.class).getName());
            left++;
        }
        assertEquals(1, left);
        // a handle of that platform added later stays
        FirebaseDatabase.getInstance().getReference().child("tv_users_social_handles/me").push()
                .setValue(handle("Instagram", "https://www.instagram.com/robin.new"));
        host.settle();
        int instagram = 0;
        for (DataSnapshot h : host.rtdb("tv_users_social_handles/me").getChildren()) {
            if (h.getValue(SocialHandle.class).getName().equals("Instagram")) instagram++;
        }
        assertEquals(1, instagram);
    }
}
