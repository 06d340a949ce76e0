/*
 * Binds a list of PhotoAlbum entries to RecyclerView rows inflated from album_item, filling each
 * with the title, an item count and a Glide-loaded cover. Every row after the first shows a lock
 * overlay unless Constants.isPremiumUser reports true. Each holder reacts to focus by swapping the
 * row background and elevation. A click forwards the adapter position to the callback given to
 * setOnClick, records it in selected and rebinds every row. The list passed in is kept as the same
 * object, so the caller's later edits appear only after a notify call.
 */
package com.norrelin.googlephotostv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.norrelin.googlephotostv.R;
import com.norrelin.googlephotostv.model.PhotoAlbum;
import com.norrelin.googlephotostv.utils.Constants;

import java.util.ArrayList;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AViewHolder> {

    private final Context mContext;
    /**
     * The caller's list, kept as given; getItemCount and onBindViewHolder read it directly, so it
     * must not be null.
     */
    private ArrayList<PhotoAlbum> photoAlbums;

    /**
     * Row size set only by the four-argument constructor; both stay 0 with the two-argument one.
     */
    int itemWidth = 0;
    int itemHeight = 0;
    /**
     * Used by zoomIn and zoomOut: 1.2 enlarges a view by 20%, animated over mItemScaleDuration
     * milliseconds, which both constructors set to 500.
     */
    private float mItemScaleFactor = 1.2f;
    private int mItemScaleDuration;
    /**
     * Position of the last clicked row, or -1 when none; written by setSelected or by a click.
     */
    private int selected = -1;

    public AlbumAdapter(Context context, ArrayList<PhotoAlbum> albums) {
        this.mContext = context;
        this.photoAlbums = albums;
        mItemScaleDuration = 500;
    }

    /**
     * The argument order is height before width, the reverse of the field order above.
     */
    public AlbumAdapter(Context context, ArrayList<PhotoAlbum> albums, int itemHeight, int itemWidth) {
        this.mContext = context;
        this.photoAlbums = albums;
        mItemScaleDuration = 500;
        this.itemHeight = itemHeight;
        this.itemWidth = itemWidth;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    @Override
    public AViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.album_item, parent, false);
        return new AViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AViewHolder holder, int position) {
        holder.name.setText(photoAlbums.get(position).getTitle());
        // With a count of 12 the label reads "12 items".
        holder.count.setText(photoAlbums.get(position).getCount() + " items");
        // Glide shows the placeholder until the cover arrives, and loading into a recycled
        // ImageView replaces the request that view had for its earlier album.
        Glide.with(mContext).load(photoAlbums.get(position).getCoverpic()).placeholder(R.drawable.placeholder).into(holder.imageView);

        // Only the first album is free; the rest show a lock for non-premium users
        if (position > 0 && !Constants.isPremiumUser(mContext)) {
            holder.lock_btn.setVisibility(View.VISIBLE);
        } else {
            // Both branches set visibility because holders are recycled: without this, a row last
            // bound to a locked album would keep its lock.
            holder.lock_btn.setVisibility(View.GONE);
        }

    }


    @Override
    public int getItemCount() {
        return photoAlbums.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id does not stay with an album if the list is reordered.
        return (long) position;
    }

    /**
     * Shares the callback interface declared in StaggeredPhotoWallAdapter; while it is null a
     * click does nothing.
     */
    StaggeredPhotoWallAdapter.OnClick onClick;

    public void setOnClick(StaggeredPhotoWallAdapter.OnClick onClick) {
        this.onClick = onClick;
    }

    /**
     * Looks up the child views once, when the holder is created, and installs the focus and click
     * listeners, so binding only sets content.
     */
    class AViewHolder extends RecyclerView.ViewHolder {
        TextView name, count;
        ImageView imageView;
        FrameLayout lock_btn;
        LinearLayout root;

        public AViewHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.album_name);
            count = itemView.findViewById(R.id.album_count);
            imageView = itemView.findViewById(R.id.coverPic);
            lock_btn = itemView.findViewById(R.id.lock_btn);
            root = itemView.findViewById(R.id.root);

            // Only focus changes set the background and elevation; onBindViewHolder does not, so a
            // recycled row keeps what its last focus change left until focus moves again.
            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (b) {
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
                public void onClick(View view) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while an update
                    // awaits layout, and that value reaches the callback unchanged; any exception
                    // from the callback is caught and printed, so it does not escape the click
                    // handler.
                    try {
                        if (onClick != null) {
                            onClick.onItemClicked(getAdapterPosition());
                            selected = getAdapterPosition();
                            // Rebinds every row rather than only the old and new selection.
                            notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Grows the view to mItemScaleFactor, so 1.2 over 500 ms; a null view is ignored.
     */
    private void zoomIn(View view) {
        if (view != null) {
            view.animate().scaleX(mItemScaleFactor).scaleY(mItemScaleFactor).setDuration(mItemScaleDuration).start();
        }
    }

    /**
     * Returns the view to its natural size over the same duration.
     */
    private void zoomOut(View view) {
        if (view != null) {
            view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(mItemScaleDuration).start();
        }
    }
}
