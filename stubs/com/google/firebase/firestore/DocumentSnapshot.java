package com.google.firebase.firestore;

import java.util.Map;

import standin.FirebaseData;

/** Stand-in for Cloud Firestore's DocumentSnapshot: a document's id and data as they were when read. */
public class DocumentSnapshot {

    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    /** The data mapped to a bean the way Firestore does (see standin.FirebaseData). */
    public <T> T toObject(Class<T> valueType) {
        return FirebaseData.fromPlain(data, valueType);
    }

    Object field(String name) {
        return data.get(name);
    }
}
