package com.google.firebase.database;

/**
 * Stand-in for Firebase Realtime Database's DatabaseError. The in-process store (see
 * FirebaseDatabase) has no rules and no network, so it never cancels a listener with one; a write
 * refused by FirebaseDatabase.denyWrites reports one to its completion listener.
 */
public class DatabaseError {

    private String message;
    private String details;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public String getDetails() {
        return details;
    }
}
