/*
 * Loads every image path and then every video path from the media store on a background task, then
 * shows them in a grid. Taps toggle each item's selected flag, and select-all sets that flag for
 * every item at once. listOfAllImages is filled in doInBackground and given to the adapter only in
 * onPostExecute. Done collects the selected paths in list order and returns them.
 */
package com.norrelin.googlephotostv.safevault;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.norrelin.googlephotostv.R;
import com.norrelin.googlephotostv.adapter.GalleryPhotoAdapter;
import com.norrelin.googlephotostv.model.GalleryPhoto;

import java.util.ArrayList;

/**
 * Lets the user choose device photos and videos for the vault. Done returns RESULT_OK with the
 * chosen absolute paths joined by "," as the data Uri ("" when nothing is chosen), as
 * SafeValutScreen.onActivityResult reads it.
 */
public class ChooosePhotosSafeVault extends AppCompatActivity {

    GridView gallery_list;
    GalleryPhotoAdapter galleryPhotoAdapter;
    /**
     * Shared by the background load, the buttons and the grid. It is appended to in doInBackground
     * and read on the main thread after onPostExecute.
     */
    ArrayList<GalleryPhoto> listOfAllImages = new ArrayList<>();
    /**
     * Tracks the toggle, not the items. Pressing select-all, untapping one item, then pressing
     * again clears every item, because isAll flips from true to false.
     */
    boolean isAll = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chooose_photos_vault);
        gallery_list = findViewById(R.id.gallery_list);
        findViewById(R.id.selectAllBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isAll = !isAll;
                // The tick mirrors isAll.
                findViewById(R.id.all_tick).setVisibility(isAll ? View.VISIBLE : View.GONE);
                for (int i = 0; i < listOfAllImages.size(); i++) {
                    listOfAllImages.get(i).setSelected(isAll);
                }
                // Null until loading ends, because the adapter is created only in
                // populateGalleryGrid.
                if (galleryPhotoAdapter != null) {
                    galleryPhotoAdapter.notifyDataSetChanged();
                }
            }
        });
        findViewById(R.id.done_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Kept in list order: images first, then videos, each ordered by _ID.
                ArrayList<String> paths = new ArrayList<>();
                for (int i = 0; i < listOfAllImages.size(); i++) {
                    if (listOfAllImages.get(i).isSelected()) {
                        paths.add(listOfAllImages.get(i).getPath());
                    }
                }
                Intent data = new Intent();
                // Paths "/sd/a.jpg" and "/sd/b.mp4" become the data text "/sd/a.jpg,/sd/b.mp4".
                data.setData(Uri.parse(TextUtils.join(",", paths)));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        // SafeValutScreen opens this screen only once the storage permissions are granted.
        new LoadFilesAsync().execute();
    }

    private void populateGalleryGrid() {
        galleryPhotoAdapter = new GalleryPhotoAdapter(ChooosePhotosSafeVault.this, listOfAllImages);
        // -1 starts the grid with no highlighted item.
        galleryPhotoAdapter.setSeected(-1);
        gallery_list.setAdapter(galleryPhotoAdapter);
        // Follows focus movement, such as arrow keys, and only moves the highlight. The chosen set
        // is the separate selected flag that taps toggle.
        gallery_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                galleryPhotoAdapter.setSeected(i);
                galleryPhotoAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        gallery_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Each tap flips one item, so tapping the same item twice leaves it unchosen.
                listOfAllImages.get(i).setSelected(!listOfAllImages.get(i).isSelected());
                galleryPhotoAdapter.notifyDataSetChanged();
            }
        });
    }

    /** Reads the media store's images, then its videos, off the main thread. */
    class LoadFilesAsync extends AsyncTask<Boolean, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Boolean... booleans) {
            // Both kinds are appended to the same list: images, then videos.
            load_files(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            load_files(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Runs on the main thread after both queries, so the spinner hides only once the whole
            // list is built.
            findViewById(R.id.loadingView).setVisibility(View.GONE);
            populateGalleryGrid();
        }
    }

    private void load_files(Uri uri, String mime) {
        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns._ID};
        // Ordered by _ID ascending, so items appear in media store id order, not by date.
        Cursor cursor = getContentResolver().query(uri, projection, null, null, MediaStore.MediaColumns._ID);
        // A null cursor adds nothing for this kind; the other kind's query still runs.
        if (cursor == null) {
            return;
        }
        // The column index is looked up once, outside the row loop.
        int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
        while (cursor.moveToNext()) {
            GalleryPhoto photoModel = new GalleryPhoto();
            photoModel.setPath(cursor.getString(dataIndex));
            // The name is the last path segment: "/sdcard/DCIM/a.jpg" gives "a.jpg".
            photoModel.setName(Uri.parse(cursor.getString(dataIndex)).getLastPathSegment());
            photoModel.setMime(mime);
            listOfAllImages.add(photoModel);
        }
        cursor.close();
    }
}
