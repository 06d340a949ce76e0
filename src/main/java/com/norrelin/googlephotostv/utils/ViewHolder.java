package com.norrelin.googlephotostv.utils;

import android.view.View;

/**
 * Finds a child of a recycled list row once and keeps it in the row's tag: the same helper the other
 * adapters take from cn.septenary.widget.
 */
public class ViewHolder {

    public static View getView(View convertView, int id) {
        return cn.septenary.widget.ViewHolder.getView(convertView, id);
    }
}
