/*
 * Robolectric tests for ViewStoryScreen, opened the way the feed opens it: the stories as a JSON
 * list in pref "story", plus an "index" extra. JUnit creates a new instance for each test, so the
 * four field stories are built and stored again every time, with ages relative to that test's now.
 * open waits until the progress bar shows or the screen finishes. favRed reads whether the
 * favourite icon carries the red tint. Waits of 10,100 ms step just past the 10-second story
 * timer.
 */
package com.norrelin.googlephotostv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.norrelin.googlephotostv.model.BoostOptions;
import com.norrelin.googlephotostv.model.GoogleUser;
import com.norrelin.googlephotostv.model.PostRedirectType;
import com.norrelin.googlephotostv.model.StoryObject;
import com.norrelin.googlephotostv.room.FavObject;
import com.norrelin.googlephotostv.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ViewStoryScreen, started as the feed starts it: the stories as JSON in pref story, and an index.
 * Stories: S1 (u2, 1 h old, a web link), S2 (u2, 2 h), S3 (u1's own, 3 h), OLD (u2, 25 h).
 */
@RunWith(RobolectricTestRunner.class)
public class WallStoriesTest extends WallTestBase {

    /**
     * All ages derive from one now. s1 is now - 3,600,000 ms (1 h), and old is now - 25 x
     * 3,600,000 = now - 90,000,000 ms, more than the 86,400,000 ms in a day.
     */
    final long now = System.currentTimeMillis();
    final StoryObject s1 = story("u2", now - 3_600_000L);
    final StoryObject s2 = story("u2", now - 7_200_000L);
    final StoryObject s3 = story("u1", now - 10_800_000L);
    final StoryObject old = story("u2", now - 25 * 3_600_000L);

    /**
     * Builds an image story with path "img.png" for userId, named "Name " plus the id. It is
     * stored in "tv_users_story_wall" under its timestamp, and the stored copy is returned.
     */
    StoryObject story(String userId, long timestamp) {
        GoogleUser user = new GoogleUser();
        user.setUser_id(userId);
        user.setUser_name("Name " + userId);
        StoryObject story = new StoryObject();
        story.setGoogleUser(user);
        story.setUser_id(userId);
        story.setTimestamp(String.valueOf(timestamp));
        story.setStatus_image_path("img.png");
        story.setType("image");
        // Because the stored copy is returned, later changes to a field story, such as s1's boost
        // link, reach only the pref JSON written by open, not the database document.
        return add("tv_users_story_wall", story, story.getTimestamp(), StoryObject.class);
    }

    ViewStoryScreen open(int index, StoryObject... stories) {
        // The varargs are copied into an ArrayList before Gson writes them.
        Constants.savePhotoList(ctx, "story", new Gson().toJson(new ArrayList<>(Arrays.asList(stories))));
        ViewStoryScreen screen = host.launch(new Intent(ctx, ViewStoryScreen.class).putExtra("index", index), ViewStoryScreen.class);
        // The wait also returns when the screen finishes, which happens when nothing in the list
        // is left to show.
        host.await(() -> screen.isFinishing() || screen.findViewById(R.id.statusProgressSeekBar).getVisibility() == View.VISIBLE);
        return screen;
    }

    /**
     * PorterDuffColorFilter compares by value, so this is true only when fav_btn carries gnt_red
     * with SRC_ATOP.
     */
    boolean favRed(ViewStoryScreen screen) {
        return new PorterDuffColorFilter(ContextCompat.getColor(ctx, R.color.gnt_red), PorterDuff.Mode.SRC_ATOP)
                .equals(((ImageView) screen.findViewById(R.id.fav_btn)).getColorFilter());
    }

    /**
     * s2 is already a favourite. After 10 s the screen shows s2 with a red heart. Play/pause stops
     * the timer with "Paused", so 11 s later s2 is still shown, and "Playing" resumes it until the
     * list wraps to s1. A one-story list instead finishes after its timer.
     */
    @Test
    public void W43_storiesPlayInSequenceAndPlayPausePausesFirst() {
        FavObject fav = new FavObject();
        // copyStoryProperties fills the FavObject from s2, so the insert makes s2 a saved
        // favourite before the screen opens.
        Constants.copyStoryProperties(fav, s2);
        favs().insert(fav);
        ViewStoryScreen screen = open(0, s1, s2);
        assertFalse(favRed(screen));
        host.idleFor(10_100);
        host.await(() -> screen.selected_object.getTimestamp().equals(s2.getTimestamp()) && favRed(screen));

        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        assertEquals("Paused", ShadowToast.getTextOfLatestToast());
        host.idleFor(11_000);
        assertEquals(s2.getTimestamp(), screen.selected_object.getTimestamp());
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        assertEquals("Playing", ShadowToast.getTextOfLatestToast());
        host.idleFor(10_100);
        host.await(() -> screen.selected_object.getTimestamp().equals(s1.getTimestamp())); // wraps
        host.back();

        // With a single story, the timer ends the screen instead of wrapping.
        ViewStoryScreen single = open(0, s2);
        host.idleFor(10_100);
        assertTrue(single.isFinishing());
    }

    /**
     * Launched without an "index" extra, the screen shows the first story, a video with a WEB
     * boost: share is hidden and the link text is shown. Finishing the video moves to s2, whose
     * rows show share and hide the link text.
     */
    @Test
    public void W43_finishedVideoStoryMovesOnAndTheNextStoryShowsItsOwnRows() {
        StoryObject video = story("u2", now - 1_800_000L);
        video.setType("video");
        video.setStatus_image_path("https://media.example/clip.mp4");
        video.setBoostOptions(new BoostOptions());
        video.getBoostOptions().setPostRedirectType(PostRedirectType.WEB);
        Constants.savePhotoList(ctx, "story", new Gson().toJson(List.of(video, s2)));
        ViewStoryScreen screen = host.launch(new Intent(ctx, ViewStoryScreen.class), ViewStoryScreen.class);
        assertEquals(View.GONE, screen.findViewById(R.id.share_btn_lay).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.statusTxt).getVisibility());
        // The video does not really play, so its completion is fired by hand through the shadow.
        shadowOf((VideoView) screen.findViewById(R.id.statusVideoView)).getOnCompletionListener().onCompletion(new MediaPlayer());
        host.await(() -> screen.findViewById(R.id.statusProgressSeekBar).getVisibility() == View.VISIBLE);
        assertEquals(s2.getTimestamp(), screen.selected_object.getTimestamp());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.share_btn_lay).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.statusTxt).getVisibility());
    }

    /**
     * The count starts at 1 from u3's stored like. The heart adds and removes a child u1 under
     * wall_post_likes/<timestamp>, moving the count to 2 and back to 1. After the timer, s2 shows
     * its own count.
     */
    @Test
    public void W44_likeCountStartsFromTheStoredLikesAndFollowsTheToggle() {
        rtdbSet("wall_post_likes/" + s1.getTimestamp() + "/u3", "u3");
        open(0, s1, s2);
        assertEquals("1", text(R.id.totalLikestxt));
        host.click(R.id.heart_icon_btn);
        assertEquals("2", text(R.id.totalLikestxt));
        assertTrue(host.rtdb("wall_post_likes/" + s1.getTimestamp() + "/u1").exists());
        host.click(R.id.heart_icon_btn);
        assertEquals("1", text(R.id.totalLikestxt));
        assertFalse(host.rtdb("wall_post_likes/" + s1.getTimestamp() + "/u1").exists());
        host.idleFor(10_100);
        host.await(() -> text(R.id.totalLikestxt).equals("0")); // S2's own count
    }

    /**
     * The fav button stores s1 in favourites under its timestamp and tints the icon red; a second
     * click removes the entry.
     */
    @Test
    public void W45_favouriteAStoryAndRemoveIt() {
        ViewStoryScreen screen = open(0, s1);
        host.click(R.id.fav_btn);
        assertEquals(s1.getDocument_id(), favs().checkIfExists(s1.getTimestamp()).getDocument_id());
        assertTrue(favRed(screen));
        host.click(R.id.fav_btn);
        assertNull(favs().checkIfExists(s1.getTimestamp()));
    }

    /**
     * Report starts ReportContentScreen for author u2 with the story's timestamp and type "c". The
     * author row opens ProfileScreen with otherUser true. The link text opens the boost link.
     */
    @Test
    public void W46_W51_reportProfileAndBoostLink() {
        // The boost options are set on s1 after it was stored, so they travel only in the "story"
        // JSON that open writes.
        s1.setBoostOptions(new BoostOptions());
        s1.getBoostOptions().setPostRedirectType(PostRedirectType.WEB);
        s1.getBoostOptions().setLink("https://shop.example/story");
        open(0, s1);
        host.click(R.id.report_btn);
        Intent report = host.lastStarted();
        assertEquals(ReportContentScreen.class.getName(), report.getComponent().getClassName());
        assertEquals("u2", ((GoogleUser) report.getSerializableExtra("reportedUserID")).getUser_id());
        assertEquals(s1.getTimestamp(), report.getStringExtra("contentID"));
        assertEquals("c", report.getStringExtra("type"));
        host.back();
        host.click(R.id.user_lay);
        Intent profile = host.lastStarted();
        assertEquals(ProfileScreen.class.getName(), profile.getComponent().getClassName());
        assertTrue(profile.getBooleanExtra("otherUser", false));
        assertEquals("u2", ((GoogleUser) profile.getSerializableExtra("user")).getUser_id());
        host.back();
        host.click(R.id.statusTxt);
        assertEquals("https://shop.example/story", host.external.get(host.external.size() - 1).getDataString());
    }

    /**
     * For a free user, save and share both lead to RewardActivity, and share passes down_access=1.
     * For a premium user, save shows "Saved to gallery", and share adds exactly one chooser
     * intent.
     */
    @Test
    public void W47_W48_saveSavesShareSharesForPremiumOnly() {
        open(0, s1);
        host.click(R.id.save_status_btn);
        assertEquals(RewardActivity.class.getName(), lastScreen());
        host.back();
        host.click(R.id.share_btn_lay);
        assertEquals(1, host.lastStarted().getIntExtra("down_access", 0));
        host.back();
        // The third back closes the story screen itself, so premium() runs before a fresh open.
        host.back();

        premium();
        open(0, s1);
        host.click(R.id.save_status_btn);
        assertEquals("Saved to gallery", ShadowToast.getTextOfLatestToast());
        int external = host.external.size();
        host.click(R.id.share_btn_lay);
        assertEquals(external + 1, host.external.size());
        assertEquals(Intent.ACTION_CHOOSER, host.external.get(external).getAction());
    }

    /**
     * premium() runs first so the premium gate cannot be what stops the share. The test expects no
     * external intent while the story's image has not loaded.
     */
    @Test
    public void W48_shareBeforeTheImageHasLoadedDoesNothing() {
        premium();
        StoryObject unloaded = story("u2", now - 1_800_000L);
        unloaded.setStatus_image_path("not-uploaded.png");
        Constants.savePhotoList(ctx, "story", new Gson().toJson(List.of(unloaded)));
        host.launch(new Intent(ctx, ViewStoryScreen.class), ViewStoryScreen.class);
        int external = host.external.size();
        host.click(R.id.share_btn_lay);
        assertEquals(external, host.external.size());
    }

    /**
     * A free user's reply leads to RewardActivity. A premium user's reply shows "Reply Sent" and
     * is stored on the story's document in "tv_users_story_wall". The comments list then shows the
     * sender's name and the text.
     */
    @Test
    public void W49_replyToAStoryIsPremiumAndIsStoredOnTheStoryDocument() {
        ViewStoryScreen screen = open(0, s1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.comment_lay).getVisibility());
        ((TextView) screen.findViewById(R.id.reply_input_txt)).setText("Lovely");
        host.click(R.id.send_reply_button);
        assertEquals(RewardActivity.class.getName(), lastScreen());
        host.back();
        host.back();

        premium();
        screen = open(0, s1);
        ((TextView) screen.findViewById(R.id.reply_input_txt)).setText("Lovely");
        host.click(R.id.send_reply_button);
        assertEquals("Reply Sent", ShadowToast.getTextOfLatestToast());
        // Read from the Firestore document directly, since the reply is stored there and not on
        // the s1 object.
        StoryObject stored = doc("tv_users_story_wall", s1.getTimestamp()).toObject(StoryObject.class);
        assertEquals("Lovely", stored.getMessageReplyList().get(0).getMesssage());
        host.click(R.id.comment_btn_lay);
        ListView comments = screen.findViewById(R.id.user_comment_list);
        assertEquals(View.VISIBLE, comments.getVisibility());
        assertEquals(List.of("Robin Tester", "Lovely"), AppHost.texts(comments.getAdapter().getView(0, null, comments)));
    }

    /**
     * On the user's own story the reply box is hidden. remove_status finishes the screen and
     * deletes only s3's document, so s1's document is still present.
     */
    @Test
    public void W50_ownStoryIsDeleted() {
        ViewStoryScreen screen = open(0, s3);
        assertEquals(View.GONE, screen.findViewById(R.id.comment_lay).getVisibility());
        host.click(R.id.remove_status);
        assertTrue(screen.isFinishing());
        assertNull(doc("tv_users_story_wall", s3.getTimestamp()));
        assertNotNull(doc("tv_users_story_wall", s1.getTimestamp()));
    }

    /**
     * Opening [old, s1] at index 0 skips old, deletes its document, and shows s1. A list holding
     * only old leaves no activity on top.
     */
    @Test
    public void W52_storyOlderThanADayIsDeletedAndSkipped() {
        ViewStoryScreen screen = open(0, old, s1);
        assertEquals(s1.getTimestamp(), screen.selected_object.getTimestamp());
        assertNull(doc("tv_users_story_wall", old.getTimestamp()));
        host.back();
        Constants.savePhotoList(ctx, "story", new Gson().toJson(List.of(old)));
        host.launch(ViewStoryScreen.class);
        assertNull(host.top()); // nothing left to show
    }
}
