/*
 * Feeds a RecyclerView with PhotoObject thumbnails. The constructor asks ScreenUtils for an item
 * width and height once. onCreateViewHolder applies that width to new cells, but only on non-TV
 * devices. Binding loads each path through Glide, except entries whose id is "0", which get a
 * fixed drawable. Each holder's focus listener zooms the cell and reports its position to
 * itemClickListner whenever focus arrives. A click instead opens SingleImageViewScreen for that
 * photo.
 */
package com.norrelin.googlephotostv.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.norrelin.googlephotostv.R;
import com.norrelin.googlephotostv.SingleImageViewScreen;
import com.norrelin.googlephotostv.model.PhotoObject;
import com.norrelin.googlephotostv.utils.Constants;
import com.norrelin.googlephotostv.utils.ItemClickListner;
import com.norrelin.googlephotostv.utils.ScreenUtils;

import java.util.ArrayList;

public class MobilePhotoAdapter extends RecyclerView.Adapter<MobilePhotoAdapter.AlbumViewHolder> {
    private static final String TAG = "com.norrelin.googlephotostv.adapter.MobilePhotoAdapter";
    private final Activity mContext;
    private ArrayList<PhotoObject> photoAlbums;
    ItemClickListner itemClickListner;

    /**
     * Both values are filled in the constructor. A value of 0 disables the size override in
     * onCreateViewHolder.
     */
    int itemWidth=0,itemHeight=0;
    // Provide a suitable constructor (depends on the kind of dataset)

    public MobilePhotoAdapter ( Activity context, ArrayList<PhotoObject> albums){
        mContext = context;
        this.photoAlbums = albums;

        itemHeight= ScreenUtils.getAlbumItemHieght(context);
        itemWidth= ScreenUtils.getAlbumItemWidth(context);


    }
    public void setItemClickListner(ItemClickListner itemClickListner) {
        this.itemClickListner = itemClickListner;

    }
// Create new views (invoked by the layout manager)

    @Override
    public AlbumViewHolder onCreateViewHolder ( ViewGroup parent,
                                                int viewType){
        final View v = LayoutInflater.from(mContext)
                .inflate(R.layout.photo_detail_item, parent, false);
        // set the view's size, margins, paddings and layout parameters
        final AlbumViewHolder vh = new AlbumViewHolder(v);
        // itemHeight takes part only in this guard. Only the width is written into the layout
        // params, so the height stays as the layout defines it.
        if (!Constants.is_tv_device && itemWidth!=0 &&itemHeight!=0){


            ViewGroup.LayoutParams layoutParams=v.getLayoutParams();
            layoutParams.width=itemWidth;
            v.setLayoutParams(layoutParams);

        }
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder ( AlbumViewHolder holder, final int position){
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        try {
            // Entries whose id equals "0", compared without case, show ic_launcher_background
            // instead of loading a path.
            if(photoAlbums.get(position).getId().equalsIgnoreCase("0")){
                holder.imageView.setImageResource(R.drawable.ic_launcher_background);
            }else {
                Glide
                        .with(mContext)
                        .load(photoAlbums.get(position).getPath())
                        .placeholder(R.drawable.placeholder)
                        .into(holder.imageView);
            }

            if (photoAlbums.get(position).isLocked()){
                holder.lock_btn.setVisibility(View.GONE);
            }else{
                holder.lock_btn.setVisibility(View.GONE);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount () {
        return photoAlbums.size();
    }


    class AlbumViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView, lock_btn;
        int selected=0;
        public void setSelected(int selected) {
            this.selected = selected;
        }

        AlbumViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.coverPic);
            lock_btn=itemView.findViewById(R.id.lock_btn);
            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Gaining focus scales the cell to 1.2x, raises it to elevation 15 and reports
                    // the current adapter position to itemClickListner if one is set. Focus moves
                    // therefore produce callbacks even without a click. Losing focus restores 1x
                    // and elevation 5.
                    if(hasFocus){
                        zoomIn(itemView);
                        ViewCompat.setElevation(itemView, 15);
                        if(itemClickListner !=null){
                            itemClickListner.onItemClicked(getAdapterPosition());
                        }
                    }else{
                        zoomOut(itemView);
                        ViewCompat.setElevation(itemView, 5);
                    }
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A click opens SingleImageViewScreen with the item's "path" and "date"
                    // extras, read at the current adapter position. It does not go through
                    // itemClickListner.
                    Intent intent= new Intent(mContext, SingleImageViewScreen.class);
                    intent.putExtra("path", photoAlbums.get(getAdapterPosition()).getPath());
                    intent.putExtra("date", photoAlbums.get(getAdapterPosition()).getDate());
                    mContext.startActivity(intent);


                }
            });
        }
    }

    /**
     * zoomIn scales a view to 1.2x and zoomOut scales it back to 1x, each over 500 ms. A null view
     * is ignored.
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
