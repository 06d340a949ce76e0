/*
 * Shows one wall notification passed in the intent extra "item": its title, description and
 * optional image. A non-null image value without "http" is resolved against Firebase Storage, any
 * other value is loaded as a URL, and null hides the image view.
 */
package com.norrelin.googlephotostv.notifications;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.norrelin.googlephotostv.R;
import com.norrelin.googlephotostv.model.WallNotifcationItem;

public class SingleNotificationScreen extends AppCompatActivity {

    ImageView imageView;
    TextView title,desc;

    WallNotifcationItem wallNotifcationItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_notification_screen);
        imageView = findViewById(R.id.notificationImage);
        title= findViewById(R.id.titleTxt);
        desc = findViewById(R.id.descTxt);
        // NotificationScreen puts a WallNotifcationItem under "item", and this cast depends on it.
        wallNotifcationItem = (WallNotifcationItem) getIntent().getSerializableExtra("item");

        title.setText(wallNotifcationItem.getTitle());
        desc.setText(wallNotifcationItem.getDescription());

        // image urls without "http" are paths in Firebase Storage
        if(wallNotifcationItem.getImageUrl()!=null ){
            if(!wallNotifcationItem.getImageUrl().contains("http")) {
                // Storage loads skip Glide's disk cache and show a placeholder while fetching;
                // plain URLs use Glide's defaults.
                StorageReference storageReference = FirebaseStorage.getInstance().getReference().child(wallNotifcationItem.getImageUrl());
                Glide
                        .with(this)
                        .load(storageReference)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(R.drawable.placeholder)
                        .into(imageView);
            }else {
                Glide.with(this).load(wallNotifcationItem.getImageUrl()).into(imageView);
            }
        }else {
            // A null value comes from CreateNewNotificationScreen, which stores a blank image
            // field as null.
            imageView.setVisibility(View.GONE);
        }



    }
}
