/*
 * Lists profession names in a RecyclerView where a focused row grows and a clicked row is drawn in
 * the accent color. Clicks go to the OnClick set with setOnClick. The adapter then stores the
 * position in selected and rebinds every row so onBindViewHolder can recolor them. Focus changes
 * only swap the text background and run the zoom animations; they do not change selected.
 */
package com.norrelin.googlephotostv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norrelin.googlephotostv.R;

public class ProfessionAdapter extends RecyclerView.Adapter<ProfessionAdapter.PViewHolder> {

    Context context;
    OnClick onClick;
    String[] professions;

    public ProfessionAdapter(String[] professions, Context context) {
        this.professions = professions;
        this.context = context;
    }

    /**
     * -1 means no row is selected, so every row starts black.
     */
    int selected = -1;

    private float mItemScaleFactor = 1.2f;
    private int mItemScaleDuration = 500;


    @Override
    public PViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new PViewHolder(LayoutInflater.from(context).inflate(R.layout.profession_item, parent, false));
    }

    @Override
    public void onBindViewHolder(PViewHolder holder, int position) {
        holder.textView.setText(professions[position]);

        // Both colors are set because holders are reused; without the else, a recycled row would
        // keep the accent color.
        if (selected == position) {
            holder.textView.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));

        } else {

            holder.textView.setTextColor(ContextCompat.getColor(context, R.color.black));

        }

    }

    @Override
    public int getItemCount() {
        return professions.length;
    }

    class PViewHolder extends RecyclerView.ViewHolder {

        TextView textView;

        public PViewHolder(final View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.profession_txt);
            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {

                        textView.setBackgroundResource(R.drawable.rect);

                        // Animates to mItemScaleFactor over mItemScaleDuration, 1.2 times over 500
                        // ms; zoomOut animates back to 1 from whatever scale the view has reached.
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

                    // Without a listener the click is ignored, and selected stays as it was.
                    if (onClick != null) {
                        onClick.onItemClicked(getAdapterPosition());
                        selected = getAdapterPosition();
                        // Rebinding every row recolors the old and the new selection together.
                        notifyDataSetChanged();


                    }

                }
            });
        }
    }

    public interface OnClick {
        void onItemClicked(int position);
    }

    public void setOnClick(OnClick onClick) {

        this.onClick = onClick;
    }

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

}
