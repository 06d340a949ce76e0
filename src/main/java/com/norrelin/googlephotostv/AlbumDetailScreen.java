package com.norrelin.googlephotostv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norrelin.googlephotostv.adapter.PhotoDetailAdapter;
import com.norrelin.googlephotostv.albums.CreateNewAlbumScreen;
import com.norrelin.googlephotostv.model.PhotoAlbum;
import com.norrelin.googlephotostv.model.PhotoObject;
import com.norrelin.googlephotostv.slides.SlideShowScreen;
import com.norrelin.googlephotostv.utils.SlideShowDataHolder;

import java.util.ArrayList;

/**
 * Shows the list handed over in SlideShowDataHolder as a grid under its "title". A tile opens the
 * slideshow at that item and start_btn plays it from "index"; locked items lead to
 * RewardActivity. A writable album ("photoAlbum") offers adding photos to it.
 */
public class AlbumDetailScreen extends AppCompatActivity {
    ArrayList<PhotoObject> photoObjects;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_detail_screen);
        photoObjects = new ArrayList<>(SlideShowDataHolder.getData());
        PhotoAlbum photoAlbum = (PhotoAlbum) getIntent().getSerializableExtra("photoAlbum");
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.photo_count_txt)).setText(photoObjects.size() + " photos");
        GridView grid = findViewById(R.id.detail_recycler);
        grid.setAdapter(new PhotoDetailAdapter(this, photoObjects));
        grid.setOnItemClickListener((parent, view, position, id) -> openSlideShow(position, false));
        findViewById(R.id.start_btn).setOnClickListener(v -> openSlideShow(getIntent().getIntExtra("index", 0), true));
        if (photoAlbum != null && photoAlbum.isWritable()) {
            // CreateNewAlbumScreen opens on its add-photos layout when it gets an album id.
            View addPhotosBtn = findViewById(R.id.add_photos_btn);
            addPhotosBtn.setVisibility(View.VISIBLE);
            addPhotosBtn.setOnClickListener(v -> startActivity(new Intent(this, CreateNewAlbumScreen.class)
                    .putExtra("albumId", photoAlbum.getId())
                    .putExtra("albumName", photoAlbum.getTitle())));
        }
    }

    private void openSlideShow(int index, boolean auto) {
        if (photoObjects.get(index).isLocked()) {
            startActivity(new Intent(this, RewardActivity.class));
        } else {
            SlideShowDataHolder.clear();
            SlideShowDataHolder.setData(photoObjects);
            Intent intent = new Intent(this, SlideShowScreen.class);
            intent.putExtra("index", index);
            intent.putExtra("auto", auto);
            startActivity(intent);
        }
    }
}
