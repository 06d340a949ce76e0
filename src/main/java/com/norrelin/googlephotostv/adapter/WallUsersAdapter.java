/*
 * Shows a list of StoryObject entries as user tiles with an avatar, a name and a badge that
 * appears only for users whose isDiamondUSer() is true. onCreateViewHolder inflates a tile and
 * builds a WallViewHolder, which looks up the child views and attaches focus and click listeners
 * once; onBindViewHolder then fills those views for each position as holders are reused. When a
 * tile gains focus it grows, is raised and turns accent-coloured, and losing focus undoes each of
 * those changes. A click passes the holder's adapter position to the OnClick listener registered
 * through setOnClick.
 */
package com.norrelin.googlephotostv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.norrelin.googlephotostv.R;
import com.norrelin.googlephotostv.model.StoryObject;
import com.norrelin.googlephotostv.views.CustomTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class WallUsersAdapter extends RecyclerView.Adapter<WallUsersAdapter.WallViewHolder> {
    /**
     * Used to inflate tiles, for Glide requests and for colour lookups inside the focus listener.
     */
    Context context;
    /**
     * The constructor stores the caller's list itself rather than a copy, so getItemCount and
     * binding always read its current contents.
     */
    List<StoryObject> storyObjectList;
    /**
     * A focused tile is drawn 10% larger than normal.
     */
    private float mItemScaleFactor = 1.1f;
    /**
     * Length in milliseconds of both the zoom-in and the zoom-out animation.
     */
    private int mItemScaleDuration = 500;

    public WallUsersAdapter(Context context, ArrayList<StoryObject> storyObjectList) {
        this.context = context;
        this.storyObjectList = storyObjectList;
    }

    @Override
    public WallViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.status_item_lay, parent, false);
        return new WallViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(WallViewHolder holder, int position) {

        // Each bind starts a new load into the reused ImageView, and the placeholder shows until
        // that load finishes.
        Glide
                .with(context)
                .load(storyObjectList.get(position).getGoogleUser().getUser_image())
                .placeholder(R.drawable.profile_placeholder)
                .into(holder.imageView);

        holder.textView.setText(storyObjectList.get(position).getGoogleUser().getUser_name());

        // Both branches set the visibility because a recycled holder would otherwise keep the
        // badge state of the user it showed before.
        if (storyObjectList.get(position).getGoogleUser().isDiamondUSer()) {
            holder.diamond_image.setVisibility(View.VISIBLE);
        } else {
            holder.diamond_image.setVisibility(View.GONE);
        }

    }


    @Override
    public int getItemCount() {
        return storyObjectList.size();
    }


    /**
     * The views and listeners are set up once per holder; the listeners read the holder's fields
     * and the adapter's onClick field when an event fires, not when the holder is created.
     */
    class WallViewHolder extends RecyclerView.ViewHolder {

        CircleImageView imageView;
        CustomTextView textView;
        ImageView diamond_image;

        WallViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.user_image);
            textView = itemView.findViewById(R.id.user_name);
            diamond_image = itemView.findViewById(R.id.diamond_btn);
            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                    // Scale, elevation, text colour, border colour and border width are each set
                    // in both branches, so the unfocused branch fully restores what the focused
                    // branch changed.
                    if (hasFocus) {
                        zoomIn(itemView);
                        ViewCompat.setElevation(itemView, 10);
                        textView.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                        imageView.setBorderColor(ContextCompat.getColor(context, R.color.colorAccent));
                        imageView.setBorderWidth(5);

                    } else {
                        zoomOut(itemView);
                        ViewCompat.setElevation(itemView, 0);
                        textView.setTextColor(ContextCompat.getColor(context, R.color.black));
                        imageView.setBorderColor(ContextCompat.getColor(context, R.color.white));
                        imageView.setBorderWidth(2);

                    }

                }
            });


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Clicks are ignored until setOnClick has been called, and the reported
                    // position can be RecyclerView.NO_POSITION (-1) if the holder is no longer
                    // bound to an item.
                    if (onClick != null) {
                        onClick.onItemClicked(getAdapterPosition());
                    }

                }
            });

        }
    }

    public interface OnClick {
        void onItemClicked(int pos);
    }

    /**
     * Stays null until setOnClick is called and is read on every click.
     */
    OnClick onClick;


    /**
     * The animation runs from the view's current scale, so focus that moves away mid-animation is
     * smoothly reversed by zoomOut.
     */
    private void zoomIn(View view) {
        if (view != null)
            view.animate().scaleX(mItemScaleFactor).scaleY(mItemScaleFactor).setDuration(mItemScaleDuration).start();
    }

    private void zoomOut(View view) {
        if (view != null)
            view.animate().scaleX(1f).scaleY(1f).setDuration(mItemScaleDuration).start();
    }

    public void setOnClick(OnClick onClick) {
        this.onClick = onClick;
    }
}
