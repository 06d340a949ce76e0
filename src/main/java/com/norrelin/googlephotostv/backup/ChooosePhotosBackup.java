/*
 * Lists the device's images and videos from MediaStore so the user can pick which ones to back up,
 * then hands the choice to BackupScreen. After the storage permission check, a background task
 * fills the shared listOfAllImages and skips any path the Room database already holds.
 * onPostExecute then sorts the list newest first and binds it to a five-column grid. Taps change
 * each item's selected flag, and the select-all button sets isAll and all flags together. The
 * backup button sends either the isAll flag alone or a Gson JSON of the selected items, and the
 * activity also rebuilds its context with the language saved in preferences.
 */
package com.norrelin.googlephotostv.backup;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.norrelin.googlephotostv.ModernHomePage;
import com.norrelin.googlephotostv.R;
import com.norrelin.googlephotostv.adapter.GalleryPhotoAdapter;
import com.norrelin.googlephotostv.model.GalleryPhoto;
import com.norrelin.googlephotostv.room.AppDatabase;
import com.norrelin.googlephotostv.room.DatabaseClient;
import com.norrelin.googlephotostv.room.SyncPhoto;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Screen state lives in fields: the view references, the shared item list, the isAll mode and the
 * selection list built at backup time.
 */
public class ChooosePhotosBackup extends AppCompatActivity {

    private static final String TAG = "ChooosePhotosBackup";
    TextView doneBtn;
    GalleryPhotoAdapter galleryPhotoAdapter;
    /**
     * onCreate replaces this with the intent extra, which is null when the caller did not put an
     * albumId.
     */
    String albumId = "";
    String album_name = "";
    LinearLayout selectAllBtn;
    LinearLayout backupBtn;
    GridView backup_list;
    /**
     * Created on the first call to getSelectedPhotos and then forwarded to BackupScreen as JSON.
     */
    ArrayList<GalleryPhoto> tobeBackedList;
    AppDatabase appDatabase;
    /**
     * Request code that onRequestPermissionsResult matches before it starts loading.
     */
    private static int PERMISSION_CODE = 1;
    LinearLayout emptyLay;
    LinearLayout backup_items_lay;
    TextView backup_items_count_txt;
    /**
     * Focus zoom for the backup button: zoomIn scales it to 110% over 500 ms and zoomOut returns
     * it to 100% over the same time.
     */
    private float mItemScaleFactor = (float) 1.1;
    private int mItemScaleDuration = 500;

    @Override
    public void onBackPressed() {
        // Back always opens ModernHomePage and finishes this screen, rather than returning to
        // whatever screen launched it.
        startActivity(new Intent(ChooosePhotosBackup.this, ModernHomePage.class));
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chooose_photos_backup);
        // The database must exist before initializeGallery, because both loaders query taskDao for
        // every row.
        appDatabase = DatabaseClient.getInstance(ChooosePhotosBackup.this).getAppDatabase();
        albumId = getIntent().getStringExtra("albumId");
        album_name = getIntent().getStringExtra("albumName");
        backup_list = findViewById(R.id.backup_photo_list);
        backupBtn = findViewById(R.id.backupBtn);
        selectAllBtn = findViewById(R.id.selectAllBtn);
        emptyLay = findViewById(R.id.empty_lay);
        doneBtn = findViewById(R.id.done_btn);
        backup_items_count_txt = findViewById(R.id.item_count_txt);
        backup_items_lay = findViewById(R.id.backup_items_lay);
        selectAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every tap flips isAll and forces every loaded item's flag to match it. A later
                // single-item tap that clears an item also clears isAll.
                isAll = !isAll;
                try {
                    // Both branches end in notifyDataSetChanged so the grid redraws each item's
                    // tick from its new flag.
                    if (listOfAllImages != null) {
                        if (isAll) {

                            findViewById(R.id.all_tick).setVisibility(View.VISIBLE);
                            for (int i = 0; i < listOfAllImages.size(); i++) {
                                listOfAllImages.get(i).setSelected(true);
                            }
                            galleryPhotoAdapter.notifyDataSetChanged();
                        } else {
                            findViewById(R.id.all_tick).setVisibility(View.GONE);
                            for (int i = 0; i < listOfAllImages.size(); i++) {
                                listOfAllImages.get(i).setSelected(false);
                            }
                            galleryPhotoAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Done closes the screen without starting any backup.
                finish();
            }
        });


        // On focus the button grows, and on losing focus it shrinks back, through the shared scale
        // settings.
        backupBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                try {
                    if (hasFocus) {
                        zoomIn(backupBtn);
                    } else {
                        zoomOut(backupBtn);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        backupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing loaded there is nothing to back up, so the screen simply closes.
                if (listOfAllImages.size() == 0) {
                    finish();
                    return;
                }
                // In select-all mode only the flag and album extras go to BackupScreen; no item
                // list is serialised.
                if (isAll) {
                    Intent it = new Intent(ChooosePhotosBackup.this, BackupScreen.class);
                    it.putExtra("isAll", true);
                    it.putExtra("albumId", albumId);
                    it.putExtra("albumName", album_name);
                    startActivity(it);
                    finish();
                } else {
                    // The return value is not used; the call fills the tobeBackedList field, which
                    // the next line reads.
                    getSelectedPhotos(listOfAllImages);

                    if (tobeBackedList.size() > 0) {
                        // Gson turns each selected GalleryPhoto into JSON, so the whole selection
                        // travels as one string extra named "list".
                        String currentList = new Gson().toJson(tobeBackedList);
                        Intent it = new Intent(ChooosePhotosBackup.this, BackupScreen.class);
                        it.putExtra("list", currentList);
                        it.putExtra("isAll", false);
                        it.putExtra("albumId", albumId);
                        it.putExtra("albumName", album_name);
                        startActivity(it);
                        finish();
                    } else {


                        // When no item is selected the user stays on this screen with a short
                        // toast.
                        Toast.makeText(ChooosePhotosBackup.this, "No Items Selected", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        // Hidden until the loader finds at least one item; onPostExecute shows it again.
        backupBtn.setVisibility(View.GONE);
        initializeGallery();

    }

    private void zoomIn(View view) {
        if (view != null) {
            view.animate().scaleX(mItemScaleFactor).scaleY(mItemScaleFactor)
                    .setDuration(mItemScaleDuration).start();
        }
    }

    private void zoomOut(View view) {
        if (view != null) {
            view.animate().scaleX(1).scaleY(1)
                    .setDuration(mItemScaleDuration).start();
        }
    }

    boolean isAll = false;
    ArrayList<GalleryPhoto> listOfAllImages = new ArrayList<>();

    /**
     * Adds every photo while isAll is true, and otherwise only those whose isSelected flag is set.
     * The backup click reaches this only when isAll is false, so there the filter decides. The
     * list is appended to, not replaced.
     */
    private ArrayList<GalleryPhoto> getSelectedPhotos(ArrayList<GalleryPhoto> photos) {
        if (tobeBackedList == null) {
            tobeBackedList = new ArrayList<>();
        }
        for (int i = 0; i < photos.size(); i++) {
            if (isAll) {
                tobeBackedList.add(photos.get(i));
            } else {
                if (photos.get(i).isSelected()) {
                    tobeBackedList.add(photos.get(i));
                }
            }


        }
        return tobeBackedList;
    }


    /**
     * Loading starts at once only if both read and write storage are already granted. Otherwise
     * the three storage permissions are requested, and loading waits for
     * onRequestPermissionsResult.
     */
    private void initializeGallery() {
        if (ActivityCompat.checkSelfPermission(ChooosePhotosBackup.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(ChooosePhotosBackup.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            new LoadFilesAsync().execute();


        } else {
            requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.MANAGE_EXTERNAL_STORAGE
                    },
                    PERMISSION_CODE);
        }
    }

    /**
     * Builds the adapter over the same listOfAllImages instance the click handlers change, so
     * flipping a flag and calling notifyDataSetChanged is enough to redraw it.
     */
    private void populateGalleryGrid() {
        backup_list.setNumColumns(5);
        galleryPhotoAdapter = new GalleryPhotoAdapter(ChooosePhotosBackup.this, listOfAllImages);
        // Starts with -1 so no grid position is marked until onItemSelected reports one.
        galleryPhotoAdapter.setSeected(-1);

        galleryPhotoAdapter.setShowSelection(true);
        backup_list.setAdapter(galleryPhotoAdapter);
        backup_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Grid focus (the highlighted cell) is tracked apart from the backup flag; moving
                // focus never changes what gets backed up.
                galleryPhotoAdapter.setSeected(i);
                galleryPhotoAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        backup_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A click toggles one item's backup flag. Clearing one ends select-all mode, so only
                // the items still selected are sent.
                listOfAllImages.get(i).setSelected(
                        !listOfAllImages.get(i).isSelected()
                );
                // Clearing any item while select-all is on drops back to per-item mode and hides
                // the all tick. Setting an item never turns select-all back on.
                if (!listOfAllImages.get(i).isSelected() && isAll) {
                    isAll = false;
                    findViewById(R.id.all_tick).setVisibility(View.GONE);
                }

                galleryPhotoAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Runs the two MediaStore loaders off the main thread, because each row also makes a database
     * lookup. It then updates the views on the main thread.
     */
    class LoadFilesAsync extends AsyncTask<Boolean, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Boolean... booleans) {
            // Each loader catches its own exceptions, so a failed query leaves the list partly
            // filled rather than making this return false.
            try {
                load_image_files(Environment.getExternalStorageDirectory());
                load_video_files(Environment.getExternalStorageDirectory());
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // On a false result the loading view stays visible and the grid is never built.
            if (aBoolean) {

                findViewById(R.id.loadingView).setVisibility(View.GONE);
                if (listOfAllImages.size() == 0) {
                    emptyLay.setVisibility(View.VISIBLE);
                    backupBtn.setVisibility(View.GONE);


                } else {
                    // Sorts newest first by comparing the date text in reverse. For example, o1
                    // "1690000000" and o2 "1700000000" give a positive result, so o2 comes first.
                    // Items from the cursors carry the DATE_ADDED column as a string.
                    Collections.sort(listOfAllImages, new Comparator<GalleryPhoto>() {
                        @Override
                        public int compare(GalleryPhoto o1, GalleryPhoto o2) {
                            return o2.getDate().compareTo(o1.getDate());
                        }
                    });
                    backup_items_lay.setVisibility(View.VISIBLE);
                    // The count shown is the number of items not yet recorded in the database.
                    backup_items_count_txt.setText(listOfAllImages.size() + "");
                    populateGalleryGrid();
                    backupBtn.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // Any non-empty result with the matching code starts loading; the grant values
            // themselves are not read here.
            if (requestCode == PERMISSION_CODE && grantResults.length > 0) {
                new LoadFilesAsync().execute();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Walks the tree under rootDir depth-first and recurses into each directory. It keeps files
     * whose last path segment ends in one of seven extensions, checked case-sensitively. It adds
     * only those whose path has no SyncPhoto row. These items get a mime from getMime but no date.
     */
    void listMedia(File rootDir) {
        File[] files = rootDir.listFiles();
        // listFiles returns null for a path that is not a readable directory, and that ends this
        // branch of the walk.
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            Log.e(TAG, "listMedia: PATH " + files[i]);
            if (files[i].isDirectory()) {
                listMedia(files[i]);
            } else {
                if (Uri.parse(files[i].getAbsolutePath()).getLastPathSegment().endsWith(".png") ||
                        Uri.parse(files[i].getAbsolutePath()).getLastPathSegment().endsWith(".gif") ||
                        Uri.parse(files[i].getAbsolutePath()).getLastPathSegment().endsWith(".jpeg") ||
                        Uri.parse(files[i].getAbsolutePath()).getLastPathSegment().endsWith(".jpg") ||
                        Uri.parse(files[i].getAbsolutePath()).getLastPathSegment().endsWith(".mp4") ||
                        Uri.parse(files[i].getAbsolutePath()).getLastPathSegment().endsWith(".wav") ||
                        Uri.parse(files[i].getAbsolutePath()).getLastPathSegment().endsWith(".3gp")) {

                    GalleryPhoto photoModel = new GalleryPhoto();
                    photoModel.setFolder(false);
                    photoModel.setUp(false);
                    photoModel.setPath(files[i].getAbsolutePath());
                    photoModel.setName(Uri.parse(files[i].getAbsolutePath())
                            .getLastPathSegment().toString());
                    photoModel.setMime(getMime(files[i]));

                    // A non-null row means the path is already recorded, so the file is left out
                    // of the choices.
                    SyncPhoto check = appDatabase.taskDao().checkIfExists(photoModel.getPath());
                    if (check == null) {
                        listOfAllImages.add(photoModel);
                    }
                }

            }
        }
    }

    private void load_image_files(File root) {
        try {
            String[] imageProjection = {MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media._ID,
                    MediaStore.MediaColumns.DATE_ADDED};
            Cursor cursor = getContentResolver()
                    .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            imageProjection, null, null, MediaStore.Images.Media._ID);

            int size = cursor.getCount();
            for (int k = 0; k < size; k++) {
                // Rows are visited by absolute position from 0 to count minus 1, so every row is
                // read once in _ID order.
                cursor.moveToPosition(k);
                int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int dateIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED);
                GalleryPhoto photoModel = new GalleryPhoto();
                photoModel.setFolder(false);
                photoModel.setUp(false);
                photoModel.setPath(cursor.getString(dataIndex));
                photoModel.setDate(cursor.getString(dateIndex));
                // The display name is the last segment of the path, for example "IMG_1.jpg" for a
                // path ending in "/IMG_1.jpg".
                photoModel.setName(Uri.parse(cursor.getString(dataIndex))
                        .getLastPathSegment().toString());
                photoModel.setMime("image/*");
                SyncPhoto check = appDatabase.taskDao().checkIfExists(photoModel.getPath());
                if (check == null) {
                    listOfAllImages.add(photoModel);
                }

            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void load_video_files(File directory) {
        try {
            String[] videoProjection = {MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media._ID,
                    MediaStore.MediaColumns.DATE_ADDED};

            Cursor cursor = getContentResolver()
                    .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            videoProjection, null, null, MediaStore.Video.Media._ID);

            int size = cursor.getCount();
            for (int k = 0; k < size; k++) {
                cursor.moveToPosition(k);
                int dataIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                int dateIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED);
                GalleryPhoto photoModel = new GalleryPhoto();
                photoModel.setFolder(false);
                photoModel.setUp(false);
                photoModel.setPath(cursor.getString(dataIndex));
                photoModel.setName(Uri.parse(cursor.getString(dataIndex))
                        .getLastPathSegment().toString());
                photoModel.setDate(cursor.getString(dateIndex));
                photoModel.setMime("video/*");
                // This database lookup runs once per row on the background thread, so large
                // libraries make the load slower.
                SyncPhoto check = appDatabase.taskDao().checkIfExists(photoModel.getPath());
                if (check == null) {
                    listOfAllImages.add(photoModel);
                }

            }

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private String getMime(File file) {
        if (file.getAbsolutePath().toLowerCase().endsWith(".png") ||
                file.getAbsolutePath().toLowerCase().endsWith(".jpeg") ||
                file.getAbsolutePath().toLowerCase().endsWith(".jpg") ||
                file.getAbsolutePath().toLowerCase().endsWith(".gif")
        ) {
            return "image/*";
        } else if (file.getAbsolutePath().toLowerCase().endsWith(".mp4") ||
                file.getAbsolutePath().toLowerCase().endsWith(".wav") ||
                file.getAbsolutePath().toLowerCase().endsWith(".3gp") ||
                file.getAbsolutePath().toLowerCase().endsWith(".3gp")) {
            return "video/*";
        }
        return "";
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale is applied to the base context before the activity's resources are loaded, so
        // layouts and strings use the saved language.
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    // Method to change the language of the app (which retrieves the chosen language from SharedPreferences and will set it as the app's current display language.)
    private Context updateBaseContextLocale(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com_photo_prefs", MODE_PRIVATE);
        // With no saved "language" key in "com_photo_prefs", the device's current language is
        // used, which leaves the display unchanged.
        String language = sharedPreferences.getString("language", Locale.getDefault().getLanguage());

        Locale locale = new Locale(language);
        // Locale.setDefault changes the process-wide default, which also affects formatting
        // outside this activity.
        Locale.setDefault(locale);

        // Versions above N (API 25 and up) get a new configuration context, while API 24 and below
        // take the legacy path. For example, API 24 goes legacy and API 25 does not.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            return updateResourcesLocale(context, locale);
        } else {
            return updateResourcesLocaleLegacy(context, locale);
        }
    }

    // Updates app resources on Android versions higher than Nougat
    private Context updateResourcesLocale(Context context, Locale locale) {
        // Copies the configuration so the incoming context's own configuration stays untouched.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);

        return context.createConfigurationContext(configuration);
    }

    // Updates app resources on older Android versions
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // The legacy path changes the shared Resources configuration in place and returns the same
        // context object.
        configuration.locale = locale;

        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // On API 25 and below a configuration context is first built from the override. The
        // override is then always passed on to the superclass.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            createConfigurationContext(overrideConfiguration);
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }
}
