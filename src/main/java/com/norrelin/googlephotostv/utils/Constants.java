/*
 * Static state and helper methods for many screens. Settings and flags are read from two private
 * preference files: user data, lists and section timestamps in com_photo_prefs, and purchase,
 * layout and quality settings in com_app_prefs. Media helpers write images to the gallery or
 * cache, queue video downloads, and open shared or downloaded media through intents. Image URLs
 * for Glide carry the user's Bearer token. Field copies between FavObject, StatusObject and
 * StoryObject let favourites be stored and shown like wall posts.
 */
package com.norrelin.googlephotostv.utils;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.norrelin.googlephotostv.R;
import com.norrelin.googlephotostv.model.Advertisment;
import com.norrelin.googlephotostv.model.CommunityBan;
import com.norrelin.googlephotostv.model.ReportItem;
import com.norrelin.googlephotostv.model.StatusObject;
import com.norrelin.googlephotostv.model.StoryObject;
import com.norrelin.googlephotostv.room.FavObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;

/**
 * State shared between screens, and the helpers they call for preferences, image URLs, dates and
 * saving, sharing or playing media. User data lives in com_photo_prefs; purchases and app settings
 * in com_app_prefs.
 */
public class Constants {

    /**
     * Filled field by field from saved preferences (SplashScreen.loadFromLocal), so it starts set.
     */
    public static Advertisment advertisment = new Advertisment();
    /**
     * Null until something assigns it; readers must handle null.
     */
    public static CommunityBan communityBan;
    public static boolean is_free_access = false;
    public static RewardedAd _rewardedAd;
    public static boolean is_tv_device = false;
    public static boolean AMAZON_APP = false;
    public static String vast = "";

    /**
     * Key of the slide quality setting in com_app_prefs, and its default value.
     */
    public static final String SELECTED_QUALITY = "selected_quality";
    public static final String BASIC_QUALITY = "basic";

    private static final String TAG = "Constants";

    /**
     * Both helpers open the file by name each time, so every caller sees the same stored values.
     */
    private static SharedPreferences photoPrefs(Context context) {
        return context.getSharedPreferences("com_photo_prefs", Context.MODE_PRIVATE);
    }

    private static SharedPreferences appPrefs(Context context) {
        return context.getSharedPreferences("com_app_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Every purchase writes premium_version to com_app_prefs.
     */
    public static boolean isPremiumUser(Context context) {
        return appPrefs(context).getBoolean("premium_version", false);
    }

    /**
     * The moderator accounts the wall names (PostOptionsFragment, AllStatusWall).
     */
    public static boolean isAdmin(Context context) {
        // The comparison ignores case; a missing email is "" and matches neither account.
        String email = photoPrefs(context).getString("user_email", "");
        return email.equalsIgnoreCase("moderator@mail.example") || email.equalsIgnoreCase("wall.moderator@mail.example");
    }

    /**
     * The ban state SplashScreen.checkActiveBan stores.
     */
    public static boolean isUserBanned(Context context) {
        return photoPrefs(context).getBoolean("user_ban", false);
    }

    /**
     * HTTPS through the platform's trusted certificates, with host name checks.
     */
    public static void enableSSL(AsyncHttpClient asyncHttpClient) {
        asyncHttpClient.setSSLSocketFactory(SSLSocketFactory.getSystemSocketFactory());
    }

    /**
     * true: uniform grid; false: staggered.
     */
    public static boolean getDesignLay(Context context) {
        return appPrefs(context).getBoolean("design_grid", false);
    }

    public static void saveDesignLayout(Context context, boolean grid) {
        appPrefs(context).edit().putBoolean("design_grid", grid).apply();
    }

    public static void zoomIn(View view) {
        if (view != null) {
            view.animate().scaleX(1.2f).scaleY(1.2f).setDuration(500).start();
        }
    }

    public static void zoomOut(View view) {
        if (view != null) {
            view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(500).start();
        }
    }

    public static float getPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Stores a JSON list in com_photo_prefs, where its readers look ("story", "list", "memories").
     */
    public static void savePhotoList(Context context, String key, String json) {
        photoPrefs(context).edit().putString(key, json).apply();
    }

    /**
     * Returns null when nothing is saved under key.
     */
    public static ArrayList<ReportItem> getReportList(Context context, String key) {
        // Gson returns null for a null string, so callers must check before using the list.
        return new Gson().fromJson(photoPrefs(context).getString(key, null), new TypeToken<ArrayList<ReportItem>>() {
        }.getType());
    }

    public static void saveReportList(Context context, String key, String json) {
        photoPrefs(context).edit().putString(key, json).apply();
    }

    /**
     * Epoch ms of the last refresh of a section; 0 when never refreshed.
     */
    public static long getUpdatedTime(Context context, String section) {
        // The key is "updated_time_" plus the section name; for section "wall" it is
        // updated_time_wall.
        return photoPrefs(context).getLong("updated_time_" + section, 0);
    }

    public static String getMimeType(String path) {
        // Uses the text after the last dot, in lower case: "clip.MP4" gives "mp4" and "video/mp4".
        // Without a dot the whole path is the lookup key, which usually finds no type, so the
        // generic binary type is returned.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US));
        return type == null ? "application/octet-stream" : type;
    }

    /**
     * This copies the same fields as copyFavProperties in the opposite direction; if a field is
     * added to one, add it to the other so a round trip keeps it.
     */
    public static void copyProperties(FavObject dest, StatusObject src) {
        dest.setDocument_id(src.getDocument_id());
        dest.setGoogleUser(src.getGoogleUser());
        dest.setUser_id(src.getUser_id());
        dest.setLikes(src.getLikes());
        dest.setViews(src.getViews());
        dest.setPostLikes(src.getPostLikes());
        dest.setCategory(src.getCategory());
        dest.setStatus_image_path(src.getStatus_image_path());
        dest.setStatus_message(src.getStatus_message());
        dest.setTimestamp(src.getTimestamp());
        dest.setType(src.getType());
        dest.setBoostOptions(src.getBoostOptions());
        dest.setPostPrivacy(src.getPostPrivacy());
        dest.setTags(src.getTags());
        dest.setMessageReplyList(src.getMessageReplyList());
    }

    public static void copyFavProperties(FavObject src, StatusObject dest) {
        dest.setDocument_id(src.getDocument_id());
        dest.setGoogleUser(src.getGoogleUser());
        dest.setUser_id(src.getUser_id());
        dest.setLikes(src.getLikes());
        dest.setViews(src.getViews());
        dest.setPostLikes(src.getPostLikes());
        dest.setCategory(src.getCategory());
        dest.setStatus_image_path(src.getStatus_image_path());
        dest.setStatus_message(src.getStatus_message());
        dest.setTimestamp(src.getTimestamp());
        dest.setType(src.getType());
        dest.setBoostOptions(src.getBoostOptions());
        dest.setPostPrivacy(src.getPostPrivacy());
        dest.setTags(src.getTags());
        dest.setMessageReplyList(src.getMessageReplyList());
    }

    /**
     * StoryObject supplies fewer fields: likes, views, post likes, category and tags on dest keep
     * whatever values they had.
     */
    public static void copyStoryProperties(FavObject dest, StoryObject src) {
        dest.setDocument_id(src.getDocument_id());
        dest.setGoogleUser(src.getGoogleUser());
        dest.setUser_id(src.getUser_id());
        dest.setStatus_image_path(src.getStatus_image_path());
        dest.setStatus_message(src.getStatus_message());
        dest.setTimestamp(src.getTimestamp());
        dest.setType(src.getType());
        dest.setBoostOptions(src.getBoostOptions());
        dest.setPostPrivacy(src.getPostPrivacy());
        dest.setMessageReplyList(src.getMessageReplyList());
    }

    /**
     * Adds the bitmap to the gallery as a JPEG and returns its content Uri.
     */
    private static Uri insertImage(Context context, Bitmap bitmap) throws IOException {
        ContentValues values = new ContentValues();
        // The file name is the current time in milliseconds, and JPEG quality 100 keeps full
        // detail.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The insert can return null, and then opening the stream fails; callers catch that.
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return uri;
    }

    /**
     * Failures are only logged: the toast shows only on success, and the user sees nothing
     * otherwise.
     */
    public static void SaveImage(Context context, Bitmap bitmap) {
        try {
            insertImage(context, bitmap);
            Toast.makeText(context, "Saved to gallery", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e(TAG, "SaveImage: ", e);
        }
    }

    /**
     * Writes the bitmap to a JPEG file in the cache and returns its path.
     */
    public static String SaveSimpleImage(Context context, Bitmap bitmap) {
        // The path is returned even when writing failed, so the file may be missing or incomplete.
        File file = new File(context.getCacheDir(), System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "SaveSimpleImage: ", e);
        }
        return file.getAbsolutePath();
    }

    /**
     * Downloads the video at url into the public Movies folder.
     */
    public static void saveStatusVideo(Context context, String url) {
        // DownloadManager does the download outside the app and shows a notification when it
        // finishes; this method returns right after queuing.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_MOVIES, System.currentTimeMillis() + ".mp4")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        Toast.makeText(context, "Saving video...", Toast.LENGTH_SHORT).show();
    }

    public static void shareImageandText(Context context, Bitmap bitmap) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            // Sharing also adds the image to the gallery, because the shared stream is the gallery
            // Uri.
            intent.putExtra(Intent.EXTRA_STREAM, insertImage(context, bitmap));
            intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name)
                    + " https://play.google.com/store/apps/details?id=" + context.getPackageName());
            // Lets the receiving app read the content Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(intent, "Share"));
        } catch (Exception e) {
            Log.e(TAG, "shareImageandText: ", e);
        }
    }

    public static String convertDate(long timestamp) {
        // Both formats use English month names and the device's default time zone.
        return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new Date(timestamp));
    }

    public static String convertFullDate(long timestamp) {
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US).format(new Date(timestamp));
    }

    /**
     * Videos of a slide show are downloaded as id + ".mp4" into the app's Movies folder.
     */
    public static File getDownloadedVideoFile(Context context, String id) {
        // getExternalFilesDir is app-specific storage, so these files are removed when the app is
        // uninstalled.
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES), id + ".mp4");
    }

    public static boolean isVideoDownloaded(Context context, String id) {
        return getDownloadedVideoFile(context, id).exists();
    }

    public static void playDownloadedVideo(Context context, String path) {
        // Files in app storage must be shared through a content Uri; the authority is the package
        // name plus ".provider", matching the FileProvider registered for the app.
        playLocalVideo(context, FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(path)));
    }

    public static void playLocalVideo(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * A Google Photos baseUrl, loaded with the user's token.
     */
    public static GlideUrl getImageUrl(String url, String token) {
        // LazyHeaders sends the Authorization header with every Glide request for this URL.
        return new GlideUrl(url, new LazyHeaders.Builder().addHeader("Authorization", "Bearer " + token).build());
    }

    /**
     * Same as getImageUrl; the caller appends the original size to the baseUrl.
     */
    public static GlideUrl getImageUrlOrigionalRes(String url, String token) {
        return getImageUrl(url, token);
    }

    /**
     * There is no analytics service; events go to the log.
     */
    public static void addEvent(Context context, String name, String type, String value) {
        Log.d("Event", name + " " + type + " " + value);
    }
}
