/*
 * Fills a grid with MemoryPhotoItem entries, each showing the first photo of the memory and its
 * years-ago label. The premium flag is read once, at construction, from the "com_app_prefs"
 * SharedPreferences. Non-premium users get a real cover only at position 0 and a lock image at
 * every later position. The index given to setSelected picks the one cell that is zoomed to 1.2x
 * and raised. Every other cell is scaled back to normal with no elevation.
 */
package com.norrelin.googlephotostv.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import cn.septenary.widget.ViewHolder;

import com.bumptech.glide.Glide;
import com.norrelin.googlephotostv.R;
import com.norrelin.googlephotostv.model.MemoryPhotoItem;

import java.util.ArrayList;

public class MemoryPhotoAdapter extends BaseAdapter {
    private final Context mContext;
    private ArrayList<MemoryPhotoItem> photoObjects;
    /**
     * Starts at 0, so the first memory is zoomed until setSelected is called.
     */
    private int selected =0;
    /**
     * Read only in the constructor. A later change to the preference takes effect only in a newly
     * built adapter.
     */
    boolean is_prem=false;
    private SharedPreferences sharedPreferences;

    public MemoryPhotoAdapter(Context context, ArrayList<MemoryPhotoItem> albums){
        // Mode 0 is Context.MODE_PRIVATE.
        this.sharedPreferences=context.getSharedPreferences("com_app_prefs",0);
        this.mContext=context;
        this.photoObjects=albums;
        is_prem = sharedPreferences.getBoolean("premium_version",false);
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public int getCount() {
        return photoObjects.size();
    }

    public long getItemId(int position) {
        return position;
    }

    public String getItem(int position) {
        return "Pos:"+position;
    }

    @Override
    public View getView (final int i, View view, ViewGroup viewgroup ) {

        if ( view == null ) {
            final LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            view = layoutInflater.inflate(R.layout.memory_photo_item, null);
        }

        final ImageView imageView = (ImageView) ViewHolder.getView(view, R.id.coverPic);
        RelativeLayout root=view.findViewById(R.id.root);
        view.findViewById(R.id.shadow);
        TextView yearTxt=view.findViewById(R.id.yearTxt);


        // Any exception is printed and skipped, such as get(0) on a memory with no photos. The
        // recycled view then keeps the cover and year text it showed before.
        try {
            // Only premium users see every memory; others get the first one and locks
            if(is_prem ||i==0) {
                Glide
                        .with(mContext)
                        .load(photoObjects.get(i).getPhotoObjects().get(0).getPath())
                        .placeholder(R.drawable.placeholder)
                        .into(imageView);
            }else if(i>0){
                imageView.setImageResource(R.drawable.lock);
            }

            yearTxt.setText(photoObjects.get(i).getYearAgo());

        }catch (Exception e){
            e.printStackTrace();
        }

        // This runs on every bind, so a recycled cell that was zoomed for an earlier position is
        // scaled back when it no longer matches selected.
        if(selected ==i){
            zoomIn(root);
            ViewCompat.setElevation(root, 10);
        }else{
            zoomOut(root);
            ViewCompat.setElevation(root,0);
        }

        return view;
    }



    /**
     * The selected memory is scaled to 1.2x over 500 ms.
     */
    private float mItemScaleFactor=1.2f;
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
