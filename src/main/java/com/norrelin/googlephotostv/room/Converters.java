package com.norrelin.googlephotostv.room;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norrelin.googlephotostv.model.BoostOptions;
import com.norrelin.googlephotostv.model.GoogleUser;
import com.norrelin.googlephotostv.model.MessageReply;
import com.norrelin.googlephotostv.model.PostPrivacy;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Gson-based converters for Room columns; each pair must round-trip so stored JSON reads back to
 * the same type.
 */
public class Converters {
    @TypeConverter
    public static ArrayList<String> fromString(String value) {
        Type listType = new TypeToken<ArrayList<String>>() {}.getType();
        // A null column value decodes to null; text that is not valid JSON throws
        // JsonSyntaxException.
        return new Gson().fromJson(value, listType);
    }

    @TypeConverter
    public static String fromArrayList(ArrayList<String> list) {
        Gson gson = new Gson();
        // Example: a list of "a" and "b" is stored as ["a","b"]. A null list is stored as the text
        // null, which decodes back to null.
        String json = gson.toJson(list);
        return json;
    }

    @TypeConverter
    public static List<MessageReply> fromMessageString(String value) {
        // The TypeToken keeps the element type, so entries decode as MessageReply objects rather
        // than generic maps.
        Type listType = new TypeToken<ArrayList<MessageReply>>() {}.getType();
        return new Gson().fromJson(value, listType);
    }

    @TypeConverter
    public static String fromMessageArrayList(List<MessageReply> list) {
        Gson gson = new Gson();
        String json = gson.toJson(list);
        return json;
    }


    @TypeConverter
    public static GoogleUser fromSimpleString(String value) {
        Type listType = new TypeToken<GoogleUser>() {}.getType();
        return new Gson().fromJson(value, listType);
    }

    @TypeConverter
    public static String fromObjectList(GoogleUser object) {
        Gson gson = new Gson();
        String json = gson.toJson(object);
        return json;
    }


    @TypeConverter
    public static BoostOptions fromBoostString(String value) {
        Type listType = new TypeToken<BoostOptions>() {}.getType();
        return new Gson().fromJson(value, listType);
    }

    @TypeConverter
    public static String fromBoostList(BoostOptions object) {
        Gson gson = new Gson();
        String json = gson.toJson(object);
        return json;
    }

    @TypeConverter
    public static PostPrivacy fromPrivacyString(String value) {
        Type listType = new TypeToken<PostPrivacy>() {}.getType();
        return new Gson().fromJson(value, listType);
    }

    @TypeConverter
    public static String fromPrivacyList(PostPrivacy object) {
        Gson gson = new Gson();
        String json = gson.toJson(object);
        return json;
    }


}
