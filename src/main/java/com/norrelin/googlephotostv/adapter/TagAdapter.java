/*
 * Backs a list of text tags in which one row can be highlighted and, in multiple-choice mode, each
 * row has a chosen flag. getView reads from filtedTags, which starts as the same list as tags. The
 * Filter from getFilter builds a new list from tags on each query, and publishResults swaps that
 * list in and redraws. Before turning on multipleChooser, callers must set a selectedItems list at
 * least as long as the shown rows, because getView reads selectedItems.get(i) for every row in
 * that mode.
 */
package com.norrelin.googlephotostv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norrelin.googlephotostv.R;

import java.util.ArrayList;

public class TagAdapter extends BaseAdapter implements Filterable {
    /**
     * Full tag list that every filter pass searches. It is the list the caller passed in, not a
     * copy.
     */
    ArrayList<String> tags;
    boolean multipleChooser=false;
    /**
     * Rows currently shown. It points at tags until the first filter result is published, then at
     * whichever list publishResults receives.
     */
    ArrayList<String> filtedTags;
        Context context;
    /**
     * Position of the highlighted row in the shown list. -1 means no row, since no row index is
     * negative.
     */
    int selected=-1;
        /**
         * One flag per shown row, read only when multipleChooser is true. It stays null until
         * setSelectedItems is called.
         */
        ArrayList<Boolean> selectedItems;

    public ArrayList<Boolean> getSelectedItems() {
        return selectedItems;
    }

    public void setSelectedItems(ArrayList<Boolean> selectedItems) {
        this.selectedItems = selectedItems;
    }

    public void setMultipleChooser(boolean multipleChooser) {
        this.multipleChooser = multipleChooser;
    }

    public TagAdapter(ArrayList<String> tags, Context context) {
            this.tags=tags;
            this.filtedTags=tags;
            this.context=context;
   }

    @Override
    public int getCount() {
            return filtedTags.size();
        }

    @Override
    public Object getItem(int i) {
            return filtedTags.get(i);
        }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    public void setSelected(int selected) {
            this.selected = selected;
        }

    public int getSelected() {
        return selected;
    }

    @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row view is reused when the list passes one in; only a missing view is
            // inflated.
            if(view==null){
                view= LayoutInflater.from(context).inflate(R.layout.profession_item,null);
            }


            TextView proItem=view.findViewById(R.id.profession_txt);
            proItem.setText(filtedTags.get(i));


            // Both branches set the text background, so a recycled view doesn't keep the highlight
            // of the row it showed before.
            if (selected==i){
                proItem.setBackgroundResource(R.drawable.selected_item_bg);
            }
            else
                proItem.setBackground(null);

            // Outside multiple-choice mode, the row's outer background and text colour are left as
            // they were.
            if(multipleChooser){
                if(selectedItems.get(i)){
                    view.setBackgroundResource(R.drawable.selected_rect_round);
                    proItem.setTextColor( ContextCompat.getColor(context,R.color.white));
                }
                else {
                    view.setBackground(null);
                    proItem.setTextColor( ContextCompat.getColor(context,R.color.black));
                }
            }



            return view;
        }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults oReturn = new FilterResults();
                ArrayList<String> results = new ArrayList<String>();
                // If tags is null, a copy of the shown rows becomes the source list.
                if (tags == null)
                    tags = new ArrayList<String>(filtedTags);
                if (charSequence != null && charSequence.length() != 0) {

                        // Both sides are lower-cased, so the match ignores case; for example, "Be"
                        // matches "Beach".
                        String filterString = charSequence.toString().toLowerCase();


                        for (int i = 0; i < tags.size(); i++) {
                            String filterableString = tags.get(i);
                            if (filterableString.toLowerCase().contains(filterString.toString())|| filterableString.toLowerCase().equalsIgnoreCase("")) {
                                results.add(tags.get(i));
                            }
                        }
                        oReturn.values = results;
                        oReturn.count = results.size();
                }
                else {
                        // An empty or null query restores the full tags list itself.
                        oReturn.values = tags;
                        oReturn.count = tags.size();
                }
                return oReturn;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Android runs this on the UI thread after performFiltering, so the list swap and
                // the redraw happen together.
                filtedTags = (ArrayList<String>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
    }
