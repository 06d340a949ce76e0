/*
 * Room type converters that store lists and model objects as JSON text through Gson and turn that
 * text back into objects. Room chooses each pair by its parameter and return types, so every type
 * here has exactly one converter in each direction.
 */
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

public class Converters {
    @TypeConverter
    public static ArrayList<String> fromString(String value) {
        // The TypeToken keeps the generic element type at run time, so Gson builds an ArrayList of
        // Strings; the text ["a","b"] becomes a two-element list.
        Type listType = new TypeToken<ArrayList<String>>() {}.getType();
        return new Gson().fromJson(value, listType);
    }

    @TypeConverter
    public static String fromArrayList(ArrayList<String> list) {
        return new Gson().toJson(list);
    }

    @TypeConverter
    public static List<MessageReply> fromMessageString(String value) {
        // The declared return type is List, but the value is parsed into an ArrayList.
        Type listType = new TypeToken<ArrayList<MessageReply>>() {}.getType();
        return new Gson().fromJson(value, listType);
    }

    @TypeConverter
    public static String fromMessageArrayList(List<MessageReply> list) {
        return new Gson().toJson(list);
    }


    @TypeConverter
    public static GoogleUser fromSimpleString(String value) {
        // A fresh Gson instance is made on each call, so no state is shared between conversions.
        return new Gson().fromJson(value, new TypeToken<GoogleUser>() {}.getType());
    }

    @TypeConverter
    public static String fromObjectList(GoogleUser object) {
        return new Gson().toJson(object);
    }


    @TypeConverter
    public static BoostOptions fromBoostString(String value) {
        return new Gson().fromJson(value, new TypeToken<BoostOptions>() {}.getType());
    }

    @TypeConverter
    public static String fromBoostList(BoostOptions object) {
        return new Gson().toJson(object);
    }

    @TypeConverter
    public static PostPrivacy fromPrivacyString(String value) {
        return new Gson().fromJson(value, new TypeToken<PostPrivacy>() {}.getType());
    }

    @TypeConverter
    public static String fromPrivacyList(PostPrivacy object) {
        return new Gson().toJson(object);
    }


}
