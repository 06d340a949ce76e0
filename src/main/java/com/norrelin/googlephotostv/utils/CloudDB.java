package com.norrelin.googlephotostv.utils;

/**
 * Explore categories in pairs "<name>-img", "<name>-vid"; each tag names the JSON list fetched for
 * it from the photos/wall data hosts.
 */
public class CloudDB {

    public static String[] data_list = {
            "Nature-img", "Nature-vid",
            "City-img", "City-vid"
    };
}
