/*
 * Lists ContentFilter entries as text rows from content_filter_item, with the lock image always
 * hidden. A row's text is colorPrimary when its filter reports applied and white otherwise. Focus
 * swaps the text background between the rect and simple drawables. A click only forwards the
 * adapter position to this class's own OnClick interface. Nothing here changes a filter's applied
 * flag, so the caller must update it and notify the adapter before the color changes.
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

public class ContentFilterAdapter extends RecyclerView.Adapter<ContentFilterAdapter.PViewHolder> {

    /**
     * Kept as the caller's list object, so applied flags changed on its items show after a notify
     * call.
     */
    ArrayList<ContentFilter> filters;
    /**
     * Set through setYear; both branches of onBindViewHolder render identically, so the flag does
     * not change the result.
     */
    boolean isYear = false;
    Context context;
    int selected = -1;
    private float mItemScaleFactor = 1.2f;
    private int mItemScaleDuration;

    public ContentFilterAdapter(ArrayList<ContentFilter> filters, Context context) {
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

        // Visibility and color are set on every bind because holders are recycled; skipping either
        // would let a row show the previous filter's state.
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
     * True only for the last index: with 5 filters, size - 2 is 3, so only pos 4 passes; with an
     * empty list the bound is -2 and every non-negative pos passes.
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
     * Receives the clicked row's adapter position, which can be RecyclerView.NO_POSITION (-1) if
     * the click lands while an update is awaiting layout, since this adapter does not check for
     * it.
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
            // The highlight goes on the text view, not the row, and only focus changes set it;
            // binding leaves the background alone.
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
                    // With no callback set, a click does nothing.
                    if (onClick != null)
                        onClick.onItemClicked(getAdapterPosition());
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
