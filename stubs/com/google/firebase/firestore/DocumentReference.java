package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.FirebaseData;

/** Stand-in for Cloud Firestore's DocumentReference: one document of the in-process store (see FirebaseFirestore). */
public class DocumentReference {

    private final String collection;
    private final String id;

    DocumentReference(String collection, String id) {
        this.collection = collection;
        this.id = id;
    }

    /** Deletes the document; deleting a missing one succeeds too. */
    public Task<Void> delete() {
        if (FirebaseFirestore.writesDenied) {
            return FirebaseData.failed(FirebaseFirestore.denied());
        }
        synchronized (FirebaseFirestore.class) {
            FirebaseFirestore.documents(collection).remove(id);
        }
        return FirebaseData.done(null);
    }

    /** Sets the given fields of an existing document; fails if it is missing. */
    public Task<Void> update(Map<String, Object> data) {
        if (FirebaseFirestore.writesDenied) {
            return FirebaseData.failed(FirebaseFirestore.denied());
        }
        synchronized (FirebaseFirestore.class) {
            Map<String, Object> old = FirebaseFirestore.documents(collection).get(id);
            if (old == null) {
                return FirebaseData.failed(new IllegalStateException(
                        "NOT_FOUND: No document to update: " + collection + "/" + id));
            }
            Map<String, Object> document = new LinkedHashMap<>(old);
            for (Map.Entry<String, Object> e : data.entrySet()) {
                Object value = FirebaseData.toPlain(e.getValue());
                // A null value removes the field here, whereas Firestore's update stores null;
                // Firestore also reads dotted keys as nested field paths, which this stub stores
                // as literal top-level keys.
                if (value == null) {
                    document.remove(e.getKey());
                } else {
                    document.put(e.getKey(), value);
                }
            }
            FirebaseFirestore.documents(collection).put(id, document);
        }
        return FirebaseData.done(null);
    }
}
