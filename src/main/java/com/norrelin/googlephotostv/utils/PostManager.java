package com.norrelin.googlephotostv.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.norrelin.googlephotostv.model.StatusObject;
import com.norrelin.googlephotostv.model.StoryObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes wall posts and stories to Firestore.
 */
public class PostManager {

    /**
     * Adds the post or story as a new document. The caller waits for nothing, so this reports the
     * result and, on success, closes the calling screen (as the story update in CreatePostScreen
     * does).
     */
    public static void saveToFireStore(Context context, String collection, Object post) {
        FirebaseFirestore.getInstance().collection(collection).add(post).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Toast.makeText(context, post instanceof StoryObject ? "Story Posted" : "Post Published", Toast.LENGTH_SHORT).show();
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            } else {
                Toast.makeText(context, "Could not post, please try again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Adds one to views of the wall post with this timestamp.
     */
    public static void addViewOnPost(String timestamp) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("tv_users_status_wall").whereEqualTo("timestamp", timestamp).get().addOnSuccessListener(snapshots -> {
            for (QueryDocumentSnapshot document : snapshots) {
                Map<String, Object> update = new HashMap<>();
                update.put("views", document.toObject(StatusObject.class).getViews() + 1);
                db.collection("tv_users_status_wall").document(document.getId()).update(update);
            }
        });
    }

    /**
     * Adds change (1 for a like, -1 for an unlike) to postLikes of the wall post with this
     * timestamp, the count the "most liked" feed sorts on.
     */
    public static void addLikeOnPost(String timestamp, int change) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("tv_users_status_wall").whereEqualTo("timestamp", timestamp).get().addOnSuccessListener(snapshots -> {
            for (QueryDocumentSnapshot document : snapshots) {
                Map<String, Object> update = new HashMap<>();
                update.put("postLikes", document.toObject(StatusObject.class).getPostLikes() + change);
                db.collection("tv_users_status_wall").document(document.getId()).update(update);
            }
        });
    }
}
