/*
 * Shows a list of AppItem entries as RecyclerView rows from apps_item, each with an icon resource,
 * a name and a description. When a row gains focus, zoomIn scales it up and its elevation rises;
 * losing focus reverses both. A click passes the adapter position to the callback set through
 * setOnClick, stores it in selected and rebinds all rows.
 */
package com.norrelin.googlephotostv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norrelin.googlephotostv.R;
import com.norrelin.googlephotostv.model.AppItem;

import java.util.ArrayList;

public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.AppsViewHolder> {

    private final Context mContext;
    /**
     * Kept as the caller's list object; it must not be null, because getItemCount reads its size.
     */
    private ArrayList<AppItem> appItems;

    /**
     * No constructor here sets these, so both stay 0.
     */
    int itemWidth = 0;
    int itemHeight = 0;
    private float mItemScaleFactor = 1.2f;
    /**
     * Set to 500 ms in the constructor and used for both scale animations.
     */
    private int mItemScaleDuration;
    private int selected = -1;

    public AppsAdapter(Context context, ArrayList<AppItem> appItems) {
        this.mContext = context;
        this.appItems = appItems;
        mItemScaleDuration = 500;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    @Override
    public AppsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.apps_item, parent, false);
        return new AppsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AppsViewHolder holder, int position) {
        try {
            // An exception from any of these three setters is printed and skips the setters after
            // it, so those views keep what a previous binding left in them.
            holder.imageView.setImageResource(appItems.get(position).getIcon());
            holder.app_name.setText(appItems.get(position).getName());
            holder.app_desc.setText(appItems.get(position).getDesc());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        return appItems.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions and do not follow an item if the list is reordered.
        return position;
    }

    /**
     * Null until setOnClick is called; while it is null a click does nothing.
     */
    StaggeredPhotoWallAdapter.OnClick onClick;

    public void setOnClick(StaggeredPhotoWallAdapter.OnClick onClick) {
        this.onClick = onClick;
    }

    class AppsViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView app_name, app_desc;

        public AppsViewHolder(View view) {
            super(view);

            imageView = view.findViewById(R.id.app_icon_view);
            app_name = view.findViewById(R.id.app_name_view);
            app_desc = view.findViewById(R.id.app_description_view);

            // Scale and elevation live on the view itself and are not reset in onBindViewHolder;
            // only focus changes alter them, so a recycled view keeps its last state until focus
            // moves.
            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (b) {
                        zoomIn(itemView);
                        ViewCompat.setElevation(itemView, 15);
                    } else {
                        zoomOut(itemView);
                        ViewCompat.setElevation(itemView, 5);
                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The callback is not wrapped in try/catch here, so an exception from it
                    // propagates out of the click handler.
                    if (onClick != null) {
                        onClick.onItemClicked(getAdapterPosition());
                        selected = getAdapterPosition();
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Animates to 1.2 times size over 500 ms; a null view is ignored.
     */
    private void zoomIn(View view) {
        if (view != null) {
            view.animate().scaleX(mItemScaleFactor).scaleY(mItemScaleFactor).setDuration(mItemScaleDuration).start();
        }
    }

    /**
     * Animates back to scale 1.0 over the same 500 ms.
     */
    private void zoomOut(View view) {
        if (view != null) {
            view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(mItemScaleDuration).start();
        }
    }
}
