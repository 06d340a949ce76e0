package com.norrelin.googlephotostv.safevault;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.norrelin.googlephotostv.R;

/** Shows one vault image full screen: extra "path" is the file in the private safeVault folder. */
public class DisplayImageViewScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_image_view_screen);
        ImageView displayImageView = findViewById(R.id.displayImageView);
        Glide.with(this).load(getIntent().getStringExtra("path")).into(displayImageView);
    }
}
