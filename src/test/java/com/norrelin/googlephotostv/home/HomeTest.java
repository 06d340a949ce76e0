/*
 * Robolectric tests that drive ModernHomePage on a landscape 960×540 dp screen through an AppHost,
 * which launches activities, clicks views, waits for background loads and records the intents
 * started. Each test first calls open, or sets SlideShowDataHolder itself, so that home starts
 * with a known list of picked items. It then checks what the wall, tabs, sheets and follow-on
 * screens show as the library pages in. Shared helpers read the top activity's lists and sheets,
 * so a test must settle or idle the host before reading views that a click has just changed.
 */
package com.norrelin.googlephotostv.home;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.norrelin.googlephotostv.AboutScreen;
import com.norrelin.googlephotostv.AppHost;
import com.norrelin.googlephotostv.DeviceMedia;
import com.norrelin.googlephotostv.AlbumDetailScreen;
import com.norrelin.googlephotostv.ImageDisplayActivity;
import com.norrelin.googlephotostv.MainActivity;
import com.norrelin.googlephotostv.ModernHomePage;
import com.norrelin.googlephotostv.ProfileScreen;
import com.norrelin.googlephotostv.R;
import com.norrelin.googlephotostv.RewardActivity;
import com.norrelin.googlephotostv.SingleImageViewScreen;
import com.norrelin.googlephotostv.adapter.PhotoAdapter;
import com.norrelin.googlephotostv.albums.CreateNewAlbumScreen;
import com.norrelin.googlephotostv.backup.ChooosePhotosBackup;
import com.norrelin.googlephotostv.frames.SlidesShowSettingsFragment;
import com.norrelin.googlephotostv.model.MemoryPhotoItem;
import com.norrelin.googlephotostv.model.PhotoObject;
import com.norrelin.googlephotostv.slides.SlideShowScreen;
import com.norrelin.googlephotostv.utils.Constants;
import com.norrelin.googlephotostv.utils.SlideShowDataHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import standin.HttpsStandIn;

/**
 * ModernHomePage as the app starts it after the picker (the picked items in SlideShowDataHolder, the user
 * signed in with the stand-in's tokens), and the screens only it opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class HomeTest {
    /**
     * The application context, whose SharedPreferences files are the ones the app under test
     * reads.
     */
    final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Captured when JUnit builds the instance for each test method, so restoreLocale can put back
     * the default that a saved app language may have changed.
     */
    final Locale locale = Locale.getDefault();
    /**
     * Created anew by open and by the tests that build home themselves; its activity list and
     * recorded intents belong to the current launch.
     */
    AppHost host;
    ModernHomePage home;

    /** Signs in as MainActivity does, picks item-01..item-NN (every 10th a video) as the picker does, opens home. */
    ModernHomePage open(int picked, boolean premium, String... extraPrefs) {
        // A fresh host per call, so a second open inside one test starts from a new activity
        // stack.
        host = new AppHost();
        String[] tokens = HttpsStandIn.tokens();
        // The sign-in keys are written before launch because home reads them when it starts.
        SharedPreferences.Editor edit = prefs().edit().putString("user_id", "100000000000000000042")
                .putString("user_name", "Robin Tester").putString("access_token", tokens[0])
                .putString("refresh_token", tokens[1]).putBoolean("loggedIn", true);
        // Extra preferences come in key/value pairs; an odd-length array would read past its end.
        for (int i = 0; i < extraPrefs.length; i += 2) edit.putString(extraPrefs[i], extraPrefs[i + 1]);
        // commit writes synchronously, so the values are on disk before the activity starts.
        edit.commit();
        premium(premium);
        // Empties the holder before storing this call's freshly built list, which home shows as
        // the picked items.
        SlideShowDataHolder.clear();
        SlideShowDataHolder.setData(picked(picked));
        return home = host.launch(ModernHomePage.class);
    }

    /**
     * Builds count items with ids item-01 upward. For example, n=4 gives id item-04 and date
     * 2020-01-0(4%9+1) = 2020-01-05; n=10 and n=20 are videos, and every other item is a PNG.
     */
    static ArrayList<PhotoObject> picked(int count) {
        ArrayList<PhotoObject> list = new ArrayList<>();
        for (int n = 1; n <= count; n++) {
            PhotoObject photo = new PhotoObject();
            photo.setId(String.format("item-%02d", n));
            photo.setPath("https://photospicker.googleapis.com/ppa/" + photo.getId());
            photo.setMimeType(n % 10 == 0 ? "video/mp4" : "image/png");
            // The day cycles through 1..9, so n=9 gives 2020-01-01 and n=8 gives 2020-01-09.
            photo.setDate("2020-01-0" + (n % 9 + 1));
            photo.setResolution("w64-h48");
            list.add(photo);
        }
        return list;
    }

    void premium(boolean premium) {
        // Premium lives in a separate preferences file from the sign-in values, so tests can flip
        // it mid-test without touching the session.
        ctx.getSharedPreferences("com_app_prefs", 0).edit().putBoolean("premium_version", premium).commit();
    }

    SharedPreferences prefs() {
        return ctx.getSharedPreferences("com_photo_prefs", 0);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    int count(int list) {
        RecyclerView view = host.top().findViewById(list);
        // Returns -1 while no adapter is attached, so await conditions comparing counts stay false
        // until a list is populated.
        return view.getAdapter() == null ? -1 : view.getAdapter().getItemCount();
    }

    List<PhotoObject> wall() {
        // Reads the adapter's filtered list, which reflects the active tab or filter and each
        // item's lock state.
        return ((PhotoAdapter) ((RecyclerView) home.findViewById(R.id.photo_list)).getAdapter()).getFilteredList();
    }

    boolean shown(int id) {
        // Looks the view up in the current top activity, so the result depends on which screen is
        // in front.
        return host.top().findViewById(id).getVisibility() == View.VISIBLE;
    }

    void tile(int list, int pos) {
        // Gives pending layout a moment, so the rows of a list that has just changed are bound
        // before clickRow looks them up.
        host.idleFor(50);
        clickRow(host.top().getWindow().getDecorView(), list, pos);
    }

    void scrollToBottom() {
        NestedScrollView scroll = home.findViewById(R.id.nestedScrollView);
        // Scrolls by the full content height to reach the end of the scroll view, where the app
        // starts loading its next page.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        // A device's next frame tells the scroll listeners; Robolectric draws no frames.
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        // Lets the scroll handler's work, including any page load it starts, run before the test
        // continues.
        host.settle();
    }

    /** The screen the app started last (permission requests aside). */
    Intent lastScreen() {
        // Walks the started intents backwards, skipping those without a component. At least one
        // such intent must exist, or the index runs below zero.
        for (int i = host.started.size() - 1; ; i--) {
            if (host.started.get(i).getComponent() != null) return host.started.get(i);
        }
    }

    Intent lastExternal() {
        // The newest intent the app sent outside itself, such as a video viewer or the store link.
        return host.external.get(host.external.size() - 1);
    }

    View sheet(String tag) {
        host.idleFor(50);
        // The top activity must be a FragmentActivity holding a DialogFragment under this tag,
        // otherwise a cast or null lookup fails.
        return ((DialogFragment) ((androidx.fragment.app.FragmentActivity) host.top()).getSupportFragmentManager()
                .findFragmentByTag(tag)).getView();
    }

    void clickRow(View sheet, int list, int pos) {
        RecyclerView view = sheet.findViewById(list);
        // Scrolling first makes sure the row at pos is bound, so findViewHolderForAdapterPosition
        // below does not return null.
        view.scrollToPosition(pos);
        host.idleFor(50);
        view.findViewHolderForAdapterPosition(pos).itemView.performClick();
        host.settle();
    }

    @Test
    public void pickedWallInStaggeredOrSavedGridLayout() {
        // A free user with 12 picked items; the wall starts staggered and designLay switches it to
        // a grid.
        open(12, false);
        RecyclerView wall = home.findViewById(R.id.photo_list);
        assertEquals(12, wall.getAdapter().getItemCount());
        assertTrue(wall.getLayoutManager() instanceof StaggeredGridLayoutManager);
        host.click(R.id.designLay);
        assertTrue(Constants.getDesignLay(ctx));
        assertTrue(wall.getLayoutManager() instanceof GridLayoutManager);
        // The toggle icon is checked by the drawable resource it was created from.
        assertEquals(R.drawable.grid, shadowOf(((ImageView) home.findViewById(R.id.staggered_icon)).getDrawable()).getCreatedFromResId());
        // the saved flag holds for the next start
        RecyclerView next = host.launch(ModernHomePage.class).findViewById(R.id.photo_list);
        assertTrue(next.getLayoutManager() instanceof GridLayoutManager);
    }

    @Test
    public void tileOpensSlideshowAtThatItem() {
        open(12, false);
        // Position 3 is item-04, whose date works out to 2020-01-05 from the formula in picked.
        tile(R.id.photo_list, 3);
        SlideShowScreen slides = host.top(SlideShowScreen.class);
        assertEquals(3, ((ViewPager) slides.findViewById(R.id.viewpager)).getCurrentItem());
        // The slideshow gets the whole picked list, not just the tapped item.
        assertEquals(12, SlideShowDataHolder.getData().size());
        assertEquals("2020-01-05", ((TextView) slides.findViewById(R.id.show_date_time)).getText().toString());
    }

    @Test
    public void photoAndVideoTabsWithVideosLockedForFree() {
        // Of 20 picked items, n=10 and n=20 are videos, which gives the 18 photos and 2 videos
        // counted below.
        open(20, false);
        host.click(R.id.photos_btn);
        assertEquals(18, count(R.id.photo_list));
        host.click(R.id.videos_btn);
        assertEquals(2, count(R.id.photo_list));
        assertTrue(wall().get(0).isLocked());
        // A free user tapping a locked video is sent to the reward screen instead of the
        // slideshow.
        tile(R.id.photo_list, 0);
        host.top(RewardActivity.class);
        host.back();
        premium(true);
        // After premium is switched on, the videos tab is reloaded so the lock states are computed
        // again.
        host.click(R.id.videos_btn);
        tile(R.id.photo_list, 1);
        assertEquals(1, host.top(SlideShowScreen.class).getIntent().getIntExtra("index", -1));
        host.back();
        host.click(R.id.mainhome_btn);
        assertEquals(20, count(R.id.photo_list));
    }

    @Test
    public void scrollingPagesTheLibraryLockingNewItemsForFree() throws Exception {
        // 40 picked items plus a first library page of 50 makes 90. The item at index 39 (the last
        // picked one) stays open for a free user, and index 40 (the first from the library) is
        // locked.
        open(40, false);
        scrollToBottom();
        host.await(() -> count(R.id.photo_list) == 90);
        assertFalse(wall().get(39).isLocked());
        assertTrue(wall().get(40).isLocked());
        host.await(() -> count(R.id.album_list) == 3); // the first page also loads the albums
        scrollToBottom();
        host.await(() -> count(R.id.photo_list) == 99); // 59 unarchived items: pages of 50 and 9, no token after
        scrollToBottom();
        // A third scroll with no next-page token must add nothing. The wait gives any stray
        // request time to finish before the count is checked.
        Thread.sleep(300);
        host.settle();
        assertEquals(99, count(R.id.photo_list));

        // The same paging for premium, where the last library item at index 89 is unlocked.
        open(40, true);
        scrollToBottom();
        host.await(() -> count(R.id.photo_list) == 90);
        assertFalse(wall().get(89).isLocked());
    }

    /** H4: a page that can't be fetched (no connection) leaves the user signed in; the next scroll loads it. */
    @Test
    public void scrollingWithoutConnectionKeepsTheUserSignedIn() throws Exception {
        open(40, false);
        // While offline, the page fetch fails. The test checks that the failure does not clear
        // loggedIn and that home stays on top.
        HttpsStandIn.offline(true);
        scrollToBottom();
        Thread.sleep(1000);
        host.settle();
        // Back online, the same scroll then loads the page as usual.
        HttpsStandIn.offline(false);
        assertTrue(prefs().getBoolean("loggedIn", false));
        scrollToBottom();
        host.await(() -> count(R.id.photo_list) == 90);
        assertEquals(home, host.top());
    }

    @Test
    public void filterSheetChoosesTypeCategoryYearsAndClears() throws Exception {
        open(12, false);
        host.click(R.id.filterLay);
        View sheet = sheet("filter");
        sheet.findViewById(R.id.photo_media).performClick();
        // Each row click rebinds the sheet's lists, which is why clickRow scrolls and idles before
        // looking a row up.
        clickRow(sheet, R.id.contentTypeList, 3); // TRAVEL
        // The start-year list counts up from 2012, so position 2 is 2014 and position 3 is 2015. A
        // single start year is kept, and picking 2015 deselects 2014.
        clickRow(sheet, R.id.year_selector_list, 2); // 2014, then 2015 replaces it
        clickRow(sheet, R.id.year_selector_list, 3);
        // The end-year list also starts at 2012, so position 6 is 2018.
        clickRow(sheet, R.id.end_year_selector_list, 6); // 2018
        RecyclerView years = sheet.findViewById(R.id.year_selector_list);
        TextView y2014 = years.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.contentfiltertxt);
        TextView y2015 = years.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.contentfiltertxt);
        // A deselected year row is drawn white and the selected one in colorPrimary.
        assertEquals(ContextCompat.getColor(ctx, R.color.white), y2014.getCurrentTextColor());
        assertEquals(ContextCompat.getColor(ctx, R.color.colorPrimary), y2015.getCurrentTextColor());
        assertEquals("Jan 2015", ((TextView) sheet.findViewById(R.id.start_date)).getText().toString());
        assertEquals("Dec 2018", ((TextView) sheet.findViewById(R.id.end_date)).getText().toString());
        sheet.findViewById(R.id.apply_btn).performClick();
        // photos of TRAVEL from 2015 to 2018, newest first: item-32 (2018), item-56 (2016), item-16 (2015)
        host.await(() -> count(R.id.photo_list) == 3);
        assertEquals("PHOTO, TRAVEL Between 2015 and 2018", ((TextView) home.findViewById(R.id.resultFilterTxt)).getText().toString());
        assertEquals(Arrays.asList("item-32", "item-56", "item-16"), Arrays.asList(wall().get(0).getId(), wall().get(1).getId(), wall().get(2).getId()));

        // Clearing restores the 12 picked items in their original order and hides the result bar.
        host.click(R.id.clearFilterBtn);
        assertEquals(12, count(R.id.photo_list));
        assertEquals("item-01", wall().get(0).getId());
        assertFalse(shown(R.id.resultFilterLay));
    }

    @Test
    public void aYearRowClickedTwiceQuicklyStaysPicked() throws Exception {
        // Two clicks on the 2014 row, with no layout pass between them, must leave 2014 selected
        // rather than toggle it off.
        open(12, false);
        host.click(R.id.filterLay);
        View sheet = sheet("filter");
        RecyclerView years = sheet.findViewById(R.id.year_selector_list);
        View row = years.findViewHolderForAdapterPosition(2).itemView; // 2014
        row.performClick();
        row.performClick(); // before the next layout pass
        host.settle();
        assertEquals("Jan 2014", ((TextView) sheet.findViewById(R.id.start_date)).getText().toString());
    }

    @Test
    public void filteredResultsPageOnScrollAndLockPastElevenForFree() throws Exception {
        open(12, false);
        // The grid is switched on first so that the filtered wall can be checked for a single item
        // decoration.
        host.click(R.id.designLay); // the grid, whose spacing the filtered wall keeps once
        host.click(R.id.filterLay);
        View sheet = sheet("filter");
        // Picking 2012 with the default end of 2023 matches 53 items, which arrive in pages of 25:
        // 25, 50, then 53.
        clickRow(sheet, R.id.year_selector_list, 0); // all media from 2012 to 2023 (the end default): 53 items
        sheet.findViewById(R.id.apply_btn).performClick();
        host.await(() -> count(R.id.photo_list) == 25);
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.photo_list)).getItemDecorationCount());
        // A free user sees eleven open results, indexes 0 to 10, and the rest locked.
        assertFalse(wall().get(10).isLocked());
        assertTrue(wall().get(11).isLocked());
        scrollToBottom();
        host.await(() -> count(R.id.photo_list) == 50);
        scrollToBottom();
        host.await(() -> count(R.id.photo_list) == 53);
    }

    @Test
    public void upgradeGatesForFreeAndWhatPremiumOpens() throws Exception {
        open(12, false);
        assertTrue(shown(R.id.premium_btn));
        // For a free user each of these three buttons opens the reward screen, and back returns to
        // home.
        for (int button : new int[]{R.id.premium_btn, R.id.add_album_btn, R.id.slideshowLay}) {
            host.click(button);
            host.top(RewardActivity.class);
            host.back();
        }

        open(12, true);
        assertFalse(shown(R.id.premium_btn));
        host.click(R.id.slideshowLay);
        AlbumDetailScreen detail = host.top(AlbumDetailScreen.class);
        // The first three texts in the detail screen's view tree give the title, the count of
        // picked items and the start button.
        assertEquals(Arrays.asList("All Google Photos", "12 photos", "Start slideshow"), AppHost.texts(detail.findViewById(R.id.title).getRootView()).subList(0, 3));
        host.click(R.id.start_btn);
        Intent show = host.top(SlideShowScreen.class).getIntent();
        assertEquals(0, show.getIntExtra("index", -1));
        // The start button begins the slideshow at index 0 with auto-play on.
        assertTrue(show.getBooleanExtra("auto", false));
        host.back();
        GridView grid = detail.findViewById(R.id.detail_recycler);
        // Tapping grid cell 5 opens the slideshow at index 5.
        grid.performItemClick(null, 5, 5);
        host.settle();
        assertEquals(5, host.top(SlideShowScreen.class).getIntent().getIntExtra("index", -1));
        host.back();
        host.back();
        host.click(R.id.add_album_btn);
        host.top(CreateNewAlbumScreen.class);
        // Opening album creation also finishes home.
        assertTrue(home.isFinishing());
    }

    @Test
    public void albumsTabOpensAnAlbumAndRefreshesAnExpiredToken() throws Exception {
        open(12, false);
        host.click(R.id.albums_tab);
        // The albums tab hides the photo wall and lists three albums.
        host.await(() -> count(R.id.album_list) == 3);
        assertFalse(shown(R.id.photo_list));
        tile(R.id.album_list, 1); // Pets: locked for free
        host.top(RewardActivity.class);
        host.back();
        tile(R.id.album_list, 0);
        host.await(() -> host.top() instanceof AlbumDetailScreen);
        // Album 0 is Holidays with 14 items; it opens for a free user, unlike Pets at index 1.
        assertEquals(14, ((GridView) host.top().findViewById(R.id.detail_recycler)).getAdapter().getCount());
        assertEquals("Holidays", ((TextView) host.top().findViewById(R.id.title)).getText().toString());
        host.back();

        String expired = prefs().getString("access_token", "");
        // The tile tap below first meets an expired token; the app refreshes it and keeps the
        // stored user name.
        HttpsStandIn.expireTokens();
        tile(R.id.album_list, 0);
        host.await(() -> !expired.equals(prefs().getString("access_token", expired)));
        assertEquals("Robin Tester", prefs().getString("user_name", ""));
        // The refresh leaves home in front, and a second tap then opens the album.
        host.top(ModernHomePage.class);
        tile(R.id.album_list, 0);
        host.await(() -> host.top() instanceof AlbumDetailScreen);
        host.back();

        host.click(R.id.mainhome_btn);
        // Returning to the main tab shows the wall, its title and the album row together, with the
        // 12 picked items.
        assertTrue(shown(R.id.photo_list) && shown(R.id.photo_title) && shown(R.id.album_list));
        assertEquals(12, count(R.id.photo_list));
    }

    @Test
    public void writableAlbumOffersAddingPhotos() throws Exception {
        open(12, true);
        // the user put one photo into the app's writable album
        String upload = library("/v1/uploads", "x");
        library("/v1/mediaItems:batchCreate", "{\"albumId\":\"album-photos-tv\",\"newMediaItems\":[{\"simpleMediaItem\":{\"uploadToken\":\"" + upload + "\"}}]}");
        host.click(R.id.albums_tab);
        host.await(() -> count(R.id.album_list) == 3);
        // Album position 2 is the writable one; its detail screen offers add_photos_btn, which
        // passes the album id and name on to CreateNewAlbumScreen.
        tile(R.id.album_list, 2);
        host.await(() -> host.top() instanceof AlbumDetailScreen);
        assertTrue(shown(R.id.add_photos_btn));
        host.click(R.id.add_photos_btn);
        Intent add = host.top(CreateNewAlbumScreen.class).getIntent();
        assertEquals("album-photos-tv", add.getStringExtra("albumId"));
        assertEquals("Photos TV", add.getStringExtra("albumName"));
    }

    String library(String path, String body) throws Exception {
        // Posts body to the Photos Library API with the user's current access token and returns
        // the response body. For the uploads path that body is the upload token, which batchCreate
        // then refers to.
        HttpURLConnection c = (HttpURLConnection) new URL("https://photoslibrary.googleapis.com" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + prefs().getString("access_token", ""));
        c.setRequestProperty("X-Goog-Upload-Content-Type", "image/png");
        // Upload bytes go as octet-stream and every other call as JSON.
        c.setRequestProperty("Content-Type", path.endsWith("uploads") ? "application/octet-stream" : "application/json");
        c.getOutputStream().write(body.getBytes(UTF_8));
        return new String(c.getInputStream().readAllBytes(), UTF_8);
    }

    @Test
    public void favouriteUtilityAndArchiveTabs() throws Exception {
        open(12, false);
        host.click(R.id.fav_btn);
        // Opening favourites shows fav_lay; a free user's tap on a favourite goes to the reward
        // screen.
        host.await(() -> count(R.id.fav_list) == 8); // every 7th item
        assertTrue(shown(R.id.fav_lay));
        tile(R.id.fav_list, 0);
        host.top(RewardActivity.class);
        host.back();
        host.click(R.id.utility_btn);
        // The utility tab lists 14 items and hides the favourites panel.
        host.await(() -> count(R.id.utility_list) == 14);
        assertFalse(shown(R.id.fav_lay));
        host.click(R.id.archive_tab);
        // The archive replaces the wall content in pages of 25: 25, 50, then 60.
        host.await(() -> count(R.id.photo_list) == 25); // first page with the archived item
        assertTrue(shown(R.id.nestedScrollView) && !shown(R.id.utility_lay));
        scrollToBottom(); // the archive pages on: 60 items with the archived one, in pages of 25
        host.await(() -> count(R.id.photo_list) == 50);
        scrollToBottom();
        host.await(() -> count(R.id.photo_list) == 60);
        host.click(R.id.mainhome_btn);
        // Back on the main tab the wall drops to the picked 12, and the next scroll starts the
        // library again at its first page: 12 + 50 = 62, with item-01 at index 12.
        assertEquals(12, count(R.id.photo_list));
        assertFalse(shown(R.id.fav_lay) || shown(R.id.utility_lay));
        scrollToBottom(); // home pages the library from its first page
        host.await(() -> count(R.id.photo_list) == 62);
        assertEquals("item-01", wall().get(12).getId());

        open(12, true);
        host.click(R.id.fav_btn);
        host.await(() -> count(R.id.fav_list) == 8);
        tile(R.id.fav_list, 1);
        Intent show = host.top(SlideShowScreen.class).getIntent();
        // For premium, a favourite opens the slideshow over all 8 favourites at the tapped
        // position.
        assertEquals(8, ((List<?>) show.getSerializableExtra("list")).size());
        assertEquals(1, ((ViewPager) host.top().findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void navigationToProfileAboutAndBackup() {
        open(12, false);
        // For each button the latest started screen is checked by class name and must carry no
        // albumId; back must return to home.
        assertFalse(shown(R.id.explore_btn));
        for (int button : new int[]{R.id.profile_view, R.id.mainprofile_tab, R.id.more_btn, R.id.backup_btn}) {
            host.click(button);
            Class<?> screen = button == R.id.more_btn ? AboutScreen.class : button == R.id.backup_btn ? ChooosePhotosBackup.class : ProfileScreen.class;
            assertEquals(screen.getName(), lastScreen().getComponent().getClassName());
            assertFalse(lastScreen().hasExtra("albumId"));
            host.back();
            host.top(ModernHomePage.class);
        }
    }

    @Test
    public void deviceMediaOpensImagesAndPlaysVideos() throws Exception {
        host = new AppHost();
        // Installs two device files whose ids follow the order they are added. Home lists them
        // newest first, so position 0 is the image with id 2 and position 1 is the video with id
        // 1.
        DeviceMedia media = DeviceMedia.install();
        media.add("video.mp4", 1700000001); // _id 1
        media.add("red.png", 1700000002); // _id 2, newer
        SlideShowDataHolder.setData(picked(4));
        home = host.launch(ModernHomePage.class);
        host.click(R.id.local_btn);
        // The device tab swaps the scrolling library view for the local list.
        assertTrue(shown(R.id.local_photo_list) && !shown(R.id.nestedScrollView));
        assertEquals(2, count(R.id.local_photo_list));
        tile(R.id.local_photo_list, 0); // newest first: the image
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2),
                host.top(ImageDisplayActivity.class).getIntent().getParcelableExtra("image_uri"));
        host.back();
        tile(R.id.local_photo_list, 1);
        Intent play = lastExternal();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("1", play.getData().getLastPathSegment());
        assertEquals("video/*", play.getType());
    }

    @Test
    public void ratingDialogAfterFiveMinutesOfUse() {
        open(4, false);
        // A usage start six minutes back is past the five-minute threshold; going to About and
        // back resumes home, which shows the rating dialog.
        prefs().edit().putLong("usage_time", System.currentTimeMillis() - 6 * 60_000).commit();
        host.click(R.id.more_btn);
        host.back(); // resumed home
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.decline_btn).performClick();
        // Declining closes the dialog without setting israte, so the dialog appears again on the
        // next resume.
        assertFalse(dialog.isShowing() || prefs().getBoolean("israte", false));
        host.click(R.id.more_btn);
        host.back();
        // Rating opens the store page for this package and records israte.
        ShadowDialog.getLatestDialog().findViewById(R.id.rate_btn).performClick();
        host.settle();
        assertEquals("market://details?id=" + ctx.getPackageName(), lastExternal().getDataString());
        assertTrue(prefs().getBoolean("israte", false));
    }

    @Test
    public void savedLanguageIsTheScreensLanguage() {
        // The language preference, applied on start, makes French the first locale of home's
        // configuration.
        open(4, false, "language", "fr");
        assertEquals("fr", home.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void expiredTokenIsRefreshedAndARevokedOneSignsOut() throws Exception {
        open(40, false);
        String expired = prefs().getString("access_token", "");
        // The first page load meets an expired token, refreshes it and still adds 50 items, giving
        // 90.
        HttpsStandIn.expireTokens();
        scrollToBottom();
        host.await(() -> count(R.id.photo_list) == 90);
        assertNotEquals(expired, prefs().getString("access_token", ""));
        // Once the token is revoked, the next load signs the user out: the token and loggedIn are
        // removed and MainActivity is left as the only activity.
        HttpsStandIn.revokeTokens();
        scrollToBottom();
        host.await(() -> host.top() instanceof MainActivity);
        assertNull(prefs().getString("access_token", null));
        assertFalse(prefs().getBoolean("loggedIn", false));
        assertEquals(1, host.activities().size());
    }

    @Test
    public void chooseModeReturnsThePickedItemsPath() {
        host = new AppHost();
        SlideShowDataHolder.setData(picked(6));
        // In choose mode the navigation and album heading are hidden, and a tile tap returns that
        // item's path as the result and finishes home.
        home = host.launch(new Intent(ctx, ModernHomePage.class).putExtra("choose", true), ModernHomePage.class);
        assertFalse(shown(R.id.home_nav) || shown(R.id.albumtxtHome));
        tile(R.id.photo_list, 2);
        assertEquals(Activity.RESULT_OK, shadowOf(home).getResultCode());
        // Position 2 is item-03, so its picker path comes back in the result intent's data.
        assertEquals("https://photospicker.googleapis.com/ppa/item-03", shadowOf(home).getResultIntent().getDataString());
        assertTrue(home.isFinishing());
    }

    @Test
    public void memoriesRowShowsOnlyTheFirstToFreeUsers() {
        List<MemoryPhotoItem> memories = new ArrayList<>();
        for (int year = 1; year <= 2; year++) {
            MemoryPhotoItem memory = new MemoryPhotoItem();
            memory.setYearAgo(year + " years ago");
            // picked(year).get(year - 1) gives item-01 for the first memory and item-02 for the
            // second, one photo each.
            memory.getPhotoObjects().add(picked(year).get(year - 1));
            memories.add(memory);
        }
        // Memories are read from preferences as JSON, so they are serialised with Gson before home
        // starts.
        open(4, false, "memories", new Gson().toJson(memories));
        ListView row = home.findViewById(R.id.memory_list);
        assertTrue(shown(R.id.memory_list));
        assertEquals(2, row.getAdapter().getCount());
        View first = row.getAdapter().getView(0, null, row), second = row.getAdapter().getView(1, null, row);
        assertEquals("1 years ago", ((TextView) first.findViewById(R.id.yearTxt)).getText().toString());
        // The first tile, zoomed, keeps its picture and label inside the row.
        host.idleFor(600);
        View tile = row.getChildAt(0);
        RectF shownPart = new RectF(tile.getPaddingLeft(), tile.getPaddingTop(), tile.getWidth() - tile.getPaddingRight(), tile.getHeight() - tile.getPaddingBottom());
        tile.getMatrix().mapRect(shownPart);
        shownPart.offset(tile.getLeft(), tile.getTop());
        assertTrue(tile.getScaleX() > 1 && new RectF(0, 0, row.getWidth(), row.getHeight()).contains(shownPart));
        // For a free user the second memory's cover shows the lock drawable.
        assertEquals(R.drawable.lock, shadowOf(((ImageView) second.findViewById(R.id.coverPic)).getDrawable()).getCreatedFromResId());
    }

    // ---- the slideshow (SlideShowScreen with SliderAdapter and SlidesShowSettingsFragment) ----

    View page(ViewPager pager) {
        // Idles so the pager has laid out its pages, then returns the child whose left edge equals
        // the pager's scroll offset.
        host.idleFor(50);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        throw new AssertionError("no page shown");
    }

    @Test
    public void slideshowSettingsApplyAtOnce() throws Exception {
        // An empty file under Music is given a 60-second duration through ShadowMediaPlayer, so
        // the music list offers one song that can be played.
        File music = new File(Environment.getExternalStorageDirectory(), "Music/relax.mp3");
        music.getParentFile().mkdirs();
        new FileOutputStream(music).close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        open(12, false);
        // Starting at position 3 shows slide 4, and the count label is one-based, giving "4 / 12".
        tile(R.id.photo_list, 3);
        SlideShowScreen slides = host.top(SlideShowScreen.class);
        ViewPager pager = slides.findViewById(R.id.viewpager);
        assertFalse(shown(R.id.slide_number_txt)); // the defaults: no count, arrows and date shown
        assertTrue(shown(R.id.nextBtn) && shown(R.id.show_date_time) && shown(R.id.timer_progress_bar));

        host.click(R.id.settings_btn);
        View sheet = sheet(SlidesShowSettingsFragment.TAG);
        // Picks the cube-out transition, one-second slides, the slide count on, the arrows off and
        // the single song, then applies them all at once.
        sheet.findViewById(R.id.cubeOutBtn).performClick();
        sheet.findViewById(R.id.onesecBtn).performClick();
        sheet.findViewById(R.id.count_yes_no).performClick();
        sheet.findViewById(R.id.arrow_yes_no).performClick();
        ListView songs = sheet.findViewById(R.id.music_list);
        host.await(() -> songs.getAdapter() != null && songs.getAdapter().getCount() == 1);
        songs.performItemClick(null, 0, 0);
        sheet.findViewById(R.id.apply_btn).performClick();
        host.settle();

        assertEquals("4 / 12", ((TextView) slides.findViewById(R.id.slide_number_txt)).getText().toString());
        assertFalse(shown(R.id.nextBtn));
        assertEquals(4, prefs().getInt("animation", -1));
        // cube out turns the pages about their edge while they move
        View shown = page(pager);
        pager.beginFakeDrag();
        // A drag of 100 px must give the shown page a y rotation, which is what cube out does; the
        // pager is then put back at index 3 without animation.
        pager.fakeDragBy(-100);
        assertNotEquals(0f, shown.getRotationY(), 0.01f);
        pager.endFakeDrag();
        pager.setCurrentItem(3, false);

        host.click(R.id.play_pause_btn);
        // Just over one second of playback moves the pager from 3 to 4, so the label reads "5 /
        // 12".
        host.idleFor(1100); // one second a slide
        assertEquals(4, pager.getCurrentItem());
        assertEquals("5 / 12", ((TextView) slides.findViewById(R.id.slide_number_txt)).getText().toString());
        // The activity's player is read through reflection to check that play and pause also start
        // and stop the music.
        android.media.MediaPlayer player = ReflectionHelpers.getField(slides, "mediaPlayer");
        assertTrue(player.isPlaying());
        host.click(R.id.play_pause_btn);
        assertFalse(player.isPlaying());
    }

    @Test
    public void slidePagesOpenImagesDownloadVideosAndLockForFree() throws Exception {
        open(40, false);
        scrollToBottom();
        // The slideshow is opened after the first library page has loaded, so its pages reach past
        // the 40 picked items.
        host.await(() -> count(R.id.photo_list) == 90);
        tile(R.id.photo_list, 0);
        ViewPager pager = host.top().findViewById(R.id.viewpager);
        page(pager).performClick();
        host.settle();
        Intent single = host.top(SingleImageViewScreen.class).getIntent();
        // An image page opens the single-image screen with the item's picker path.
        assertEquals("https://photospicker.googleapis.com/ppa/item-01", single.getStringExtra("path"));
        host.back();

        pager.setCurrentItem(9, false); // item-10, a video
        assertFalse(page(pager).findViewById(R.id.lock_lay).getVisibility() == View.VISIBLE);
        // Item-10 is a video and stays unlocked; tapping it stores the download and then hands it
        // to an outside player.
        page(pager).performClick();
        host.await(() -> "video/*".equals(lastExternal().getType()));
        assertTrue(Constants.isVideoDownloaded(ctx, "item-10"));

        pager.setCurrentItem(10, false);
        // In the slideshow a free user sees the lock from index 10 on, and a locked library page
        // at index 45 opens the reward screen.
        assertTrue(page(pager).findViewById(R.id.lock_lay).getVisibility() == View.VISIBLE);
        pager.setCurrentItem(45, false); // a library item locked for free users
        page(pager).performClick();
        host.settle();
        host.top(RewardActivity.class);
    }
}
