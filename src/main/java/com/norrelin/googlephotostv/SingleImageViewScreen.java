package com.norrelin.googlephotostv;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.norrelin.googlephotostv.utils.Constants;

/**
 * Shows the image at the "path" extra full screen, with the optional "date" extra under it. A
 * Google Photos baseUrl is loaded at its original size with the user's token, as the slide pages
 * load it; any other path (explore images) is loaded as it is.
 */
public class SingleImageViewScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_single_image_view_screen);
        String path = getIntent().getStringExtra("path");
        String date = getIntent().getStringExtra("date");
        ImageView imageView = findViewById(R.id.myZoomageView);
        TextView image_date = findViewById(R.id.image_date);
        image_date.setText(date == null ? "" : date);
        if (path.contains("googleusercontent") || path.contains("googleapis")) {
            String token = getSharedPreferences("com_photo_prefs", MODE_PRIVATE).getString("access_token", "");
            Glide.with(this).load(Constants.getImageUrlOrigionalRes(path + "=d", token)).placeholder(R.drawable.placeholder).into(imageView);
        } else {
            Glide.with(this).load(path).placeholder(R.drawable.placeholder).into(imageView);
        }
    }
}
