/*
 * Tests WallHome's home and explore tabs. Wall helpers seed Firestore posts, stories and
 * preference flags, and each test launches WallHome. The tests then read the feeds' adapters,
 * their laid-out cells and the intents of the screens they open. Paging is driven by scrolling the
 * nested scroll view to its end, and Firestore is put offline to make loads fail. The Room
 * database supplies favourites and followed users. is_tv_device and CloudDB.data_list are reset
 * after the tests that change them.
 */
package com.norrelin.googlephotostv.wall;

import static com.norrelin.googlephotostv.model.PostPrivacy.*;
import static com.norrelin.googlephotostv.wall.Wall.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.*;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.norrelin.googlephotostv.*;
import com.norrelin.googlephotostv.frames.*;
import com.norrelin.googlephotostv.model.*;
import com.norrelin.googlephotostv.notifications.DisplayBanScreen;
import com.norrelin.googlephotostv.room.*;
import com.norrelin.googlephotostv.utils.CloudDB;
import com.norrelin.googlephotostv.utils.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;

/**
 * WallHome's tabs: HomeFrame's feeds, rows and sheets over posts and stories of u1 and u2; ExploreFrame over
 * photos-data.example (Nature: 3 photos, 1 video; City: 3 photos, 2 videos) and the viewers it opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class WallFeedTest {
    private final AppHost host = new AppHost();
    /**
     * The app's Room database, used to read favourites and to insert a followed user.
     */
    private final AppDatabase db = DatabaseClient.getInstance(RuntimeEnvironment.getApplication()).getAppDatabase();

    /**
     * content_lay in this manager holds the current tab's fragment.
     */
    private FragmentManager fragments() {
        return host.top(WallHome.class).getSupportFragmentManager();
    }

    private RecyclerView list(int id) {
        return host.top().findViewById(id);
    }

    /**
     * Counts adapter items, including rows that are not laid out.
     */
    private int count() {
        return list(R.id.wall_post_list).getAdapter().getItemCount();
    }

    /**
     * names() is called only to lay out every row, so row i exists as a child; its result is
     * dropped.
     */
    private View cell(int list, int i) {
        names(list(list));
        return list(list).getChildAt(i);
    }

    private void tap(View view) {
        view.performClick();
        host.settle();
    }

    /** Scrolls the feed to its end, as the user does to load the next page. */
    private void scrollToEnd() {
        NestedScrollView scroll = host.top().findViewById(R.id.nestedScrollView);
        // Scrolls to the bottom of the content, then dispatches the scroll change by reflection so
        // listeners on the view tree observer run before the settle.
        scroll.scrollTo(0, scroll.getChildAt(0).getBottom());
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        host.settle();
    }

    private StatusObject opened() {
        // The post handed to AllStatusWall is stored as JSON under "obj". With no stored value,
        // Gson returns null.
        return new Gson().fromJson(prefs("com_photo_prefs").getString("obj", null), StatusObject.class);
    }

    private View filterSheet() {
        host.click(R.id.filterLay);
        // The filter sheet is a child fragment of the tab fragment in content_lay, not of
        // WallHome.
        return ((DialogFragment) fragments().findFragmentById(R.id.content_lay).getChildFragmentManager()
                .findFragmentByTag(FilterBottomFragment.TAG)).requireView();
    }

    /**
     * Dismisses the chooser so the next click reaches WallHome's buttons.
     */
    private void closeChooser() {
        ((ChoosePhotoFragment) fragments().findFragmentByTag("ChoosePhoto")).dismiss();
        host.settle();
    }

    @Test
    public void tabsNewPostAndMyStoryOpenTheChooserOrTheBanScreenForABannedUser() {
        signIn();
        host.launch(WallHome.class);
        host.click(R.id.explore_lay);
        assertTrue(fragments().findFragmentById(R.id.content_lay) instanceof ExploreFrame);
        host.click(R.id.home_lay);
        assertTrue(fragments().findFragmentById(R.id.content_lay) instanceof HomeFrame);
        // For a user who is not banned, both new post and the own-story cell open the chooser.
        // With no story of its own, the cell shows only "My Story".
        host.click(R.id.new_post_btn);
        closeChooser();
        assertEquals(asList("My Story"), AppHost.texts(host.top().findViewById(R.id.user_lay)));
        host.click(R.id.user_lay);
        closeChooser();
        // What SplashScreen's ban check stores.
        Constants.communityBan = new CommunityBan();
        Constants.communityBan.setPermanentBan(true);
        prefs("com_photo_prefs").edit().putBoolean("user_ban", true).commit();
        host.click(R.id.new_post_btn);
        // With the ban flag and a CommunityBan set, both buttons open DisplayBanScreen, which gets
        // the very object held in Constants.
        assertSame(Constants.communityBan, host.top(DisplayBanScreen.class).getIntent().getSerializableExtra("item"));
        host.back();
        host.click(R.id.user_lay);
        host.top(DisplayBanScreen.class);
    }

    @Test
    public void mostViewedFeedPagesLeavesOutBlockedAndPrivatePostsAndOpensOrFavouritesAPost() {
        // Thirty public u1 posts with 100 to 129 views.
        for (int i = 0; i < 30; i++) post("u1", 1, 100 + i, 0, PUBLIC);
        // This private post (1000 views) and u2's two posts (500, 501), blocked below, rank above
        // every u1 post by views, yet none of them is shown.
        post("u1", 1, 1000, 0, PRIVATE);
        post("u2", 1, 500, 0, PUBLIC);
        post("u2", 1, 501, 0, PUBLIC);
        ReportItem block = new ReportItem();
        block.setReportedUserID(user("u2"));
        // A report with status 1 against u2, stored as the user's reports, is what leaves u2's
        // posts out.
        block.setReportStatus(1);
        prefs("com_photo_prefs").edit().putString("user_reports", new Gson().toJson(Collections.singletonList(block))).commit();
        signIn();
        host.launch(WallHome.class);
        // The first page shows 22 rows. One scroll loads the other 8 public u1 posts, and a
        // further scroll adds nothing.
        assertEquals(22, count());
        scrollToEnd();
        assertEquals(30, count());
        scrollToEnd();
        assertEquals(30, count());
        View favourite = cell(R.id.wall_post_list, 0).findViewById(R.id.favorite_btn);
        // The first tap adds a favourite and the second removes it, checked by its timestamp.
        tap(favourite);
        String timestamp = db.favDao().getFavouritesList().get(0).getTimestamp();
        tap(favourite);
        assertNull(db.favDao().checkIfExists(timestamp));
        // Tapping the row opens AllStatusWall with that post, including its Firestore document id.
        tap(cell(R.id.wall_post_list, 0));
        assertEquals(AllStatusWall.class.getName(), host.lastStarted().getComponent().getClassName());
        assertEquals(timestamp, opened().getTimestamp());
        assertNotNull(opened().getDocument_id());
    }

    @Test
    public void aPageOrNewestFeedThatFailsToLoadHidesTheSpinnerAndTheNextScrollLoadsThePage() {
        for (int i = 0; i < 30; i++) post("u1", 1, 100 + i, 0, PUBLIC);
        signIn();
        host.launch(WallHome.class);
        View loading = host.top().findViewById(R.id.loadingView);
        // The page load fails while offline, yet the spinner is hidden. The next scroll, once
        // online, loads the page and gives all 30.
        FirebaseFirestore.offline(true);
        scrollToEnd();
        FirebaseFirestore.offline(false);
        assertEquals(View.GONE, loading.getVisibility());
        scrollToEnd();
        assertEquals(30, count());
        FirebaseFirestore.offline(true);
        // Switching to the newest feed while offline also leaves the spinner hidden.
        host.click(R.id.followingBtn);
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void favouritingASecondPostOfTheSameUserKeepsTheFirst() {
        // Two posts of u1, one and two days old. Favouriting both leaves one favourite.
        post("u1", 1, 2, 0, PUBLIC);
        post("u1", 2, 1, 0, PUBLIC);
        signIn();
        host.launch(WallHome.class);
        tap(cell(R.id.wall_post_list, 0).findViewById(R.id.favorite_btn));
        tap(cell(R.id.wall_post_list, 1).findViewById(R.id.favorite_btn));
        assertEquals(1, db.favDao().getFavouritesList().size());
    }

    @Test
    public void mostLikedSortPagesEvenAfterTheViewedFeedEndedAndNewestLeavesOutOldPosts() {
        // Likes 0 to 29 rise with views, so both sorts rank u1's posts alike. u2's post is 70 days
        // old, with 999 likes and no views.
        for (int i = 0; i < 30; i++) post("u1", 1, 100 + i, i, PUBLIC);
        post("u2", 70, 0, 999, PUBLIC);
        signIn();
        host.launch(WallHome.class);
        scrollToEnd();
        scrollToEnd();
        // Two scrolls load all 31 posts in view order.
        assertEquals(31, count());
        // Sorting by likes puts u2's post first, and a later scroll still pages, keeping 31.
        host.click(R.id.likedBtn);
        assertEquals("Name u2", names(list(R.id.wall_post_list)).get(0));
        scrollToEnd();
        assertEquals(31, count());
        // The newest feed leaves out the 70-day-old post, leaving 30.
        host.click(R.id.followingBtn);
        assertEquals(30, count());
    }

    @Test
    public void latestStripAndStoriesRowOpenTheTappedPostOrStory() {
        // Eleven public u1 posts, one to eleven days old; the strip holds 9 items.
        for (int i = 1; i <= 11; i++) post("u1", i, i, 0, PUBLIC);
        post("u2", 0.5, 1, 0, PRIVATE);
        // u2's private post is newer, but the strip's first cell opens this public one.
        StatusObject newest = post("u2", 0.7, 1, 0, PUBLIC);
        // Stories at 3, 2 and 1 ms after the base: u2 newest, then me, then u1.
        story("u2", 3);
        story("me", 2);
        story("u1", 1);
        signIn();
        host.launch(WallHome.class);
        assertEquals(9, list(R.id.latestRecyclerList).getAdapter().getItemCount());
        tap(cell(R.id.latestRecyclerList, 0));
        assertEquals(newest.getTimestamp(), opened().getTimestamp());
        host.back();
        // The stories row lists other users' stories newest first. The user's own story fills the
        // my-story cell with its name.
        assertEquals(asList("Name u2", "Name u1"), names(list(R.id.wall_status_list)));
        // Only u1, the diamond user, shows the diamond marker.
        assertEquals(View.VISIBLE, cell(R.id.wall_status_list, 1).findViewById(R.id.diamond_btn).getVisibility());
        assertEquals(View.GONE, cell(R.id.wall_status_list, 0).findViewById(R.id.diamond_btn).getVisibility());
        assertEquals(asList("Name me"), AppHost.texts(host.top().findViewById(R.id.user_lay)));
        // The tapped row's index goes to ViewStoryScreen, and the stories it shows are stored
        // under "story", here including u1's.
        tap(cell(R.id.wall_status_list, 1));
        assertEquals(1, host.top(ViewStoryScreen.class).getIntent().getIntExtra("index", -1));
        assertTrue(prefs("com_photo_prefs").getString("story", "").contains("story-u1"));
        host.top().finish();
        host.settle();
        // The own-story cell opens the viewer at index 0 with only the user's own stories.
        host.click(R.id.user_lay);
        assertEquals(0, host.top(ViewStoryScreen.class).getIntent().getIntExtra("index", -1));
        String mine = prefs("com_photo_prefs").getString("story", "");
        assertTrue(mine.contains("story-me") && !mine.contains("story-u1"));
    }

    @Test
    public void filterSheetAppliesATagAPresetOrTheFollowedUsersFeed() {
        // u1's "Sunset" and "sunset" posts differ only in case; u2's post is tagged Beauty.
        post("u1", 30, 10, 0, PUBLIC, "Sunset");
        post("u2", 1, 20, 0, PUBLIC, "Beauty");
        post("u1", 2, 5, 0, PUBLIC, "sunset", "Love");
        // A Room following row makes u2 the only user that "me" follows.
        FollowingObject follow = new FollowingObject();
        follow.setUser_id("me");
        follow.setFollowing_id("u2");
        follow.setTimestamp("1");
        db.followingDao().insert(follow);
        signIn();
        host.launch(WallHome.class);
        ((ListView) filterSheet().findViewById(R.id.tagsList)).performItemClick(null, 4, 4);
        host.settle();
        // Sheet position 4 is the Sunset tag, shown as the filter text. Both u1 posts match, so
        // the tag match ignores case.
        assertEquals("Sunset", ((TextView) host.top().findViewById(R.id.resultFilterTxt)).getText().toString());
        assertEquals(asList("Name u1", "Name u1"), names(list(R.id.wall_post_list)));
        // The latest preset shows all three posts, u2's one-day-old post first.
        tap(filterSheet().findViewById(R.id.lastestBtn));
        assertEquals(asList("Name u2", "Name u1", "Name u1"), names(list(R.id.wall_post_list)));
        // The following preset shows only u2's post.
        tap(filterSheet().findViewById(R.id.followingBtn));
        assertEquals(asList("Name u2"), names(list(R.id.wall_post_list)));
        // Clearing the filter restores the unfiltered feed of three.
        host.click(R.id.clearFilterBtn);
        assertEquals(3, count());
    }

    @After
    public void phone() {
        Constants.is_tv_device = false;
    }

    private GridView grid() {
        return host.top().findViewById(R.id.explore_photo_list);
    }

    /** The grid positions of the cells with the video marker. */
    private ArrayList<Integer> videos() {
        ArrayList<Integer> out = new ArrayList<>();
        // Each cell is built afresh through getView with no recycled view. A null adapter yields
        // an empty list, since awaits poll before the grid is filled.
        for (int i = 0; grid().getAdapter() != null && i < grid().getAdapter().getCount(); i++) {
            if (grid().getAdapter().getView(i, null, grid()).findViewById(R.id.video_image).getVisibility() == View.VISIBLE) out.add(i);
        }
        return out;
    }

    /**
     * Runs the tap, reads the intent of the screen now on top and goes back. The result joins the
     * short class name, the path extra and whether a list extra is present.
     */
    private String opens(Runnable tap) {
        tap.run();
        host.settle();
        Intent intent = host.top().getIntent();
        host.back();
        return intent.getComponent().getShortClassName() + " " + intent.getStringExtra("path") + " " + (intent.getSerializableExtra("list") != null);
    }

    private String playing(VideoScreen player) {
        // The VideoView's shadow records the path last given to it.
        return ((ShadowVideoView) shadowOf((VideoView) player.findViewById(R.id.exoplayerView))).getVideoPath();
    }

    @Test
    public void exploreCategoriesFillTheGridAndCellsOpenTheViewers() {
        signIn();
        host.launch(WallHome.class);
        host.click(R.id.explore_lay);
        // The default category loads 4 cells with one video. The menu's second entry then gives 5
        // cells with 2 videos and closes the loading dialog.
        host.await(() -> videos().size() == 1);
        assertEquals(4, grid().getAdapter().getCount());
        tap(cell(R.id.explore_menu_list, 1));
        host.await(() -> videos().size() == 2);
        assertEquals(5, grid().getAdapter().getCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        TextView city = cell(R.id.explore_menu_list, 1).findViewById(R.id.profession_txt);
        // The selected category's label takes the accent color.
        assertEquals(ContextCompat.getColor(host.top(), R.color.colorAccent), city.getCurrentTextColor());
        // image is the first position from 0 to 2 without a video. With videos at 0 and 1 it is 2;
        // with a video at 0 only it is 1; otherwise it is 0.
        int video = videos().get(0), image = videos().contains(0) ? videos().contains(1) ? 2 : 1 : 0;
        String clip = "https://photos-data.example/media/video.mp4";
        // A cell tap opens ExoPlayerScreen with the playlist; tapping the cover picture opens it
        // with the path alone.
        assertEquals(".ExoPlayerScreen " + clip + " true", opens(() -> grid().performItemClick(null, video, video)));
        assertEquals(".ExoPlayerScreen " + clip + " false", opens(() -> grid().getAdapter().getView(video, null, grid()).findViewById(R.id.coverPic).performClick()));
        assertTrue(opens(() -> grid().performItemClick(null, image, image)).matches(".SingleImageViewScreen https://photos-data.example/media/\\w+\\.(png|jpg) false"));
        // The cover of an image opens the viewer with a resize query appended to the path.
        assertTrue(opens(() -> grid().getAdapter().getView(image, null, grid()).findViewById(R.id.coverPic).performClick()).endsWith("?auto=compress&cs=tinysrgb&h=1400&w=1400 false"));
        // On a TV device a video cell opens VideoScreen instead.
        Constants.is_tv_device = true;
        assertEquals(".VideoScreen " + clip + " true", opens(() -> grid().performItemClick(null, video, video)));
    }

    @Test
    public void exploreClosesItsLoadingDialogWhenTheCategoryFeedsAreMissing() {
        String[] categories = CloudDB.data_list;
        // Categories whose feeds are missing; the loading dialog must still close. The static list
        // is restored in finally for later tests.
        CloudDB.data_list = new String[]{"Forest-img", "Forest-vid"};
        try {
            signIn();
            host.launch(WallHome.class);
            host.click(R.id.explore_lay);
            host.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            CloudDB.data_list = categories;
        }
    }

    @Test
    public void viewersShowTheImageWithItsDateAndPlayThePlaylist() {
        SingleImageViewScreen viewer = host.launch(new Intent(RuntimeEnvironment.getApplication(), SingleImageViewScreen.class)
                .putExtra("path", "https://photos-data.example/media/green.png").putExtra("date", "2024-05-01"), SingleImageViewScreen.class);
        assertEquals("2024-05-01", ((TextView) viewer.findViewById(R.id.image_date)).getText().toString());
        ImageView image = viewer.findViewById(R.id.myZoomageView);
        // green.png is portrait; the placeholder is square.
        host.await(() -> image.getDrawable() != null && image.getDrawable().getIntrinsicHeight() > image.getDrawable().getIntrinsicWidth());
        ArrayList<PhotoObject> list = new ArrayList<>();
        for (String name : new String[]{"a", "b", "c"}) {
            list.add(new PhotoObject());
            list.get(list.size() - 1).setPath(name + ".mp4");
        }
        // Starts at b in a, b, c. Next gives c, next again wraps to a, completion advances to b,
        // and prev goes back to a.
        VideoScreen player = host.launch(new Intent(viewer, VideoScreen.class).putExtra("path", "b.mp4").putExtra("list", list), VideoScreen.class);
        host.click(R.id.nextBtn);
        assertEquals("c.mp4", playing(player));
        host.click(R.id.nextBtn);
        assertEquals("a.mp4", playing(player));
        ((ShadowVideoView) shadowOf((VideoView) player.findViewById(R.id.exoplayerView))).getOnCompletionListener().onCompletion(null);
        assertEquals("b.mp4", playing(player));
        host.click(R.id.prevBtn);
        assertEquals("a.mp4", playing(player));
        // A single path with no list plays that path and hides the next button.
        ExoPlayerScreen single = host.launch(new Intent(viewer, ExoPlayerScreen.class).putExtra("path", "/data/vault/clip.mp4"), ExoPlayerScreen.class);
        assertEquals("/data/vault/clip.mp4", playing(single));
        assertEquals(View.GONE, single.findViewById(R.id.nextBtn).getVisibility());
    }
}
