package com.norrelin.googlephotostv.utils;

import com.norrelin.googlephotostv.model.PhotoObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the current photo list to the next screen, and keeps the picked photos for home. It keeps
 * its own copy: callers clear and refill the lists they pass in or get back.
 */
public class SlideShowDataHolder {

    private static List<PhotoObject> data = new ArrayList<>();

    public static void clear() {
        data = new ArrayList<>();
    }

    public static void setData(List<PhotoObject> list) {
        data = new ArrayList<>(list);
    }

    public static List<PhotoObject> getData() {
        return new ArrayList<>(data);
    }
}
