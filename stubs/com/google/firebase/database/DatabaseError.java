package com.google.firebase.database;

/**
 * Stand-in for Firebase Realtime Database's DatabaseError. The in-process store (see
 * FirebaseDatabase) has no rules and no network, so it never cancels a listener with one.
 */
public class DatabaseError {

    private String message;
    private String details;

    public String getMessage() {
        return message;
    }

    public String getDetails() {
        return details;
    }
}
