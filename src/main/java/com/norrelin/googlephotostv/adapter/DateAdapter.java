/*
 * Backs a date grid that highlights at most one cell, chosen by position; the host sets that
 * position and redraws the grid.
 */
package com.norrelin.googlephotostv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norrelin.googlephotostv.R;

import java.util.ArrayList;

/**
 * Grid cells of ChooseDateScreen: one per entry (a year, a month number or a day). The selected
 * cell is drawn black on white, the others white on the unselected background; -1 selects none.
 */
public class DateAdapter extends BaseAdapter {
    ArrayList<String> items;
    Context context;
    /**
     * Starts at -1, so a fresh grid shows no highlight.
     */
    int selected = -1;

    public DateAdapter(ArrayList<String> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Only stores the position; the cells repaint with the new highlight once the grid redraws,
     * such as after notifyDataSetChanged.
     */
    public void setSelected(int selected) {
        this.selected = selected;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.date_item_lay, viewGroup, false);
        }
        TextView item_date_txt = view.findViewById(R.id.item_date_txt);
        item_date_txt.setText(items.get(i));
        // Both branches set the colour and the background because a recycled cell keeps whatever
        // styling it last had. With selected 2, cell 2 turns black on the selected drawable, and a
        // reused view that was cell 2 goes back to white.
        if (selected == i) {
            item_date_txt.setTextColor(ContextCompat.getColor(context, R.color.black));
            item_date_txt.setBackgroundResource(R.drawable.menu_item_selected);
        } else {
            item_date_txt.setTextColor(ContextCompat.getColor(context, R.color.white));
            item_date_txt.setBackgroundResource(R.drawable.menu_item_unselected);
        }
        return view;
    }
}
