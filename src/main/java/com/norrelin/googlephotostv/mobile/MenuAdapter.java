/*
 * Backs a list of menu titles. getView draws each title in the accent colour when its index equals
 * selected and in black otherwise, always with the row icon hidden. setViewSelected moves or
 * clears that index and redraws every row.
 */
package com.norrelin.googlephotostv.mobile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norrelin.googlephotostv.R;

import java.util.ArrayList;

/**
 * Options of the phone home's Duo drawer menu, one row per title. One option at a time is shown
 * selected (accent colour); -1 selects none.
 */
public class MenuAdapter extends BaseAdapter {
    ArrayList<String> titles;
    /**
     * Index of the highlighted row; -1 means none is highlighted.
     */
    int selected = -1;

    public MenuAdapter(ArrayList<String> titles) {
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Object getItem(int i) {
        return titles.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Selecting a row moves the highlight away from any other row. Deselecting clears it only if
     * that row holds it: setViewSelected(2, false) while row 3 is selected leaves row 3
     * highlighted.
     */
    public void setViewSelected(int position, boolean isSelected) {
        if (isSelected) {
            selected = position;
        } else if (selected == position) {
            selected = -1;
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mobile_menu_item_lay, viewGroup, false);
        }
        TextView name = view.findViewById(R.id.menu_item_name);
        ImageView icon = view.findViewById(R.id.menu_item_icon);
        // Set on every bind, since a recycled row view may come back with any state.
        icon.setVisibility(View.GONE);
        name.setText(titles.get(i));
        // The colour is chosen on every bind, because a reused view would otherwise keep the
        // previous row's colour.
        name.setTextColor(ContextCompat.getColor(viewGroup.getContext(), selected == i ? R.color.colorAccent : R.color.black));
        return view;
    }
}
