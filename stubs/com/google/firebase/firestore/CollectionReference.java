package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.Map;

import standin.FirebaseData;

/** Stand-in for Cloud Firestore's CollectionReference: a collection of the in-process store (see FirebaseFirestore). */
public class CollectionReference extends Query {

    CollectionReference(String collection) {
        super(collection);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(collection, documentPath);
    }

    /** Stores data (a bean or map) as a new document under a generated id. */
    public Task<DocumentReference> add(Object data) {
        if (FirebaseFirestore.writesDenied) {
            return FirebaseData.failed(FirebaseFirestore.denied());
        }
        String id = FirebaseData.newKey();
        @SuppressWarnings("unchecked")
        Map<String, Object> document = (Map<String, Object>) FirebaseData.toPlain(data);
        synchronized (FirebaseFirestore.class) {
            FirebaseFirestore.documents(collection).put(id, document);
        }
        return FirebaseData.done(document(id));
    }
}
