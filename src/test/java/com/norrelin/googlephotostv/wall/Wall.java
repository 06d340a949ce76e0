/*
 * Shared fixtures for the wall tests. signIn and premium write the preference flags the app reads,
 * and post and story add documents to the Firestore wall and story collections. docs reads a
 * collection back, and names lays out a RecyclerView to read its cells in order.
 */
package com.norrelin.googlephotostv.wall;

import android.content.SharedPreferences;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.norrelin.googlephotostv.AppHost;
import com.norrelin.googlephotostv.model.*;

import org.robolectric.RuntimeEnvironment;

import java.util.*;

/** Wall test data: the signed-in user "me", users u1 (diamond) and u2, posts and stories in Firestore. */
final class Wall {
    /**
     * Mode 0 is MODE_PRIVATE. The callers use commit(), which writes synchronously, so a screen
     * launched next already sees the values.
     */
    static SharedPreferences prefs(String file) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(file, 0);
    }

    /** The user keys MainActivity stores after sign-in. */
    static void signIn() {
        prefs("com_photo_prefs").edit().putString("user_id", "me").putString("user_name", "Robin Tester").commit();
    }

    static void premium() {
        prefs("com_app_prefs").edit().putBoolean("premium_version", true).commit();
    }

    /**
     * Names are "Name " plus the id, which the feed tests compare against; only u1 is a diamond
     * user.
     */
    static GoogleUser user(String id) {
        GoogleUser u = new GoogleUser();
        u.setUser_id(id);
        u.setUser_name("Name " + id);
        u.setDiamondUSer(id.equals("u1"));
        return u;
    }

    static StatusObject post(String uid, double ageDays, int views, int likes, PostPrivacy privacy, String... tags) {
        StatusObject s = new StatusObject();
        s.setUser_id(uid);
        s.setGoogleUser(user(uid));
        // Epoch milliseconds minus ageDays days, stored as a string. For example, ageDays 1.5
        // gives a time 129,600,000 ms before now.
        s.setTimestamp("" + (long) (System.currentTimeMillis() - ageDays * 86400000L));
        // The path is built from uid and views, so one user's posts with different view counts get
        // different images.
        s.setStatus_image_path("https://images.pexels.com/" + uid + views + ".jpg");
        s.setType("image");
        s.setViews(views);
        s.setPostLikes(likes);
        s.setPostPrivacy(privacy);
        s.setTags(new ArrayList<>(Arrays.asList(tags)));
        FirebaseFirestore.getInstance().collection("tv_users_status_wall").add(s);
        return s;
    }

    /**
     * Taken once when the class loads, so stories made in one run share this base and their
     * offsets alone order them.
     */
    private static final long HOUR_AGO = System.currentTimeMillis() - 3_600_000;

    /** A story posted {@code timestamp} ms after an hour ago (stories older than 24 h expire). */
    static void story(String uid, long timestamp) {
        StoryObject s = new StoryObject();
        s.setUser_id(uid);
        s.setGoogleUser(user(uid));
        s.setTimestamp("" + (HOUR_AGO + timestamp));
        s.setStatus_image_path("https://images.pexels.com/story-" + uid + ".jpg");
        s.setType("image");
        FirebaseFirestore.getInstance().collection("tv_users_story_wall").add(s);
    }

    static List<DocumentSnapshot> docs(String collection) {
        // getResult reads the task at once, so the query must already be complete when get()
        // returns.
        return FirebaseFirestore.getInstance().collection(collection).get().getResult().getDocuments();
    }

    /** Lays the list out in full; the first text of each cell (the user name), in order. */
    static List<String> names(RecyclerView list) {
        // A height spec of 0 is UNSPECIFIED, so the list measures tall enough to lay out every
        // item, not just those that fit on screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(AppHost.texts(list.getChildAt(i)).get(0));
        return out;
    }
}
