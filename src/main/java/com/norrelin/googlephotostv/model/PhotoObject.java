/*
 * Serializable bean for one photo or video, passed between screens. name and location have setters
 * only.
 */
package com.norrelin.googlephotostv.model;

import java.io.Serializable;

/**
 * A photo or video: id, path (baseUrl, URL or local path), mime type, date, resolution as
 * "w<W>-h<H>" and a thumbnail icon. Locked items need premium.
 */
public class PhotoObject implements Serializable {

    private String id;
    /**
     * May be a baseUrl, a URL or a local path, so code that loads it must handle each form.
     */
    private String path;
    private String mimeType;
    private String name;
    private String date;
    private String location;
    /**
     * Text in the form "w<W>-h<H>", e.g. "w1920-h1080". Getting the numbers means splitting on "-"
     * and dropping the leading letter: 1920 and 1080.
     */
    private String resolution;
    private String icon;
    /**
     * Defaults to false.
     */
    private boolean locked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
