package com.norrelin.googlephotostv.model;

import android.net.Uri;

/**
 * A photo or video found on the device through MediaStore.
 */
public class MediaItem {

    public Uri uri;
    public boolean isVideo;

    public MediaItem(Uri uri, boolean isVideo) {
        this.uri = uri;
        this.isVideo = isVideo;
    }
}
