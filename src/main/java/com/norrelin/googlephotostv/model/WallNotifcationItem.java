/*
 * Serializable bean for one notification, passed between screens as one value. It has plain
 * getters and setters.
 */
package com.norrelin.googlephotostv.model;

import java.io.Serializable;

/**
 * A notification in Firestore tv_users_notifications; user_id "_" means everyone, timestamp is
 * epoch-ms text and imageUrl a Storage path or an http URL.
 */
public class WallNotifcationItem implements Serializable {

    private String user_id;
    private String title;
    private String description;
    /**
     * Optional promo text and its link, kept as two separate fields.
     */
    private String promo_txt;
    private String promo_link;
    /**
     * Text, not a number. Order by Long.parseLong, since text order fails across lengths: "999"
     * sorts after "1000" as text.
     */
    private String timestamp;
    /**
     * Code showing this image must tell a Storage path from an http URL before loading it.
     */
    private String imageUrl;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPromo_txt() {
        return promo_txt;
    }

    public void setPromo_txt(String promo_txt) {
        this.promo_txt = promo_txt;
    }

    public String getPromo_link() {
        return promo_link;
    }

    public void setPromo_link(String promo_link) {
        this.promo_link = promo_link;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
