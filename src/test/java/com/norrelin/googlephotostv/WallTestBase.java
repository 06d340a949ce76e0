/*
 * Gives each wall test a signed-in device and helpers for seeding Firestore and reading the screen
 * back. The constructor writes user u1 into the "com_photo_prefs" preferences and uploads an 8x8
 * PNG named "img.png" to Firebase Storage, which is the image path that post() sets. add() writes
 * a bean to a collection and then finds it again by its timestamp string through doc(). Gson then
 * copies in the generated document id. The remaining helpers read state through the shared
 * AppHost, Room or Firestore.
 */
package com.norrelin.googlephotostv;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.norrelin.googlephotostv.model.GoogleUser;
import com.norrelin.googlephotostv.model.PostPrivacy;
import com.norrelin.googlephotostv.model.StatusObject;
import com.norrelin.googlephotostv.room.DatabaseClient;
import com.norrelin.googlephotostv.room.FavDao;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

/**
 * Shared set-up of the wall tests: a new device with u1 signed in (as MainActivity stores it) and the
 * post image in the Storage stand-in, with helpers to seed Firestore.
 */
abstract class WallTestBase {

    /**
     * Each test instance has its own AppHost, and lastScreen, text and sheet all read from it.
     */
    final AppHost host = new AppHost();
    final Context ctx = RuntimeEnvironment.getApplication();

    WallTestBase() {
        // commit() writes synchronously, so the signed-in state is stored before the test launches
        // any activity that reads it.
        prefs().edit().putString("user_id", "u1").putString("user_name", "Robin Tester")
                .putString("user_email", "robin.tester@mail.example").putBoolean("loggedIn", true).commit();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the bytes.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // This name matches the status_image_path that post() sets, so every post built here
        // points at these bytes.
        FirebaseStorage.getInstance().getReference().child("img.png").putBytes(png.toByteArray());
    }

    SharedPreferences prefs() {
        return ctx.getSharedPreferences("com_photo_prefs", 0);
    }

    void premium() {
        // Sets the premium flag in a separate preferences file, "com_app_prefs", and grants both
        // storage permissions.
        ctx.getSharedPreferences("com_app_prefs", 0).edit().putBoolean("premium_version", true).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static StatusObject post(String userId, long timestamp, String tag, PostPrivacy privacy) {
        GoogleUser user = new GoogleUser();
        user.setUser_id(userId);
        user.setUser_name("Name " + userId);
        StatusObject post = new StatusObject();
        post.setGoogleUser(user);
        post.setUser_id(userId);
        // The timestamp is stored as its decimal string, and doc() and stored() search by that
        // string, so a test needs a distinct timestamp for each post it wants to find again.
        post.setTimestamp(String.valueOf(timestamp));
        post.setStatus_image_path("img.png");
        post.setType("image");
        post.setPostPrivacy(privacy);
        post.getTags().add(tag);
        return post;
    }

    static StatusObject add(String collection, StatusObject post) {
        return add(collection, post, post.getTimestamp(), StatusObject.class);
    }

    /** Adds the bean to Firestore and returns it as read back, with its document id. */
    static <T> T add(String collection, Object bean, String timestamp, Class<T> type) {
        FirebaseFirestore.getInstance().collection(collection).add(bean);
        // The document is found again by timestamp, because add() does not hand back the reference
        // it created.
        DocumentSnapshot doc = doc(collection, timestamp);
        // The record is converted to a JSON tree so that a "document_id" property can be set on
        // it. Gson fills that property into a field of the same name on T when T has one.
        JsonObject json = new Gson().toJsonTree(doc.toObject(type)).getAsJsonObject();
        json.addProperty("document_id", doc.getId());
        return new Gson().fromJson(json, type);
    }

    static DocumentSnapshot doc(String collection, String timestamp) {
        // Returns the first match, or null when nothing matches. getResult() is read at once, so
        // the query task must already be complete when this loop runs.
        for (DocumentSnapshot d : FirebaseFirestore.getInstance().collection(collection).whereEqualTo("timestamp", timestamp).get().getResult().getDocuments()) {
            return d;
        }
        return null;
    }

    String lastScreen() {
        // Returns the class name of the component in the last intent that host started.
        return host.lastStarted().getComponent().getClassName();
    }

    String text(int id) {
        // The cast means that id must name a TextView in the activity on top.
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    static StatusObject stored(String timestamp) {
        // Reads a post back from the "tv_users_status_wall" collection by its timestamp string.
        return doc("tv_users_status_wall", timestamp).toObject(StatusObject.class);
    }

    static void rtdbSet(String path, Object value) {
        // The path may contain slashes; child() resolves them as nested keys under the database
        // root.
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
    }

    FavDao favs() {
        return DatabaseClient.getInstance(ctx).getAppDatabase().favDao();
    }

    DialogFragment sheet(String tag) {
        // Returns null when no fragment carries the tag. The top activity must be a
        // FragmentActivity for the cast to succeed.
        return (DialogFragment) ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentByTag(tag);
    }
}
