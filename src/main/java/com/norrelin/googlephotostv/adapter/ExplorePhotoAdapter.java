/*
 * Feeds PhotoObject items to an AdapterView through BaseAdapter, loading each thumbnail with Glide
 * and showing a video icon when the mime type contains "video". Tapping a thumbnail or its shadow
 * opens a viewer. Videos open VideoScreen on TV devices and ExoPlayerScreen otherwise; other items
 * open SingleImageViewScreen with their path and date. getFilter narrows the visible items by a
 * mime-type substring and publishes the result into filteredItems. getCount, getView and
 * performNavigation all read filteredItems, so positions refer to the filtered list while
 * photoObjects holds the full set.
 */
package com.norrelin.googlephotostv.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.norrelin.googlephotostv.ExoPlayerScreen;
import com.norrelin.googlephotostv.R;
import com.norrelin.googlephotostv.SingleImageViewScreen;
import com.norrelin.googlephotostv.VideoScreen;
import com.norrelin.googlephotostv.model.PhotoObject;
import com.norrelin.googlephotostv.utils.Constants;
import com.norrelin.googlephotostv.utils.ViewHolder;

import java.util.ArrayList;

public class ExplorePhotoAdapter extends BaseAdapter implements Filterable {

    private final Activity mContext;
    /**
     * photoObjects is the unfiltered source and filteredItems is what is shown; both start as the
     * same list object, and publishResults later replaces filteredItems with the filter's output.
     */
    private ArrayList<PhotoObject> photoObjects;
    private ArrayList<PhotoObject> filteredItems;
    private float mItemScaleFactor = 1.2f;
    private int mItemScaleDuration;
    /**
     * Position drawn scaled up and raised in getView; -1 means none, and it changes only through
     * setSelected.
     */
    private int selected = -1;

    private boolean isVideo = false;

    public ExplorePhotoAdapter(Activity context, ArrayList<PhotoObject> photoObjects) {
        this.mContext = context;
        this.photoObjects = photoObjects;
        filteredItems = photoObjects;
        mItemScaleDuration = 500;
    }

    public void setVideo(boolean video) {
        this.isVideo = video;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    /**
     * Returns a label built from the position, e.g. "Pos:3" for position 3, rather than the
     * PhotoObject.
     */
    @Override
    public String getItem(int position) {
        return "Pos:" + position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            // Inflating with a null parent means the item root's layout parameters are not applied
            // by the inflater.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.explore_photo_item, null);
        }

        ImageView imageView = (ImageView) ViewHolder.getView(convertView, R.id.coverPic);
        ImageView video_icon = (ImageView) ViewHolder.getView(convertView, R.id.video_image);
        CardView root = convertView.findViewById(R.id.root);
        RelativeLayout relativeLayout = convertView.findViewById(R.id.unknownfileLay);
        TextView fileExten = convertView.findViewById(R.id.fileExtension);
        View shadow = convertView.findViewById(R.id.shadow);
        // The unknown-file panel is hidden on every bind, and nothing in this method shows it
        // again.
        relativeLayout.setVisibility(View.GONE);

        // Listeners are created again on each getView so they capture the current position; a
        // reused view therefore navigates to its new item.
        shadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performNavigation(position);
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performNavigation(position);
            }
        });

        // If Glide throws, the error is printed and the ImageView keeps whatever it showed before.
        try {
            Glide.with(mContext).load(filteredItems.get(position).getIcon()).placeholder(R.drawable.placeholder).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // getMimeType must not return null here, or toLowerCase throws; for example, "video/mp4"
        // shows the video icon and "image/jpeg" hides it.
        if (!filteredItems.get(position).getMimeType().toLowerCase().contains("video")) {
            shadow.setVisibility(View.GONE);
            video_icon.setVisibility(View.GONE);
        } else {
            shadow.setVisibility(View.VISIBLE);
            video_icon.setVisibility(View.VISIBLE);
        }

        // This branch runs after the video check and sets shadow to GONE either way, so shadow
        // ends hidden on every row while video_icon keeps the video check's result.
        if (selected == position) {
            zoomIn(root);
            ViewCompat.setElevation(root, 10);
            shadow.setVisibility(View.GONE);
        } else {
            // Unselected items are animated back to 1.0 on each bind, which also undoes the scale
            // of a recycled view that showed the selected item.
            zoomOut(root);
            ViewCompat.setElevation(root, 0);
            shadow.setVisibility(View.GONE);
        }
        return convertView;
    }

    private void performNavigation(int position) {

        // Uses the same video test as getView, so the icon shown and the screen opened agree.
        if (filteredItems.get(position).getMimeType().toLowerCase().contains("video")) {
            Intent intent;
            // Both video screens receive only the path extra; the date is sent to the image screen
            // alone.
            if (Constants.is_tv_device)
                intent = new Intent(mContext, VideoScreen.class);
            else
                intent = new Intent(mContext, ExoPlayerScreen.class);
            intent.putExtra("path", filteredItems.get(position).getPath());
            mContext.startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, SingleImageViewScreen.class);
            // Request a compressed, larger rendition of the photo
            intent.putExtra("path", filteredItems.get(position).getPath() + "?auto=compress&cs=tinysrgb&h=1400&w=1400");
            intent.putExtra("date", filteredItems.get(position).getDate());
            mContext.startActivity(intent);
        }

    }

    private void zoomIn(View view) {
        if (view != null) {
            view.animate().scaleX(mItemScaleFactor).scaleY(mItemScaleFactor).setDuration(mItemScaleDuration).start();
        }
    }

    private void zoomOut(View view) {
        if (view != null) {
            view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(mItemScaleDuration).start();
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The cast holds because performFiltering always stores an ArrayList<PhotoObject>,
                // either photoObjects itself or the new list it built.
                filteredItems = (ArrayList<PhotoObject>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<PhotoObject> filterResultsData = new ArrayList<>();
                // Falls back to a copy of filteredItems when no source list is set.
                if (photoObjects == null) {
                    photoObjects = new ArrayList<>(filteredItems);
                }
                // A null or empty query restores the source list object itself, not copies, so
                // every field of the original items is available again.
                if (constraint == null || constraint.length() == 0) {
                    results.count = photoObjects.size();
                    results.values = photoObjects;
                } else {
                    String searchStr = constraint.toString().toLowerCase();

                    for (int i = 0; i < photoObjects.size(); i++) {
                        String data = photoObjects.get(i).getMimeType();
                        // Keeps an item when its lowercased mime type contains the lowercased
                        // query, e.g. the query "Video" keeps "video/mp4"; an empty mime type
                        // always matches, and a null one throws.
                        if (data.toLowerCase().contains(searchStr.toString()) || data.toLowerCase().equalsIgnoreCase("")) {

                            filterResultsData.add(copyItem(photoObjects.get(i)));

                        }
                    }
                    results.count = filterResultsData.size();
                    results.values = filterResultsData;
                }
                return results;
            }
        };
    }

    /**
     * Copies only the mime type, icon and path and sets locked to false; the date is not copied,
     * so a filtered image's getDate returns whatever a new PhotoObject holds.
     */
    private PhotoObject copyItem(PhotoObject photoObject) {
        PhotoObject copy = new PhotoObject();
        copy.setMimeType(photoObject.getMimeType());
        copy.setIcon(photoObject.getIcon());
        copy.setPath(photoObject.getPath());
        copy.setLocked(false);
        return copy;
    }

}
