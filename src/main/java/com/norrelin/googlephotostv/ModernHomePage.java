/*
 * Runs the TV home screen for a signed-in photo library. It shows a wall of the user's cloud
 * photos, seeded from SlideShowDataHolder and then paged from the Photos Library API as the user
 * scrolls, plus an album row, favourites, utility and archive tabs, and a device-storage grid read
 * from MediaStore. Every remote call uses one AsyncHttpClient with the access token kept in the
 * "com_photo_prefs" preferences; a 401 or an "access token" error starts a refresh-token exchange,
 * and a failed exchange signs the user out. The tabs share nextPageToken, noMoreData and
 * isLoading, so each entry point resets or overwrites them before its own first page, and menuTab
 * tells the layout toggle and the slideshow button which list is on screen. For non-premium users
 * the code marks as locked the home and archive items after the first eleven, every favourite and
 * utility item, and every album after the first; opening a locked one goes to RewardActivity.
 */
package com.norrelin.googlephotostv;

import static com.norrelin.googlephotostv.utils.MENU_TAB.ALBUM;
import static com.norrelin.googlephotostv.utils.MENU_TAB.FAV;
import static com.norrelin.googlephotostv.utils.MENU_TAB.HOME;
import static com.norrelin.googlephotostv.utils.MENU_TAB.PHOTO;
import static com.norrelin.googlephotostv.utils.MENU_TAB.UTILITY;
import static com.norrelin.googlephotostv.utils.MENU_TAB.VIDEO;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norrelin.googlephotostv.adapter.AlbumAdapter;
import com.norrelin.googlephotostv.adapter.MediaAdapter;
import com.norrelin.googlephotostv.adapter.MemoryPhotoAdapter;
import com.norrelin.googlephotostv.adapter.PhotoAdapter;
import com.norrelin.googlephotostv.adapter.StaggeredPhotoWallAdapter;
import com.norrelin.googlephotostv.albums.CreateNewAlbumScreen;
import com.norrelin.googlephotostv.app.MemoryProviderService;
import com.norrelin.googlephotostv.backup.ChooosePhotosBackup;
import com.norrelin.googlephotostv.frames.ApplyFilterFragment;
import com.norrelin.googlephotostv.model.GalleryPhoto;
import com.norrelin.googlephotostv.model.MediaItem;
import com.norrelin.googlephotostv.model.MemoryPhotoItem;
import com.norrelin.googlephotostv.model.PhotoAlbum;
import com.norrelin.googlephotostv.model.PhotoObject;
import com.norrelin.googlephotostv.slides.SlideShowScreen;
import com.norrelin.googlephotostv.utils.Constants;
import com.norrelin.googlephotostv.utils.MENU_TAB;
import com.norrelin.googlephotostv.utils.ScreenUtils;
import com.norrelin.googlephotostv.utils.SlideShowDataHolder;
import com.norrelin.googlephotostv.utils.SpaceItemdecoration;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModernHomePage extends AppCompatActivity implements ApplyFilterFragment.FilterListner {

    private static final String TAG = "ModernHomePage";
    private static int MY_REQUEST_CODE = 2;
    /**
     * Request code checked in onActivityResult. A RESULT_OK reply under this code carries the
     * filter extras and restarts the home wall as a filtered search, the same way onFilterApplied
     * does.
     */
    public static int REQUEST_CODE = 1;
    /**
     * Decoded by loadMemories from the "memories" preference and shown in memoryphotoList;
     * replaced on every resume that finds a non-empty entry.
     */
    ArrayList<MemoryPhotoItem> memoryPhotoItems;
    ListView memoryphotoList;
    /**
     * Holds the token taken from the last refresh reply. getAccessToken writes it back to the
     * preferences, and every request reads the token from there, not from this field.
     */
    String access_token;
    String refresh_token;
    /**
     * First assigned in updateBaseContextLocale while attachBaseContext runs, before onCreate,
     * then assigned again in onCreate. Both open the same "com_photo_prefs" file, which holds the
     * login flag, tokens, profile fields, language, memories and the rating timestamps.
     */
    SharedPreferences sharedPreferences;
    ArrayList<String> names;
    Integer[] icons = {R.drawable.gphoto_icon, R.drawable.local_icon, R.drawable.album, R.drawable.profile,
            R.drawable.ic_wallpaper_black_24dp, R.drawable.explore, R.drawable.premium,
            R.drawable.ic_power_settings_new_black_24dp};
    ListView newphotoList;
    TextView nameTxt, emailTxt;
    ArrayList<PhotoObject> newPhotoObjects;
    /**
     * Stays null until the first album reply arrives; the album tab uses that null to decide
     * whether to fetch. Each successful reply replaces it with a new list in reply order, and
     * index 0 is never locked.
     */
    ArrayList<PhotoAlbum> albumsList;
    RecyclerView albumListView;
    ImageView pImageView;
    /**
     * The RecyclerView is shared by the home wall and the archive tab. Whichever adapter is
     * attached decides what the scroll listener pages next.
     */
    RecyclerView photoList;
    StaggeredGridLayoutManager staggeredGridLayoutManager;
    LinearLayout add_album_btn;
    private float mItemScaleFactor = 1.2F;
    private int mItemScaleDuration = 500;
    AlbumAdapter albumAdapter;
    PhotoAdapter photoAdapter;
    PhotoAdapter favouriteAdapter;
    PhotoAdapter archivedAdapter;
    PhotoAdapter utilityAdapter;
    /**
     * The device's images and videos, newest first, as built by getAllMediaUris; rebuilt each time
     * loadMedia runs with the permission granted.
     */
    List<MediaItem> localDataList;
    RecyclerView local_recyclerView;
    GoogleSignInClient googleSignInClient;
    boolean is_signed_in = false;
    ArrayList<PhotoObject> archivedPhotos;
    ArrayList<PhotoObject> utilityPhotos;
    ArrayList<PhotoObject> favoritephotos;
    LinearLayout refrshLay;
    LinearLayout gridLayBtn;
    LinearLayout filterLay;
    /**
     * When true the lists use a 4-column uniform grid with spacing; when false, a 4-column
     * staggered wall. The value comes from Constants.getDesignLay at start and is saved again on
     * each toggle.
     */
    boolean isGrid = false;
    /**
     * Taken from the "choose" intent extra. Tapping a tile then returns its path as this
     * activity's result and finishes, instead of opening it, and the nav bar and album heading are
     * hidden.
     */
    boolean choose = false;
    LinearLayout slideshowlay;
    /**
     * The home wall's list. getData takes it from SlideShowDataHolder, getPhotos and getFilterData
     * append pages to it, and a newly applied filter clears it before the first search page.
     */
    ArrayList<PhotoObject> photoObjects;
    /**
     * Collects every page of one album across the chained getPhotoAlbumsDetails calls.
     * onAlbumItemClick resets it before the first call.
     */
    ArrayList<PhotoObject> albumPhotos;
    /**
     * One decoration instance is reused on every list. A list can remove it before adding it
     * again, so rebuilding a list never stacks two spacings.
     */
    SpaceItemdecoration spaceItemdecoration;
    TextView more_tab;
    LinearLayout photo_tab, local_storage_tab, video_tab, explore_tab, home_btn;
    LinearLayout album_tab;
    LinearLayout premium_btn;
    TextView profile_tab;
    int adcapacitycount = 0;
    /**
     * Names the list on screen. updateLayout rebuilds only HOME, FAV and UTILITY, and the
     * slideshow button acts only on those three.
     */
    private MENU_TAB menuTab = MENU_TAB.HOME;

    private int selected_media_type = 0;
    private boolean is_in_process = false;
    View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                ((TextView) v).setTextColor(Color.WHITE);
            } else {
                ((TextView) v).setTextColor(Color.parseColor("#D81B60"));
            }
        }
    };
    View.OnFocusChangeListener zoomFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                zoomIn(v);
            } else {
                zoomOut(v);
            }
        }
    };
    ProgressDialog mDialog;
    int resume_count = 0;
    public static final int MAX_FREE_THRESHOLD = 5;
    Dialog dialog = null;

    boolean isAdShown = false;
    public static boolean notice = false;
    private int ad_count = 2;
    private int previous = 0;
    /**
     * Title of the album whose pages are being fetched. It becomes the detail screen's title once
     * all pages are in; photoAlbum travels with it as an extra.
     */
    String selectedAlbum = "";
    PhotoAlbum photoAlbum = null;
    /**
     * One client serves every request in this class. Constants.enableSSL is applied to it before
     * each call.
     */
    AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
    boolean isPremium = false;
    /**
     * Paging cursor shared by every list here; null means "ask for the first page". The home,
     * filter, archive, favourites, utility and album requests all read or overwrite it, which is
     * why each tab's entry point sets it back to null.
     */
    private String nextPageToken = null;
    /**
     * getPhotos sets it when the request is made, and the search methods set it in onStart. A
     * successful reply clears it. While it is true the scroll listener does not ask for another
     * page.
     */
    boolean isLoading = false; // Flag to track if data is being loaded
    /**
     * Lets the first successful getPhotos page also start one album fetch, unless the screen is in
     * choose mode.
     */
    boolean isFirst = true;
    /**
     * Set when a reply has no nextPageToken, or when it repeats the token just sent. getPhotos and
     * the scroll listener stop paging until a tab, filter or filter-clear resets it.
     */
    boolean noMoreData = false;
    /**
     * Text shown in the applied-filter bar; the filter dialog supplies it together with the three
     * values below.
     */
    String filter_string = "";
    String filterJson = "";
    /**
     * Media type, content category and date-range text from the filter dialog. constructAndApply
     * splices them into the search body as raw text, so each must already be in the form that body
     * expects.
     */
    String mediaType = "ALL_MEDIA";
    String contentType = "";
    String datesChosen = "";
    /**
     * Sends scroll paging to constructAndApply instead of getPhotos. It is cleared only by the
     * filter bar's clear button.
     */
    boolean filter_applied = false;
    /**
     * Guard that keeps token refreshes from overlapping: requests that fail together cause one
     * refresh, not several.
     */
    boolean isGettingAccess = false;

    private void zoomIn(View view) {
        if (view != null) {
            view.animate()
                    .scaleX(mItemScaleFactor)
                    .scaleY(mItemScaleFactor)
                    .setDuration(mItemScaleDuration)
                    .start();
        }
    }

    private void zoomOut(View view) {
        if (view != null) {
            view.animate()
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .setDuration(mItemScaleDuration)
                    .start();
        }
    }

    /**
     * Fills the side profile card from the name, email and image URL saved at sign-in. Glide loads
     * the image into pImageView asynchronously.
     */
    void loadProfileView(String name, String email, String image) {
        nameTxt.setText(name);
        emailTxt.setText(email);
        Glide.with(ModernHomePage.this).load(image).into(pImageView);
    }

    LinearLayout archive_btn, fav_btn, profileView, fav_lay, utility_btn, backup_btn, utility_lay;
    RecyclerView fav_list, utility_list;
    TextView fav_empty_txt, utility_empty_txt;
    NestedScrollView nestedScrollView;
    /**
     * A snapshot of the holder's list, taken in onCreate. onResume puts it back into
     * SlideShowDataHolder each time.
     */
    List<PhotoObject> pickedPhotos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; the framework rejects window features requested after
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_modern_home_page);

        sharedPreferences = getSharedPreferences("com_photo_prefs", MODE_PRIVATE);
        is_signed_in = sharedPreferences.getBoolean("loggedIn", false);
        // A missing extra means normal browsing; true puts every wall into pick-and-return mode.
        choose = getIntent().getBooleanExtra("choose", false);
        // Reads the saved layout choice so the first adapter is built in the same grid or
        // staggered form the user left.
        isGrid = Constants.getDesignLay(this);
        String name = sharedPreferences.getString("user_name", "");
        String email = sharedPreferences.getString("user_email", "");
        String url = sharedPreferences.getString("user_image", "");
        add_album_btn = findViewById(R.id.add_album_btn);
        profile_tab = findViewById(R.id.mainprofile_tab);
        home_btn = findViewById(R.id.mainhome_btn);
        photo_tab = findViewById(R.id.photos_btn);
        video_tab = findViewById(R.id.videos_btn);
        explore_tab = findViewById(R.id.explore_btn);
        local_storage_tab = findViewById(R.id.local_btn);
        more_tab = findViewById(R.id.more_btn);
        nameTxt = findViewById(R.id.name_text);
        emailTxt = findViewById(R.id.email_text);
        pImageView = findViewById(R.id.user_image);
        profileView = findViewById(R.id.profile_view);
        premium_btn = findViewById(R.id.premium_btn);
        local_recyclerView = findViewById(R.id.local_photo_list);
        profileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ModernHomePage.this, ProfileScreen.class));
            }
        });
        // The profile card's name is child 0 of the card's second child, itself a LinearLayout. It
        // turns black on focus and white when focus leaves; the casts fail if the layout changes
        // that nesting.
        profileView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ((TextView) ((LinearLayout) profileView.getChildAt(1)).getChildAt(0)).setTextColor(ContextCompat.getColor(ModernHomePage.this, R.color.black));
                } else {
                    ((TextView) ((LinearLayout) profileView.getChildAt(1)).getChildAt(0)).setTextColor(ContextCompat.getColor(ModernHomePage.this, R.color.white));
                }
            }
        });
        loadProfileView(name, email, url);
        more_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ModernHomePage.this, AboutScreen.class));
            }
        });

        // Returns to the home wall, which resets paging and reloads the held list.
        home_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPhotos();
            }
        });

        // Swaps the scrolling cloud content for the device grid already filled by loadMedia.
        // Nothing is reloaded here.
        local_storage_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                nestedScrollView.setVisibility(View.GONE);
                local_recyclerView.setVisibility(View.VISIBLE);

            }
        });

        // Narrows the home adapter to photos with filterByType and hides the refresh control,
        // which only reloads the device grid.
        photo_tab.setOnClickListener(view -> {

            photoAdapter.filterByType("PHOTO");
            menuTab = PHOTO;
            refrshLay.setVisibility(View.GONE);
            nestedScrollView.setVisibility(View.VISIBLE);
            local_recyclerView.setVisibility(View.GONE);

        });

        // Same as the photos tab with the "VIDEO" type. The underlying list is unchanged, so
        // showPhotos can widen it back with "ALL".
        video_tab.setOnClickListener(view -> {
            photoAdapter.filterByType("VIDEO");
            menuTab = VIDEO;
            refrshLay.setVisibility(View.GONE);
            nestedScrollView.setVisibility(View.VISIBLE);
            local_recyclerView.setVisibility(View.GONE);
        });

        // Each nav item gets a focus listener that tints its icon and label black on focus and
        // white otherwise, for D-pad navigation.
        applyFocuseNavItem(home_btn);
        applyFocuseNavItem(explore_tab);
        applyFocuseNavItem(photo_tab);
        applyFocuseNavItem(video_tab);
        applyFocuseNavItem(local_storage_tab);
        // The explore item is hidden, but it keeps a click handler to SearchActivity, so making it
        // visible again needs no other change.
        explore_tab.setVisibility(View.GONE);
        explore_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ModernHomePage.this, SearchActivity.class));
            }
        });
        // recycler view spacealign

        spaceItemdecoration = new SpaceItemdecoration(this, R.dimen.item_offset);
        profile_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ModernHomePage.this, ProfileScreen.class));
            }
        });
        // Premium users go to album creation and this screen finishes; others are sent to
        // RewardActivity and stay here.
        add_album_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Constants.isPremiumUser(ModernHomePage.this)) {

                    startActivity(new Intent(ModernHomePage.this, CreateNewAlbumScreen.class));
                    finish();
                } else {
                    startActivity(new Intent(ModernHomePage.this, RewardActivity.class));

                }
            }
        });

        gridLayBtn = findViewById(R.id.designLay);
        // The new flag is saved before the posted updateLayout runs. This order matters because
        // updateLayout reads the saved value, not isGrid.
        gridLayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isGrid = !isGrid;
                Constants.saveDesignLayout(ModernHomePage.this, isGrid);
                photoList.post(() -> updateLayout());
            }
        });
        filterLay = findViewById(R.id.filterLay);
        // The dialog reports its choice back through onFilterApplied, which this activity
        // implements.
        filterLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new ApplyFilterFragment().show(getSupportFragmentManager(), "filter");

            }
        });
        refrshLay = findViewById(R.id.refrshLay);
        // Rebuilds the device-storage grid from MediaStore, or asks for the storage permission
        // again if it is still missing.
        refrshLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                loadMedia();

            }
        });
        slideshowlay = findViewById(R.id.slideshowLay);
        // Premium only. Opens the detail screen at index 0 with the current tab's list and the
        // on-screen title. For ALBUM, VIDEO, PHOTO or an empty list nothing happens.
        slideshowlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Constants.isPremiumUser(ModernHomePage.this)) {
                    if (menuTab == HOME) {
                        if (photoObjects.size() > 0) {
                            openDetailScreen(((TextView) findViewById(R.id.photo_title)).getText().toString(), 0, photoObjects);
                        }
                    }
                    if (menuTab == FAV) {
                        if (favoritephotos.size() > 0) {
                            openDetailScreen(((TextView) findViewById(R.id.photo_title)).getText().toString(), 0, favoritephotos);
                        }
                    }
                    if (menuTab == UTILITY) {
                        if (utilityPhotos.size() > 0) {
                            openDetailScreen(((TextView) findViewById(R.id.photo_title)).getText().toString(), 0, utilityPhotos);
                        }
                    }
                } else {
                    startActivity(new Intent(ModernHomePage.this, RewardActivity.class));
                }
            }


        });
        albumListView = findViewById(R.id.album_list);
        photoList = findViewById(R.id.photo_list);
        nestedScrollView = findViewById(R.id.nestedScrollView);

        // Pages only when the content's bottom edge exactly meets the viewport's bottom, nothing
        // is loading, and the last reply did not end the list.
        nestedScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // The scroll view's last child is its content. diff is the gap between the
                // content's bottom and the visible bottom: a content bottom of 3000, a height of
                // 1080 and a scrollY of 1920 give 0, the exact end, so a page is requested.
                View view = nestedScrollView.getChildAt(nestedScrollView.getChildCount() - 1);
                int diff = (view.getBottom() - (nestedScrollView.getHeight() + nestedScrollView.getScrollY()));
                if (diff == 0 && !isLoading) {
                    if (!noMoreData) {
                        // The list shown is the one paged: the archive tab's, else the filtered or home wall.
                        if (archivedAdapter != null && photoList.getAdapter() == archivedAdapter) {
                            // The next archive body names the stored token, so getArchivedPhotos
                            // sees "pageToken" in it and appends the reply instead of starting
                            // over.
                            getArchivedPhotos("{\"pageToken\":\"" + nextPageToken + "\",\"filters\":{\"includeArchivedMedia\":true}}");
                        } else if (filter_applied) {
                            constructAndApply();
                        } else {
                            getPhotos();
                        }
                    }
                }
            }
        });


        // Premium users do not see the upgrade button. It is still wired below, which is harmless
        // while it is hidden.
        if (Constants.isPremiumUser(this)) {
            premium_btn.setVisibility(View.GONE);
        }
        applyFocusePremium(premium_btn);
        premium_btn.setOnClickListener(v -> startActivity(new Intent(ModernHomePage.this, RewardActivity.class)));
        // These two lookups must run before any handler that touches fav_lay or utility_lay, such
        // as showAlbums or the archive tab.
        initFavLayout();
        initUtilityLayout();
        album_tab = findViewById(R.id.albums_tab);
        // Albums are fetched only on the first visit, while albumsList is null. Later visits show
        // the list from before, so new albums appear only after another fetch.
        album_tab.setOnClickListener(v -> {
            nestedScrollView.setVisibility(View.VISIBLE);
            local_recyclerView.setVisibility(View.GONE);
            if (albumsList == null) {
                getPhotoAlbums();
            }
            showAlbums();
        });
        fav_btn = findViewById(R.id.fav_btn);
        // Hides the device grid and the utility panel, then shows favourites. A non-empty cached
        // list is reused without a request, because refresh is false.
        fav_btn.setOnClickListener(v -> {
            local_recyclerView.setVisibility(View.GONE);
            utility_lay.setVisibility(View.GONE);
            getFavoritePhotos("{\"filters\":{\"featureFilter\":{\"includedFeatures\":[\"FAVORITES\"]}}}", false);
        });
        utility_btn = findViewById(R.id.utility_btn);
        // Hides the device grid and shows utility items. getUtilityPhotos hides the favourites
        // panel itself, and a non-empty cached list is reused.
        utility_btn.setOnClickListener(v -> {
            local_recyclerView.setVisibility(View.GONE);
            getUtilityPhotos("{\"filters\":{\"contentFilter\":{\"includedContentCategories\":[\"UTILITY\"]}}}", false);
        });
        archive_btn = findViewById(R.id.archive_tab);
        archive_btn.setOnClickListener(v -> {
            nestedScrollView.setVisibility(View.VISIBLE);
            local_recyclerView.setVisibility(View.GONE);
            fav_lay.setVisibility(View.GONE);
            utility_lay.setVisibility(View.GONE);
            // The archive pages from its own first page.
            nextPageToken = null;
            noMoreData = false;
            getArchivedPhotos("{\"filters\":{\"includeArchivedMedia\":true}}");
        });
        backup_btn = findViewById(R.id.backup_btn);
        backup_btn.setOnClickListener(v -> startActivity(new Intent(ModernHomePage.this, ChooosePhotosBackup.class)));
        memoryphotoList = findViewById(R.id.memory_list);
        // Starts the service whose saved "memories" entry loadMemories reads on each resume.
        startService(new Intent(this, MemoryProviderService.class));

        // Kept so onResume can restore the holder after another screen has replaced its contents.
        pickedPhotos = SlideShowDataHolder.getData();
        // Seeds the home wall from the holder. Further pages come from getPhotos when the user
        // scrolls to the end.
        getData();
        isAdShown = false;
        // In choose mode the nav bar and album heading are hidden, so only the wall can be picked
        // from.
        if (choose) {
            findViewById(R.id.home_nav).setVisibility(View.GONE);
            findViewById(R.id.albumtxtHome).setVisibility(View.GONE);
        }
        // Gives the home item initial D-pad focus, so its focus tint shows at once.
        home_btn.requestFocus();
        menuTab = HOME;
        // Fills the device grid now, so the local tab can show it without waiting.
        loadMedia();
    }


    /**
     * Fills the device-storage grid with every local image and video. If READ_EXTERNAL_STORAGE is
     * missing it asks for it under request code 1001, and onRequestPermissionsResult calls back
     * here once it is granted. Any failure while querying or binding is only printed, and the grid
     * keeps what it had.
     */
    void loadMedia() {

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{
                            android.Manifest.permission.READ_EXTERNAL_STORAGE},
                    1001);
        } else {
            try {
                localDataList = getAllMediaUris(this);
                MediaAdapter adapter = new MediaAdapter(this, localDataList);
                // A new 4-column grid manager and adapter replace the old ones on each call, so a
                // refresh shows the current MediaStore contents from the top.
                local_recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
                local_recyclerView.setAdapter(adapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Queries the shared Files collection once and returns one MediaItem per row, newest first.
     * Each row's id is attached to the images or videos collection URI to form a content URI, and
     * the boolean marks videos. A null cursor gives an empty list.
     */
    public List<MediaItem> getAllMediaUris(Context context) {
        List<MediaItem> mediaList = new ArrayList<>();
        Uri collection;

        // Only the id and media type are read, because a content URI needs nothing else.
        String[] projection = {
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.MEDIA_TYPE
        };

        // Select image and video media types
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + " OR " +
                MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;

        // Sort by date_added in descending order
        String sortOrder = MediaStore.Files.FileColumns.DATE_ADDED + " DESC";

        // The "external" volume is the primary shared storage, where the camera and downloads
        // usually put media.
        collection = MediaStore.Files.getContentUri("external");

        // try-with-resources closes the cursor even if a column lookup throws, so the exception
        // reaches the caller with nothing left open.
        try (Cursor cursor = context.getContentResolver().query(
                collection,
                projection,
                selection,
                null,
                sortOrder
        )) {
            if (cursor != null) {
                // getColumnIndexOrThrow fails loudly if a projected column is missing, instead of
                // returning -1 and reading the wrong column.
                int idColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);
                int typeColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE);

                while (cursor.moveToNext()) {
                    long Id = cursor.getLong(idColumnIndex);
                    int type = cursor.getInt(typeColumnIndex);

                    if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                        Uri contentUri = android.content.ContentUris.withAppendedId(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Id);
                        mediaList.add(new MediaItem(contentUri, false));
                    } else  {
                        Uri contentUri = android.content.ContentUris.withAppendedId(
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Id);
                        mediaList.add(new MediaItem(contentUri, true));
                    }
                }
            }
        }
        return mediaList;
    }


    /**
     * Rebuilds the active tab's list in the saved layout while keeping its scroll position. Only
     * HOME, FAV and UTILITY have a list to rebuild; any other tab returns after the home adapter
     * has been told the design.
     */
    private void updateLayout() {
        // Reads the stored value, which the toggle has just saved, so all three lists follow the
        // same setting.
        boolean design = Constants.getDesignLay(this);
        photoAdapter.setDesign(design);
        RecyclerView activeList;

        RecyclerView.Adapter activeAdapter;

        switch (menuTab) {
            case HOME -> {
                activeList = photoList;
                activeAdapter = photoAdapter;
            }
            case FAV -> {

                activeList = fav_list;
                activeAdapter = favouriteAdapter;
            }
            case UTILITY -> {
                activeList = utility_list;
                activeAdapter = utilityAdapter;
            }
            default -> {
                return;
            }

        }
        // Taken before anything is torn down, because clearing the layout manager loses the
        // position.
        int firstVisiblePosition = getFirstVisiblePosition(activeList.getLayoutManager());
        // Removes every decoration, not just spaceItemdecoration, so switching to staggered leaves
        // no grid spacing behind.
        while (activeList.getItemDecorationCount() > 0) {
            activeList.removeItemDecorationAt(0);
        }
        // Detaching the adapter before swapping the manager makes the new manager lay out every
        // item from scratch, not reuse views measured for the old shape.
        activeList.setAdapter(null);
        activeList.setLayoutManager(null);
        if (design) {
            GridLayoutManager mLayoutManager = new GridLayoutManager(this, 4);
            activeList.setLayoutManager(mLayoutManager);
            activeList.addItemDecoration(spaceItemdecoration);
            ((ImageView) findViewById(R.id.staggered_icon)).setImageResource(R.drawable.grid);
        } else {
            StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
            manager.setItemPrefetchEnabled(true);
            activeList.setLayoutManager(manager);
            ((ImageView) findViewById(R.id.staggered_icon)).setImageResource(R.drawable.staggered);
        }
        activeList.setAdapter(activeAdapter);
        // Posted so that it runs after the first layout pass with the new manager.
        activeList.post(() -> {
            try {
                int itemCount = activeAdapter.getItemCount();
                if (itemCount > 0) {
                    // The position is clamped to the last item: a saved position of 37 with 20
                    // items now scrolls to 19. notifyDataSetChanged then rebinds the views in
                    // their new size.
                    activeList.scrollToPosition(Math.min(firstVisiblePosition, itemCount - 1));
                    activeAdapter.notifyDataSetChanged();
                }
                // If the layout pass produced no children, the list is forced through another
                // layout and made visible.
                if (activeList.getChildCount() == 0) {
                    activeList.invalidate();
                    activeList.requestLayout();
                    activeList.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Returns the first visible position for either manager type. GridLayoutManager is a subclass
     * of LinearLayoutManager, so grids take the first branch. Any other or null manager gives 0.
     */
    private int getFirstVisiblePosition(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // A staggered manager reports one position per span; passing null lets it allocate the
            // array.
            int[] positions = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
            return getMinPosition(positions);
        }
        return 0;
    }

    /**
     * Returns the smallest value, or 0 for an empty array. For spans reporting [12, 9, 10, 11] it
     * returns 9, so the restored view starts at the earliest item still in view.
     */
    private int getMinPosition(int[] positions) {
        int minPosition = Integer.MAX_VALUE;
        for (int position : positions) {
            if (position < minPosition) {
                minPosition = position;
            }
        }
        return minPosition != Integer.MAX_VALUE ? minPosition : 0;
    }


    /**
     * Shows the album row and heading and hides the photo wall, filter row, title and side panels.
     * menuTab becomes ALBUM, so the layout toggle and slideshow button then do nothing.
     */
    void showAlbums() {

        findViewById(R.id.album_list).setVisibility(View.VISIBLE);
        findViewById(R.id.albumtxtHome).setVisibility(View.VISIBLE);
        findViewById(R.id.add_album_btn).setVisibility(View.GONE);
        utility_lay.setVisibility(View.GONE);
        fav_lay.setVisibility(View.GONE);
        findViewById(R.id.photo_list).setVisibility(View.GONE);
        findViewById(R.id.rootfilterLay).setVisibility(View.GONE);
        findViewById(R.id.photo_title).setVisibility(View.GONE);
        menuTab = ALBUM;
    }

    /**
     * Puts the home layout back and re-feeds the held list through getData. Failures in the view
     * work are printed, and getData still runs after them.
     */
    void showPhotos() {
        try {
            nestedScrollView.setVisibility(View.VISIBLE);
            local_recyclerView.setVisibility(View.GONE);
            refrshLay.setVisibility(View.GONE);

            fav_lay.setVisibility(View.GONE);
            utility_lay.setVisibility(View.GONE);
            findViewById(R.id.photo_list).setVisibility(View.VISIBLE);
            findViewById(R.id.rootfilterLay).setVisibility(View.VISIBLE);
            findViewById(R.id.photo_title).setVisibility(View.VISIBLE);
            findViewById(R.id.album_list).setVisibility(View.VISIBLE);
            findViewById(R.id.albumtxtHome).setVisibility(View.VISIBLE);
            findViewById(R.id.add_album_btn).setVisibility(View.VISIBLE);

            menuTab = HOME;
            // The other tabs' replies leave their paging state; Home pages the library from its
            // first page again.
            nextPageToken = null;
            noMoreData = false;
            photoList.setAdapter(photoAdapter);
            // Undoes any photos-only or videos-only narrowing from the type tabs.
            photoAdapter.filterByType("ALL");
        } catch (Exception e) {
            e.printStackTrace();
        }
        getData();

    }

    /**
     * Focus styling for a nav item whose child 0 is an ImageView and child 1 a TextView: both turn
     * black on focus and white when focus leaves. Other layouts fail on the casts.
     */
    void applyFocuseNavItem(LinearLayout button) {

        button.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ((ImageView) button.getChildAt(0)).setColorFilter(ContextCompat.getColor(ModernHomePage.this, R.color.black));
                    ((TextView) button.getChildAt(1)).setTextColor(ContextCompat.getColor(ModernHomePage.this, R.color.black));
                } else {
                    ((TextView) button.getChildAt(1)).setTextColor(ContextCompat.getColor(ModernHomePage.this, R.color.white));
                    ((ImageView) button.getChildAt(0)).setColorFilter(ContextCompat.getColor(ModernHomePage.this, R.color.white));
                }
            }
        });
    }

    /**
     * The same focus styling for the premium button, which tints only its label at child 1.
     */
    void applyFocusePremium(LinearLayout button) {
        button.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ((TextView) button.getChildAt(1)).setTextColor(ContextCompat.getColor(ModernHomePage.this, R.color.black));
                } else {
                    ((TextView) button.getChildAt(1)).setTextColor(ContextCompat.getColor(ModernHomePage.this, R.color.white));
                }
            }
        });
    }

    void applyFocuseLinkButton(View button) {

        button.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Constants.zoomIn(button);
                } else {
                    Constants.zoomOut(button);
                }
            }
        });
    }

    /**
     * Shows the active filter's text and wires its clear button. Clearing ends filtered paging and
     * calls getData, which hands the held home list to the existing adapter with setData.
     */
    void showAppliedFilter() {

        findViewById(R.id.resultFilterLay).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.resultFilterTxt)).setText(filter_string);
        findViewById(R.id.clearFilterBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    findViewById(R.id.resultFilterLay).setVisibility(View.GONE);
                    // The token and the end flag are reset with the filter flag, so the next
                    // scroll starts plain paging from the first page.
                    nextPageToken = null;
                    filter_applied = false;
                    noMoreData = false;
                    findViewById(R.id.photo_title).setVisibility(View.VISIBLE);
                    getData();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }


    private void showUpdatedUI() {
        mDialog = new ProgressDialog(this);
        mDialog.setMessage("Downloading update...");
        mDialog.setCancelable(false);
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialog.setMax(100);
        if (true)
            mDialog.show();
    }

    private void initializeGallery() {
        int read_permission = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int write_permission = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (!(read_permission == PackageManager.PERMISSION_GRANTED &&
                write_permission == PackageManager.PERMISSION_GRANTED)) {
            this.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.MANAGE_EXTERNAL_STORAGE},
                    PERMISSION_CODE);
        }

    }

    private static final int PERMISSION_CODE = 520;

    /**
     * Reloads the home wall from SlideShowDataHolder. The cast expects the holder to contain an
     * ArrayList; if it holds another list type, or initPhotos throws, the exception is printed and
     * the wall stays as it was.
     */
    private void getData() {

        try {
            this.photoObjects = (ArrayList<PhotoObject>) SlideShowDataHolder.getData();
            initPhotos();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Each return to this screen restores the held list, rereads the login and premium state,
     * applies the saved language, and refreshes the memories row and the rating check.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {
            resume_count++;
            // Opening a tile or an album hands its list over in SlideShowDataHolder; back here, the
            // holder is the home list again for getData.
            SlideShowDataHolder.setData(pickedPhotos);
            is_signed_in = sharedPreferences.getBoolean("loggedIn", false);
            // Premium status can change on the reward screen, so it is reread on each resume
            // rather than only in onCreate.
            is_premium_version = Constants.isPremiumUser(ModernHomePage.this);

            // The returned context is not used here. The call still rereads the language and sets
            // the default Locale, and on API 24 and below it also rewrites the resources'
            // configuration.
            updateBaseContextLocale(this);
            loadMemories();
            checkUsageTime();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the "N years ago" row from the list MemoryProviderService saves under "memories".
     */
    private void loadMemories() {
        // An empty or missing entry leaves the row as it was. Otherwise Gson rebuilds the list
        // through a TypeToken, because the element type is erased at runtime, and a new adapter
        // replaces the old one.
        String json = sharedPreferences.getString("memories", "");
        if (json.isEmpty()) return;
        memoryPhotoItems = new Gson().fromJson(json, new TypeToken<ArrayList<MemoryPhotoItem>>() {
        }.getType());
        memoryphotoList.setAdapter(new MemoryPhotoAdapter(this, memoryPhotoItems));
        memoryphotoList.setVisibility(View.VISIBLE);
    }

    /**
     * Measures time from the first resume that saw no stored start time. Once the user has rated,
     * it returns at once.
     */
    private void checkUsageTime() {
        boolean isRate = sharedPreferences.getBoolean("israte", false);
        if (isRate) return;
        // A value of 0 means no start has been recorded yet: this resume records the current time
        // and shows nothing.
        long startTime = sharedPreferences.getLong("usage_time", 0);
        if (startTime == 0) {
            sharedPreferences.edit().putLong("usage_time", System.currentTimeMillis()).apply();
        } else {
            // The rating dialog opens once at least five whole minutes have passed. For example,
            // 301 seconds gives 5 minutes and the dialog opens; 299 seconds gives 4 and nothing
            // happens. Because the start time is never moved forward, each later resume shows it
            // again until "israte" is set.
            long elapsedTime = System.currentTimeMillis() - startTime;
            int seconds = (int) (elapsedTime / 1000);
            if (seconds > 60) {
                int minutes = seconds / 60;
                if (minutes >= 5) {
                    showRatingDialog();
                }
            }
        }
    }

    /**
     * A full-screen, non-cancellable dialog with a transparent window. Declining only closes it,
     * so the check in checkUsageTime shows it again on the next resume; rating sets "israte",
     * which stops it for good.
     */
    private void showRatingDialog() {

        dialog = new Dialog(this, R.style.full_screen_dialog);
        dialog.setContentView(R.layout.ask_rating_dialog);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button declineBtn = dialog.findViewById(R.id.decline_btn);
        Button rateBtn = dialog.findViewById(R.id.rate_btn);
        declineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();


            }
        });

        rateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Tries the store app's market scheme first. If no app handles it,
                    // startActivity throws ActivityNotFoundException and the catch opens the
                    // store's web page instead.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(goToMarket);
                    // The flag is saved only after the store intent has been started, so the
                    // prompt does not come back.
                    sharedPreferences.edit().putBoolean("israte", true).apply();
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                    sharedPreferences.edit().putBoolean("israte", true).apply();
                    dialog.dismiss();
                }

            }
        });

        dialog.show();
    }


    @Override
    protected void onPause() {
        super.onPause();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds the album grid: a 4-column staggered manager with item sizes from ScreenUtils. Clicks
     * go to onAlbumItemClick. Called after every album reply that holds at least one album.
     */
    public void init() {

        albumAdapter = new AlbumAdapter(this, albumsList,
                ScreenUtils.getAlbumItemHieght(this), ScreenUtils.getAlbumItemWidth(this));
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(4,
                StaggeredGridLayoutManager.VERTICAL);
        albumListView.setLayoutManager(staggeredGridLayoutManager);
        albumListView.addItemDecoration(new SpaceItemdecoration(this, R.dimen.item_offset));
        // The click handler is wrapped so a bad position or album record is printed instead of
        // crashing the screen.
        albumAdapter.setOnClick(new StaggeredPhotoWallAdapter.OnClick() {
            @Override
            public void onItemClicked(int pos) {
                try {
                    onAlbumItemClick(pos);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        albumListView.setAdapter(albumAdapter);
        // When focus leaves the album grid the highlight is cleared with setSelected(-1), so no
        // tile looks chosen while another control is focused.
        albumListView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    try {
                        albumAdapter.setSelected(-1);
                        albumAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });


    }


    //init recyclerview
    public void initPhotos() {
        // photoObjects must be non-null here: the log line reads its size before anything else
        // happens.
        Log.e(TAG, "initPhotos: " + photoObjects.size());
        menuTab = HOME;
        // An existing adapter is handed the photoObjects list again, because it renders its own
        // copy. Callers that need a new adapter set photoAdapter to null first.
        if (photoAdapter != null) {
            photoAdapter.setData(photoObjects);
            if (photoList.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                ((StaggeredGridLayoutManager) photoList.getLayoutManager()).invalidateSpanAssignments();

            }

        } else {
            // A fresh adapter sizes its tiles from ScreenUtils and picks a 4-column grid or
            // staggered manager from isGrid.
            photoAdapter = new PhotoAdapter(this, photoObjects, ScreenUtils.getWallItemHeight(this),
                    ScreenUtils.getWallItemWidth(this));
            photoAdapter.setDesign(isGrid);
            if (isGrid) {
                GridLayoutManager mLayoutManager = new GridLayoutManager(this, 4);
                photoList.setLayoutManager(mLayoutManager);
            } else {
                staggeredGridLayoutManager = new StaggeredGridLayoutManager(4,
                        StaggeredGridLayoutManager.VERTICAL);

                photoList.setLayoutManager(staggeredGridLayoutManager);
            }

            photoAdapter.setOnClick(new StaggeredPhotoWallAdapter.OnClick() {
                @Override
                public void onItemClicked(int pos) {
                    try {
                        // In choose mode the tapped photo's path goes back to the caller as result
                        // data, and this screen finishes.
                        if (choose) {

                            Intent intent = new Intent(ModernHomePage.this, CreateNewAlbumScreen.class);
                            intent.setData(Uri.parse(photoObjects.get(pos).getPath()));
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            // The lock check and the slideshow list both come from the adapter's
                            // filtered list, because pos indexes what the adapter shows after a
                            // photos or videos narrowing.
                            if (photoAdapter.getFilteredList().get(pos).isLocked()) {

                                startActivity(new Intent(ModernHomePage.this, RewardActivity.class));
                            } else {
                                // The slideshow receives its list through the holder; onResume
                                // puts the home list back in it afterwards.
                                SlideShowDataHolder.clear();
                                SlideShowDataHolder.setData(photoAdapter.getFilteredList());
                                Intent slideShowScreenIntent = new Intent(ModernHomePage.this, SlideShowScreen.class);
                                slideShowScreenIntent.putExtra("index", pos);
                                slideShowScreenIntent.putExtra("auto", false);
                                startActivity(slideShowScreenIntent);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            photoList.setAdapter(photoAdapter);
            if (isGrid) {

                // A rebuilt list keeps its decoration; it is added once.
                photoList.removeItemDecoration(spaceItemdecoration);
                photoList.addItemDecoration(spaceItemdecoration);
            }
            // When focus leaves the wall the tile highlight is cleared, so D-pad focus on other
            // controls leaves no stale selection.
            photoList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        try {
                            photoAdapter.setSelected(-1);
                            photoAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

    }


    /**
     * Opens the detail screen with the given list, start index and title. The list travels through
     * SlideShowDataHolder, and the current nextPageToken is passed as the "pageToken" extra.
     */
    private void openDetailScreen(String album_title, int index, ArrayList<PhotoObject> list) {
        SlideShowDataHolder.clear();
        SlideShowDataHolder.setData(list);
        Intent intent = new Intent(this, AlbumDetailScreen.class);
        intent.putExtra("index", index);
        intent.putExtra("title", album_title);
        intent.putExtra("allow", false);
        intent.putExtra("pageToken", nextPageToken);
        startActivity(intent);

    }

    /**
     * Decides what a tapped album does. Non-premium users can open only the first album, matching
     * the lock rule in getPhotoAlbums.
     */
    public void onAlbumItemClick(int position) {
        if (position > 0 && !Constants.isPremiumUser(this)) {
            startActivity(new Intent(this, RewardActivity.class));
        } else {
            // A count of "0" is what getPhotoAlbums stores for albums without a cover, so such
            // albums show a toast instead of a request.
            if (albumsList.get(position).getCount().equalsIgnoreCase("0")) {
                Toast.makeText(this, "No photos", Toast.LENGTH_SHORT).show();
            } else {
                selectedAlbum = albumsList.get(position).getTitle();
                photoAlbum = albumsList.get(position);
                Log.e(TAG, "onItemClick: " + position);
                // A fresh list is started before the first page, so the chained page calls in
                // getPhotoAlbumsDetails add to this album only.
                albumPhotos = new ArrayList<>();
                getPhotoAlbumsDetails(albumsList.get(position).getId(), null);
                Constants.is_free_access = false;
            }
        }


    }


    /**
     * The loading overlay is a view in the layout, not a dialog, so showing or hiding it never
     * blocks input handling code.
     */
    private void showLoader() {

        findViewById(R.id.loadingView).setVisibility(View.VISIBLE);

    }

    private void hideLoader() {

        findViewById(R.id.loadingView).setVisibility(View.GONE);
    }

    /**
     * Asks for the album list once, with the token as a query parameter. Any nextPageToken in the
     * reply is not read, so only the first page of albums is shown. If the body mentions an
     * "access token" on failure, a refresh starts.
     */
    private void getPhotoAlbums() {

        String url = "https://photoslibrary.googleapis.com/v1/albums?access_token=" + sharedPreferences.getString("access_token", "");
        Constants.enableSSL(asyncHttpClient);
        asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();

                findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                try {
                    findViewById(R.id.loadingView).setVisibility(View.GONE);


                    String tempResult = new String(response);
                    JSONObject jsonObject = new JSONObject(tempResult);
                    Log.e(TAG, "onSuccess: " + tempResult);
                    // Each reply replaces the list, so albums removed elsewhere disappear on the
                    // next fetch.
                    albumsList = new ArrayList<>();

                    JSONArray array = jsonObject.getJSONArray("albums");
                    for (int a = 0; a < array.length(); a++) {

                        // An album with a cover gets its real count and cover URL. One without a
                        // cover gets count "0", cover id "NONE" and an empty cover URL, which the
                        // adapter and onAlbumItemClick then treat as empty.
                        if (array.getJSONObject(a).has("coverPhotoMediaItemId")) {
                            PhotoAlbum album = new PhotoAlbum();
                            album.setId(array.getJSONObject(a).getString("id"));
                            album.setCoverPhotoMediaItemId(array.getJSONObject(a).getString("coverPhotoMediaItemId"));
                            album.setTitle(array.getJSONObject(a).getString("title"));
                            album.setProductUrl(array.getJSONObject(a).getString("productUrl"));
                            album.setCount(array.getJSONObject(a).getString("mediaItemsCount"));
                            album.setCoverpic(array.getJSONObject(a).getString("coverPhotoBaseUrl"));
                            boolean isWritable = false;

                            // isWriteable is optional in the reply, so a missing key counts as not
                            // writable.
                            if (array.getJSONObject(a).has("isWriteable")) {
                                isWritable = array.getJSONObject(a).getBoolean("isWriteable");
                            }
                            album.setWritable(isWritable);

                            // Index 0 is always open; every later album is locked unless the user
                            // is premium, so opening it sends them to RewardActivity.
                            if (a > 0) {
                                if (Constants.isPremiumUser(ModernHomePage.this)) {
                                    album.setLocked(false);
                                } else {
                                    album.setLocked(true);
                                }
                            } else {
                                album.setLocked(false);
                            }

                            albumsList.add(album);
                        } else {
                            PhotoAlbum album = new PhotoAlbum();
                            album.setId(array.getJSONObject(a).getString("id"));
                            album.setTitle(array.getJSONObject(a).getString("title"));
                            album.setProductUrl(array.getJSONObject(a).getString("productUrl"));
                            boolean isWritable = false;

                            if (array.getJSONObject(a).has("isWriteable")) {
                                isWritable = array.getJSONObject(a).getBoolean("isWriteable");
                            }
                            album.setWritable(isWritable);
                            album.setCount("0");
                            album.setCoverPhotoMediaItemId("NONE");
                            album.setCoverpic("");

                            if (a > 0) {
                                if (Constants.isPremiumUser(ModernHomePage.this)) {
                                    album.setLocked(false);
                                } else {
                                    album.setLocked(true);
                                }
                            } else {
                                album.setLocked(false);
                            }

                            albumsList.add(album);
                        }

                    }

                    // The grid is rebuilt only when there is something to show; an empty reply
                    // shows the no-album text instead.
                    if (albumsList.size() > 0) {
                        findViewById(R.id.no_album_txt).setVisibility(View.GONE);
                        init();
                    } else {
                        findViewById(R.id.no_album_txt).setVisibility(View.VISIBLE);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    // A reply without the "albums" array, as an account with no albums may return,
                    // ends here and also shows the no-album text.
                    findViewById(R.id.no_album_txt).setVisibility(View.VISIBLE);
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
                try {
                    findViewById(R.id.loadingView).setVisibility(View.GONE);


                    String tempResult = new String(response);


                    Log.e(TAG, "onFailed: " + tempResult);
                    // Matching is done on the lowercased body, so either capitalisation of "access
                    // token" starts a refresh.
                    if (tempResult.toLowerCase().contains("access token")) {
                        Toast.makeText(ModernHomePage.this, "Getting Access...", Toast.LENGTH_LONG).show();
                        getAccessToken();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * Appends the next 50 library items to the home wall and rebinds it. It is a no-op once
     * noMoreData is set. Without a stored token it asks for the first page.
     */
    private void getPhotos() {
        if (noMoreData) return;
        isLoading = true;
        String token = sharedPreferences.getString("access_token", "");
        String url = "https://photoslibrary.googleapis.com/v1/mediaItems?pageSize=50&access_token=" + token;
        // A null list means the wall was never seeded, so paging restarts from the first page.
        if (photoObjects == null) {
            photoObjects = new ArrayList<>();
            nextPageToken = null;
        }
        if (nextPageToken != null) {
            url = "https://photoslibrary.googleapis.com/v1/mediaItems?pageSize=50&access_token=" + token + "&pageToken=" + nextPageToken;
        } else {
            url = "https://photoslibrary.googleapis.com/v1/mediaItems?pageSize=50&access_token=" + token;
        }
        Constants.enableSSL(asyncHttpClient);
        asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();

                showLoader();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                try {

                    isLoading = false;

                    hideLoader();

                    String tempResult = new String(response);
                    JSONObject jsonObject = new JSONObject(tempResult);
                    Log.e(TAG, "onSuccess: " + tempResult);
                    JSONArray array = jsonObject.getJSONArray("mediaItems");
                    // Paging rule shared by every list here. A missing token ends the list, and a
                    // token equal to the one just sent also ends it. For example, sending "abc"
                    // and getting "abc" back sets noMoreData; getting "abd" stores it for the next
                    // scroll.
                    if (jsonObject.has("nextPageToken")) {
                        if (nextPageToken != null) {
                            if (nextPageToken.equalsIgnoreCase(jsonObject.getString("nextPageToken"))) {
                                noMoreData = true;
                            } else {
                                nextPageToken = jsonObject.getString("nextPageToken");
                            }

                        } else {
                            nextPageToken = jsonObject.getString("nextPageToken");
                        }
                    } else {
                        noMoreData = true;
                    }
                    newPhotoObjects = new ArrayList<>();

                    for (int i = 0; i < array.length(); i++) {
                        PhotoObject photo = new PhotoObject();

                        String id = array.getJSONObject(i).getString("id");
                        String baseUrl = array.getJSONObject(i).getString("baseUrl");
                        String mimeType = array.getJSONObject(i).getString("mimeType");
                        String filename = array.getJSONObject(i).getString("filename");

                        if (mimeType == null) {
                            mimeType = "image";
                        }

                        JSONObject mobj = array.getJSONObject(i).getJSONObject("mediaMetadata");
                        photo.setId(id);
                        photo.setMimeType(mimeType);
                        photo.setPath(baseUrl);
                        photo.setName(filename);
                        // creationTime is an RFC 3339 timestamp; splitting at the literal "T"
                        // keeps the date part, so "YYYY-MM-DDThh:mm:ssZ" becomes "YYYY-MM-DD".
                        // Pattern.quote makes the split match "T" literally.
                        photo.setDate(mobj.getString("creationTime").split(Pattern.quote("T"))[0]);
                        // Stored as "w<width>-h<height>", for example width 4032 and height 3024
                        // give "w4032-h3024".
                        photo.setResolution("w" + mobj.getString("width") + "-h" + mobj.getString("height"));
                        // The size is checked before each add, so for non-premium users the first
                        // eleven items, at sizes 0 to 10, stay open. The twelfth, added at size
                        // 11, and every later one is locked, across pages as well as within one.
                        if (!Constants.isPremiumUser(ModernHomePage.this)) {
                            if (photoObjects.size() > 10) {
                                photo.setLocked(true);
                                photoObjects.add(photo);
                            } else {
                                photoObjects.add(photo);
                                newPhotoObjects.add(photo);
                            }

                        } else {
                            photoObjects.add(photo);
                        }


                    }

                    // The wall is rebuilt only when there is something to show; an empty first
                    // page leaves the wall untouched.
                    if (photoObjects.size() > 0) {

                        initPhotos();

                    }

                    // Albums are first fetched after the first successful page, so an expired
                    // token has already been refreshed by then.
                    if (isFirst && !choose) {
                        getPhotoAlbums();

                        isFirst = false;
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
                try {
                    isLoading = false;

                    hideLoader();

                    String tempResult = new String(response);
                    Log.e(TAG, "onFailed: " + tempResult);

                    JSONObject jsonObject = new JSONObject(tempResult);
                    if (jsonObject.has("error")) {
                        JSONObject errorObj = jsonObject.getJSONObject("error");
                        // A 401 means the access token expired; a refresh can recover from that
                        // without asking the user to sign in again.
                        if (errorObj.getInt("code") == 401) {
                            Toast.makeText(ModernHomePage.this, "Getting Access...", Toast.LENGTH_LONG).show();
                            getAccessToken();
                        } else {
                            // Any other API error revokes the app's access, shows the server's
                            // message, clears the login flag and returns to MainActivity with
                            // finishAffinity, so the user signs in again and grants the scope.
                            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                    .requestEmail()
                                    .requestIdToken("YOUR_CLIENT_ID")
                                    .requestProfile()
                                    .requestServerAuthCode("YOUR_CLIENT_ID", false)
                                    .requestScopes(new Scope("https://www.googleapis.com/auth/photoslibrary.readonly"))
                                    .build();
                            googleSignInClient = GoogleSignIn.getClient(ModernHomePage.this, gso);
                            googleSignInClient.revokeAccess().addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    try {
                                        Toast.makeText(ModernHomePage.this, errorObj.getString("message") + ". Please Login Again and Provide Access.", Toast.LENGTH_LONG).show();
                                    } catch (JSONException ex) {
                                        throw new RuntimeException(ex);
                                    }
                                    showLoader();
                                    sharedPreferences.edit().putBoolean("loggedIn", false).apply();
                                    startActivity(new Intent(ModernHomePage.this, MainActivity.class));
                                    finishAffinity();
                                }

                            });
                        }
                    }


                } catch (Exception e) {
                    // A failure with no body (no connection) or one that is not JSON is only
                    // printed: the user stays signed in and the next scroll asks again.
                    e.printStackTrace();
                }

            }
        });


    }

    private void refreshPhotos() {
        int size = 0;

        if (photoObjects.size() == 0) {
            size = 100;
        } else {

            if (photoObjects.size() < 100) {
                size = photoObjects.size();
            } else {
                size = 0;
            }
        }
        isLoading = true;
        String url = "https://photoslibrary.googleapis.com/v1/mediaItems?pageSize=" + size + "&access_token=" + sharedPreferences.getString("access_token", "");
        Constants.enableSSL(asyncHttpClient);
        asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();

                showLoader();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                try {

                    isLoading = false;

                    hideLoader();

                    String tempResult = new String(response);
                    JSONObject jsonObject = new JSONObject(tempResult);
                    Log.e(TAG, "onSuccess: " + tempResult);
                    JSONArray array = jsonObject.getJSONArray("mediaItems");
                    newPhotoObjects = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        PhotoObject photo = new PhotoObject();
                        String id = array.getJSONObject(i).getString("id");
                        if (!alreadyFound(id)) {

                            String baseUrl = array.getJSONObject(i).getString("baseUrl");
                            String mimeType = array.getJSONObject(i).getString("mimeType");
                            String filename = array.getJSONObject(i).getString("filename");

                            if (mimeType == null) {
                                mimeType = "image";
                            }

                            JSONObject mobj = array.getJSONObject(i).getJSONObject("mediaMetadata");
                            photo.setId(id);
                            photo.setMimeType(mimeType);
                            photo.setPath(baseUrl);
                            photo.setName(filename);
                            photo.setDate(mobj.getString("creationTime").split(Pattern.quote("T"))[0]);
                            if (Constants.isPremiumUser(ModernHomePage.this)) {

                                newPhotoObjects.add(photo);
                            }


                        }


                    }

                    if (newPhotoObjects.size() > 0) {
                        Toast.makeText(ModernHomePage.this, newPhotoObjects.size() + " New photos found", Toast.LENGTH_SHORT).show();
                        photoObjects.addAll(0, newPhotoObjects);
                        photoAdapter = null;
                        initPhotos();
                        getPhotoAlbums();
                    } else {
                        Toast.makeText(ModernHomePage.this, "No New Photos", Toast.LENGTH_SHORT).show();
                        getPhotoAlbums();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
                try {
                    isLoading = false;

                    hideLoader();

                    String tempResult = new String(response);
                    Log.e(TAG, "onFailed: " + tempResult);

                    JSONObject jsonObject = new JSONObject(tempResult);


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });


    }


    private boolean alreadyFound(String id) {
        boolean isfound = false;
        for (int i = 0; i < photoObjects.size(); i++) {
            if (photoObjects.get(i).getId().equalsIgnoreCase(id)) {
                isfound = true;
                break;
            }
        }
        return isfound;
    }

    /**
     * Applies a filter returned by another screen under REQUEST_CODE. It resets the wall the same
     * way onFilterApplied does.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                mediaType = data.getStringExtra("mediaType");
                contentType = data.getStringExtra("contentType");
                datesChosen = data.getStringExtra("datesChosen");
                filter_string = data.getStringExtra("filter_string");
                filter_applied = true;
                noMoreData = false;
                photoObjects.clear();
                nextPageToken = null;
                findViewById(R.id.photo_title).setVisibility(View.GONE);
                showAppliedFilter();
                photoAdapter = null;
                constructAndApply();
            }
        }

    }

    @Override
    public void onFilterApplied(Bundle args) {
        mediaType = args.getString("mediaType");
        contentType = args.getString("contentType");
        datesChosen = args.getString("datesChosen");
        filter_string = args.getString("filter_string");
        filter_applied = true;
        noMoreData = false;
        photoObjects.clear();
        nextPageToken = null;
        findViewById(R.id.photo_title).setVisibility(View.GONE);
        showAppliedFilter();
        photoAdapter = null;
        constructAndApply();
    }

    /**
     * Builds the mediaItems:search body from the filter fields and sends it. With only a content
     * category set, the body has a content filter; with only dates, a date filter; any other case,
     * both set or both empty, uses both. The media-type filter is always included. A stored token
     * is added after "filters" as "pageToken":"<token>".
     */
    void constructAndApply() {
        if (nextPageToken != null) {
            String pageToken = "\"pageToken\":\"" + nextPageToken + "\"";
            if (datesChosen.equalsIgnoreCase("") && !contentType.equalsIgnoreCase("")) {
                filterJson = "{\n" +
                        "  \"filters\": {\n" +
                        "    \"contentFilter\": {\n" +
                        "      \"includedContentCategories\": [\"" + contentType +
                        "]    },\n" +
                        "     \"mediaTypeFilter\": {\n" +
                        "      \"mediaTypes\": [\n" +
                        "        \"" + mediaType + "\"\n" +
                        "      ]\n" +
                        "    } \n  }," +
                        pageToken + "\n" +
                        "}";
            } else if (!datesChosen.equalsIgnoreCase("") && contentType.equalsIgnoreCase("")) {
                filterJson = "{\n" +
                        "  \"filters\": {\n" +
                        "    \"dateFilter\": {\n" +
                        "      \"ranges\": [{ " + datesChosen +
                        " }      ]\n" +
                        "    },\n" +
                        "\"mediaTypeFilter\": {\n" +
                        "      \"mediaTypes\": [\n" +
                        "        \"" + mediaType + "\"\n" +
                        "      ]\n" +
                        "    } \n  }," +
                        pageToken + "\n" +
                        "}";
            } else {

                filterJson = "{\n" +
                        "  \"filters\": {\n" +
                        "    \"dateFilter\": {\n" +
                        "      \"ranges\": [{ " + datesChosen +
                        " }      ]\n" +
                        "    },\n" +
                        "    \"contentFilter\": {\n" +
                        "      \"includedContentCategories\": [\"" + contentType +
                        "]    },\n" +
                        "\"mediaTypeFilter\": {\n" +
                        "      \"mediaTypes\": [\n" +
                        "        \"" + mediaType + "\"\n" +
                        "      ]\n" +
                        "    } \n  }," +
                        pageToken + "\n" +
                        "}";
            }
        } else {
            if (datesChosen.equalsIgnoreCase("") && !contentType.equalsIgnoreCase("")) {
                filterJson = "{\n" +
                        "  \"filters\": {\n" +
                        "    \"contentFilter\": {\n" +
                        "      \"includedContentCategories\": [\"" + contentType +
                        "]    },\n" +
                        "     \"mediaTypeFilter\": {\n" +
                        "      \"mediaTypes\": [\n" +
                        "        \"" + mediaType + "\"\n" +
                        "      ]\n" +
                        "    } \n  }" +

                        "\n}";
            } else if (!datesChosen.equalsIgnoreCase("") && contentType.equalsIgnoreCase("")) {
                filterJson = "{\n" +
                        "  \"filters\": {\n" +
                        "    \"dateFilter\": {\n" +
                        "      \"ranges\": [{ " + datesChosen +
                        " }      ]\n" +
                        "    },\n" +
                        "\"mediaTypeFilter\": {\n" +
                        "      \"mediaTypes\": [\n" +
                        "        \"" + mediaType + "\"\n" +
                        "      ]\n" +
                        "    } \n  }" +

                        "\n}";
            } else {

                filterJson = "{\n" +
                        "  \"filters\": {\n" +
                        "    \"dateFilter\": {\n" +
                        "      \"ranges\": [{ " + datesChosen +
                        " }      ]\n" +
                        "    },\n" +
                        "    \"contentFilter\": {\n" +
                        "      \"includedContentCategories\": [\"" + contentType +
                        "]    },\n" +
                        "\"mediaTypeFilter\": {\n" +
                        "      \"mediaTypes\": [\n" +
                        "        \"" + mediaType + "\"\n" +
                        "      ]\n" +
                        "    } \n  }" +

                        "\n}";
            }
        }
        // Sent even when the text does not parse as JSON; the API's error then only reaches
        // getFilterData's failure log.
        getFilterData(filterJson);
    }

    /**
     * Posts a search body and appends the matching items to photoObjects, then rebinds the home
     * wall. The scroll listener calls this again through constructAndApply while filter_applied is
     * set.
     */
    private void getFilterData(String filterJson) {
        String token = sharedPreferences.getString("access_token", "");
        Constants.enableSSL(asyncHttpClient);
        Log.e(TAG, "getFilteredData: " + filterJson);
        try {
            StringEntity sentity = new StringEntity(filterJson);

            // The headers go with this request alone, not onto the shared AsyncHttpClient.
            Header[] requestHeaders = {new BasicHeader("Content-type", "application/json"),
                    new BasicHeader("Authorization", "Bearer " + token)};
            asyncHttpClient.post(this, "https://photoslibrary.googleapis.com/v1/mediaItems:search", requestHeaders, sentity, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    showLoader();
                    isLoading = true;
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        Log.e(TAG, "onSuccess: " + new String(response));

                        hideLoader();
                        isLoading = false;


                        String tempResult = new String(response);
                        JSONObject jsonObject = new JSONObject(tempResult);
                        Log.e(TAG, "onSuccess: " + tempResult);
                        newPhotoObjects = new ArrayList<>();
                        JSONArray array = jsonObject.getJSONArray("mediaItems");
                        // Uses the same paging rule as getPhotos: a missing token, or the token
                        // just sent, sets noMoreData.
                        if (jsonObject.has("nextPageToken")) {
                            if (nextPageToken != null) {
                                if (nextPageToken.equalsIgnoreCase(jsonObject.getString("nextPageToken"))) {
                                    noMoreData = true;

                                } else {
                                    nextPageToken = jsonObject.getString("nextPageToken");
                                }
                            } else {
                                nextPageToken = jsonObject.getString("nextPageToken");
                            }


                        } else {
                            noMoreData = true;
                        }
                        // The wall may never have been seeded, so an empty list is created here
                        // before appending.
                        if (photoObjects == null) {
                            photoObjects = new ArrayList<>();
                        }
                        for (int i = 0; i < array.length(); i++) {
                            PhotoObject photo = new PhotoObject();

                            String id = array.getJSONObject(i).getString("id");
                            String baseUrl = array.getJSONObject(i).getString("baseUrl");
                            String mimeType = array.getJSONObject(i).getString("mimeType");
                            String filename = array.getJSONObject(i).getString("filename");

                            if (mimeType == null) {
                                mimeType = "image";
                            }

                            JSONObject mobj = array.getJSONObject(i).getJSONObject("mediaMetadata");
                            photo.setId(id);
                            photo.setMimeType(mimeType);
                            photo.setPath(baseUrl);
                            photo.setName(filename);
                            photo.setDate(mobj.getString("creationTime").split(Pattern.quote("T"))[0]);
                            // The same eleven-item rule as getPhotos applies. Here every item is
                            // added to photoObjects after the check, locked or not.
                            if (!Constants.isPremiumUser(ModernHomePage.this)) {
                                if (photoObjects.size() > 10) {
                                    photo.setLocked(true);
                                } else {
                                    newPhotoObjects.add(photo);
                                }


                            }
                            photoObjects.add(photo);

                        }

                        // photoAdapter was set to null when the filter was applied, so the first
                        // page builds a new adapter and later pages call setData on it.
                        if (photoObjects.size() > 0) {

                            initPhotos();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
                    try {
                        hideLoader();
                        Log.e(TAG, "onFailure: " + new String(response));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            hideLoader();
        }

    }

    /**
     * Runs a search that includes archived media and shows the result on photoList with its own
     * adapter. Bodies containing a pageToken add to the current list; others start a new one.
     */
    private void getArchivedPhotos(String filterJson) {
        String token = sharedPreferences.getString("access_token", "");
        Constants.enableSSL(asyncHttpClient);
        Log.e(TAG, "getFilteredData: " + filterJson);
        try {
            StringEntity sentity = new StringEntity(filterJson);

            Header[] requestHeaders = {new BasicHeader("Content-type", "application/json"),
                    new BasicHeader("Authorization", "Bearer " + token)};
            asyncHttpClient.post(this, "https://photoslibrary.googleapis.com/v1/mediaItems:search", requestHeaders, sentity, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    showLoader();
                    isLoading = true;
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        Log.e(TAG, "onSuccess: " + new String(response));

                        hideLoader();
                        isLoading = false;


                        String tempResult = new String(response);
                        JSONObject jsonObject = new JSONObject(tempResult);
                        Log.e(TAG, "onSuccess: " + tempResult);
                        // A next page (asked with its token) is appended to the list shown.
                        boolean nextPage = filterJson.contains("pageToken");
                        if (!nextPage) {
                            archivedPhotos = new ArrayList<>();
                        }
                        // The reply must hold "mediaItems". An empty archive reply can leave it
                        // out, and the exception is then only printed.
                        JSONArray array = jsonObject.getJSONArray("mediaItems");
                        if (jsonObject.has("nextPageToken")) {
                            if (nextPageToken != null) {
                                if (nextPageToken.equalsIgnoreCase(jsonObject.getString("nextPageToken"))) {
                                    noMoreData = true;

                                } else {
                                    nextPageToken = jsonObject.getString("nextPageToken");
                                }
                            } else {
                                nextPageToken = jsonObject.getString("nextPageToken");
                            }


                        } else {
                            noMoreData = true;
                        }

                        for (int i = 0; i < array.length(); i++) {
                            PhotoObject photo = new PhotoObject();

                            String id = array.getJSONObject(i).getString("id");
                            String baseUrl = array.getJSONObject(i).getString("baseUrl");
                            String mimeType = array.getJSONObject(i).getString("mimeType");
                            String filename = array.getJSONObject(i).getString("filename");

                            if (mimeType == null) {
                                mimeType = "image";
                            }

                            JSONObject mobj = array.getJSONObject(i).getJSONObject("mediaMetadata");
                            photo.setId(id);
                            photo.setMimeType(mimeType);
                            photo.setPath(baseUrl);
                            photo.setName(filename);
                            photo.setDate(mobj.getString("creationTime").split(Pattern.quote("T"))[0]);
                            if (!Constants.isPremiumUser(ModernHomePage.this)) {
                                // Archived items use the same rule of "more than 10 already in the
                                // list", counted within archivedPhotos alone. This list starts
                                // empty on every first page.
                                if (archivedPhotos.size() > 10) {
                                    photo.setLocked(true);
                                    archivedPhotos.add(photo);
                                } else {
                                    archivedPhotos.add(photo);
                                }


                            } else {
                                archivedPhotos.add(photo);
                            }


                        }

                        // A further page only refreshes the existing adapter. A first page builds
                        // the adapter with initArchived, or shows a zero-count toast if it is
                        // empty.
                        if (nextPage) {
                            archivedAdapter.setData(archivedPhotos);
                        } else if (archivedPhotos.size() > 0) {

                            initArchived();

                        } else {
                            Toast.makeText(ModernHomePage.this, "You have 0 archived photos", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
                    try {
                        hideLoader();
                        Log.e(TAG, "onFailure: " + new String(response));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            hideLoader();
        }

    }

    /**
     * Shows the favourites panel and hides the scrolling content, then either reuses a non-empty
     * cached list or runs the favourites search. Callers here pass refresh false, so favourites
     * are fetched once until the list comes back empty.
     */
    private void getFavoritePhotos(String filterJson, boolean refresh) {
        String token = sharedPreferences.getString("access_token", "");
        Constants.enableSSL(asyncHttpClient);
        fav_lay.setVisibility(View.VISIBLE);
        nestedScrollView.setVisibility(View.GONE);
        albumListView.setVisibility(View.GONE);
        add_album_btn.setVisibility(View.GONE);
        findViewById(R.id.albumtxtHome).setVisibility(View.GONE);
        findViewById(R.id.rootfilterLay).setVisibility(View.VISIBLE);
        // The panel is switched on before the cache check, so a cached list shows at once without
        // the loader.
        if (!refresh && favoritephotos != null) {
            if (!favoritephotos.isEmpty()) {
                initFavorite();
                return;
            }
        }
        Log.e(TAG, "getFavoritePhotos: " + filterJson);
        try {
            StringEntity sentity = new StringEntity(filterJson);

            Header[] requestHeaders = {new BasicHeader("Content-type", "application/json"),
                    new BasicHeader("Authorization", "Bearer " + token)};
            asyncHttpClient.post(this, "https://photoslibrary.googleapis.com/v1/mediaItems:search", requestHeaders, sentity, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    showLoader();
                    isLoading = true;
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        Log.e(TAG, "onSuccess: " + new String(response));

                        hideLoader();
                        isLoading = false;


                        String tempResult = new String(response);
                        JSONObject jsonObject = new JSONObject(tempResult);
                        Log.e(TAG, "onSuccess: " + tempResult);
                        // Each reply replaces the list, and only one page is read. Its token still
                        // updates the shared nextPageToken and noMoreData.
                        favoritephotos = new ArrayList<>();
                        JSONArray array = jsonObject.getJSONArray("mediaItems");
                        if (jsonObject.has("nextPageToken")) {
                            if (nextPageToken != null) {
                                if (nextPageToken.equalsIgnoreCase(jsonObject.getString("nextPageToken"))) {
                                    noMoreData = true;

                                } else {
                                    nextPageToken = jsonObject.getString("nextPageToken");
                                }
                            } else {
                                nextPageToken = jsonObject.getString("nextPageToken");
                            }


                        } else {
                            noMoreData = true;
                        }

                        for (int i = 0; i < array.length(); i++) {
                            PhotoObject photo = new PhotoObject();

                            String id = array.getJSONObject(i).getString("id");
                            String baseUrl = array.getJSONObject(i).getString("baseUrl");
                            String mimeType = array.getJSONObject(i).getString("mimeType");
                            String filename = array.getJSONObject(i).getString("filename");

                            if (mimeType == null) {
                                mimeType = "image";
                            }

                            JSONObject mobj = array.getJSONObject(i).getJSONObject("mediaMetadata");
                            photo.setId(id);
                            photo.setMimeType(mimeType);
                            photo.setPath(baseUrl);
                            photo.setName(filename);
                            photo.setDate(mobj.getString("creationTime").split(Pattern.quote("T"))[0]);
                            // For non-premium users every favourite is locked, with no free count,
                            // so opening any of them goes to RewardActivity.
                            if (!Constants.isPremiumUser(ModernHomePage.this)) {
                                photo.setLocked(true);
                            }
                            favoritephotos.add(photo);

                        }

                        // The empty text and toast appear only when the reply had no items.
                        if (favoritephotos.size() > 0) {
                            fav_empty_txt.setVisibility(View.GONE);
                            initFavorite();

                        } else {
                            Toast.makeText(ModernHomePage.this, "You have 0 favourite photos", Toast.LENGTH_LONG).show();
                            fav_empty_txt.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
                    try {
                        hideLoader();
                        Log.e(TAG, "onFailure: " + new String(response));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            hideLoader();
        }

    }


    /**
     * The utility counterpart of getFavoritePhotos. It also hides the favourites panel, reuses a
     * non-empty cached list, and otherwise runs the utility-category search.
     */
    private void getUtilityPhotos(String filterJson, boolean refresh) {
        String token = sharedPreferences.getString("access_token", "");
        Constants.enableSSL(asyncHttpClient);

        utility_lay.setVisibility(View.VISIBLE);
        nestedScrollView.setVisibility(View.GONE);
        albumListView.setVisibility(View.GONE);
        fav_lay.setVisibility(View.GONE);
        add_album_btn.setVisibility(View.GONE);
        findViewById(R.id.albumtxtHome).setVisibility(View.GONE);
        findViewById(R.id.rootfilterLay).setVisibility(View.VISIBLE);
        if (!refresh && utilityPhotos != null) {
            if (!utilityPhotos.isEmpty()) {
                initUtility();
                return;
            }
        }
        Log.e(TAG, "getUtilityPhotos: " + filterJson);
        try {
            StringEntity sentity = new StringEntity(filterJson);

            Header[] requestHeaders = {new BasicHeader("Content-type", "application/json"),
                    new BasicHeader("Authorization", "Bearer " + token)};
            asyncHttpClient.post(this, "https://photoslibrary.googleapis.com/v1/mediaItems:search", requestHeaders, sentity, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    showLoader();
                    isLoading = true;
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        Log.e(TAG, "onSuccess: " + new String(response));

                        hideLoader();
                        isLoading = false;


                        String tempResult = new String(response);
                        JSONObject jsonObject = new JSONObject(tempResult);
                        Log.e(TAG, "onSuccess: " + tempResult);
                        // One page replaces the list on each reply, and for non-premium users
                        // every item below is locked.
                        utilityPhotos = new ArrayList<>();
                        JSONArray array = jsonObject.getJSONArray("mediaItems");
                        if (jsonObject.has("nextPageToken")) {
                            if (nextPageToken != null) {
                                if (nextPageToken.equalsIgnoreCase(jsonObject.getString("nextPageToken"))) {
                                    noMoreData = true;

                                } else {
                                    nextPageToken = jsonObject.getString("nextPageToken");
                                }
                            } else {
                                nextPageToken = jsonObject.getString("nextPageToken");
                            }


                        } else {
                            noMoreData = true;
                        }

                        for (int i = 0; i < array.length(); i++) {
                            PhotoObject photo = new PhotoObject();

                            String id = array.getJSONObject(i).getString("id");
                            String baseUrl = array.getJSONObject(i).getString("baseUrl");
                            String mimeType = array.getJSONObject(i).getString("mimeType");
                            String filename = array.getJSONObject(i).getString("filename");

                            if (mimeType == null) {
                                mimeType = "image";
                            }

                            JSONObject mobj = array.getJSONObject(i).getJSONObject("mediaMetadata");
                            photo.setId(id);
                            photo.setMimeType(mimeType);
                            photo.setPath(baseUrl);
                            photo.setName(filename);
                            photo.setDate(mobj.getString("creationTime").split(Pattern.quote("T"))[0]);
                            if (!Constants.isPremiumUser(ModernHomePage.this)) {
                                photo.setLocked(true);
                            }
                            utilityPhotos.add(photo);

                        }

                        if (utilityPhotos.size() > 0) {
                            utility_empty_txt.setVisibility(View.GONE);
                            initUtility();

                        } else {
                            Toast.makeText(ModernHomePage.this, "You have 0 Utility photos", Toast.LENGTH_LONG).show();
                            utility_empty_txt.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
                    try {
                        hideLoader();
                        Log.e(TAG, "onFailure: " + new String(response));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            hideLoader();
        }

    }


    //init recyclerview
    public void initArchived() {
        // Builds a fresh adapter over archivedPhotos and attaches it to photoList, the home wall's
        // RecyclerView. The scroll listener recognises the archive by this adapter being the
        // attached one.
        Log.e(TAG, "initArchived: " + archivedPhotos.size());
        archivedAdapter = new PhotoAdapter(this, archivedPhotos, ScreenUtils.getWallItemHeight(
                this), ScreenUtils.getWallItemWidth(this));
        archivedAdapter.setDesign(isGrid);
        if (isGrid) {
            GridLayoutManager mLayoutManager = new GridLayoutManager(this, 4);
            photoList.setLayoutManager(mLayoutManager);
        } else {
            staggeredGridLayoutManager = new StaggeredGridLayoutManager(4,
                    StaggeredGridLayoutManager.VERTICAL);

            photoList.setLayoutManager(staggeredGridLayoutManager);
        }


        // Taps follow the home rules: choose mode returns the path, a locked item opens
        // RewardActivity, and anything else opens the slideshow.
        archivedAdapter.setOnClick(new StaggeredPhotoWallAdapter.OnClick() {
            @Override
            public void onItemClicked(int pos) {
                try {
                    if (choose) {

                        Intent intent = new Intent(ModernHomePage.this, CreateNewAlbumScreen.class);
                        intent.setData(Uri.parse(archivedPhotos.get(pos).getPath()));
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        if (archivedPhotos.get(pos).isLocked()) {
                            startActivity(new Intent(ModernHomePage.this, RewardActivity.class));
                        } else {
                            Intent slideShowScreenIntent = new Intent(ModernHomePage.this, SlideShowScreen.class);
                            // Unlike the home wall, this slideshow receives its list as an intent
                            // extra, not through SlideShowDataHolder.
                            slideShowScreenIntent.putExtra("list", archivedPhotos);
                            slideShowScreenIntent.putExtra("index", pos);
                            slideShowScreenIntent.putExtra("auto", false);
                            startActivity(slideShowScreenIntent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        photoList.setAdapter(archivedAdapter);
        // Spacing is added only in grid mode; the remove-then-add keeps one copy on a list that
        // may already have it from the home wall.
        if (isGrid) {

            photoList.removeItemDecoration(spaceItemdecoration);
            photoList.addItemDecoration(spaceItemdecoration);
        }
        photoList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    try {
                        archivedAdapter.setSelected(-1);
                        archivedAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Looks up the favourites panel, list and empty text once. onCreate calls it before any
     * handler that touches fav_lay.
     */
    void initFavLayout() {
        fav_lay = findViewById(R.id.fav_lay);
        fav_list = findViewById(R.id.fav_list);
        fav_empty_txt = findViewById(R.id.no_fav_photobtn);
    }


    /**
     * Looks up the utility panel, list and empty text once, for the same ordering reason as
     * initFavLayout.
     */
    void initUtilityLayout() {
        utility_lay = findViewById(R.id.utility_lay);
        utility_list = findViewById(R.id.utility_list);
        utility_empty_txt = findViewById(R.id.no_utility_photobtn);
    }

    //init recyclerview
    public void initFavorite() {
        // Set first so that a layout toggle while favourites are shown rebuilds fav_list, not the
        // home wall.
        menuTab = FAV;
        Log.e(TAG, "initFavorite: " + favoritephotos.size());
        // A new adapter is built on every call, including cache hits, so the adapter always
        // matches the current favoritephotos list.
        favouriteAdapter = new PhotoAdapter(this, favoritephotos,
                ScreenUtils.getWallItemHeight(this), ScreenUtils.getWallItemWidth(this));
        favouriteAdapter.setDesign(isGrid);
        if (isGrid) {
            GridLayoutManager mLayoutManager = new GridLayoutManager(this, 4);
            fav_list.setLayoutManager(mLayoutManager);
        } else {
            staggeredGridLayoutManager = new StaggeredGridLayoutManager(4,
                    StaggeredGridLayoutManager.VERTICAL);

            fav_list.setLayoutManager(staggeredGridLayoutManager);
        }


        favouriteAdapter.setOnClick(new StaggeredPhotoWallAdapter.OnClick() {
            @Override
            public void onItemClicked(int pos) {
                try {
                    if (choose) {

                        Intent intent = new Intent(ModernHomePage.this, CreateNewAlbumScreen.class);
                        intent.setData(Uri.parse(favoritephotos.get(pos).getPath()));
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        if (favoritephotos.get(pos).isLocked()) {
                            startActivity(new Intent(ModernHomePage.this, RewardActivity.class));
                        } else {
                            Intent slideShowScreenIntent = new Intent(ModernHomePage.this, SlideShowScreen.class);
                            // The favourites list travels to the slideshow as an intent extra.
                            slideShowScreenIntent.putExtra("list", favoritephotos);
                            slideShowScreenIntent.putExtra("index", pos);
                            slideShowScreenIntent.putExtra("auto", false);
                            startActivity(slideShowScreenIntent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        fav_list.setAdapter(favouriteAdapter);
        if (isGrid) {

            fav_list.removeItemDecoration(spaceItemdecoration);
            fav_list.addItemDecoration(spaceItemdecoration);
        }
        fav_list.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    try {
                        favouriteAdapter.setSelected(-1);
                        favouriteAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    //init recyclerview
    public void initUtility() {
        // Set first so that the layout toggle and slideshow button act on utility_list.
        menuTab = UTILITY;
        Log.e(TAG, "initUtility: " + utilityPhotos.size());
        // A new adapter is built each call from utilityPhotos, whether it came from the cache or a
        // fresh reply.
        utilityAdapter = new PhotoAdapter(this, utilityPhotos,
                ScreenUtils.getWallItemHeight(this), ScreenUtils.getWallItemWidth(this));
        utilityAdapter.setDesign(isGrid);
        if (isGrid) {
            GridLayoutManager mLayoutManager = new GridLayoutManager(this, 4);
            utility_list.setLayoutManager(mLayoutManager);
        } else {
            staggeredGridLayoutManager = new StaggeredGridLayoutManager(4,
                    StaggeredGridLayoutManager.VERTICAL);

            utility_list.setLayoutManager(staggeredGridLayoutManager);
        }


        utilityAdapter.setOnClick(new StaggeredPhotoWallAdapter.OnClick() {
            @Override
            public void onItemClicked(int pos) {
                try {
                    if (choose) {
                        Intent intent = new Intent(ModernHomePage.this, CreateNewAlbumScreen.class);
                        intent.setData(Uri.parse(utilityPhotos.get(pos).getPath()));
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        if (utilityPhotos.get(pos).isLocked()) {
                            startActivity(new Intent(ModernHomePage.this, RewardActivity.class));
                        } else {
                            Intent slideShowScreenIntent = new Intent(ModernHomePage.this, SlideShowScreen.class);
                            // The utility list travels to the slideshow as an intent extra.
                            slideShowScreenIntent.putExtra("list", utilityPhotos);
                            slideShowScreenIntent.putExtra("index", pos);
                            slideShowScreenIntent.putExtra("auto", false);
                            startActivity(slideShowScreenIntent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        utility_list.setAdapter(utilityAdapter);
        if (isGrid) {
            utility_list.removeItemDecoration(spaceItemdecoration);
            utility_list.addItemDecoration(spaceItemdecoration);
        }
        utility_list.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    try {
                        utilityAdapter.setSelected(-1);
                        utilityAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Exchanges the saved refresh token for a new access token at the OAuth token endpoint, with a
     * form-encoded refresh_token grant. isGettingAccess keeps a second call from starting while
     * one is in flight.
     */
    private void getAccessToken() {
        if (isGettingAccess) return;
        isGettingAccess = true;
        Constants.enableSSL(asyncHttpClient);
        RequestParams params = new RequestParams();

        params.put("client_id", "YOUR_CLIENT_ID");
        params.put("client_secret", "YOUR_CLIENT_SECRET");
        // The "" prefix turns a missing value into an empty string, so the form field is always
        // present.
        params.put("refresh_token", "" + sharedPreferences.getString("refresh_token", ""));
        params.put("grant_type", "refresh_token");

        Constants.enableSSL(asyncHttpClient);
        Header[] requestHeaders = {new BasicHeader("Content-Type", "application/x-www-form-urlencoded")};
        asyncHttpClient.post(this, "https://www.googleapis.com/oauth2/v4/token", requestHeaders, params, null, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();

                showLoader();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                try {
                    isGettingAccess = false;
                    hideLoader();
                    String tempResult = new String(response);

                    JSONObject jsonObject = new JSONObject(tempResult);

                    // The field keeps its earlier value when the reply has no access_token, and
                    // that value is what gets saved below.
                    if (jsonObject.has("access_token")) {
                        access_token = jsonObject.getString("access_token");
                    }

                    sharedPreferences.edit().putString("access_token", access_token).apply();
                    Toast.makeText(ModernHomePage.this, "Refreshed", Toast.LENGTH_LONG).show();
                    // After a refresh the home page request is retried, whichever request had
                    // failed; albums, for example, are fetched again only when the user asks.
                    getPhotos();


                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
                try {
                    isGettingAccess = false;
                    hideLoader();

                    String tempResult = new String(response);
                    Log.e(TAG, "onFailure: " + tempResult);
                    // A failed refresh wipes every stored preference, including language, memories
                    // and rating state, then returns to MainActivity and closes all of this app's
                    // activities in the task.
                    sharedPreferences.edit().putBoolean("loggedIn", false).apply();
                    sharedPreferences.edit().clear().apply();

                    startActivity(new Intent(ModernHomePage.this, MainActivity.class));
                    finishAffinity();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Fetches one album page of up to 100 items into albumPhotos. While the reply has a
     * nextPageToken it calls itself for the next page; after the last page it opens
     * AlbumDetailScreen with the whole list through SlideShowDataHolder.
     */
    private void getPhotoAlbumsDetails(String albumId, String nextPageToken) {

        String token = sharedPreferences.getString("access_token", "");

        JSONObject jsonObject = new JSONObject();
        try {
            // pageSize is sent as a JSON string; the body also names the album to search.
            jsonObject.put("pageSize", "100");
            jsonObject.put("albumId", albumId);
            if (this.nextPageToken != null) {
                jsonObject.put("pageToken", nextPageToken);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity sentity = null;
        try {
            sentity = new StringEntity(jsonObject.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Constants.enableSSL(asyncHttpClient);
        Header[] requestHeaders = {new BasicHeader("Content-type", "application/json"),
                new BasicHeader("Authorization", "Bearer " + token)};
        asyncHttpClient.post(this, "https://photoslibrary.googleapis.com/v1/mediaItems:search", requestHeaders, sentity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {


                super.onStart();
                findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                try {

                    findViewById(R.id.loadingView).setVisibility(View.GONE);

                    String tempResult = new String(response);

                    JSONObject jObject = new JSONObject(tempResult);
                    Log.e(TAG, "onSuccess: " + tempResult);
                    if (albumPhotos == null) {
                        albumPhotos = new ArrayList<>();
                    }
                    // The shared token is cleared before each reply is read. After the last page
                    // it is therefore null, and it stays null when the album is opened.
                    ModernHomePage.this.nextPageToken = null;
                    JSONArray array = jObject.getJSONArray("mediaItems");
                    if (jObject.has("nextPageToken")) {
                        ModernHomePage.this.nextPageToken = jObject.getString("nextPageToken");
                    }
                    for (int a = 0; a < array.length(); a++) {
                        PhotoObject photoObject = new PhotoObject();
                        String id = array.getJSONObject(a).getString("id");
                        String path = array.getJSONObject(a).getString("baseUrl");

                        String mimeType = array.getJSONObject(a).getString("mimeType");
                        String filename = array.getJSONObject(a).getString("filename");


                        if (mimeType.toLowerCase().contains("video")) {
                            Log.e(TAG, "onSuccess: " + array.getJSONObject(a).toString());
                        }
                        JSONObject imetaObj = array.getJSONObject(a).getJSONObject("mediaMetadata");
                        photoObject.setResolution("w" + imetaObj.getString("width") + "-h" + imetaObj.getString("height"));
                        photoObject.setId(id);
                        photoObject.setMimeType(mimeType);
                        photoObject.setPath(path);
                        photoObject.setName(filename);
                        // Album dates keep the time: "T" and "Z" become spaces, so
                        // "YYYY-MM-DDThh:mm:ssZ" turns into "YYYY-MM-DD hh:mm:ss " with a trailing
                        // space, unlike the date-only form on the home wall.
                        photoObject.setDate(imetaObj.getString("creationTime").replace("T", " ").replace("Z", " "));


                        albumPhotos.add(photoObject);
                    }

                    // Opens the detail screen only when all pages are in. While more remain, a
                    // toast shows the running count, such as "100 photos found", and the next page
                    // is requested.
                    if (albumPhotos.size() > 0 && ModernHomePage.this.nextPageToken == null) {
                        SlideShowDataHolder.clear();
                        SlideShowDataHolder.setData(albumPhotos);
                        Intent intent = new Intent(ModernHomePage.this, AlbumDetailScreen.class);
                        intent.putExtra("index", 0);
                        intent.putExtra("title", selectedAlbum);
                        intent.putExtra("photoAlbum", photoAlbum);
                        intent.putExtra("allow", false);
                        startActivity(intent);
                    } else if (albumPhotos.size() > 0 && ModernHomePage.this.nextPageToken != null) {
                        Toast.makeText(ModernHomePage.this, albumPhotos.size() + " photos found. Loading More...", Toast.LENGTH_SHORT).show();
                        getPhotoAlbumsDetails(albumId, ModernHomePage.this.nextPageToken);
                    } else {
                        Toast.makeText(ModernHomePage.this, "No items", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
                try {
                    findViewById(R.id.loadingView).setVisibility(View.GONE);
                    String tempResult = new String(response);
                    Log.e(TAG, "onFailed: " + tempResult);
                    // An expired token starts a refresh, but the album request is not retried
                    // afterwards; the user taps the album again.
                    if (tempResult.toLowerCase().contains("access token")) {
                        getAccessToken();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }


    public static void printHashKey(Context pContext) {
        try {
            PackageInfo info = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md;
                md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String hashKey = new String(Base64.encode(md.digest(), 0));
                Log.i(TAG, "printHashKey() Hash Key: " + hashKey);
            }
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "printHashKey()", e);
        } catch (Exception e) {
            Log.e(TAG, "printHashKey()", e);
        }
    }

    /**
     * Runs before onCreate, so every resource lookup in this activity uses the saved language from
     * the start.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    /**
     * Applies the language saved under "language", falling back to the device's current language.
     * For example, a stored "fr" gives Locale("fr"), which becomes the default Locale and is
     * applied to the returned context.
     */
    private Context updateBaseContextLocale(Context context) {
        sharedPreferences = context.getSharedPreferences("com_photo_prefs", Context.MODE_PRIVATE);
        String language = sharedPreferences.getString("language", Locale.getDefault().getLanguage()); // Get selected language
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        // Above API 24 a new configuration context is returned. On API 24 and below the existing
        // resources are updated in place, and the same context is returned.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            return updateResourcesLocale(context, locale);
        } else {
            return updateResourcesLocaleLegacy(context, locale);
        }
    }

    private Context updateResourcesLocale(Context context, Locale locale) {
        // The configuration is copied so the base context's own configuration is left untouched.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }

    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        // The deprecated locale field and updateConfiguration are the only route on the older API
        // levels this branch serves.
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return context;
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            createConfigurationContext(overrideConfiguration);
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }


    ArrayList<GalleryPhoto> listOfAllImages = new ArrayList<>();

    // collects all image files known to the MediaStore
    private void load_image_files(File root) {

        try {

            String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
                    null, MediaStore.Images.Media._ID);
            int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);

                int pathColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                GalleryPhoto newFile = new GalleryPhoto();
                newFile.setFolder(false);
                newFile.setUp(false);
                newFile.setPath(cursor.getString(pathColumnIndex));
                newFile.setName(Uri.parse(cursor.getString(pathColumnIndex)).getLastPathSegment().toString());
                newFile.setMime("image/*");
                listOfAllImages.add(newFile);
            }
            cursor.close();
            Collections.reverse(listOfAllImages);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void load_video_files(File root) {

        try {
            String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID};
            Cursor cursor_vid = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.Media._ID);
            int count = cursor_vid.getCount();
            for (int i = 0; i < count; i++) {
                cursor_vid.moveToPosition(i);


                int pathColumnIndex = cursor_vid.getColumnIndex(MediaStore.Video.Media.DATA);

                GalleryPhoto newFile = new GalleryPhoto();
                newFile.setFolder(false);
                newFile.setUp(false);
                newFile.setPath(cursor_vid.getString(pathColumnIndex));
                newFile.setName(Uri.parse(cursor_vid.getString(pathColumnIndex)).getLastPathSegment().toString());
                newFile.setMime("video/*");
                listOfAllImages.add(newFile);
            }
            cursor_vid.close();
            Collections.reverse(listOfAllImages);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles only the storage request made by loadMedia. A grant rebuilds the device grid at
     * once; a denial or an empty result, as when the request is cancelled, shows a toast and
     * leaves the grid empty.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1001) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadMedia();
            } else {
                Toast.makeText(this, "Permission is required to access local photos and videos.", Toast.LENGTH_LONG).show();
            }
        }
    }

    AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
        @Override
        protected String doInBackground(Void... voids) {
            AdvertisingIdClient.Info adInfo = null;
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
                adInfo = null;
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
                adInfo = null;
            } catch (IOException e) {
                e.printStackTrace();
                adInfo = null;
            }

            String id = null;
            try {
                id = adInfo.getId();
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
            return id;
        }

        @Override
        protected void onPostExecute(String s) {

            Log.e(TAG, "onPostExecute: " + s);
        }
    };

    boolean is_premium_version = false;

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

}
