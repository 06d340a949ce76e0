package com.google.firebase.storage;

import android.app.ActivityThread;

import java.io.File;

/**
 * Stand-in for Firebase Storage (com.google.firebase.storage), in-process: each object's bytes are
 * kept as a file under the app's files dir, in the folder "firebase_storage", at the object's path.
 * An object's download URL is the file:// Uri of that file. Glide loads a StorageReference through
 * standin.StorageGlideModule.
 *
 * Test hook: {@link #reset()} deletes every stored object. Seed objects through the API itself,
 * e.g. {@code getInstance().getReference().child("1.jpeg").putBytes(bytes)}.
 */
public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    public StorageReference getReference(String location) {
        return getReference().child(location);
    }

    /** Deletes every stored object. */
    public static void reset() {
        delete(folder());
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** The folder holding the objects, in the files dir of the running application. */
    static File folder() {
        return new File(ActivityThread.currentApplication().getFilesDir(), "firebase_storage");
    }
}
