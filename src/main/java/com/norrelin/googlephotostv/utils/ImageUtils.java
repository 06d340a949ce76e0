package com.norrelin.googlephotostv.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Image helpers for uploads.
 */
public class ImageUtils {

    private static final int MAX_SIZE = 1280;

    /**
     * Decodes the image file scaled down by powers of two until its longer side is at most
     * MAX_SIZE pixels.
     */
    public static Bitmap compressImage(Context context, String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(filePath, options);
    }
}
