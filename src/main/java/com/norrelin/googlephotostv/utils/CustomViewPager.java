/*
 * A ViewPager subclass with only the XML-inflation constructor, used by the slide layouts.
 */
package com.norrelin.googlephotostv.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The ViewPager the slide layouts inflate.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
