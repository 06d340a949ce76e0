package com.norrelin.googlephotostv;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

/**
 * Shows one image from the device full screen. The local media grid passes its content Uri in
 * "image_uri".
 */
public class ImageDisplayActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_display);
        Uri uri = getIntent().getParcelableExtra("image_uri");
        Glide.with(this).load(uri).into((ImageView) findViewById(R.id.displayImageView));
    }
}
