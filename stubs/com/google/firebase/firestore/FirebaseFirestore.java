package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Cloud Firestore (com.google.firebase.firestore), in-process: process-wide
 * collections of documents held in memory. A document is a map of plain values (String, Long,
 * Double, Boolean, List, Map) made from the app's beans the way Firestore maps them (see
 * standin.FirebaseData); a stored map is never changed, an update stores a new one. Generated
 * document ids sort in creation order. Tasks finish at once and call their listeners on the main
 * looper (the real play-services Task).
 *
 * Test hooks: {@link #reset()} empties every collection (Robolectric resets Android state between
 * tests, not static Java state); {@link #offline(boolean)} makes queries fail as with no connection;
 * {@link #denyWrites(boolean)} makes writes fail as a security rule that denies them does, changing
 * nothing. Seed data through the API itself, e.g.
 * {@code getInstance().collection("tv_users_community_ban").add(ban)}.
 */
public class FirebaseFirestore {

    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    private static final Map<String, TreeMap<String, Map<String, Object>>> collections = new HashMap<>();
    static volatile boolean offline;
    static boolean writesDenied;

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }

    /** Empties every collection. */
    public static synchronized void reset() {
        collections.clear();
        offline = false;
        writesDenied = false;
    }

    /** While on, each query's get() fails, as Firestore's does offline with nothing cached. */
    public static void offline(boolean on) {
        offline = on;
    }

    /** While deny is set, every write fails with PERMISSION_DENIED; reset() clears it. */
    public static synchronized void denyWrites(boolean deny) {
        writesDenied = deny;
    }

    static Exception denied() {
        return new IllegalStateException("PERMISSION_DENIED: Missing or insufficient permissions.");
    }

    /** The documents of a collection by id; callers synchronize on FirebaseFirestore.class. */
    static TreeMap<String, Map<String, Object>> documents(String collection) {
        return collections.computeIfAbsent(collection, c -> new TreeMap<>());
    }
}
