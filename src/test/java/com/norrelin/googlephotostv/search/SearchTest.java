/*
 * Runs SearchActivity, ChooseDateScreen and ApplyFilterScreen under Robolectric against
 * HttpsStandIn, whose tokens and offline switch the tests use. open stores an access token and the
 * uniform layout in the prefs, launches the search and waits for its first 25 results. Request
 * bodies are not taken from the network: bodies parses each getFilteredData line the activity logs
 * under the SearchActivity tag, so assertions on filters and page tokens depend on that logging.
 * tile and row scroll a RecyclerView and idle around the scroll so the target's holder is bound
 * before it is clicked.
 */
package com.norrelin.googlephotostv.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norrelin.googlephotostv.AppHost;
import com.norrelin.googlephotostv.ApplyFilterScreen;
import com.norrelin.googlephotostv.ChooseDateScreen;
import com.norrelin.googlephotostv.R;
import com.norrelin.googlephotostv.RewardActivity;
import com.norrelin.googlephotostv.SearchActivity;
import com.norrelin.googlephotostv.adapter.PhotoAdapter;
import com.norrelin.googlephotostv.model.PhotoObject;
import com.norrelin.googlephotostv.slides.SlideShowScreen;
import com.norrelin.googlephotostv.utils.Constants;
import com.norrelin.googlephotostv.utils.SlideShowDataHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.HttpsStandIn;

/** Jobs X1-X7: the search screen against the library stand-in, the date picker and the filter screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private final AppHost host = new AppHost();
    /**
     * Set by open; tests that launch their own screen leave it null.
     */
    private SearchActivity search;

    private void open() {
        // The first token of HttpsStandIn goes into com_photo_prefs, where the adapter reads it
        // for thumbnails.
        RuntimeEnvironment.getApplication().getSharedPreferences("com_photo_prefs", 0).edit()
                .putString("access_token", HttpsStandIn.tokens()[0]).commit();
        // the uniform grid (a layout choice of the home screen): 25 tiles are taller than the screen
        Constants.saveDesignLayout(RuntimeEnvironment.getApplication(), true);
        search = host.launch(SearchActivity.class); // as ModernHomePage's explore_tab starts it
        // The first response fills 25 tiles; waiting for them means later reads of the last body
        // and the grid see a finished load.
        host.await(() -> shown().size() == 25);
    }

    private RecyclerView grid() {
        return search.findViewById(R.id.photoList);
    }

    private List<PhotoObject> shown() {
        PhotoAdapter adapter = (PhotoAdapter) grid().getAdapter();
        // Before the first response there is no adapter, so polls get an empty list instead of a
        // null pointer.
        return adapter == null ? new ArrayList<>() : adapter.getFilteredList();
    }

    private List<String> ids() {
        List<String> ids = new ArrayList<>();
        for (PhotoObject p : shown()) ids.add(p.getId());
        return ids;
    }

    private View tile(int pos) {
        // Idling before and after the scroll lets the RecyclerView lay out, so the holder for pos
        // exists; otherwise findViewHolderForAdapterPosition returns null and itemView throws.
        host.idleFor(50);
        grid().scrollToPosition(pos);
        host.idleFor(50);
        return grid().findViewHolderForAdapterPosition(pos).itemView;
    }

    /** The request bodies the screen sent (it logs each one; the stand-in refuses any that isn't strict JSON). */
    private List<JsonObject> bodies() {
        List<JsonObject> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SearchActivity")) {
            // The prefix getFilteredData plus colon and space is 17 characters, so substring(17)
            // leaves only the JSON body.
            if (item.msg.startsWith("getFilteredData: ")) out.add(JsonParser.parseString(item.msg.substring(17)).getAsJsonObject());
        }
        return out;
    }

    private JsonObject last() {
        List<JsonObject> all = bodies();
        // The newest body is the last one logged; with none logged, get(-1) throws.
        return all.get(all.size() - 1);
    }

    private static String dates(JsonObject body) {
        // Only the first date range is read, as day-month-year..day-month-year.
        return range(body.getAsJsonObject("filters").getAsJsonObject("dateFilter").getAsJsonArray("ranges").get(0).getAsJsonObject());
    }

    private static String range(JsonObject r) {
        JsonObject s = r.getAsJsonObject("startDate"), e = r.getAsJsonObject("endDate");
        // For a 2012 to 2016 search this gives 1-1-2012..31-12-2016, the numbers joined without
        // padding.
        return s.get("day") + "-" + s.get("month") + "-" + s.get("year") + ".." + e.get("day") + "-" + e.get("month") + "-" + e.get("year");
    }

    /** Year, month, day in ChooseDateScreen's grid, then Done. */
    private void pick(int year, int month, int day) {
        ChooseDateScreen screen = host.top(ChooseDateScreen.class);
        GridView grid = screen.findViewById(R.id.date_list);
        // Years are listed newest first from 2025, so 2012 is at position 13; each click swaps the
        // grid to the next level, months and then days.
        grid.performItemClick(null, Arrays.asList("2025,2024,2023,2022,2021,2020,2019,2018,2017,2016,2015,2014,2013,2012,2011,2010".split(",")).indexOf("" + year), 0);
        // Month and day are one-based and their positions zero-based: 31 December is month
        // position 11, then day position 30.
        grid.performItemClick(null, month - 1, 0);
        grid.performItemClick(null, day - 1, 0);
        host.click(R.id.done);
    }

    @Test
    public void browseByCategoryAndOpenAResult() throws Exception {
        open();
        LocalDate today = LocalDate.now();
        JsonObject first = last();
        // With no dates chosen, the first request spans 1 January 2000 to today.
        assertEquals("1-1-2000.." + today.getDayOfMonth() + "-" + today.getMonthValue() + "-" + today.getYear(), dates(first));
        // No category chosen is sent as NONE.
        assertEquals("[\"NONE\"]", first.getAsJsonObject("filters").getAsJsonObject("contentFilter").get("includedContentCategories").toString());
        // thumbnails load (the adapter reads the token from the prefs)
        ImageView cover = tile(0).findViewById(R.id.coverPic);
        // Polls until the placeholder is replaced by a decoded bitmap.
        host.await(() -> cover.getDrawable() instanceof BitmapDrawable
                && shadowOf(cover.getDrawable()).getCreatedFromResId() != R.drawable.placeholder);
        // free users: from the 11th item of a response on, items are locked and lead to the reward screen
        assertFalse(shown().get(9).isLocked());
        // Index 10 is the 11th item of the first response, the first to be locked.
        assertTrue(shown().get(10).isLocked());
        // Clicking a locked tile opens RewardActivity instead of the slide show.
        tile(10).performClick();
        host.settle();
        host.top(RewardActivity.class);
        host.back();

        ListView menu = search.findViewById(R.id.searchmenu_list);
        menu.performItemClick(null, 11, 0); // "Pet Photos"
        // The pet photos are every eighth item of the library, starting at item-01, eight in all.
        List<String> pets = Arrays.asList("item-01", "item-09", "item-17", "item-25", "item-33", "item-41", "item-49", "item-57");
        host.await(() -> ids().size() == 8);
        assertTrue(ids().containsAll(pets));
        assertEquals("[\"PETS\"]", last().getAsJsonObject("filters").getAsJsonObject("contentFilter").get("includedContentCategories").toString());

        tile(2).performClick();
        host.settle();
        // A free tile starts SlideShowScreen at its own index with auto play off.
        Intent slides = host.lastStarted();
        assertEquals(SlideShowScreen.class.getName(), slides.getComponent().getClassName());
        assertEquals(2, slides.getIntExtra("index", -1));
        assertFalse(slides.getBooleanExtra("auto", true));
        // SlideShowDataHolder is read after the start, so it must hold the same eight items in the
        // grid's order.
        assertEquals(ids().get(2), SlideShowDataHolder.getData().get(2).getId());
        assertEquals(8, SlideShowDataHolder.getData().size());
    }

    @Test
    public void moreResultsLoadAtTheBottom() throws Exception {
        open();
        NestedScrollView scroll = search.findViewById(R.id.nestedScrollView);
        // Each scroll to the bottom asks for the next page: 25 become 50, then 59; the third
        // scroll sends no request, so the count stays 59.
        for (int expected : new int[]{50, 59, 59}) {
            host.idleFor(50);
            // Scrolls to the full height of the content child, the bottom of the list.
            scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
            // a device's next frame tells the scroll listeners; Robolectric draws none
            ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
            host.await(() -> shown().size() == expected);
        }
        List<JsonObject> bodies = bodies();
        assertEquals(3, bodies.size()); // the end of the list asks for nothing more
        // Paging adds a pageToken but keeps the filters of the first request.
        assertTrue(bodies.get(1).has("pageToken"));
        assertEquals(bodies.get(0).get("filters"), bodies.get(2).get("filters"));
        // The second response starts at index 25, and its 11th item, index 35, is the first locked
        // one, as in the first page.
        assertTrue(shown().get(35).isLocked());
        assertFalse(shown().get(34).isLocked());
    }

    @Test
    public void aPageThatFailsLoadsOnTheNextScroll() throws Exception {
        open();
        NestedScrollView scroll = search.findViewById(R.id.nestedScrollView);
        for (boolean offline : new boolean[]{true, false}) {
            // The first pass fails offline; the second pass scrolls again online and must load the
            // page that failed.
            HttpsStandIn.offline(offline);
            host.idleFor(50);
            scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
            ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
            Thread.sleep(1000); // no connection: the page fails
            host.settle();
        }
        // Only one page is added after the failure, so the grid holds 50.
        host.await(() -> shown().size() == 50);
    }

    @Test
    public void aSearchWithNoResultsLeavesNoTiles() {
        open();
        ListView menu = search.findViewById(R.id.searchmenu_list);
        menu.performItemClick(null, 2, 0); // "Birthday Photos": none in the library
        // An empty response logs onSuccess: {}; waiting for it makes the empty-grid check follow
        // the reply rather than precede it.
        host.await(() -> ShadowLog.getLogsForTag("SearchActivity").stream().anyMatch(l -> l.msg.equals("onSuccess: {}")));
        assertTrue(shown().isEmpty());
    }

    @Test
    public void pickADate() {
        host.launch(SearchActivity.class);
        host.click(R.id.end_date);
        ChooseDateScreen screen = host.top(ChooseDateScreen.class);
        GridView grid = screen.findViewById(R.id.date_list);
        assertEquals(16, grid.getAdapter().getCount());
        // The first year shown is 2025.
        assertEquals("2025", AppHost.texts(grid.getAdapter().getView(0, null, grid)).get(0));
        grid.performItemClick(null, 1, 0); // 2024
        assertEquals(12, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 0); // February
        // February 2024 has 29 days, as 2024 is a leap year.
        assertEquals(29, grid.getAdapter().getCount());
        // Done stays hidden until a day is picked.
        assertEquals(View.GONE, screen.findViewById(R.id.done).getVisibility());
        // Position 28 is day 29.
        grid.performItemClick(null, 28, 0);
        assertEquals("29 2 2024", ((TextView) screen.findViewById(R.id.dayTxt)).getText() + " "
                + ((TextView) screen.findViewById(R.id.monthTxt)).getText() + " " + ((TextView) screen.findViewById(R.id.yearTxt)).getText());
        host.click(R.id.done);
        // The chosen date comes back to the search screen as day, short month name and year.
        assertEquals("29 Feb 2024", ((TextView) host.top(SearchActivity.class).findViewById(R.id.end_date)).getText().toString());
    }

    @Test
    public void searchADateRangeOfPhotosAfterPaging() throws Exception {
        open();
        NestedScrollView scroll = search.findViewById(R.id.nestedScrollView);
        // A second page is loaded first, so the search below must start over at page one rather
        // than continue.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        host.await(() -> shown().size() == 50);

        host.click(R.id.start_date);
        pick(2012, 1, 1);
        host.click(R.id.end_date);
        pick(2016, 12, 31);
        // The start date is shown with its day zero-padded.
        assertEquals("01 Jan 2012", ((TextView) search.findViewById(R.id.start_date)).getText().toString());
        // Limits the search to photos, sent as mediaTypeFilter PHOTO.
        host.click(R.id.photo_media);
        host.click(R.id.btn_search);
        // the grid empties as the new search starts; its results then fill it
        host.await(() -> bodies().size() == 3 && !shown().isEmpty() && !ids().contains("item-01"));
        JsonObject body = last();
        assertEquals("1-1-2012..31-12-2016", dates(body));
        assertEquals("[\"PHOTO\"]", body.getAsJsonObject("filters").getAsJsonObject("mediaTypeFilter").get("mediaTypes").toString());
        assertFalse(body.has("pageToken")); // a new search starts at its first page
        // A date search sends no content filter.
        assertFalse(body.getAsJsonObject("filters").has("contentFilter"));
        assertFalse(shown().isEmpty());
        for (PhotoObject p : shown()) {
            // The dates compare as text because yyyy-mm-dd sorts in date order.
            assertTrue(p.getDate(), p.getDate().compareTo("2012-01-01") >= 0 && p.getDate().compareTo("2016-12-31") <= 0);
            assertTrue(p.getMimeType().startsWith("image/"));
        }
    }

    @Test
    public void chooseFilters() throws Exception {
        ApplyFilterScreen screen = host.launch(ApplyFilterScreen.class); // its own intent
        host.click(R.id.apply_btn);
        // Applying with nothing chosen shows a toast and keeps the screen open.
        assertEquals("Please Choose Years or Content Type filters", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        host.click(R.id.video_media);
        row(screen.findViewById(R.id.contentTypeList), 11); // PETS
        row(screen.findViewById(R.id.year_selector_list), 7); // 2019
        row(screen.findViewById(R.id.year_selector_list), 9); // 2021
        host.click(R.id.apply_btn);
        assertTrue(screen.isFinishing());
        // Apply with choices sets RESULT_OK and finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("VIDEO", result.getStringExtra("mediaType"));
        assertEquals("PETS\"", result.getStringExtra("contentType"));
        // The summary joins media type, category and years with commas, in that order.
        assertEquals("VIDEO, PETS, 2019, 2021", result.getStringExtra("filter_string"));
        // ModernHomePage reads the years as the inside of one range: "ranges": [{ datesChosen }]
        JsonArray ranges = JsonParser.parseString("[{ " + result.getStringExtra("datesChosen") + " }]").getAsJsonArray();
        assertEquals(2, ranges.size());
        assertEquals("1-1-2019..31-12-2019", range(ranges.get(0).getAsJsonObject()));
        assertEquals("1-1-2021..31-12-2021", range(ranges.get(1).getAsJsonObject()));
    }

    /**
     * Clicks the row at pos of a RecyclerView, idling around the scroll so its holder is bound.
     */
    private void row(RecyclerView list, int pos) {
        host.idleFor(50);
        list.scrollToPosition(pos);
        host.idleFor(50);
        list.findViewHolderForAdapterPosition(pos).itemView.performClick();
    }
}
