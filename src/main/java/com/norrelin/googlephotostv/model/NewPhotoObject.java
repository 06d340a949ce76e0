/*
 * Groups a list of photos with a date string and a locked flag that starts false. The list starts
 * empty and is returned directly by its getter, so changes through it affect this object. Being
 * Serializable, it needs its PhotoObject items to be serializable when written out.
 */
package com.norrelin.googlephotostv.model;

import java.io.Serializable;
import java.util.ArrayList;

public class NewPhotoObject implements Serializable {

    private ArrayList<PhotoObject> photoObject = new ArrayList<>();
    private boolean isLocked=false;
    private String date;

    public ArrayList<PhotoObject> getPhotoObject() {
        return photoObject;
    }

    public void setPhotoObject(ArrayList<PhotoObject> photoObject) {
        this.photoObject = photoObject;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }
}
