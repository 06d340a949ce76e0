/*
 * Lists social handles as icon-and-name rows. In the default mode the last list entry is drawn as
 * an "Add New" tile; after setOther(true) every entry is drawn as a handle. The icon is picked
 * from the handle's lowercased name.
 */
package com.norrelin.googlephotostv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrelin.googlephotostv.R;
import com.norrelin.googlephotostv.model.SocialHandle;

import java.util.ArrayList;

public class SocialHandleAdapter extends BaseAdapter {

    Context context;
    ArrayList<SocialHandle> socialHandles;
    /**
     * false by default, so the last row is the add tile until setOther(true) is called.
     */
    boolean isOther=false;

    public SocialHandleAdapter(Context context, ArrayList<SocialHandle> socialHandles) {
        this.context = context;
        this.socialHandles = socialHandles;
    }

    public void setOther(boolean isOther) {
        this.isOther = isOther;
    }

    @Override
    public int getCount() {
        return socialHandles.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for the item and 0 for the id, so callers work by position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null){
            view = LayoutInflater.from(context).inflate(R.layout.social_handle_lay,null);
        }
        ImageView website_image = view.findViewById(R.id.website_image);
        TextView website_name = view.findViewById(R.id.website_name);
        if(!isOther) {
            // Only rows before the last one show handles. With 4 entries, rows 0 to 2 show handles
            // and row 3 shows "Add New" with the plus icon, whatever the fourth entry holds. An
            // empty list gives no rows at all.
            if (i < socialHandles.size() - 1) {
                website_image.setImageResource(getImage(socialHandles.get(i).getName().toLowerCase()));
                website_name.setText(socialHandles.get(i).getName());
            } else {
                website_image.setImageResource(R.drawable.ic_baseline_add_24);
                website_name.setText("Add New");
            }
        }else{
            // In the other mode the last entry is shown like the rest, so the list has no add
            // tile.
            website_image.setImageResource(getImage(socialHandles.get(i).getName().toLowerCase()));
            website_name.setText(socialHandles.get(i).getName());
        }
        return view;
    }

    /**
     * Matches the four names exactly, so callers lowercase first; "Instagram" becomes "instagram"
     * and gets the insta drawable. Any other name returns 0 instead of a drawable id.
     */
    private int getImage(String name) {
        switch (name){

            case "facebook":
                return R.drawable.facebook;
            case "tiktok":
                return R.drawable.tiktok;
            case "instagram":
                return R.drawable.insta;
            case "youtube":
                return R.drawable.youtube;
        }
        return 0;
    }
}
