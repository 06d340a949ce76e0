/*
 * Lists status images in a RecyclerView and tracks one selected position, which D-pad keys move up
 * and down. The key listener set when the adapter is attached steps selectedItem by one, rebinds
 * the old and new positions, and scrolls to the new one. Binding then scales the selected item to
 * 1.2 and raises it, while every other item returns to normal size and zero elevation. Clicks
 * report the bound position to the registered ItemClickListner.
 */
package com.norrelin.googlephotostv.adapter;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.norrelin.googlephotostv.R;
import com.norrelin.googlephotostv.model.StatusObject;
import com.norrelin.googlephotostv.utils.ItemClickListner;

import java.util.ArrayList;

public class UserStatusAdapter extends RecyclerView.Adapter<UserStatusAdapter.AlbumViewHolder> {
    private final Context mContext;
    private ArrayList<StatusObject> statusObjects;
    /**
     * -1 means no item is selected, so the first down key moves to position 0.
     */
    int selectedItem = -1;
    private float mItemScaleFactor = 1.2f;
    private int mItemScaleDuration = 500;
    ItemClickListner itemClickListner;
    private static final String TAG = UserStatusAdapter.class.getName();

    public UserStatusAdapter(Context mContext, ArrayList<StatusObject> statusObjects) {
        this.mContext = mContext;
        this.statusObjects = statusObjects;

    }

    public void setSelected(int selected) {
        this.selectedItem = selected;
    }


    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Set on the RecyclerView itself, and it replaces any key listener already there.
        recyclerView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                RecyclerView.LayoutManager layout = recyclerView.getLayoutManager();
                final int action = event.getAction();
                // Only key-down events are handled. Key-up events and unlisted keys return false,
                // so normal handling goes on.
                if (action == KeyEvent.ACTION_DOWN) {
                    // Down and down-right move forward one item; up and down-left move back one
                    // item.
                    if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN) || (keyCode == KeyEvent.KEYCODE_DPAD_DOWN_RIGHT)) {
                        return tryMoveSelection(layout, 1);
                    } else if ((keyCode == KeyEvent.KEYCODE_DPAD_UP) || (keyCode == KeyEvent.KEYCODE_DPAD_DOWN_LEFT)) {
                        return tryMoveSelection(layout, -1);
                    } else if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)) {
                        Log.e(TAG, "onKey: ITEM SELECTED "+selectedItem );
                        return true;
                    }
                }
                return false;
            }

        });
    }

    private boolean tryMoveSelection(RecyclerView.LayoutManager lm, int direction) {
        // Example: with selectedItem 2, direction -1 tries 1. At position 0, direction -1 gives
        // -1, which fails the range check.
        int tryFocusItem = selectedItem + direction;

        // If still within valid bounds, move the selection, notify to redraw, and scroll
        if (tryFocusItem >= 0 && tryFocusItem < getItemCount()) {
            // Both the old and the new positions are rebound, so the old item zooms out and the
            // new one zooms in.
            notifyItemChanged(selectedItem);
            selectedItem = tryFocusItem;
            notifyItemChanged(selectedItem);
            // Scrolling keeps the new item on screen, and the true result tells the key listener
            // the key was used.
            lm.scrollToPosition(selectedItem);
            return true;
        }

        // At either end the key is not consumed, so default handling can act on it.
        return false;
    }


    public void setItemClickListner(ItemClickListner itemClickListner) {
        this.itemClickListner = itemClickListner;
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.wall_grid_item, viewGroup, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder aViewHolder, final int i) {
        try {
            // Glide shows the placeholder until the image at the status path loads.
            Glide.with(mContext).load(statusObjects.get(i).getStatus_image_path()).placeholder(R.drawable.placeholder).into(aViewHolder.imageView);

            // Both branches set scale and elevation, so a recycled view loses the look of the item
            // it showed before.
            if (selectedItem == i) {
                zoomIn(aViewHolder.itemView);
                ViewCompat.setElevation(aViewHolder.itemView, 10);
            } else {
                zoomOut(aViewHolder.itemView);
                ViewCompat.setElevation(aViewHolder.itemView, 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The listener captures i from this bind. A later bind of the same holder sets a new
        // listener with its own position.
        aViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListner != null) {
                    itemClickListner.onItemClicked(i);
                }
            }
        });
    }

    /**
     * Animates to 1.2 times normal size over 500 ms; null views are ignored.
     */
    private void zoomIn(View view) {
        if (view != null) {
            view.animate()
                    .scaleX(mItemScaleFactor)
                    .scaleY(mItemScaleFactor)
                    .setDuration(mItemScaleDuration)
                    .start();
        }
    }

    /**
     * Animates back to normal size over the same 500 ms.
     */
    private void zoomOut(View view) {
        if (view != null) {
            view.animate()
                    .scaleX(1)
                    .scaleY(1)
                    .setDuration(mItemScaleDuration)
                    .start();
        }
    }

    @Override
    public int getItemCount() {
        return statusObjects.size();
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder {
        int selected = 0;
        ImageView imageView;

        AlbumViewHolder(View itemView) {
            super(itemView);
            imageView=itemView.findViewById(R.id.post_image);
        }

        public void setSelected(int selected) {
            this.selected = selected;
        }
    }
}
