/*
 * Serializable bean of an account's identity and tier, nested inside StatusObject, StoryObject and
 * FavObject. Being Serializable, it can go into an Intent extra or a Bundle as one value.
 */
package com.norrelin.googlephotostv.model;

import java.io.Serializable;

/**
 * The signed-in user as stored with posts, replies, reports and tv_diamond_users/<user_id>.
 * user_type is PHOTO, CREATOR or DIAMOND.
 */
public class GoogleUser implements Serializable {

    private String user_id;
    private String user_name;
    private String user_image;
    private String email;
    /**
     * The field and its accessors spell it diamondUSer. Under getter-based mapping the stored key
     * follows that exact spelling.
     */
    private boolean diamondUSer;
    private boolean creator;
    /**
     * Held as a plain String, so any text is accepted here. No check ties it to the diamondUSer or
     * creator flags.
     */
    private String user_type;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_image() {
        return user_image;
    }

    public void setUser_image(String user_image) {
        this.user_image = user_image;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isDiamondUSer() {
        return diamondUSer;
    }

    public void setDiamondUSer(boolean diamondUSer) {
        this.diamondUSer = diamondUSer;
    }

    public boolean isCreator() {
        return creator;
    }

    public void setCreator(boolean creator) {
        this.creator = creator;
    }

    public String getUser_type() {
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }
}
