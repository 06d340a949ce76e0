package com.google.firebase.database;

/**
 * Stand-in for Firebase Realtime Database's GenericTypeIndicator: subclassed anonymously, its type
 * argument tells DataSnapshot.getValue the generic type to read.
 */
public abstract class GenericTypeIndicator<T> {
}
