package com.norrelin.googlephotostv.model;

import java.io.Serializable;

/**
 * A ban in Firestore tv_users_community_ban. banDuration is in days (2000 with permanentBan);
 * timestamp is the epoch-ms text of when it began; image_link is a Storage path or an http URL.
 */
public class CommunityBan implements Serializable {

    private String user_id;
    private String image_link;
    private int banDuration;
    private boolean permanentBan;
    private String timestamp;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getImage_link() {
        return image_link;
    }

    public void setImage_link(String image_link) {
        this.image_link = image_link;
    }

    public int getBanDuration() {
        return banDuration;
    }

    public void setBanDuration(int banDuration) {
        this.banDuration = banDuration;
    }

    public boolean isPermanentBan() {
        return permanentBan;
    }

    public void setPermanentBan(boolean permanentBan) {
        this.permanentBan = permanentBan;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
