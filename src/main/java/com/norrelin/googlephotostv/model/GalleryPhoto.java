/*
 * Bean for one listed device file. The pickers fill path, name and mime, and selected holds the
 * user's choice in the multi-select grid.
 */
package com.norrelin.googlephotostv.model;

/**
 * A device photo or video offered for backup; sent between screens as Gson JSON.
 */
public class GalleryPhoto {

    private boolean folder;
    private boolean up;
    /**
     * In both pickers shown, this is the absolute path from the media store's DATA column.
     */
    private String path;
    private String name;
    private String mime;
    private String date;
    /**
     * Defaults to false. The vault picker toggles it on taps and reads it when Done collects
     * paths.
     */
    private boolean selected;

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    public void setUp(boolean up) {
        this.up = up;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
