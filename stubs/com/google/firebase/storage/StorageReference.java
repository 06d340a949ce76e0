package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileNotFoundException;

import standin.FirebaseData;

/** Stand-in for Firebase Storage's StorageReference: an object path in the in-process store (see FirebaseStorage). */
public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    /** The reference at a path below this one ("a/b"; extra slashes are ignored). */
    public StorageReference child(String pathString) {
        StringBuilder child = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                child.append(child.length() == 0 ? "" : "/").append(segment);
            }
        }
        return new StorageReference(child.toString());
    }

    /** Stores the bytes as this object; progress and the result reach the listeners on the main looper. */
    public UploadTask putBytes(byte[] bytes) {
        return new UploadTask(this, bytes);
    }

    /** The file:// Uri of the stored object; fails if nothing is stored here. */
    public Task<Uri> getDownloadUrl() {
        File file = file();
        if (!file.isFile()) {
            return FirebaseData.failed(new FileNotFoundException("Object does not exist at location: " + path));
        }
        return FirebaseData.done(Uri.fromFile(file));
    }

    File file() {
        return new File(FirebaseStorage.folder(), path);
    }

    @Override
    public String toString() {
        return "gs://standin/" + path;
    }
}
