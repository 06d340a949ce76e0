/*
 * Feeds a list-style menu in which each row shows the display name at its index and an icon, and
 * one row is drawn highlighted. The owner sets the highlighted index with setSelected and then has
 * the list redraw, so that getView applies the new state. The row count comes from names, while
 * the text comes from displayNames, so the two lists must line up by index.
 */
package com.norrelin.googlephotostv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norrelin.googlephotostv.R;

import java.util.ArrayList;

public class SearchMenuAdapter extends BaseAdapter {
    /**
     * Only its size is read here, and that size sets how many rows there are; displayNames
     * therefore needs at least as many entries, or getView fails on the missing index.
     */
    ArrayList<String> names;
    Integer[] icons;
    ArrayList<String> displayNames;
    Context context;
    /**
     * -1 matches no row, so no row is highlighted and no icon shows until an index is set.
     */
    int selected=-1;
    int clicked=-1;
    boolean showIcon=true;
    private float mItemScaleFactor = 1.1f;
    private int mItemScaleDuration = 500;


    public SearchMenuAdapter(ArrayList<String> names, ArrayList<String> displayNames, Integer[] icons, Context context) {
        this.names = names;
        this.displayNames = displayNames;
        this.icons = icons;
        this.context = context;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every row, and getItemId returns 0 for every row, so callers have to
        // work by position alone.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }



    public void setSelected(int selected){
        this.selected = selected;
    }

    public void setShowIcon(boolean flag){
        this.showIcon = flag;
    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if(view==null){
            view = LayoutInflater.from(context).inflate(R.layout.menu_item_lay,null);
        }
        TextView menu_item_name = view.findViewById(R.id.menu_item_name);
        ImageView menu_item_icon = view.findViewById(R.id.menu_item_icon);

        RelativeLayout root = view.findViewById(R.id.root);
        menu_item_name.setText(displayNames.get(i));
        // The icon is visible only in the row whose index equals clicked; every other row has it
        // GONE.
        if(clicked == i ) {
            menu_item_icon.setVisibility(View.VISIBLE);
        }else {
            menu_item_icon.setVisibility(View.GONE);
        }
        if(selected==i){
            menu_item_icon.setColorFilter(ContextCompat.getColor(context, R.color.black));
            menu_item_name.setTextColor(ContextCompat.getColor(context, R.color.black));
            view.setBackgroundResource(R.drawable.menu_item_selected);

        }
        else{
            menu_item_icon.setColorFilter(ContextCompat.getColor(context, R.color.white));
            menu_item_name.setTextColor(ContextCompat.getColor(context, R.color.white));
            view.setBackgroundResource(R.drawable.menu_item_unselected);
        }
           return  view;
    }


    private void zoomIn(View view) {
        if(view!=null) {
            view.animate()
                    .scaleX(mItemScaleFactor)
                    .scaleY(mItemScaleFactor)
                    .setDuration(mItemScaleDuration)
                    .start();
        }
    }

    private void zoomOut(View view) {
        if(view!=null) {
            view.animate()
                    .scaleX(1)
                    .scaleY(1)
                    .setDuration(mItemScaleDuration)
                    .start();
        }
    }

}
