/*
 * Serializable bean for one album, so it can be passed between screens in an Intent. Only id,
 * title, count, coverpic and writable have getters.
 */
package com.norrelin.googlephotostv.model;

import java.io.Serializable;

/**
 * A Google Photos album; count is the item count as text and coverpic the cover baseUrl or "".
 */
public class PhotoAlbum implements Serializable {

    private String id;
    private String title;
    private String productUrl;
    /**
     * Held as text, not a number. Arithmetic needs a parse first, such as Integer.parseInt("12")
     * giving 12; text that is not a number throws NumberFormatException.
     */
    private String count;
    private String coverPhotoMediaItemId;
    /**
     * "" rather than null when there is no cover. A null check alone does not tell whether a cover
     * exists.
     */
    private String coverpic;
    private boolean writable;
    private boolean locked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setProductUrl(String productUrl) {
        this.productUrl = productUrl;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setCoverPhotoMediaItemId(String coverPhotoMediaItemId) {
        this.coverPhotoMediaItemId = coverPhotoMediaItemId;
    }

    public String getCoverpic() {
        return coverpic;
    }

    public void setCoverpic(String coverpic) {
        this.coverpic = coverpic;
    }

    public boolean isWritable() {
        return writable;
    }

    public void setWritable(boolean writable) {
        this.writable = writable;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
