/*
 * Feeds a RecyclerView with MediaItem thumbnails and opens the chosen item when it is clicked.
 * onCreateViewHolder inflates item_media, and onBindViewHolder loads the item's uri through Glide
 * with a 10% thumbnail and center crop, showing the video icon only for videos. Each holder
 * installs its focus and click listeners once, when it is constructed. The click listener stores
 * the current adapter position in selected. It then plays videos through Constants.playLocalVideo
 * and sends images to ImageDisplayActivity under the extra key "image_uri".
 */
package com.norrelin.googlephotostv.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.norrelin.googlephotostv.ImageDisplayActivity;
import com.norrelin.googlephotostv.R;
import com.norrelin.googlephotostv.model.MediaItem;
import com.norrelin.googlephotostv.utils.Constants;

import java.util.List;

public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaViewHolder>{
    private Activity context;
    private List<MediaItem> mediaItems;
    /**
     * -1 until the first click. After that it holds the adapter position of the most recently
     * clicked item.
     */
    private int selected=-1;


    public MediaAdapter(Activity context, List<MediaItem> mediaItems) {
        this.context = context;
        this.mediaItems = mediaItems;

    }

    @NonNull
    @Override
    public MediaAdapter.MediaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view is inflated against the parent with attachToRoot false, so its layout params
        // suit the parent while RecyclerView attaches the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_media, parent, false);
        return new MediaAdapter.MediaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MediaViewHolder holder, int position) {
        MediaItem item = mediaItems.get(position);
        Glide.with(context)
                .load(item.uri)
                .thumbnail(0.1f)
                .centerCrop()
                .into(holder.imageView);
        // Both visibility states are set on every bind, because holders are recycled between video
        // and image items.
        holder.videoIcon.setVisibility(item.isVideo ? View.VISIBLE : View.GONE);
    }
    @Override
    public int getItemCount() {
        return mediaItems.size();
    }


    public class MediaViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView, videoIcon;

        public MediaViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.mediaImageView);
            videoIcon = itemView.findViewById(R.id.videoIcon);
            // A focused card gets the album_selected background and elevation 15. On losing focus
            // it returns to album_unselected and elevation 5.
            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        itemView.setBackgroundResource(R.drawable.album_selected);
                        ViewCompat.setElevation(itemView, 15);

                    }else{
                        itemView.setBackgroundResource(R.drawable.album_unselected);
                        ViewCompat.setElevation(itemView, 5);
                    }
                     }
            });


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind time, so it
                    // follows items that have moved since the holder was bound.
                    selected=getAdapterPosition();
                    if(mediaItems.get(selected).isVideo){
                        Constants.playLocalVideo(context, mediaItems.get(selected).uri);
                    }else{
                        // Images open in ImageDisplayActivity with the item's uri as the
                        // "image_uri" extra. The context is the Activity passed to the
                        // constructor.
                        Intent intent = new Intent(context, ImageDisplayActivity.class);
                        intent.putExtra("image_uri", mediaItems.get(selected).uri);
                        context.startActivity(intent);
                    }

                }
            });
        }
    }
    StaggeredPhotoWallAdapter.OnClick onClick;
    /**
     * Only stores the callback, which uses StaggeredPhotoWallAdapter's OnClick type.
     */
    public void setOnClick(StaggeredPhotoWallAdapter.OnClick onClick){
        this.onClick=onClick;
    }
    /**
     * zoomIn scales a view to 1.2x and zoomOut scales it back to 1x, each over 500 ms. A null view
     * is ignored.
     */
    private float mItemScaleFactor = 1.2f;
    private int mItemScaleDuration = 500;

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
