/*
 * Groups photos under a yearAgo label. The list starts empty, and its getter returns the live
 * list, so callers that add to it change this item.
 */
package com.norrelin.googlephotostv.model;

import java.util.ArrayList;

public class MemoryPhotoItem {

    private String yearAgo;
    private ArrayList<PhotoObject> photoObjects = new ArrayList<>();

    public String getYearAgo() {
        return yearAgo;
    }

    public void setYearAgo(String yearAgo) {
        this.yearAgo = yearAgo;
    }

    public ArrayList<PhotoObject> getPhotoObjects() {
        return photoObjects;
    }

    public void setPhotoObjects(ArrayList<PhotoObject> photoObjects) {
        this.photoObjects = photoObjects;
    }
}
