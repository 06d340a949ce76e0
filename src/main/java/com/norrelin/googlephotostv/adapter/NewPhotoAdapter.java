/*
 * Builds a list of date sections, each showing a formatted date header above a five-column
 * RecyclerView grid of that section's photos. getView inflates or reuses a row and gives the grid
 * a fresh PhotoAdapter built from the item's photo list. It then sizes the row with getHeight,
 * which turns the photo count into pixels through getPx. getFormmatedDate rewrites the item's
 * yyyy-MM-dd date string for display and falls back to the raw string. The constructor's list is
 * held by reference, so its size at each getCount call decides how many sections appear.
 */
package com.norrelin.googlephotostv.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrelin.googlephotostv.R;
import com.norrelin.googlephotostv.model.NewPhotoObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NewPhotoAdapter extends BaseAdapter {

    ArrayList<NewPhotoObject> newPhotoObjectArrayList;

    public NewPhotoAdapter(ArrayList<NewPhotoObject> newPhotoObjectArrayList, Context context) {
        this.newPhotoObjectArrayList = newPhotoObjectArrayList;
        this.context = context;
    }

    Context context;

    @Override
    public int getCount() {

        return newPhotoObjectArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            // Inflated with a null parent, so the layout params from the XML root are not applied;
            // the height below is set in code instead.
            convertView = LayoutInflater.from(context).inflate(R.layout.new_photo_item_lay, null);

        }

        TextView dateTxt = convertView.findViewById(R.id.date);
        RecyclerView imageGrid = convertView.findViewById(R.id.photo_grid);
        LinearLayout root = convertView.findViewById(R.id.root);

        // A new PhotoAdapter is built on every getView call, recycled rows included, so the grid
        // always shows the photos of the current position.
        PhotoAdapter photoAdapter = new PhotoAdapter(context, newPhotoObjectArrayList.get(position).getPhotoObject());
        // Five columns here match the divide-by-five row count in getHeight.
        imageGrid.setLayoutManager(new GridLayoutManager(context, 5));
        imageGrid.setAdapter(photoAdapter);
        // The cast requires the grid to sit in a LinearLayout; this params object gets the
        // computed height and is then applied to root.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageGrid.getLayoutParams();
        layoutParams.height = (int) getHeight(position);
        root.setLayoutParams(layoutParams);
        dateTxt.setText(getFormmatedDate(newPhotoObjectArrayList.get(position).getDate()));


        return convertView;
    }

    // Rows of five photos, 170dp each plus 30dp for the header; a single row gets 200dp.
    private float getHeight(int position) {
        int count = newPhotoObjectArrayList.get(position).getPhotoObject().size();
        if (count <= 5) {
            return getPx(200);
        } else {
            // Example: 7 photos give 7 / 5 + 1 = 2 rows, so 2 * 170 + 30 = 370dp; 12 photos give 3
            // rows and 540dp.
            int rows = (count / 5) + 1;
            int heightDp = rows * 170;
            heightDp += 30;
            return getPx(heightDp);
        }
    }

    /**
     * Converts dp to pixels with the display density, so 200dp becomes 400px at a density of 2.
     */
    private float getPx(int dimension) {

        Resources r = context.getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dimension, r.getDisplayMetrics());

        return px;
    }

    /**
     * Measures the first cell of the grid's adapter and multiplies its height by the row count:
     * with 12 items, 12 / 5f = 2.4, and adding 1 then truncating gives 3 rows. Position 0 is
     * always measured, so the adapter needs at least one item.
     */
    private void setDynamicHeight(GridView gridView) {


        ListAdapter gridViewAdapter = gridView.getAdapter();
        if (gridViewAdapter == null)
            return;

        int totalHeight = 0;
        int items = gridViewAdapter.getCount();
        int rows;
        View listItem = gridViewAdapter.getView(0, null, gridView);
        listItem.measure(0, 0);
        totalHeight = listItem.getMeasuredHeight();


        if (items > 5) {
            float x = 1;

            x = (float) items / 5;
            rows = (int) (x + 1);
            totalHeight *= rows;

        }

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = totalHeight;
        gridView.setLayoutParams(params);
    }

    /**
     * Parses with yyyy-MM-dd and formats with dd MMM yyyy in the default locale. If parsing
     * throws, including on null input, the catch keeps the input string unchanged and returns it.
     */
    private String getFormmatedDate(String serverDate) {

        String displayDate = serverDate;

        try {

            SimpleDateFormat Originalformate = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat correctFormat = new SimpleDateFormat("dd MMM yyyy");
            Date date = Originalformate.parse(serverDate);
            displayDate = correctFormat.format(date);

        } catch (Exception e) {

        }

        return displayDate;
    }
}
