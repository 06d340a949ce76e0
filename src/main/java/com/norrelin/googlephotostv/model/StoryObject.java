/*
 * Bean for one story. It has the shape of StatusObject minus likes, views, postLikes, category and
 * tags, with getters and setters only.
 */
package com.norrelin.googlephotostv.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A story (Firestore and RTDB tv_users_story_wall); boostOptions stays null unless set.
 */
public class StoryObject {

    private String document_id;
    private GoogleUser googleUser;
    private String user_id;
    private String status_image_path;
    private String status_message;
    private String timestamp;
    private String type;
    /**
     * No default, so getBoostOptions() returns null for a story built without one, unlike
     * StatusObject.
     */
    private BoostOptions boostOptions;
    /**
     * Also null until set.
     */
    private PostPrivacy postPrivacy;
    /**
     * Starts empty rather than null, so a story without replies can be iterated at once.
     */
    private List<MessageReply> messageReplyList = new ArrayList<>();

    public String getDocument_id() {
        return document_id;
    }

    public void setDocument_id(String document_id) {
        this.document_id = document_id;
    }

    public GoogleUser getGoogleUser() {
        return googleUser;
    }

    public void setGoogleUser(GoogleUser googleUser) {
        this.googleUser = googleUser;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getStatus_image_path() {
        return status_image_path;
    }

    public void setStatus_image_path(String status_image_path) {
        this.status_image_path = status_image_path;
    }

    public String getStatus_message() {
        return status_message;
    }

    public void setStatus_message(String status_message) {
        this.status_message = status_message;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public BoostOptions getBoostOptions() {
        return boostOptions;
    }

    public void setBoostOptions(BoostOptions boostOptions) {
        this.boostOptions = boostOptions;
    }

    public PostPrivacy getPostPrivacy() {
        return postPrivacy;
    }

    public void setPostPrivacy(PostPrivacy postPrivacy) {
        this.postPrivacy = postPrivacy;
    }

    public List<MessageReply> getMessageReplyList() {
        return messageReplyList;
    }

    /**
     * Stores the given list itself, not a copy. A null argument replaces the empty default.
     */
    public void setMessageReplyList(List<MessageReply> messageReplyList) {
        this.messageReplyList = messageReplyList;
    }
}
