/*
 * Feeds a BaseAdapter-based view with one image cell per PhotoObject. Each cell loads the object's
 * path through Glide with a placeholder and shows a lock badge for locked items. Cells are looked
 * up through ViewHolder.getView on a recycled or newly inflated photo_detail_item view.
 */
package com.norrelin.googlephotostv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.septenary.widget.ViewHolder;

import com.bumptech.glide.Glide;
import com.norrelin.googlephotostv.R;
import com.norrelin.googlephotostv.model.PhotoObject;

import java.util.ArrayList;

public class PhotoDetailAdapter extends BaseAdapter {

    private final Context mContext;
    private ArrayList<PhotoObject> photoObjects;

    public PhotoDetailAdapter(final Context context, ArrayList<PhotoObject> photos) {
        this.mContext = context;
        // Kept by reference, so changes to the caller's list show up the next time the view asks
        // for counts and cells.
        this.photoObjects = photos;
    }


    @Override
    public int getCount() {
        return photoObjects.size();
    }

    @Override
    public String getItem(int i) {
        // The item is only a label built from the position, such as Pos:3, not the PhotoObject.
        return "Pos:" + i;
    }

    @Override
    public long getItemId(int i) {

        return i;
    }

    @Override
    public View getView(final int i, View convertView, final ViewGroup viewGroup) {

        if (convertView == null) {

            convertView = LayoutInflater.from(mContext).inflate(R.layout.photo_detail_item, null);
        }

        final ImageView lockbtn = (ImageView) ViewHolder.getView(convertView, R.id.lock_btn);

        final ImageView imageView = (ImageView) ViewHolder.getView(convertView, R.id.coverPic);

        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The path goes to Glide as is, without the access token that PhotoAdapter adds.
        Glide.with(mContext).load(photoObjects.get(i).getPath()).placeholder(R.drawable.placeholder).into(imageView);

        if (photoObjects.get(i).isLocked()) {

            lockbtn.setVisibility(View.VISIBLE);


        } else {

            lockbtn.setVisibility(View.GONE);
        }




        return convertView;
    }


}
