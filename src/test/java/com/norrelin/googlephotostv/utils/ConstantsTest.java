package com.norrelin.googlephotostv.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.norrelin.googlephotostv.model.GoogleUser;
import com.norrelin.googlephotostv.model.PhotoObject;
import com.norrelin.googlephotostv.model.ReportItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ConstantsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void flagsAreReadFromTheFileTheirWritersUse() {
        ctx.getSharedPreferences("com_photo_prefs", 0).edit().putBoolean("premium_version", true).commit();
        assertFalse(Constants.isPremiumUser(ctx));
        ctx.getSharedPreferences("com_app_prefs", 0).edit().putBoolean("premium_version", true).commit();
        assertTrue(Constants.isPremiumUser(ctx));

        assertFalse(Constants.isUserBanned(ctx));
        ctx.getSharedPreferences("com_photo_prefs", 0).edit().putBoolean("user_ban", true).commit();
        assertTrue(Constants.isUserBanned(ctx));

        Constants.savePhotoList(ctx, "story", "[]");
        assertEquals("[]", ctx.getSharedPreferences("com_photo_prefs", 0).getString("story", null));

        assertFalse(Constants.getDesignLay(ctx));
        Constants.saveDesignLayout(ctx, true);
        assertTrue(Constants.getDesignLay(ctx));
        Constants.saveDesignLayout(ctx, false);
        assertFalse(Constants.getDesignLay(ctx));
    }

    @Test
    public void reportListRoundTripKeepsABlockedUser() {
        assertNull(Constants.getReportList(ctx, "user_reports"));
        GoogleUser reported = new GoogleUser();
        reported.setUser_id("u2");
        ReportItem block = new ReportItem();
        block.setReportedUserID(reported);
        block.setReportStatus(1);
        Constants.saveReportList(ctx, "user_reports", new Gson().toJson(Arrays.asList(new ReportItem(), block)));

        ArrayList<ReportItem> list = Constants.getReportList(ctx, "user_reports");
        assertEquals(2, list.size());
        assertEquals(1, list.get(1).getReportStatus());
        assertEquals("u2", list.get(1).getReportedUserID().getUser_id());
    }

    @Test
    public void datesFormatEpochMillis() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            assertEquals("14 Nov 2023", Constants.convertDate(1700000000000L));
            assertEquals("14 Nov 2023, 10:13 PM", Constants.convertFullDate(1700000000000L));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void slideShowHolderKeepsItsOwnList() {
        List<PhotoObject> picked = new ArrayList<>(Arrays.asList(new PhotoObject(), new PhotoObject()));
        SlideShowDataHolder.clear();
        SlideShowDataHolder.setData(picked);
        picked.clear();
        List<PhotoObject> home = SlideShowDataHolder.getData();
        assertEquals(2, home.size());
        home.clear();
        assertEquals(2, SlideShowDataHolder.getData().size());

        List<PhotoObject> kept = SlideShowDataHolder.getData();
        SlideShowDataHolder.clear();
        SlideShowDataHolder.setData(new ArrayList<>());
        assertEquals(2, kept.size());
        assertTrue(SlideShowDataHolder.getData().isEmpty());
    }
}
