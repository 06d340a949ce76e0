/*
 * Shows a menu of text labels with icons, built from parallel inputs where names.get(i) pairs with
 * icons[i]. The row layout is chosen by Constants.is_tv_device when a view is first inflated. The
 * index given to setSelected draws one row in colorAccent and enlarges it to 1.1x. Every other row
 * is drawn in black at normal size.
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
import com.norrelin.googlephotostv.utils.Constants;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {
    ArrayList<String> names;
    /**
     * Must hold at least as many entries as names, since getCount comes from names and getView
     * indexes icons by the same position.
     */
    Integer[] icons;
    Context context;
    /**
     * -1 means no row is highlighted until setSelected is called.
     */
    int selected=-1;

    public MenuAdapter(ArrayList<String> names, Integer[] icons, Context context) {
        this.names = names;
        this.icons = icons;
        this.context = context;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    /**
     * getItem returns null and getItemId returns 0 for every position. Callers work with positions
     * only.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }
    boolean showIcon=true;
    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The TV or mobile layout is picked only when inflating. A recycled view keeps the layout
        // it was first inflated with.
        if(view==null){
            if(Constants.is_tv_device){
                view= LayoutInflater.from(context).inflate(R.layout.menu_item_lay, null);
            }else{
                view= LayoutInflater.from(context).inflate(R.layout.mobile_menu_item_lay, null);
            }
        }
        final TextView name=view.findViewById(R.id.menu_item_name);
        final ImageView icon=view.findViewById(R.id.menu_item_icon);
        RelativeLayout root=view.findViewById(R.id.root);

        name.setText(names.get(i));
        icon.setImageResource(icons[i]);
        // The icon is set GONE only when showIcon is false. This method never sets it back to
        // VISIBLE.
        if(!showIcon){
            icon.setVisibility(View.GONE);
        }

        // After setSelected(2), row 2 zooms to 1.1x with an accent-tinted icon and text. Every
        // other row shrinks back to 1x in black.
        if(selected==i){
            zoomIn(root);
            icon.setColorFilter(ContextCompat.getColor(context,R.color.colorAccent));
            name.setTextColor(ContextCompat.getColor(context,R.color.colorAccent));
        }else{
            zoomOut(root);
            icon.setColorFilter(ContextCompat.getColor(context,R.color.black));
            name.setTextColor(ContextCompat.getColor(context,R.color.black));
        }

        return view;
    }
    /**
     * Menu rows zoom to 1.1x over 500 ms, less than the 1.2x used by the photo adapters.
     */
    private float mItemScaleFactor=1.1f;
    private int mItemScaleDuration=500;

    private void zoomIn(View view) {

        if (null != view) {
            view.animate()
                    .scaleX(mItemScaleFactor)
                    .scaleY(mItemScaleFactor)
                    .setDuration(mItemScaleDuration)
                    .start();
        }
    }

    private void zoomOut(View view) {
        if (null != view) {
            view.animate()
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .setDuration(mItemScaleDuration)
                    .start();
        }
    }
}
