/*
 * Binds each tag string to a chip and forwards taps, as positions, to a listener the host
 * registers with setOnClick.
 */
package com.norrelin.googlephotostv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrelin.googlephotostv.R;

import java.util.ArrayList;

/**
 * The tags chosen for a post, one chip each. A tap reports the chip's position through OnClick,
 * and the host removes that tag.
 */
public class PostHashtagAdapter extends RecyclerView.Adapter<PostHashtagAdapter.TagViewHolder> {
    ArrayList<String> tags;
    Context context;
    OnClick onClick;

    public PostHashtagAdapter(ArrayList<String> tags, Context context) {
        this.tags = tags;
        this.context = context;
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TagViewHolder(LayoutInflater.from(context).inflate(R.layout.hashtag_item, parent, false));
    }

    /**
     * Each chip shows the tag with a leading # and a trailing x, so "sunset" reads "#sunset  x".
     */
    @Override
    public void onBindViewHolder(TagViewHolder holder, int position) {
        ((TextView) holder.itemView).setText("#" + tags.get(position) + "  x");
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    class TagViewHolder extends RecyclerView.ViewHolder {

        /**
         * The click listener is attached once per holder and reads the position at tap time, so it
         * stays correct after removals shift the list.
         */
        TagViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps that come before setOnClick is called are dropped. getAdapterPosition
                    // can return NO_POSITION (-1) while an update is pending, and that value is
                    // passed on unchanged.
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

    public void setOnClick(OnClick onClick) {
        this.onClick = onClick;
    }
}
