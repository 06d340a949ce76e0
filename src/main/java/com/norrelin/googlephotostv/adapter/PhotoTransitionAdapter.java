/*
 * Lists transition names as text rows in a RecyclerView and reports which row was clicked through
 * an ItemClickListner. Each bind writes the name and attaches a fresh click listener to the text
 * view. The listener field is read only when a click happens, so setItemClickListner may be called
 * before or after binding.
 */
package com.norrelin.googlephotostv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrelin.googlephotostv.R;
import com.norrelin.googlephotostv.utils.ItemClickListner;

import java.util.ArrayList;

public class PhotoTransitionAdapter extends RecyclerView.Adapter<PhotoTransitionAdapter.AlbumViewHolder> {

    private final Context mContext;
    private ArrayList<String> transitionNames;
    ItemClickListner itemClickListner;

    public PhotoTransitionAdapter(Context context, ArrayList<String> transitionNames) {
        this.mContext = context;
        this.transitionNames = transitionNames;
    }

    public void setItemClickListner(ItemClickListner itemClickListner) {
        this.itemClickListner = itemClickListner;
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        final View viewToUse = LayoutInflater.from(mContext).inflate(R.layout.transition_item, parent, false);
        return new AlbumViewHolder(viewToUse);
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder viewHolder, final int position) {

        try {

            // An exception here is printed, and the row keeps its earlier text.
            viewHolder.textView.setText(transitionNames.get(position));


        } catch (Exception e) {

            e.printStackTrace();
        }
        viewHolder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (itemClickListner != null) {

                    // The position is the one captured at bind time; if rows move without a
                    // rebind, this reports the old index.
                    itemClickListner.onItemClicked(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return transitionNames.size();
    }



    class AlbumViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        AlbumViewHolder(final View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.transition_name);


        }
    }
}
