/*
 * Pads each RecyclerView item equally on all sides, using a dimension resource read once in the
 * constructor.
 */
package com.norrelin.googlephotostv.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The same space on every side of each grid item.
 */
public class SpaceItemdecoration extends RecyclerView.ItemDecoration {

    private final int mItemOffset;

    public SpaceItemdecoration(Context context, @DimenRes int itemOffsetId) {
        // Rounded to whole pixels once, here.
        mItemOffset = context.getResources().getDimensionPixelSize(itemOffsetId);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Neighbouring items end up two offsets apart, while edge items get one offset from the
        // border.
        outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
    }
}
