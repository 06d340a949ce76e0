package com.norrelin.googlephotostv.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.norrelin.googlephotostv.model.FollowingObject;
import com.norrelin.googlephotostv.model.GoogleUser;
import com.norrelin.googlephotostv.model.StatusObject;
import com.norrelin.googlephotostv.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The screens call the committed DAOs on the main thread, as these tests do.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseClientTest {

    private final AppDatabase db = DatabaseClient.getInstance(RuntimeEnvironment.getApplication()).getAppDatabase();

    @Test
    public void favouritesAreFoundByPostTimestamp() {
        assertSame(db, DatabaseClient.getInstance(RuntimeEnvironment.getApplication()).getAppDatabase());
        GoogleUser author = new GoogleUser();
        author.setUser_name("Ann");
        StatusObject post = new StatusObject();
        post.setUser_id("u1");
        post.setTimestamp("1700000000000");
        post.setGoogleUser(author);
        post.getTags().add("nature");
        FavObject fav = new FavObject();
        Constants.copyProperties(fav, post);

        assertNull(db.favDao().checkIfExists(post.getTimestamp()));
        db.favDao().insert(fav);
        FavObject stored = db.favDao().checkIfExists(post.getTimestamp());
        assertEquals("Ann", stored.getGoogleUser().getUser_name());
        assertEquals("nature", stored.getTags().get(0));
        assertNull(db.favDao().checkIfExists("u1"));
        StatusObject shown = new StatusObject();
        Constants.copyFavProperties(db.favDao().getFavouritesList().get(0), shown);
        assertEquals("1700000000000", shown.getTimestamp());

        db.favDao().remove(fav);
        assertNull(db.favDao().checkIfExists(post.getTimestamp()));
    }

    @Test
    public void followingsAndSyncedPhotosRoundTrip() {
        FollowingObject follow = new FollowingObject();
        follow.setUser_id("u1");
        follow.setFollowing_id("u2");
        follow.setTimestamp("5");
        db.followingDao().insert(follow);
        assertNotNull(db.followingDao().checkIfExists("u2"));
        assertEquals(1, db.followingDao().getFolloeings("u1").size());
        db.followingDao().remove(follow);
        assertNull(db.followingDao().checkIfExists("u2"));

        SyncPhoto photo = new SyncPhoto();
        photo.setLocal_url("/sdcard/DCIM/a.jpg");
        photo.setSync(true);
        db.taskDao().insert(photo);
        assertTrue(db.taskDao().checkIfExists("/sdcard/DCIM/a.jpg").isSync());
        assertNull(db.taskDao().checkIfExists("/sdcard/DCIM/b.jpg"));
    }
}
