/*
 * Sets its typeface from the asset font its XML names; otherwise it keeps the inherited typeface.
 */
package com.norrelin.googlephotostv.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norrelin.googlephotostv.R;

/**
 * A TextView whose optional custom_font attribute names a font file in the assets.
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context, AttributeSet attrs) {
        // Delegates with default style attribute 0, so inflated views also run the font lookup.
        this(context, attrs, 0);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        String font = a.getString(R.styleable.CustomTextView_custom_font);
        // The attributes are released right after the string is read, before any font work.
        a.recycle();
        if (font != null) {
            // Each instance loads its own Typeface from the assets.
            setTypeface(Typeface.createFromAsset(context.getAssets(), font));
        }
    }
}
