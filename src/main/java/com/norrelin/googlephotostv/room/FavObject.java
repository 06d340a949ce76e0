/*
 * Room entity with the same fields as StatusObject, used to keep a favourite post locally. Unlike
 * StatusObject it sets no defaults, so every field is null, 0 or false until set. Room can store
 * the nested objects and lists only through type converters registered on the database.
 */
package com.norrelin.googlephotostv.room;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import com.norrelin.googlephotostv.model.BoostOptions;
import com.norrelin.googlephotostv.model.GoogleUser;
import com.norrelin.googlephotostv.model.MessageReply;
import com.norrelin.googlephotostv.model.PostPrivacy;
import java.util.ArrayList;
import java.util.List;

/**
 * A favourite post stored in Room; its columns are those room/AppDatabase_Impl creates.
 */
@Entity
public class FavObject {

    private String document_id;
    /**
     * GoogleUser, BoostOptions, PostPrivacy and the two lists are not plain column types; they
     * need those converters.
     */
    private GoogleUser googleUser;
    /**
     * The primary key is user_id, not document_id. Two favourites with the same user_id share one
     * key, and the insert's conflict strategy decides the outcome.
     */
    @PrimaryKey
    @NonNull
    private String user_id;
    /**
     * No default: null rather than StatusObject's "".
     */
    private String likes;
    private int views;
    private int postLikes;
    /**
     * Null when never set, not "general".
     */
    private String category;
    private String status_image_path;
    private String status_message;
    private String timestamp;
    private String type;
    /**
     * Null unless set, as are postPrivacy, tags and messageReplyList.
     */
    private BoostOptions boostOptions;
    private PostPrivacy postPrivacy;
    private ArrayList<String> tags;
    private List<MessageReply> messageReplyList;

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

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public int getPostLikes() {
        return postLikes;
    }

    public void setPostLikes(int postLikes) {
        this.postLikes = postLikes;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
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

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public List<MessageReply> getMessageReplyList() {
        return messageReplyList;
    }

    public void setMessageReplyList(List<MessageReply> messageReplyList) {
        this.messageReplyList = messageReplyList;
    }
}
