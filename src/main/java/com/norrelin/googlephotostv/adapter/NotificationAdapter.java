/*
 * Fills each row of a notification list from a WallNotifcationItem: title, description, an
 * optional promo link text, an optional image and a timestamp shown through Constants.convertDate.
 * The image comes either from a Firebase Storage path or straight from a URL through Glide. The
 * list is held by reference, and getView reads the item at its position on every call, so recycled
 * rows are fully rewritten.
 */
package com.norrelin.googlephotostv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.norrelin.googlephotostv.R;
import com.norrelin.googlephotostv.model.WallNotifcationItem;
import com.norrelin.googlephotostv.utils.Constants;

import java.util.ArrayList;

public class NotificationAdapter extends BaseAdapter {

    ArrayList<WallNotifcationItem> wallNotifcationItems;

    public NotificationAdapter(ArrayList<WallNotifcationItem> wallNotifcationItems, Context context) {
        this.wallNotifcationItems = wallNotifcationItems;
        this.context = context;
    }

    Context context;

    @Override
    public int getCount() {

        return wallNotifcationItems.size();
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

            // Views are reused, so each branch below sets visibility both ways; otherwise a link
            // or image hidden for an earlier row would stay hidden.
            convertView = LayoutInflater.from(context).inflate(R.layout.notification_item, null);

        }


        ImageView imageView = convertView.findViewById(R.id.notificationImage);
        TextView titleTxt = convertView.findViewById(R.id.titleTxt);
        TextView descTxt = convertView.findViewById(R.id.descTxt);
        TextView linkTxt = convertView.findViewById(R.id.linkTxt);
        TextView datetimetxt = convertView.findViewById(R.id.datetimetxt);
        WallNotifcationItem wallNotifcationItem = wallNotifcationItems.get(position);

        // An empty promo text hides the link view; a null one throws here, since equalsIgnoreCase
        // is called on it.
        if (wallNotifcationItem.getPromo_txt().equalsIgnoreCase("")) {

            linkTxt.setVisibility(View.GONE);
        } else {
            linkTxt.setVisibility(View.VISIBLE);
            linkTxt.setText(wallNotifcationItem.getPromo_txt());
        }

        titleTxt.setText(wallNotifcationItem.getTitle());
        descTxt.setText(wallNotifcationItem.getDescription());


        if (wallNotifcationItem.getImageUrl() != null) {
            imageView.setVisibility(View.VISIBLE);
            // Non-http paths point into Firebase Storage
            if (!wallNotifcationItem.getImageUrl().contains("http")) {

                // The stored path is resolved from the storage root, and this load is not cached
                // on disk, so it may be fetched again whenever the row binds.
                StorageReference storageReference = FirebaseStorage.getInstance().getReference().child(wallNotifcationItem.getImageUrl());

                Glide.with(context).load(storageReference).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.placeholder).into(imageView);
            } else {

                Glide.with(context)
                        .load(wallNotifcationItem.getImageUrl())
                        .into(imageView);
            }
        } else {
            imageView.setVisibility(View.GONE);
        }

        // The timestamp must be a numeric string; Long.parseLong throws NumberFormatException on
        // anything else, and that exception leaves getView.
        datetimetxt.setText(Constants.convertDate(Long.parseLong(wallNotifcationItem.getTimestamp())));
        return convertView;
    }
}
