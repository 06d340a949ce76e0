/*
 * Robolectric tests for the community wall's post viewer AllStatusWall, its options sheet, the
 * legacy UserStoriesWall list, and DataExchangeScreen, which copies Realtime Database entries into
 * Firestore. seed stores five posts under "tv_users_status_wall" and saves a block report on u3.
 * open puts a post's JSON into pref "obj", launches the viewer and waits until the loading view is
 * gone. grid lays out the related-posts list so its view holders exist. Each test then checks
 * toasts, started or external intents, and what was written back to Firestore, the Realtime
 * Database or favourites.
 */
package com.norrelin.googlephotostv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.norrelin.googlephotostv.model.GoogleUser;
import com.norrelin.googlephotostv.model.PostPrivacy;
import com.norrelin.googlephotostv.model.PostRedirectType;
import com.norrelin.googlephotostv.model.ReportItem;
import com.norrelin.googlephotostv.model.StatusObject;
import com.norrelin.googlephotostv.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The community wall's post viewer (AllStatusWall), its options sheet and the legacy lists, with
 * the Firebase stand-in holding posts of two other users and of the signed-in user u1.
 */
@RunWith(RobolectricTestRunner.class)
public class WallPostsTest extends WallTestBase {

    /** Posts: P1 (u2, cats, a web link), P2 (u2, cats), P3 (u3, who u1 blocked, cats), P4 (u2, cats, private), P5 (u1, dogs). */
    List<StatusObject> seed() {
        // The list order is P1 to P5, so tests pick posts by index: 0 is P1 with the web link, and
        // 4 is u1's own post.
        List<StatusObject> posts = new ArrayList<>();
        StatusObject p1 = post("u2", 1_700_000_001_000L, "cats", PostPrivacy.PUBLIC);
        // A WEB redirect with a link is what makes P1 show "Visit Link" and open the browser in
        // the boost test.
        p1.getBoostOptions().setPostRedirectType(PostRedirectType.WEB);
        p1.getBoostOptions().setLink("https://shop.example/cats");
        // The value add returns is used, not p1 itself, so later comparisons of document ids match
        // what was stored.
        posts.add(add("tv_users_status_wall", p1));
        posts.add(add("tv_users_status_wall", post("u2", 1_700_000_002_000L, "cats", PostPrivacy.PUBLIC)));
        posts.add(add("tv_users_status_wall", post("u3", 1_700_000_003_000L, "cats", PostPrivacy.PUBLIC)));
        // P4 shares the "cats" tag with P1 and P2 but is private, so it is expected to be left out
        // of the related posts.
        posts.add(add("tv_users_status_wall", post("u2", 1_700_000_004_000L, "cats", PostPrivacy.PRIVATE)));
        posts.add(add("tv_users_status_wall", post("u1", 1_700_000_005_000L, "dogs", PostPrivacy.PUBLIC)));
        // A report on u3 with status 1, saved under "user_reports", is what makes u3's posts count
        // as blocked for the signed-in user.
        GoogleUser blocked = new GoogleUser();
        blocked.setUser_id("u3");
        ReportItem block = new ReportItem();
        block.setReportedUserID(blocked);
        block.setReportStatus(1);
        Constants.saveReportList(ctx, "user_reports", new Gson().toJson(Collections.singletonList(block)));
        return posts;
    }

    /** Opens the post as the feed does: JSON in pref obj, then the screen; waits for the related posts. */
    AllStatusWall open(StatusObject post) {
        // commit() writes synchronously, so the viewer finds the post in "obj" as soon as it
        // launches.
        prefs().edit().putString("obj", new Gson().toJson(post)).commit();
        AllStatusWall screen = host.launch(AllStatusWall.class);
        // The loading view turning GONE marks that the related posts have arrived; tests read the
        // grid only after this.
        host.await(() -> screen.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        return screen;
    }

    /**
     * The list has no real window size, so it is measured and laid out at 1000x1000 by hand.
     * Without a layout pass, findViewHolderForAdapterPosition returns null.
     */
    RecyclerView grid() {
        RecyclerView grid = host.top().findViewById(R.id.post_list);
        // 0 is an UNSPECIFIED MeasureSpec, so the view picks its own measured size.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        return grid;
    }

    /**
     * Opening P1 raises its stored view count to 1. Its related grid keeps only public posts of
     * unblocked users with the same tag: of P1 to P4, that leaves P1 and P2. Tapping a cell
     * finishes the viewer and stores the chosen post in "obj".
     */
    @Test
    public void W26_W28_postCountsAViewAndRelatedPostsLeaveOutBlockedAndNonPublicOnes() {
        List<StatusObject> posts = seed();
        AllStatusWall screen = open(posts.get(0));
        assertEquals("Name u2", ((TextView) screen.findViewById(R.id.user_name)).getText().toString());
        assertEquals(1, stored(posts.get(0).getTimestamp()).getViews());
        RecyclerView grid = grid();
        assertEquals(2, grid.getAdapter().getItemCount()); // P1, P2: not u3's (blocked), not the private one

        // Position 0 holds P2, the newer of the two, so "obj" afterwards holds P2.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        host.settle();
        assertTrue(screen.isFinishing());
        StatusObject shown = new Gson().fromJson(prefs().getString("obj", ""), StatusObject.class);
        assertEquals(posts.get(1).getTimestamp(), shown.getTimestamp()); // newest first
        assertEquals(posts.get(1).getDocument_id(), shown.getDocument_id());

        // With its tag list emptied, the post has nothing to match, and the grid is expected to
        // stay empty.
        StatusObject untagged = post("u2", 1_700_000_008_000L, "x", PostPrivacy.PUBLIC);
        untagged.getTags().clear();
        open(untagged);
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.empty_posts_txt).getVisibility()); // no "nature" posts
    }

    /**
     * A video post shows the video frame, counts a view, and hides the share button. Its related
     * grid holds P1, P2 and the video itself, making 3 items. With auto-slide on, finishing the
     * video moves on to an image, and share shows again.
     */
    @Test
    public void W26_videoPostAlsoCountsAViewAndLoadsRelatedPosts() {
        seed();
        StatusObject video = post("u2", 1_700_000_006_000L, "cats", PostPrivacy.PUBLIC);
        video.setType("video");
        video.setStatus_image_path("https://media.example/clip.mp4");
        // Reassigned to the stored copy, so its timestamp and document id match the database.
        video = add("tv_users_status_wall", video);
        AllStatusWall screen = open(video);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.video_frame).getVisibility());
        assertEquals(1, stored(video.getTimestamp()).getViews());
        assertEquals(3, grid().getAdapter().getItemCount());
        assertEquals(View.GONE, screen.findViewById(R.id.share_btn_lay).getVisibility());
        // with auto-slide on, the finished video gives way to the next related post, an image
        host.click(R.id.auto_slide_btn);
        // The video never really plays here, so the completion listener is fetched from the shadow
        // and called directly.
        shadowOf((VideoView) screen.findViewById(R.id.statusVideoView)).getOnCompletionListener().onCompletion(new MediaPlayer());
        // The seek bar becoming visible again marks that the next slide's timer has started.
        host.await(() -> screen.findViewById(R.id.statusProgressSeekBar).getVisibility() == View.VISIBLE);
        assertEquals("image", screen.selected_object.getType());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.share_btn_lay).getVisibility());
    }

    /**
     * The fav button adds the post to favourites. On a freshly opened viewer of the same post, the
     * options sheet then offers "Remove from Favorite" and removes it. checkIfExists looks
     * favourites up by timestamp and returns null once the entry is removed.
     */
    @Test
    public void W29_W41_favouriteRoundTripThroughButtonAndOptionsSheet() {
        StatusObject p1 = seed().get(0);
        open(p1);
        host.click(R.id.fav_btn);
        assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
        assertEquals(p1.getDocument_id(), favs().checkIfExists(p1.getTimestamp()).getDocument_id());

        open(p1);
        host.click(R.id.options_btn);
        TextView favBtn = sheet("post").getView().findViewById(R.id.favBtn);
        assertEquals("Remove from Favorite", favBtn.getText().toString());
        favBtn.performClick();
        host.settle();
        assertEquals("Removed from favourites", ShadowToast.getTextOfLatestToast());
        assertNull(favs().checkIfExists(p1.getTimestamp()));
    }

    /**
     * UserStoriesWall lists the entries written to the Realtime Database. On a phone, its mobile
     * list puts the user's own entry first, and a tap opens it in AllStatusWall. In TV mode, the
     * like button of a grid cell toggles a like child and the stored like count, and the comment
     * button opens the viewer showing that count.
     */
    @Test
    public void W30_W57_W60_W61_W63_likeFromTheLegacyListCountsForTheMostLikedSort() {
        StatusObject p1 = seed().get(0);
        // This timestamp is relative to now, one hour back, unlike the fixed ones seed uses.
        StatusObject mine = post("u1", System.currentTimeMillis() - 3_600_000L, "dogs", PostPrivacy.PUBLIC);
        rtdbSet("tv_users_status_wall/" + p1.getTimestamp(), p1);
        rtdbSet("tv_users_status_wall/" + mine.getTimestamp(), mine);

        // Phone: the mobile list, own entry first; a tap opens it in AllStatusWall.
        UserStoriesWall list = host.launch(UserStoriesWall.class);
        RecyclerView mobile = list.findViewById(R.id.status_list_mobile);
        mobile.measure(0, 0);
        mobile.layout(0, 0, 1000, 200);
        // The count of 2 matches the two Realtime Database entries, not the five Firestore posts
        // that seed added.
        assertEquals(2, mobile.getAdapter().getItemCount());
        mobile.findViewHolderForAdapterPosition(0).itemView.performClick();
        host.settle();
        assertEquals(mine.getTimestamp(), new Gson().fromJson(prefs().getString("obj", ""), StatusObject.class).getTimestamp());
        // Closes the AllStatusWall that the tap opened.
        host.back();

        // TV: the grid cells with the like toggle and the comments link.
        Constants.is_tv_device = true;
        try {
            // Closes the phone list, so a new list is built in TV mode.
            host.back();
            list = host.launch(UserStoriesWall.class);
            Adapter cells = ((AdapterView<?>) list.findViewById(R.id.status_list_tv)).getAdapter();
            // Cell 1 is P1, because the user's own entry takes cell 0.
            cells.getView(1, null, null).findViewById(R.id.like_btn).performClick();
            host.settle();
            // A like is stored as a child u1 under wall_post_likes/<timestamp>, and the stored
            // post's like count follows it.
            assertTrue(host.rtdb("wall_post_likes/" + p1.getTimestamp() + "/u1").exists());
            assertEquals(1, stored(p1.getTimestamp()).getPostLikes());
            // The comment button opens the same post in AllStatusWall. That screen must be left to
            // finish loading before its like total is read.
            cells.getView(1, null, null).findViewById(R.id.comment_btn).performClick();
            host.settle();
            AllStatusWall screen = host.top(AllStatusWall.class);
            host.await(() -> screen.findViewById(R.id.loadingView).getVisibility() == View.GONE);
            assertEquals("1", text(R.id.totalLikestxt));
            // The two backs close the viewer and then the list.
            host.back();
            host.back();

            list = host.launch(UserStoriesWall.class); // the like is read back: a tap now unlikes
            ((AdapterView<?>) list.findViewById(R.id.status_list_tv)).getAdapter().getView(1, null, null)
                    .findViewById(R.id.like_btn).performClick();
            host.settle();
            // A second tap removes the like child and brings the stored count back to 0.
            assertFalse(host.rtdb("wall_post_likes/" + p1.getTimestamp() + "/u1").exists());
            assertEquals(0, stored(p1.getTimestamp()).getPostLikes());
        } finally {
            Constants.is_tv_device = false;
        }
    }

    /**
     * flag_btn starts ReportContentScreen with the author as the reported user, u1 as the
     * reporter, the post's timestamp as the content id, and type "c". On the user's own post the
     * flag is hidden.
     */
    @Test
    public void W31_reportOpensTheReportScreenButNotForOwnPosts() {
        List<StatusObject> posts = seed();
        open(posts.get(0));
        host.click(R.id.flag_btn);
        Intent report = host.lastStarted();
        assertEquals(ReportContentScreen.class.getName(), report.getComponent().getClassName());
        assertEquals("u2", ((GoogleUser) report.getSerializableExtra("reportedUserID")).getUser_id());
        assertEquals("u1", report.getStringExtra("reporterID"));
        assertEquals(posts.get(0).getTimestamp(), report.getStringExtra("contentID"));
        assertEquals("c", report.getStringExtra("type"));
        // Closes the report screen and then the viewer before the user's own post is opened.
        host.back();
        host.back();
        open(posts.get(4));
        assertEquals(View.GONE, host.top().findViewById(R.id.flag_btn).getVisibility());
    }

    /**
     * For a free user, save and share both lead to RewardActivity, and share passes down_access=1.
     * Once premium, save shows "Saved to gallery", and share sends a chooser that wraps an
     * ACTION_SEND intent.
     */
    @Test
    public void W32_W33_saveAndShareArePremiumAndDoWhatTheySay() {
        StatusObject p1 = seed().get(0);
        open(p1);
        host.click(R.id.save_status_btn);
        assertEquals(RewardActivity.class.getName(), lastScreen());
        host.back();
        host.click(R.id.share_btn_lay);
        assertEquals(RewardActivity.class.getName(), lastScreen());
        assertEquals(1, host.lastStarted().getIntExtra("down_access", 0));
        host.back();

        premium();
        host.back();
        open(p1);
        host.click(R.id.save_status_btn);
        assertEquals("Saved to gallery", ShadowToast.getTextOfLatestToast());
        host.click(R.id.share_btn_lay);
        // host.external collects intents that leave the app, newest last.
        Intent share = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    /**
     * The reply box shows on another user's post. A free user's send leads to RewardActivity,
     * while a premium user's reply is stored as the first entry of the post's reply list. The
     * comments list then shows the sender's name followed by the text.
     */
    @Test
    public void W34_W64_replyIsPremiumAndIsStoredOnThePostDocument() {
        StatusObject p1 = seed().get(0);
        AllStatusWall screen = open(p1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.comment_lay).getVisibility());
        ((TextView) screen.findViewById(R.id.reply_input_txt)).setText("Nice cat");
        host.click(R.id.send_reply_button);
        assertEquals(RewardActivity.class.getName(), lastScreen());
        host.back();

        premium();
        screen = open(p1);
        ((TextView) screen.findViewById(R.id.reply_input_txt)).setText("Nice cat");
        host.click(R.id.send_reply_button);
        assertEquals("Reply Sent", ShadowToast.getTextOfLatestToast());
        assertEquals("Nice cat", stored(p1.getTimestamp()).getMessageReplyList().get(0).getMesssage());
        host.back();
        // Opened from the stored copy, because the reply exists only on the stored document and
        // not on the seeded object.
        screen = open(stored(p1.getTimestamp()));
        host.click(R.id.comment_btn_lay);
        ListView comments = screen.findViewById(R.id.user_comment_list);
        assertEquals(View.VISIBLE, comments.getVisibility());
        assertEquals(List.of("Robin Tester", "Nice cat"), AppHost.texts(comments.getAdapter().getView(0, null, comments)));
    }

    /**
     * The options sheet hides delete on another user's post and shows it on the user's own post.
     * Deleting finishes the viewer and removes the Firestore document.
     */
    @Test
    public void W35_W36_W42_ownPostIsDeletedThroughTheOptionsSheet() {
        List<StatusObject> posts = seed();
        open(posts.get(0));
        host.click(R.id.options_btn);
        assertEquals(View.GONE, sheet("post").getView().findViewById(R.id.delete_btn).getVisibility());
        host.back();

        AllStatusWall own = open(posts.get(4));
        host.click(R.id.options_btn);
        View delete = sheet("post").getView().findViewById(R.id.delete_btn);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        host.settle();
        assertTrue(own.isFinishing());
        assertNull(doc("tv_users_status_wall", posts.get(4).getTimestamp()));
    }

    /**
     * The ban button is hidden for an ordinary account. After the signed-in email is changed to a
     * moderator address, it opens a "Ban" dialog whose arguments name the author u2 and a
     * post_link.
     */
    @Test
    public void W37_adminCanBanTheAuthor() {
        StatusObject p1 = seed().get(0);
        open(p1);
        assertEquals(View.GONE, host.top().findViewById(R.id.ban_user_btn).getVisibility());
        host.back();
        prefs().edit().putString("user_email", "moderator@mail.example").commit();
        open(p1);
        host.click(R.id.ban_user_btn);
        DialogFragment ban = sheet("Ban");
        assertEquals("u2", ban.getArguments().getString("user_id"));
        assertEquals("img.png", ban.getArguments().getString("post_link"));
    }

    /**
     * P1's status text reads "Visit Link", and tapping it sends ACTION_VIEW with the boost link.
     * Tapping the author row opens ProfileScreen with otherUser true and the author as user.
     */
    @Test
    public void W27_W38_boostLinkOpensTheBrowserAndTheAuthorTheirProfile() {
        open(seed().get(0));
        assertEquals("Visit Link", text(R.id.statusTxt));
        host.click(R.id.statusTxt);
        Intent browser = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://shop.example/cats", browser.getDataString());
        host.click(R.id.user_lay);
        assertEquals(ProfileScreen.class.getName(), lastScreen());
        assertTrue(host.lastStarted().getBooleanExtra("otherUser", false));
        assertEquals("u2", ((GoogleUser) host.lastStarted().getSerializableExtra("user")).getUser_id());
    }

    /**
     * Auto-slide is off by default, so after 11 s the viewer still shows P1. Once it is on, each
     * step waits 10,100 ms, 100 ms past the 10-second period. Two steps move through the grid as
     * the existing comment describes, ending on P2.
     */
    @Test
    public void W39_autoSlideMovesToTheNextRelatedPostEvery10Seconds() {
        List<StatusObject> posts = seed();
        AllStatusWall screen = open(posts.get(0));
        host.idleFor(11_000);
        assertEquals(posts.get(0).getTimestamp(), screen.selected_object.getTimestamp()); // off by default
        host.click(R.id.auto_slide_btn);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.statusProgressSeekBar).getVisibility());
        for (int slide = 0; slide < 2; slide++) { // the grid is [P2, P1]: index 1, then 0
            host.idleFor(10_100);
            host.await(() -> screen.findViewById(R.id.statusProgressSeekBar).getVisibility() == View.VISIBLE); // next timer runs
        }
        assertEquals(posts.get(1).getTimestamp(), screen.selected_object.getTimestamp());
        assertEquals(View.GONE, screen.findViewById(R.id.statusTxt).getVisibility()); // P1's link label is gone
        // allStatuses still holds the two grid posts after two slides.
        assertEquals(2, screen.allStatuses.size()); // the grid is not repeated
    }

    /**
     * A free user gets an interstitial ad on both AllStatusWall and ViewStoryScreen; after
     * premium() the field stays null on both.
     */
    @Test
    public void W40_W53_freeUsersGetAdsPremiumUsersDoNot() {
        StatusObject p1 = seed().get(0);
        assertNotNull(open(p1).interstitialAd);
        host.back();
        // The timestamp is reset to now because WallStoriesTest shows stories older than a day
        // being deleted and skipped.
        p1.setTimestamp(String.valueOf(System.currentTimeMillis()));
        // ViewStoryScreen reads its stories as a JSON list from pref "story".
        prefs().edit().putString("story", new Gson().toJson(Collections.singletonList(p1))).commit();
        assertNotNull(host.launch(ViewStoryScreen.class).interstitialAd);
        host.back();
        premium();
        assertNull(open(p1).interstitialAd);
        host.back();
        assertNull(host.launch(ViewStoryScreen.class).interstitialAd);
    }

    /**
     * DataExchangeScreen copies Realtime Database entries into Firestore. A tag entered in the
     * "tag" sheet is applied, and the first done click stores the video entry with the tag
     * "birds". After the second click the image entry is stored too, and the latest toast reads
     * "No new items".
     */
    @Test
    public void W58_legacyEntriesAreTaggedAndCopiedIntoFirestore() {
        StatusObject video = post("u2", 1_700_000_010_000L, "x", PostPrivacy.PUBLIC);
        video.setType("video");
        video.setStatus_image_path("https://media.example/clip.mp4");
        StatusObject image = post("u2", 1_700_000_011_000L, "x", PostPrivacy.PUBLIC);
        rtdbSet("tv_users_status_wall/" + video.getTimestamp(), video);
        rtdbSet("tv_users_status_wall/" + image.getTimestamp(), image);
        host.launch(DataExchangeScreen.class);
        host.click(R.id.add_btn);
        View tags = sheet("tag").getView();
        ((TextView) tags.findViewById(R.id.searchView)).setText("birds");
        tags.findViewById(R.id.apply_btn).performClick();
        host.click(R.id.done_btn);
        assertEquals(List.of("birds"), stored(video.getTimestamp()).getTags());
        host.click(R.id.done_btn);
        assertNotNull(stored(image.getTimestamp()));
        assertEquals("No new items", ShadowToast.getTextOfLatestToast());
    }

    /**
     * onTagAdded is called directly instead of through the sheet. The first done click runs while
     * Firestore refuses writes. After writes are allowed again, the second click still copies the
     * entry with its "birds" tag.
     */
    @Test
    public void W58_aRefusedCopyKeepsTheEntryAndItsTags() {
        StatusObject image = post("u2", 1_700_000_011_000L, "x", PostPrivacy.PUBLIC);
        rtdbSet("tv_users_status_wall/" + image.getTimestamp(), image);
        DataExchangeScreen screen = host.launch(DataExchangeScreen.class);
        screen.onTagAdded("birds");
        FirebaseFirestore.denyWrites(true);
        host.click(R.id.done_btn);
        FirebaseFirestore.denyWrites(false);
        host.click(R.id.done_btn);
        assertEquals(List.of("birds"), stored(image.getTimestamp()).getTags());
    }

    /**
     * Two clicks arrive before the first write finishes, then two more after settling. The query
     * expects exactly one Firestore document for the first entry's timestamp, and the second entry
     * stored as well.
     */
    @Test
    public void W58_doneTwiceBeforeTheWriteEndsAndOnceMoreAfterTheLast() {
        StatusObject first = post("u2", 1_700_000_010_000L, "x", PostPrivacy.PUBLIC);
        StatusObject second = post("u2", 1_700_000_011_000L, "x", PostPrivacy.PUBLIC);
        rtdbSet("tv_users_status_wall/" + first.getTimestamp(), first);
        rtdbSet("tv_users_status_wall/" + second.getTimestamp(), second);
        View done = host.launch(DataExchangeScreen.class).findViewById(R.id.done_btn);
        done.performClick();
        done.performClick();
        host.settle();
        host.click(R.id.done_btn);
        host.click(R.id.done_btn);
        // Counts the documents matching the timestamp; 2 would mean the first entry had been
        // copied twice.
        assertEquals(1, FirebaseFirestore.getInstance().collection("tv_users_status_wall")
                .whereEqualTo("timestamp", first.getTimestamp()).get().getResult().size());
        assertNotNull(stored(second.getTimestamp()));
    }
}
