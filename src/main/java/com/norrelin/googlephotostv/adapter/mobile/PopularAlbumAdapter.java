/*
 * Lists album names as text rows and remembers which row was clicked last so that row is drawn in
 * the accent colour. Binding sets each row's text, hides its icon and picks the colour by
 * comparing the position with the selected field. The click listener reports the position to the
 * registered OnClick, stores it as selected and rebinds every row so the old highlight is cleared.
 * Focus is handled separately: it swaps the text background and scales the row up and back down.
 */
package com.norrelin.googlephotostv.adapter.mobile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norrelin.googlephotostv.R;

import java.util.ArrayList;

public class PopularAlbumAdapter extends RecyclerView.Adapter<PopularAlbumAdapter.PViewHolder> {

    Context context;
    ArrayList<String> albums;
    /**
     * -1 means no row has been clicked yet, so at first every row binds in black.
     */
    int selected = -1;
    /**
     * A focused row is drawn 20% larger than normal.
     */
    private float mItemScaleFactor = 1.2f;
    private int mItemScaleDuration = 500;


    public PopularAlbumAdapter(ArrayList<String> albums, Context context) {
        this.albums = albums;
        this.context = context;

    }

    @Override
    public PViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.pop_album_item_lay, parent, false);
        return new PViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(PViewHolder holder, int position) {


        holder.textView.setText(albums.get(position));

        // The icon is hidden for every row, whether or not it is selected.
        holder.icon.setVisibility(View.GONE);

        // Both branches set the colour so a recycled holder never keeps the highlight of a row it
        // showed earlier.
        if (selected == position) {
            holder.textView.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
        } else {
            holder.textView.setTextColor(ContextCompat.getColor(context, R.color.black));

        }

    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    /**
     * The views are found once per holder; its listeners change only this row's look on focus,
     * while a click changes state that affects all rows.
     */
    class PViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView icon;

        public PViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.menu_item_name);
            icon = itemView.findViewById(R.id.menu_item_icon);
            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {


                    // The background and scale are set in both branches, so losing focus restores
                    // the plain background and normal size.
                    if (hasFocus) {
                        textView.setBackgroundResource(R.drawable.rect);
                        zoomIn(itemView);


                    } else {
                        textView.setBackgroundResource(R.drawable.simple);
                        zoomOut(itemView);


                    }

                }
            });


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The selection changes only when a listener is registered. For example, if
                    // selected is 2 and row 5 is clicked, selected becomes 5 and the full rebind
                    // turns row 2 black and row 5 accent-coloured.
                    if (onClick != null) {
                        onClick.onItemClicked(getAdapterPosition());
                        selected = getAdapterPosition();
                        notifyDataSetChanged();
                    }

                }
            });

        }
    }

    public interface OnClick {
        void onItemClicked(int pos);
    }

    /**
     * Stays null until setOnClick is called; while it is null, clicks neither report anything nor
     * change the selection.
     */
    OnClick onClick;

    public void setOnClick(OnClick onClick) {
        this.onClick = onClick;
    }


    /**
     * The animation starts from the row's current scale, so a quick change of focus reverses it
     * partway through.
     */
    private void zoomIn(View view) {
        if (view != null)
            view.animate().scaleX(mItemScaleFactor).scaleY(mItemScaleFactor).setDuration(mItemScaleDuration).start();
    }

    private void zoomOut(View view) {
        if (view != null)
            view.animate().scaleX(1f).scaleY(1f).setDuration(mItemScaleDuration).start();
    }
}
