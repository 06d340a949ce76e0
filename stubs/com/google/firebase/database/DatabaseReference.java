package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

import standin.FirebaseData;

/**
 * Stand-in for Firebase Realtime Database's DatabaseReference: a location in the in-process tree
 * of {@link FirebaseDatabase}. Writes take effect at once; the returned Task and the completion
 * listener report success on the main looper (failure while FirebaseDatabase.denyWrites is set).
 */
public class DatabaseReference extends Query {

    DatabaseReference(List<String> path) {
        super(path);
    }

    /** A location below this one; "a/b" goes down two levels. */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                childPath.add(key);
            }
        }
        return new DatabaseReference(childPath);
    }

    /** A new child with a unique key that sorts after the keys pushed before it. */
    public DatabaseReference push() {
        return child(FirebaseData.newKey());
    }

    /** Replaces the value here (a bean, list, map, String, number or boolean; null removes it). */
    public Task<Void> setValue(Object value) {
        if (FirebaseDatabase.writesDenied) {
            return FirebaseData.failed(new IllegalStateException("Permission denied"));
        }
        FirebaseDatabase.write(path, value);
        return FirebaseData.done(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public void removeValue(CompletionListener listener) {
        DatabaseError error = removeValue().isSuccessful() ? null : new DatabaseError("Permission denied");
        FirebaseData.onMain(() -> listener.onComplete(error, this));
    }

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }
}
