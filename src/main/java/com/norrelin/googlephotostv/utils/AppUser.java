package com.norrelin.googlephotostv.utils;

/**
 * An entry of the "user_accounts" JSON list; only the list's size is read.
 */
public class AppUser {
}
