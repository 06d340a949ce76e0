/*
 * Shows ContentFilter entries in the same content_filter_item rows as the content filter list:
 * applied filters get colorPrimary text, the others white, and the lock image stays hidden. Focus
 * swaps the text background between the rect and simple drawables. A click is handled only when a
 * callback is set and the row has a position. It then forwards the position, marks that filter
 * applied and rebinds every row, so the new color appears without the caller notifying the
 * adapter.
 */
package com.norrelin.googlephotostv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norrelin.googlephotostv.R;
import com.norrelin.googlephotostv.model.ContentFilter;

import java.util.ArrayList;

public class DatePickerAdapter extends RecyclerView.Adapter<DatePickerAdapter.PViewHolder> {

    /**
     * Kept as the caller's list object, so a click's setApplied writes into the caller's own
     * ContentFilter items.
     */
    ArrayList<ContentFilter> filters;
    /**
     * Starts true here, but both branches of onBindViewHolder produce the same rows, so the flag
     * has no visible effect.
     */
    boolean isYear = true;
    Context context;
    int selected = -1;
    private float mItemScaleFactor = 1.2f;
    private int mItemScaleDuration;

    public DatePickerAdapter(ArrayList<ContentFilter> filters, Context context) {
        this.filters = filters;
        this.context = context;
        this.mItemScaleDuration = 500;
    }

    @Override
    public PViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.content_filter_item, parent, false);
        return new PViewHolder(view);
    }

    public void setYear(boolean year) {
        isYear = year;
    }

    @Override
    public void onBindViewHolder(PViewHolder holder, int position) {

        // Color and lock visibility are set on every bind because holders are recycled; otherwise
        // a row could keep the previous filter's color.
        holder.textView.setText(filters.get(position).getFilterName());

        if (isYear) {
            holder.lock_btn.setVisibility(View.GONE);
            if (filters.get(position).isApplied()) {
                holder.textView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            } else {
                holder.textView.setTextColor(ContextCompat.getColor(context, R.color.white));
            }
        } else {
            holder.lock_btn.setVisibility(View.GONE);
            if (filters.get(position).isApplied()) {
                holder.textView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            } else {
                holder.textView.setTextColor(ContextCompat.getColor(context, R.color.white));
            }
        }

    }

    /**
     * True only for the final index: with 3 filters, 3 - 2 = 1, so only pos 2 passes; an empty
     * list gives -2, letting every non-negative pos through.
     */
    private boolean allowedPosition(int pos) {
        return pos > (filters.size() - 2);
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }


    OnClick onClick;

    public void setOnClick(OnClick onClick) {
        this.onClick = onClick;
    }

    /**
     * Called before the adapter marks the row applied, so a callback that clears every filter's
     * flag still ends with the clicked filter applied.
     */
    public interface OnClick {

        void onItemClicked(int pos);
    }


    class PViewHolder extends RecyclerView.ViewHolder {

        TextView textView;
        ImageView lock_btn;

        public PViewHolder(View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.contentfiltertxt);
            lock_btn = itemView.findViewById(R.id.lock_btn);
            // Only focus changes set the text background; binding does not touch it.
            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (b) {
                        textView.setBackgroundResource(R.drawable.rect);
                    } else {
                        textView.setBackgroundResource(R.drawable.simple);
                    }
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks are ignored while no callback is set, and while the row has no
                    // position (NO_POSITION until the layout pass after a change), so nothing is
                    // marked applied in those cases.
                    if (onClick != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        onClick.onItemClicked(getAdapterPosition());
                        // Earlier applied filters are not cleared here, so several rows can show
                        // as applied unless the callback resets them.
                        filters.get(getAdapterPosition()).setApplied(true);
                        // A full rebind is used because the newly applied row, and any rows the
                        // callback changed, can sit anywhere in the list.
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Scales a view to 1.2 over 500 ms; a null view is ignored.
     */
    private void zoomIn(View view) {
        if (view != null) {
            view.animate().scaleX(mItemScaleFactor).scaleY(mItemScaleFactor).setDuration(mItemScaleDuration).start();
        }
    }

    /**
     * Returns the view to scale 1.0 over the same 500 ms.
     */
    private void zoomOut(View view) {
        if (view != null) {
            view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(mItemScaleDuration).start();
        }
    }
}
