/*
 * Shows a grid of PhotoObject thumbnails in a RecyclerView, filtered by media type and marked with
 * a lock badge where an item is locked. Two lists are kept: photoObjects holds every item, and
 * filteredList, the one getItemCount and onBindViewHolder read, is rebuilt from it by
 * filterByType. Thumbnails load through Glide from a URL built by Constants.getImageUrl with the
 * access token kept in the com_photo_prefs preferences. setDesign picks the row layout for holders
 * created afterwards. Item clicks go to a StaggeredPhotoWallAdapter.OnClick set with setOnClick.
 */
package com.norrelin.googlephotostv.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norrelin.googlephotostv.R;
import com.norrelin.googlephotostv.model.PhotoObject;
import com.norrelin.googlephotostv.utils.Constants;

import java.util.ArrayList;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.AViewHolder> {

    private static final String TAG = "PhotoAdapter";
    StaggeredPhotoWallAdapter.OnClick onClick;
    private final Context mContext;
    /**
     * Both lists are new ArrayLists, but they hold the same PhotoObject instances as the caller's
     * list, so setLocked in filterByType changes objects the caller also sees.
     */
    private ArrayList<PhotoObject> photoObjects;
    private ArrayList<PhotoObject> filteredList;
    /**
     * Position of the last clicked item, -1 before any click.
     */
    private int selected = -1;
    int itemWidth = 0, itemHeight = 0;
    boolean isDesign = false;
    private float mItemScaleFactor = 1.2f;
    private int mItemScaleDuration = 500;
    SharedPreferences sharedPreferences;


    public PhotoAdapter(final Context context, ArrayList<PhotoObject> photos) {
        this.mContext = context;
        this.photoObjects = new ArrayList<>(photos);
        this.filteredList = new ArrayList<>(photos);
        this.sharedPreferences = context.getSharedPreferences("com_photo_prefs", Context.MODE_PRIVATE);
    }

    /**
     * The copies and the preferences that onBindViewHolder reads the access token from, as above,
     * with the item size.
     */
    public PhotoAdapter(final Context context, ArrayList<PhotoObject> photos, int h, int w) {
        this(context, photos);
        this.itemHeight = h;
        this.itemWidth = w;

    }

    /**
     * Takes a new copy of the caller's list, as the constructors do, and shows all of it.
     */
    public void setData(ArrayList<PhotoObject> photos) {
        this.photoObjects = new ArrayList<>(photos);
        this.filteredList = new ArrayList<>(photos);
        notifyDataSetChanged();
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public void setDesign(boolean design) {
        isDesign = design;
    }

    /**
     * Returns the live list, not a copy; changing it alters what the adapter shows without
     * notifying the RecyclerView.
     */
    public ArrayList<PhotoObject> getFilteredList() {
        return filteredList;
    }

    // Videos are locked for users without premium
    public void filterByType(String filterType) {
        // Clearing filteredList leaves photoObjects intact, which is why the two lists are kept
        // apart. A filter other than the three names leaves the list empty, and a null filter
        // throws on equals.
        filteredList.clear();
        if (filterType.equals("ALL")) {
            filteredList.addAll(photoObjects);
            // For premium users the lock flags are left as they were, so a flag set earlier stays
            // until a VIDEO filter or a non-premium ALL pass resets it.
            if (Constants.isPremiumUser(mContext)) {

            } else {
                for (int p = 0; p < filteredList.size(); p++) {

                    // Matching is by substring of the lowercased MIME type, so video/mp4 counts as
                    // video; items with no MIME type are unlocked.
                    if (filteredList.get(p).getMimeType() != null && filteredList.get(p).getMimeType().toLowerCase().contains("video")) {

                        filteredList.get(p).setLocked(true);
                    } else {
                        filteredList.get(p).setLocked(false);
                    }
                }

            }

        } else if (filterType.equals("PHOTO")) {
            // The PHOTO filter keeps only image types and leaves lock flags untouched; items with
            // a null MIME type are dropped.
            for (PhotoObject photoObject : photoObjects) {
                if (photoObject.getMimeType() != null && photoObject.getMimeType().toLowerCase().contains("image")) {
                    filteredList.add(photoObject);
                }
            }
        } else if (filterType.equals("VIDEO")) {
            for (PhotoObject photoObject : photoObjects) {
                if (photoObject.getMimeType() != null && photoObject.getMimeType().toLowerCase().contains("video")) {

                    if (Constants.isPremiumUser(mContext)) {
                        photoObject.setLocked(false);

                    } else {

                        photoObject.setLocked(true);
                    }
                    filteredList.add(photoObject);
                }
            }
        }
        this.notifyDataSetChanged();

    }

    @Override
    public AViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View viewToUse;

        // Read each time a holder is created, so setDesign affects only holders built after the
        // call, not ones already in use or pooled.
        if (isDesign) {
            viewToUse = LayoutInflater.from(mContext).inflate(R.layout.photo_item, parent, false);
        } else {
            viewToUse = LayoutInflater.from(mContext).inflate(R.layout.staggered_photo_item, parent, false);

        }
        return new AViewHolder(viewToUse);
    }


    @Override
    public void onBindViewHolder(final AViewHolder viewHolder, final int i) {

        try {

            // The stored access token is read on every bind, so a token saved later takes effect
            // on the next bind; both Glide caches are skipped, so each bind fetches the image
            // again.
            Glide.with(mContext).load(Constants.getImageUrl(filteredList.get(i).getPath(), sharedPreferences.getString("access_token", ""))).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).placeholder(R.drawable.placeholder).into(viewHolder.imageView);

            // The badge is set both ways because holders are reused across positions.
            if (filteredList.get(i).isLocked()) {
                viewHolder.lock_btn.setVisibility(View.VISIBLE);
            } else {

                viewHolder.lock_btn.setVisibility(View.GONE);
            }


        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return filteredList.size();
    }

    public void setOnClick(StaggeredPhotoWallAdapter.OnClick onClick) {

        this.onClick = onClick;
    }

    /**
     * Scales a view to 1.2 times over 500 ms; zoomOut animates it back to 1 over the same time.
     */
    private void zoomIn(View view) {

        if (view != null) {
            view.animate().scaleX(mItemScaleFactor).scaleY(mItemScaleFactor).setDuration(mItemScaleDuration).start();

        }

    }

    private void zoomOut(View view) {

        if (view != null) {
            view.animate().scaleX(1f).scaleY(1f).setDuration(mItemScaleDuration).start();

        }


    }


    class AViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView, video_icon;
        FrameLayout lock_btn;
        RelativeLayout root;
        View shadow;


        public AViewHolder(final View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.coverPic);
            lock_btn = itemView.findViewById(R.id.lock_btn);
            video_icon = itemView.findViewById(R.id.video_icon);
            shadow = itemView.findViewById(R.id.shadow);
            root = itemView.findViewById(R.id.root);

            // Focus swaps the background drawable and raises elevation from 5 to 15; losing focus
            // restores both.
            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                    if (hasFocus) {
                        itemView.setBackgroundResource(R.drawable.album_selected);
                        ViewCompat.setElevation(itemView, 15);

                    } else {

                        itemView.setBackgroundResource(R.drawable.album_unselected);
                        ViewCompat.setElevation(itemView, 5);

                    }
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener the click does nothing, and selected is not updated
                    // either. getAdapterPosition gives the position at click time, and
                    // notifyDataSetChanged then rebinds every row.
                    if (onClick != null) {
                        onClick.onItemClicked(getAdapterPosition());
                        selected = getAdapterPosition();
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
