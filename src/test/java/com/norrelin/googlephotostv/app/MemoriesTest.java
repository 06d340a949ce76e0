/*
 * Starts MemoryProviderService with an access token taken from HttpsStandIn. The service must save
 * five MemoryPhotoItem entries under "memories", one for each of one to five years ago. The
 * request body of each search is read back from the service's "getFilterData: " log lines. Each
 * body is checked for a date range that covers today's week-of-month window, n years back. The
 * test then checks the "memoryDate" throttle: a second start within 24 hours writes nothing, and a
 * run 25 hours later searches again.
 */
package com.norrelin.googlephotostv.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norrelin.googlephotostv.AppHost;
import com.norrelin.googlephotostv.model.MemoryPhotoItem;
import com.norrelin.googlephotostv.model.PhotoObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import standin.HttpsStandIn;

/** Job X8: "N years ago" memories, saved under "memories" for the home screen's row. */
@RunWith(RobolectricTestRunner.class)
public class MemoriesTest {
    private final AppHost host = new AppHost();
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * This is the same preferences file the service reads the token from and writes memories and
     * memoryDate to.
     */
    private final SharedPreferences prefs = ctx.getSharedPreferences("com_photo_prefs", 0);

    private MemoryPhotoItem[] run() {
        ctx.startService(new Intent(ctx, MemoryProviderService.class));
        // settle() lets the started service finish before its output is read.
        host.settle();
        // Gson returns null for a null string, so a run that saved nothing gives null here.
        return new Gson().fromJson(prefs.getString("memories", null), MemoryPhotoItem[].class);
    }

    @Test
    public void memoriesOfOneToFiveYearsAgoOncePerDay() {
        prefs.edit().putString("access_token", HttpsStandIn.tokens()[0]).commit();
        MemoryPhotoItem[] memories = run();
        assertEquals(5, memories.length);
        LocalDate today = LocalDate.now();
        for (int n = 1; n <= 5; n++) {
            assertEquals(n + " years ago", memories[n - 1].getYearAgo());
            List<String> ids = new ArrayList<>();
            for (PhotoObject p : memories[n - 1].getPhotoObjects()) ids.add(p.getId());
            assertTrue(ids.contains("item-0" + n)); // the stand-in's item dated n years before today
        }
        // each search covers this part of the month, n years back, in real calendar days
        List<JsonObject> bodies = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MemoryProviderService")) {
            // 15 is the length of the "getFilterData: " prefix, so only the JSON body is parsed.
            if (item.msg.startsWith("getFilterData: ")) bodies.add(JsonParser.parseString(item.msg.substring(15)).getAsJsonObject());
        }
        assertEquals(5, bodies.size());
        for (int n = 1; n <= 5; n++) {
            JsonObject range = bodies.get(n - 1).getAsJsonObject("filters").getAsJsonObject("dateFilter")
                    .getAsJsonArray("ranges").get(0).getAsJsonObject();
            LocalDate month = today.minusYears(n).withDayOfMonth(1);
            int start = range.getAsJsonObject("startDate").get("day").getAsInt(), end = range.getAsJsonObject("endDate").get("day").getAsInt();
            int day = today.getDayOfMonth();
            // The windows are days 1-7, 8-15, 16-22, and 23 to the end of the month in the
            // searched year. For example, on the 29th, a search n years back that falls in a
            // 28-day February expects 23..28.
            int[] window = day <= 7 ? new int[]{1, 7} : day <= 15 ? new int[]{8, 15} : day <= 22 ? new int[]{16, 22} : new int[]{23, month.lengthOfMonth()};
            // Start day, end day, end month and start year are joined into one string, so a single
            // failure message shows all four values.
            assertEquals(window[0] + ".." + window[1] + " " + month.getMonthValue() + "/" + month.getYear(), start + ".." + end + " "
                    + range.getAsJsonObject("endDate").get("month") + "/" + range.getAsJsonObject("startDate").get("year"));
        }

        // within 24 hours of a run nothing is searched again; after that it is
        prefs.edit().remove("memories").commit();
        // memories was removed, and a run within 24 hours writes nothing new, so the result is
        // null.
        assertNull(run());
        // Setting memoryDate 25 hours earlier puts the last run beyond the 24-hour limit.
        prefs.edit().putLong("memoryDate", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
        assertEquals(5, run().length);
    }
}
