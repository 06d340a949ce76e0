package com.norrelin.googlephotostv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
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
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up of the wall tests: a new device with u1 signed in (as MainActivity stores it) and the
 * post image in the Storage stand-in, with helpers to seed Firestore and to wait for Glide.
 */
abstract class WallTestBase {

    final AppHost host = new AppHost();
    final Context ctx = RuntimeEnvironment.getApplication();

    WallTestBase() {
        prefs().edit().putString("user_id", "u1").putString("user_name", "Robin Tester")
                .putString("user_email", "robin.tester@mail.example").putBoolean("loggedIn", true).commit();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        FirebaseStorage.getInstance().getReference().child("img.png").putBytes(png.toByteArray());
    }

    SharedPreferences prefs() {
        return ctx.getSharedPreferences("com_photo_prefs", 0);
    }

    void premium() {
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
        DocumentSnapshot doc = doc(collection, timestamp);
        JsonObject json = new Gson().toJsonTree(doc.toObject(type)).getAsJsonObject();
        json.addProperty("document_id", doc.getId());
        return new Gson().fromJson(json, type);
    }

    static DocumentSnapshot doc(String collection, String timestamp) {
        for (DocumentSnapshot d : FirebaseFirestore.getInstance().collection(collection).whereEqualTo("timestamp", timestamp).get().getResult().getDocuments()) {
            return d;
        }
        return null;
    }

    /** Glide decodes on its own threads: settles until the condition holds. */
    void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            host.settle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static boolean rtdbHas(String path) {
        boolean[] found = new boolean[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                found[0] = snapshot.exists();
            }

            public void onCancelled(DatabaseError error) {
            }
        });
        ShadowLooper.idleMainLooper();
        return found[0];
    }

    String lastScreen() {
        return host.lastStarted().getComponent().getClassName();
    }

    String text(int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    static StatusObject stored(String timestamp) {
        return doc("tv_users_status_wall", timestamp).toObject(StatusObject.class);
    }

    static void rtdbSet(String path, Object value) {
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
    }

    FavDao favs() {
        return DatabaseClient.getInstance(ctx).getAppDatabase().favDao();
    }

    DialogFragment sheet(String tag) {
        return (DialogFragment) ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentByTag(tag);
    }
}
