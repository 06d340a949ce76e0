/*
 * Binds social handle rows, each with a name and an icon resource taken from its SocialHandle. Two
 * indices set by the owner pick the look of a row: selected gets the rect background, and chosen
 * gets a rounded background with white text. The owner must redraw the list after changing either
 * index.
 */
package com.norrelin.googlephotostv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norrelin.googlephotostv.R;
import com.norrelin.googlephotostv.model.SocialHandle;

import java.util.ArrayList;

public class SocialAdapter extends BaseAdapter {
    ArrayList<SocialHandle> socialHandles;
    Context context;
    /**
     * Both indices start at -1, which matches no row, so every row starts with the plain
     * background.
     */
    int selected=-1;
    int chosen=-1;

    public SocialAdapter(ArrayList<SocialHandle> socialHandles, Context context) {
        this.socialHandles = socialHandles;
        this.context = context;
    }

    @Override
    public int getCount() {
        return socialHandles.size();
    }

    @Override
    public Object getItem(int i) {
        // The item is null and the id is 0 for every row, so callers go by position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    public void setSelected(int selected){
        this.selected = selected;
    }
    public void setChosen(int chosen){
        this.chosen = chosen;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if(view==null){
            view = LayoutInflater.from(context).inflate(R.layout.social_handle_lay,null);
        }
        TextView social_handle = view.findViewById(R.id.website_name);
        ImageView website_photo = view.findViewById(R.id.website_image);
        LinearLayout root_lay = view.findViewById(R.id.root_lay);
        // Name and icon are set on every bind, so a recycled row never shows the previous handle.
        social_handle.setText(socialHandles.get(position).getName());

        website_photo.setImageResource(socialHandles.get(position).getIcon());

            // The text colour goes back to black on every bind, because a recycled row may still
            // be white from a chosen row; only the chosen branch turns it white.
            social_handle.setTextColor(ContextCompat.getColor(context,R.color.black));


        // selected is checked first, so a row that is both selected and chosen gets the rect
        // background with black text.
        if(selected == position){

            root_lay.setBackgroundResource(R.drawable.rect);

        }else if(chosen == position){
            root_lay.setBackgroundResource(R.drawable.selected_rect_round);
            social_handle.setTextColor(ContextCompat.getColor(context,R.color.white));
        }else {
            root_lay.setBackgroundResource(R.drawable.simple);

        }

        return view;
    }
}
