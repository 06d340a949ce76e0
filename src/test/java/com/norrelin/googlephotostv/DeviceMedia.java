package com.norrelin.googlephotostv;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's media store under Robolectric, which has no MediaProvider: a provider for MediaStore's
 * authority holding the rows added with add(), each pointing (DATA) at a copy of a stub media file in the
 * app's external files dir, in its table (images or video) and in the files table. Queries give every row of the
 * table with the projection asked, in the order asked ("column" or "column DESC"; no selection).
 */
public class DeviceMedia extends ContentProvider {
    private final Map<String, List<ContentValues>> tables = new HashMap<>();

    /** An empty media store, with storage access granted as by a user who allowed it. */
    public static DeviceMedia install() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
    }

    /** Copies stubs/data/media/{file} to the device and adds it (a video if .mp4) with this DATE_ADDED; returns its path. */
    public String add(String file, long dateAdded) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        File copy = new File(app.getExternalFilesDir(null), file);
        Files.copy(Paths.get("stubs/data/media", file), copy.toPath());
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, copy.getAbsolutePath());
        row.put(MediaStore.MediaColumns.DATE_ADDED, dateAdded);
        row.put(MediaStore.MediaColumns._ID, tables.getOrDefault("file", new ArrayList<>()).size() + 1);
        boolean video = file.endsWith(".mp4");
        row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, video ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                : MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        app.getContentResolver().insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        return copy.getAbsolutePath();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        tables.computeIfAbsent(uri.getPathSegments().get(1), k -> new ArrayList<>()).add(values);
        tables.computeIfAbsent("file", k -> new ArrayList<>()).add(values);
        return uri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(projection);
        List<ContentValues> rows = new ArrayList<>(tables.getOrDefault(uri.getPathSegments().get(1), new ArrayList<>()));
        if (order != null) rows.sort(Comparator.comparing(row -> row.getAsLong(order.split(" ")[0])));
        if (order != null && order.endsWith(" DESC")) Collections.reverse(rows);
        for (ContentValues row : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
