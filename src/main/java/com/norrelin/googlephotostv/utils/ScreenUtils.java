package com.norrelin.googlephotostv.utils;

import android.content.Context;

import com.norrelin.googlephotostv.R;

/**
 * Tile sizes in pixels for the four-column grids: a quarter of the screen width less the item
 * spacing on both sides.
 */
public class ScreenUtils {

    public static int getWallItemWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels / 4
                - 2 * context.getResources().getDimensionPixelSize(R.dimen.item_offset);
    }

    public static int getWallItemHeight(Context context) {
        return getWallItemWidth(context);
    }

    public static int getAlbumItemWidth(Context context) {
        return getWallItemWidth(context);
    }

    /**
     * Taller than wide, to leave room for the album title under the cover.
     */
    public static int getAlbumItemHieght(Context context) {
        return getWallItemWidth(context) * 5 / 4;
    }
}
