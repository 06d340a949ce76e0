/*
 * Room entity and Firestore bean for one follow relation, with plain getters and setters.
 */
package com.norrelin.googlephotostv.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One follow: user_id follows following_id. Stored in Room (keyed by timestamp) and at
 * tv_following_list/<timestamp>.
 */
@Entity
public class FollowingObject {

    private String user_id;
    private String following_id;
    @PrimaryKey
    @NonNull
    private String timestamp;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getFollowing_id() {
        return following_id;
    }

    public void setFollowing_id(String following_id) {
        this.following_id = following_id;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
