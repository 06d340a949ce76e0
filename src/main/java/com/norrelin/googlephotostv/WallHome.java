/*
 * Runs the wall screen. It applies the saved language before creation, goes fullscreen and shows
 * HomeFrame or ExploreFrame inside content_lay. Its new-post button opens ChoosePhotoFragment as a
 * dialog unless Constants reports the user as banned. Wall statuses come from the Firebase node
 * tv_users_status_wall in pages of up to 20; the current user's own entry is held apart, posts by
 * users with a status-1 report are dropped, and then each post's like state is read one post at a
 * time. Category menus fetch an image list and a video list over HTTP into one shuffled grid,
 * whose clicks open a video or image viewer. allStatuses, reportItems and the paging fields
 * lastPostId, is_loading and no_more_data are shared by these callbacks, and reportItems is filled
 * in onCreate so every later filter has a list to scan.
 */
package com.norrelin.googlephotostv;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.norrelin.googlephotostv.adapter.ExplorePhotoAdapter;
import com.norrelin.googlephotostv.adapter.MenuAdapter;
import com.norrelin.googlephotostv.adapter.StaggeredPhotoWallAdapter;
import com.norrelin.googlephotostv.adapter.WallGridAdapter;
import com.norrelin.googlephotostv.adapter.WallUsersAdapter;
import com.norrelin.googlephotostv.frames.ChoosePhotoFragment;
import com.norrelin.googlephotostv.frames.ExploreFrame;
import com.norrelin.googlephotostv.frames.HomeFrame;
import com.norrelin.googlephotostv.model.GoogleUser;
import com.norrelin.googlephotostv.model.PhotoObject;
import com.norrelin.googlephotostv.model.ReportItem;
import com.norrelin.googlephotostv.model.StatusObject;
import com.norrelin.googlephotostv.notifications.DisplayBanScreen;
import com.norrelin.googlephotostv.utils.CloudDB;
import com.norrelin.googlephotostv.utils.Constants;
import com.norrelin.googlephotostv.utils.ScreenUtils;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Click handlers turn a clicked position into a status with allStatuses.get, so the order of
 * allStatuses must match the order the grid shows.
 */
public class WallHome extends AppCompatActivity {


    RecyclerView wall_posts_list;
    ListView wall_posts_grid;
    RecyclerView status_list;
    WallUsersAdapter statusAdapter;
    ArrayList<GoogleUser> status_users;
    StatusObject mystatusObject;
    StaggeredPhotoWallAdapter staggeredPhotoWallAdapter;
    FrameLayout content_lay;
    LinearLayout explore_btn, home_btn, my_status, new_post_btn;
    CircleImageView user_image;
    TextView user_name;
    String user_id;
    SharedPreferences sharedPreferences;
    ProgressDialog progressDialog;
    /**
     * Shared by the home and explore tabs. A focused tab gets the rounded highlight with a white
     * icon and text; an unfocused one loses its background and turns black. The casts expect each
     * tab to be a ViewGroup whose first child is an ImageView and second child a TextView; any
     * other layout throws ClassCastException here.
     */
    View.OnFocusChangeListener onTabFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if (hasFocus) {

                v.setBackgroundResource(R.drawable.selected_rect_round);

                ViewGroup ll = (ViewGroup) v;
                ImageView tabIcon = (ImageView) ll.getChildAt(0);
                tabIcon.setColorFilter(ContextCompat.getColor(WallHome.this, R.color.white));

                TextView tv = (TextView) ll.getChildAt(1);
                tv.setTextColor(ContextCompat.getColor(WallHome.this, R.color.white));

            } else {
                v.setBackground(null);

                ViewGroup ll = (ViewGroup) v;
                ImageView tabIcon = (ImageView) ll.getChildAt(0);
                tabIcon.setColorFilter(ContextCompat.getColor(WallHome.this, R.color.black));

                TextView tv = (TextView) ll.getChildAt(1);
                tv.setTextColor(ContextCompat.getColor(WallHome.this, R.color.black));
            }
        }
    };
    GoogleUser googleUser;
    private static final String TAG = "WallHome";
    WallGridAdapter wallGridAdapter;
    ListView menu_list;
    /**
     * Handed to MenuAdapter together with menu_names, although prepareMenu turns icon display off
     * with setShowIcon(false).
     */
    Integer[] icons = new Integer[]{
            R.drawable.ic_arrow_back_white_36dp,
            R.drawable.ic_arrow_back_white_36dp,
            R.drawable.ic_arrow_back_white_36dp,
            R.drawable.ic_arrow_back_white_36dp,
            R.drawable.ic_arrow_back_white_36dp,
            R.drawable.ic_arrow_back_white_36dp,
            R.drawable.ic_arrow_back_white_36dp,
            R.drawable.ic_arrow_back_white_36dp,
            R.drawable.ic_arrow_back_white_36dp,
            R.drawable.ic_arrow_back_white_36dp,
            R.drawable.ic_arrow_back_white_36dp,
            R.drawable.ic_arrow_back_white_36dp,
            R.drawable.ic_arrow_back_white_36dp,
            R.drawable.ic_arrow_back_white_36dp,
            R.drawable.ic_arrow_back_white_36dp,
            R.drawable.ic_arrow_back_white_36dp
    };
    MenuAdapter menuAdapter;
    /**
     * Timestamp of the last loaded status, which after reversal is the oldest. getLatestPosts
     * passes it to endAt for the next page, and null selects the first-page branch.
     */
    String lastPostId;
    /**
     * Set once a page comes back empty or with at most one usable post; both scroll listeners stop
     * requesting pages while it is true.
     */
    boolean no_more_data =false;
    /**
     * True while a page query is in flight, so repeated end-of-list scroll callbacks do not start
     * a second query for the same page.
     */
    boolean is_loading =false;
    /**
     * Merged image and video entries for the chosen category; both HTTP replies append to it, and
     * fetchNewData clears it before a new category loads.
     */
    ArrayList<PhotoObject> generic_data_list;
    ExplorePhotoAdapter photoAdapter;
    /**
     * Rebuilt on each video click from the video entries of generic_data_list and passed to the
     * player as its "list" extra.
     */
    ArrayList<PhotoObject> videoList;
    /**
     * Set false when the wall menu entry is chosen and true for any category entry.
     */
    boolean explore_ =false;

    View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
        }
    };
    AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
    /**
     * Category requests still outstanding. prepareMenu resets it to 2 before fetchNewData issues
     * its two requests, each success or failure decrements it, and the dialog is hidden at zero.
     * Example: 2, then 1 after the image reply, then 0 after the video reply.
     */
    int progress_state = 2;
    /**
     * User reports loaded by getBlockList; checkIfBlocked scans this list for every status and
     * user it is asked about.
     */
    ArrayList<ReportItem> reportItems;
    /**
     * The wall adapters are built over this list and later pages append to it, so click positions
     * index straight into it.
     */
    List<StatusObject> allStatuses;
    boolean isAdded = false;
    StatusObject statusObject = null;
    /**
     * Copy of the stored user id, used to recognise the user's own status and as the child key
     * under wall_post_likes.
     */
    String my_user_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the framework throws; the
        // fullscreen flag is set here too, before the layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_wall_home);
        sharedPreferences = getSharedPreferences("com_photo_prefs", Context.MODE_PRIVATE);
        user_id = sharedPreferences.getString("user_id", "");
        my_user_id = user_id;
        // Loads reports before any wall query can call checkIfBlocked, whose loop would fail on a
        // null reportItems.
        getBlockList();
        // Created here as an ArrayList, which later casts to ArrayList rely on.
        allStatuses = new ArrayList<>();

        explore_btn = findViewById(R.id.explore_lay);
        home_btn = findViewById(R.id.home_lay);
        content_lay = findViewById(R.id.content_lay);
        new_post_btn = findViewById(R.id.new_post_btn);
        new_post_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Banned users get DisplayBanScreen with Constants.communityBan as the "item"
                    // extra instead of the chooser; an exception from the check or the dialog is
                    // printed and the click does nothing more.
                    if (!Constants.isUserBanned(WallHome.this)) {
                        DialogFragment df = new ChoosePhotoFragment();
                        df.show(getSupportFragmentManager(), "ChoosePhoto");
                    } else {
                        Intent intent = new Intent(WallHome.this, DisplayBanScreen.class);
                        intent.putExtra("item", Constants.communityBan);
                        startActivity(intent);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
        home_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap commits a fresh HomeFrame, replacing whatever content_lay holds; the
                // explore tab does the same with ExploreFrame.
                HomeFrame homeFrame = new HomeFrame();
                getSupportFragmentManager().beginTransaction().replace(R.id.content_lay, homeFrame).commit();
            }
        });
        explore_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExploreFrame exploreFrame = new ExploreFrame();
                getSupportFragmentManager().beginTransaction().replace(R.id.content_lay, exploreFrame).commit();
            }
        });
        // Only these two tabs get the focus styling; new_post_btn keeps its own look.
        home_btn.setOnFocusChangeListener(onTabFocusChangeListener);
        explore_btn.setOnFocusChangeListener(onTabFocusChangeListener);
        updateStatusBar();
        // Commits HomeFrame as the starting content, so the screen opens on the home tab without a
        // tap.
        HomeFrame homeFrame = new HomeFrame();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_lay, homeFrame).commit();

        Constants.addEvent(this,TAG,"Activity","OnCreate");

    }






    /**
     * Loads one page of wall statuses. With no lastPostId it reads the last 20 children, fills
     * allStatuses, builds the grid adapter and attaches the end-of-list scroll listener. Later
     * calls read the 20 children up to and including lastPostId by key and append the older posts.
     * Both branches clear is_loading when the reply arrives and start getPostLikes on the new
     * posts.
     */
    private void getLatestPosts() {
        if (lastPostId != null) {
            is_loading = true;

            // Ordering by key and taking the last 20 up to lastPostId walks backwards through the
            // node, one page per call.
            Query ref = FirebaseDatabase.getInstance().getReference().child("tv_users_status_wall").orderByKey().endAt(lastPostId).limitToLast(20);
            ref.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    try {
                        Log.e(TAG, "onDataChange: " + dataSnapshot.toString());
                        is_loading = false;
                        // An empty reply ends paging; is_loading is already cleared, so nothing
                        // stays pending.
                        if (!dataSnapshot.hasChildren()) {
                            no_more_data = true;
                            return;

                        }
                        ArrayList<StatusObject> latestPosts = new ArrayList<>();

                        for (DataSnapshot ds : dataSnapshot.getChildren()) {

                            StatusObject st = ds.getValue(StatusObject.class);
                            // The timestamp is a string of milliseconds. A non-numeric value
                            // throws NumberFormatException, and the catch below then drops the
                            // rest of this page with is_loading already false.
                            long oldTime = Long.parseLong(st.getTimestamp());
                            long delta = System.currentTimeMillis() - oldTime;
                            // Example: a status posted 30 hours ago gives a delta of 108,000,000
                            // ms, so deltaDays is 1 and the next line leaves 6 whole hours.
                            int deltaDays = (int) (delta / (1000 * 60 * 60 * 24));
                            int deltaHours = (int) ((delta - (1000 * 60 * 60 * 24 * deltaDays)) / (1000 * 60 * 60));
                            Log.e(TAG, "onDataChange: DAYS" + deltaDays + " hours" + deltaHours);
                            // An entry whose user id matches my_user_id, ignoring case, is kept as the
                            // own status and is never added to the listed posts.
                            if (st.getGoogleUser().getUser_id().equalsIgnoreCase(my_user_id)) {
                                if (deltaHours < 24) {
                                    // Holds the user's own status in mystatusObject; a later match
                                    // in the same page replaces an earlier one.
                                    mystatusObject = ds.getValue(StatusObject.class);
                                }


                            } else {
                                // Skips posts whose author has a report with status 1.
                                if (!checkIfBlocked(ds.getValue(StatusObject.class).getGoogleUser())) {
                                    StatusObject stob = ds.getValue(StatusObject.class);
                                    // Likes starts empty until getPostLikes answers for this post.
                                    stob.setLikes("");
                                    latestPosts.add(stob);
                                }
                            }
                            st.getGoogleUser().setDiamondUSer(false);

                        }

                        // A page that holds nothing beside the boundary entry ends the paging.
                        if (latestPosts.size() <= 1) {
                            no_more_data = true;
                            return;
                        }
                        // Drops the page's highest-keyed entry, which is the one at the endAt
                        // boundary.
                        latestPosts.remove(latestPosts.size() - 1);
                        // Reversing puts the page newest first, like the first page, so appending
                        // keeps allStatuses in descending key order.
                        Collections.reverse(latestPosts);
                        // The like lookups answer asynchronously and index this list, so they
                        // start once it is trimmed and reversed.
                        getPostLikes(latestPosts, 0);

                        // addAll adds the same StatusObject references, so likes that getPostLikes
                        // writes into latestPosts also show through allStatuses.
                        allStatuses.addAll(latestPosts);
                        // The last element is now the page's oldest post, whose timestamp becomes
                        // the next endAt boundary.
                        getLastKey(latestPosts);

                        // The adapter exists only after the first page; later pages just refresh
                        // it to show the appended posts.
                        if (staggeredPhotoWallAdapter != null) {
                            staggeredPhotoWallAdapter.notifyDataSetChanged();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        isAdded = false;
                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    try {
                        Log.e(TAG, "onCancelled: " + databaseError.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

        } else {
            // First page: the same flag handling, but results go straight into allStatuses.
            is_loading = true;

            Query ref = FirebaseDatabase.getInstance().getReference().child("tv_users_status_wall").limitToLast(20);
            ref.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    try {
                        Log.e(TAG, "onDataChange: " + dataSnapshot.toString());
                        is_loading = false;
                        for (DataSnapshot ds : dataSnapshot.getChildren()) {

                            StatusObject st = ds.getValue(StatusObject.class);
                            long oldTime = Long.parseLong(st.getTimestamp());
                            long delta = System.currentTimeMillis() - oldTime;
                            int deltaDays = (int) (delta / (1000 * 60 * 60 * 24));
                            int deltaHours = (int) ((delta - (1000 * 60 * 60 * 24 * deltaDays)) / (1000 * 60 * 60));
                            Log.e(TAG, "onDataChange: DAYS" + deltaDays + " hours" + deltaHours);
                            if (st.getGoogleUser().getUser_id().equalsIgnoreCase(my_user_id)) {
                                if (deltaHours < 24) {
                                    mystatusObject = ds.getValue(StatusObject.class);
                                }


                            } else {
                                if (!checkIfBlocked(ds.getValue(StatusObject.class).getGoogleUser())) {
                                    allStatuses.add(ds.getValue(StatusObject.class));
                                }
                            }
                            st.getGoogleUser().setDiamondUSer(false);

                        }
                        // Reversing the query order puts the last-keyed child first, so the bottom
                        // of the list holds the entry getLastKey uses as the paging boundary.
                        Collections.reverse(allStatuses);
                        // The cast holds because onCreate creates allStatuses as an ArrayList.
                        getPostLikes((ArrayList<StatusObject>) allStatuses, 0);
                        // Throws on an empty wall, since getLastKey reads index size - 1; the
                        // catch below then skips building the adapter and the scroll listener.
                        getLastKey(allStatuses);

                        // Item size comes from ScreenUtils, and the adapter receives allStatuses
                        // itself, the list that later pages append to.
                        staggeredPhotoWallAdapter = new StaggeredPhotoWallAdapter(WallHome.this, (ArrayList<StatusObject>) allStatuses, R.layout.wall_grid_item, ScreenUtils.getWallItemHeight(WallHome.this), ScreenUtils.getWallItemWidth(WallHome.this));
                        staggeredPhotoWallAdapter.setOnClick(new StaggeredPhotoWallAdapter.OnClick() {
                            @Override
                            public void onItemClicked(int pos) {
                                // The clicked status is passed as Gson JSON stored under the "obj"
                                // preference, written before startActivity, rather than as an
                                // Intent extra.
                                Intent intent = new Intent(WallHome.this, AllStatusWall.class);
                                Gson gson = new Gson();
                                String json = gson.toJson(allStatuses.get(pos));
                                saveLocal(json);
                                startActivity(intent);

                            }

                        });

                        // Two columns on phones and four when Constants.is_tv_device is set.
                        int colCount = 2;
                        if (Constants.is_tv_device) {
                            colCount = 4;
                        }
                        final GridLayoutManager gridLayoutManager = new GridLayoutManager(WallHome.this, colCount);
                        wall_posts_list.setLayoutManager(gridLayoutManager);
                        wall_posts_list.setAdapter(staggeredPhotoWallAdapter);
                        wall_posts_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                                super.onScrolled(recyclerView, dx, dy);

                                int visibleItemCount = gridLayoutManager.getChildCount();
                                int totalItemCount = gridLayoutManager.getItemCount();
                                int firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();

                                // End of list means the last visible position reaches the item
                                // count. Example: first visible 16 with 4 visible and 20 items
                                // gives 20 >= 20, so the next page is requested if paging is
                                // neither finished nor running.
                                if (visibleItemCount + firstVisibleItemPosition >= totalItemCount) {
                                    //We have reached the end
                                    if (!no_more_data && !is_loading) {
                                        getLatestPosts();
                                    }

                                }


                            }

                        });

                        // Diamond users load after the first page has been placed in the grid.
                        queryDiamondUsers();


                    } catch (Exception e) {
                        e.printStackTrace();
                        isAdded = false;
                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    try {
                        Log.e(TAG, "onCancelled: " + databaseError.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }


    }

    /**
     * Reads the like marker for item i, then calls itself from the reply with i + 1, so lookups
     * run one after another in list order rather than all at once. The chain ends when i equals
     * the list size, which makes an empty list a no-op. A cancelled read does not continue the
     * chain.
     */
    private void getPostLikes(ArrayList<StatusObject> latestPosts, int i) {

        if (i == latestPosts.size()) {
            return;
        }

        ValueEventListener valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {


                // A node at wall_post_likes/<timestamp>/<my_user_id> marks the post as liked. Likes then
                // holds my_user_id, otherwise an empty string.
                if (!dataSnapshot.exists()) {
                    latestPosts.get(i).setLikes("");
                } else {
                    latestPosts.get(i).setLikes(my_user_id);
                }

                // Refreshes the wall grid after each answer, but only when a WallGridAdapter has
                // been created.
                if (wallGridAdapter != null) {
                    wallGridAdapter.notifyDataSetChanged();
                }

                getPostLikes(latestPosts, i + 1);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };

        // The post timestamp is the key under wall_post_likes, and my_user_id picks this user's
        // marker beneath it.
        FirebaseDatabase.getInstance().getReference().child("wall_post_likes")
                .child(latestPosts.get(i).getTimestamp())
                .child(my_user_id)
                .addListenerForSingleValueEvent(valueEventListener);
    }

    /**
     * Stores the timestamp of the list's final element as lastPostId. The list must not be empty,
     * or get(-1) throws IndexOutOfBoundsException.
     */
    private void getLastKey(List<StatusObject> stlist) {

        lastPostId = stlist.get(stlist.size() - 1).getTimestamp();

    }

    /**
     * The translucent flag is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added first,
     * because the window paints the status bar colour only with that flag set; any exception is
     * printed and ignored.
     */
    private void updateStatusBar() {
        try {

            Window window = getWindow();

// clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

// finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.white));


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ArrayList<String> menu_names;


    /**
     * Builds the side menu. Entry 0 is the wall, and every even index of CloudDB.data_list yields
     * one category name from the text before its first dash, with the first letter upper-cased.
     * Example: "nature-img" becomes "Nature". An entry starting with a dash makes substring(0, 1)
     * throw.
     */
    private void prepareMenu() {
        menu_names = new ArrayList<>();
        menu_names.add("Wall Posts");

        for (int i = 0; i < CloudDB.data_list.length; i++) {
            if (i % 2 == 0) {
                menu_names.add(CloudDB.data_list[i].split(Pattern.quote("-"))[0].substring(0, 1).toUpperCase() + CloudDB.data_list[i].split(Pattern.quote("-"))[0].substring(1));
            }
        }

        menuAdapter = new MenuAdapter(menu_names, icons, this);
        menuAdapter.setShowIcon(false);
        menu_list.setAdapter(menuAdapter);


        menu_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                menuAdapter.setSelected(position);
                menuAdapter.notifyDataSetChanged();

                // The wall entry rebuilds WallGridAdapter over allStatuses and restores the wall
                // listeners. Any other entry loads that category over HTTP when its saved update
                // time is zero or at least a day old.
                if (position == 0) {
                    explore_= false;
                    wallGridAdapter = new WallGridAdapter((ArrayList<StatusObject>) allStatuses, WallHome.this);
                    wall_posts_grid.setAdapter(wallGridAdapter);
                    wall_posts_grid.setOnItemSelectedListener(onItemSelectedListener);
                    wall_posts_grid.setOnItemClickListener(onItemClickListener);
                } else {
                    explore_=true;
                    // The update time is looked up by the lower-cased menu name, the same form
                    // fetchNewData uses for node names.
                    long updatedTime = Constants.getUpdatedTime(WallHome.this, menu_names.get(position).toLowerCase());
                    if (refreshEnabled(updatedTime)) {
                        // Reset before the two requests so the progress dialog closes only after
                        // both replies.
                        progress_state=2;
                        fetchNewData(menu_names.get(position));
                    } else {
                        loadLocal(menu_names.get(position));
                    }

                }


            }
        });

        menu_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Selection follows D-pad movement, so the highlighted row tracks the focused one.
                menuAdapter.setSelected(position);
                menuAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {


            }
        });

        menu_list.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Losing focus clears the highlight by selecting -1.
                if (!b) {
                    menuAdapter.setSelected(-1);
                    menuAdapter.notifyDataSetChanged();

                }
            }
        });


    }

    private void loadLocal(String menu_name) {
        String node_name_pics = menu_name.toLowerCase() + "-img";
        String node_name_vids = menu_name.toLowerCase() + "-vid";


    }

    /**
     * Empties the shared result list, then starts the image and video requests for the category.
     * Both replies append to generic_data_list and may arrive in either order.
     */
    private void fetchNewData(String menu_name) {
        if(generic_data_list == null) {
            generic_data_list = new ArrayList<>();
        }
        generic_data_list.clear();
        String node_name_pics = menu_name.toLowerCase() + "-img";
        String node_name_vids = menu_name.toLowerCase() + "-vid";
        getData(node_name_pics);
        getData(node_name_vids);
    }

    /**
     * Fetches one JSON array built from url_text and converts the elements after the first into
     * PhotoObjects appended to generic_data_list. It then reshuffles the whole list and installs a
     * new ExplorePhotoAdapter on the grid. Because both category requests do this, the grid is
     * rebuilt after each reply and ends with both lists merged.
     */
    private void getData(final String url_text) {

        Constants.enableSSL(asyncHttpClient);
        String base_url = "https://wall-data.example/" + url_text + ".json";
        asyncHttpClient.get(base_url, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                // Shows the dialog when it does not exist or is hidden, so the second request does
                // not show it again.
                if (progressDialog == null) {
                    showProgress();
                } else if (!progressDialog.isShowing()) {
                    showProgress();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // Counted before parsing, so a reply that fails to parse still counts toward
                    // closing the dialog.
                    progress_state--;
                    if (progress_state == 0) {
                        hideProgress();
                    }

                    String response = new String(responseBody);
                    Log.e(TAG, "onSuccess: " + response);
                    // The body must be a JSON array; anything else throws JSONException, which is
                    // printed, and the grid stays unchanged.
                    JSONArray jsonArray = new JSONArray(response);
                    if (jsonArray.length() > 0) {
                        Log.e(TAG, "onSuccess: ARRAY OF SIZE " + jsonArray.length());
                        Log.e(TAG, "onSuccess: " + jsonArray.toString());
                        // Element 0 is removed before the loop, so a one-element array adds
                        // nothing.
                        jsonArray.remove(0);
                        for (int k = 0; k < jsonArray.length(); k++) {
                            if (jsonArray.get(k) == null) {
                                continue;
                            }

                            // Each element needs "full" and "icon" strings; a missing one throws,
                            // which drops the rest of this reply and skips installing the adapter.
                            JSONObject jobj = jsonArray.getJSONObject(k);
                            PhotoObject ph = new PhotoObject();
                            ph.setPath(jobj.getString("full"));
                            ph.setIcon(jobj.getString("icon"));
                            String mime_type = "image";
                            // The media type follows the request: names containing "vid" give
                            // video entries, all others give image entries.
                            if (url_text.contains("vid")) {
                                mime_type = "video";
                            }
                            ph.setMimeType(mime_type);
                            ph.setLocked(false);
                            ph.setId("-1");
                            generic_data_list.add(ph);


                        }

                        // Shuffling mixes images and videos, and grid positions refer to this
                        // shuffled order.
                        Collections.shuffle(generic_data_list);
                        photoAdapter = new ExplorePhotoAdapter(WallHome.this, generic_data_list);
                        photoAdapter.setVideo(true);
                        wall_posts_grid.setAdapter(photoAdapter);
                        wall_posts_grid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                                photoAdapter.setSelected(position);
                                photoAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {


                            }
                        });
                        wall_posts_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {


                                // A video click collects every video entry in the current shuffled
                                // order, so the player gets the whole set along with the clicked
                                // path.
                                if (generic_data_list.get(position).getMimeType().contains("video")) {
                                    videoList = new ArrayList<>();
                                    for (int k = 0; k < generic_data_list.size(); k++) {
                                        if (generic_data_list.get(k).getMimeType().toLowerCase().contains("video")) {
                                            videoList.add(generic_data_list.get(k));
                                        }
                                    }

                                    // TV devices use VideoScreen and others use ExoPlayerScreen;
                                    // both get the same "path" and "list" extras.
                                    if (Constants.is_tv_device) {
                                        Intent intent = new Intent(WallHome.this, VideoScreen.class);
                                        intent.putExtra("path", generic_data_list.get(position).getPath());
                                        intent.putExtra("list", videoList);
                                        startActivity(intent);

                                    } else {
                                        Intent intent = new Intent(WallHome.this, ExoPlayerScreen.class);
                                        intent.putExtra("path", generic_data_list.get(position).getPath());
                                        intent.putExtra("list", videoList);
                                        startActivity(intent);

                                    }

                                } else {

                                    // Images open SingleImageViewScreen with only the clicked
                                    // path.
                                    Intent intent = new Intent(WallHome.this, SingleImageViewScreen.class);
                                    intent.putExtra("path", generic_data_list.get(position).getPath());
                                    startActivity(intent);
                                }


                            }
                        });
                        wall_posts_grid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View view, boolean b) {
                                // Losing grid focus clears the photo highlight with -1.
                                if (!b) {
                                    photoAdapter.setSelected(-1);
                                    photoAdapter.notifyDataSetChanged();

                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                try {
                    // Failures count toward closing the dialog the same way. The body is only
                    // logged, and a null body makes new String throw, which the catch prints.
                    progress_state--;
                    if (progress_state == 0) {
                        hideProgress();
                    }

                    String response = new String(responseBody);
                    Log.e(TAG, "onFailure: " + response);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

    }

    /**
     * Creates the dialog on first use and reuses it for later requests.
     */
    void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);

        }
        progressDialog.setMessage("Loading data...");
        progressDialog.show();

    }

    /**
     * Expects showProgress to have run first; progressDialog is null until then.
     */
    void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }
    /**
     * Returns true when updatedTime is 0 or at least one whole day, 86,400,000 ms, has passed.
     * Example: 30 hours ago gives deltaDays 1 and true; 10 hours ago gives 0 and false.
     */
    private boolean refreshEnabled(long updatedTime) {
        if (updatedTime == 0) {
            return true;
        } else {
            long delta = System.currentTimeMillis() - updatedTime;
            int deltaDays = (int) (delta / (1000 * 60 * 60 * 24));

            if (deltaDays > 0) {
                return true;
            }


        }
        return false;
    }

    private void loadPosts() {


    }

    /**
     * Reads the whole tv_users_status_wall node once, without paging, and applies the same
     * own-status and report filters as getLatestPosts. It then shows allStatuses in the wall grid
     * with the wall listeners and loads diamond users. Statuses are appended in query order,
     * without the reversal getLatestPosts applies.
     */
    public void checkUserStatus() {
        Query ref1 = FirebaseDatabase.getInstance().getReference().child("tv_users_status_wall");
        ref1.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try {
                    Log.e(TAG, "onDataChange: " + dataSnapshot.toString());
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        StatusObject st = ds.getValue(StatusObject.class);
                        long oldTime = Long.parseLong(st.getTimestamp());
                        long delta = System.currentTimeMillis() - oldTime;
                        int deltaDays = (int) (delta / (1000 * 60 * 60 * 24));
                        int deltaHours = (int) ((delta - (1000 * 60 * 60 * 24 * deltaDays)) / (1000 * 60 * 60));
                        Log.e(TAG, "onDataChange: DAYS" + deltaDays + " hours" + deltaHours);
                        if (st.getGoogleUser().getUser_id().equalsIgnoreCase(my_user_id)) {
                            if (deltaHours < 24) {
                                mystatusObject = ds.getValue(StatusObject.class);
                            }


                        } else {
                            if (!checkIfBlocked(ds.getValue(StatusObject.class).getGoogleUser())) {
                                allStatuses.add(ds.getValue(StatusObject.class));
                            }
                        }
                        st.getGoogleUser().setDiamondUSer(false);

                    }

                    // status_users starts empty here, so queryDiamondUsers rebuilds the user row
                    // from scratch.
                    status_users = new ArrayList<>();
                    wallGridAdapter = new WallGridAdapter((ArrayList<StatusObject>) allStatuses, WallHome.this);
                    wall_posts_grid.setAdapter(wallGridAdapter);
                    wall_posts_grid.setOnItemSelectedListener(onItemSelectedListener);
                    wall_posts_grid.setOnItemClickListener(onItemClickListener);


                    queryDiamondUsers();
                } catch (Exception e) {
                    e.printStackTrace();
                    isAdded = false;
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                try {
                    Log.e(TAG, "onCancelled: " + databaseError.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    void getBlockList() {
        // An empty list stands in for a null result, so checkIfBlocked's loop always has a list.
        reportItems = Constants.getReportList(WallHome.this, "user_reports");
        if (reportItems == null) {
            reportItems = new ArrayList<>();
        }
    }

    /**
     * Listens to tv_diamond_users entries whose diamondUSer is true. addValueEventListener stays
     * attached and fires again on every change, so each change re-runs the insertions below.
     */
    private void queryDiamondUsers() {
        FirebaseDatabase.getInstance().getReference().child("tv_diamond_users").orderByChild("diamondUSer").equalTo(true).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try {
                    if (dataSnapshot.hasChildren()) {


                        // Each diamond user is flagged as a creator and moved to the front, so
                        // they end up in reverse snapshot order, and googleUser then goes in front
                        // of them. Example: A then B gives [B, A], and googleUser G gives [G, B,
                        // A].
                        for (DataSnapshot ds : dataSnapshot.getChildren()) {
                            GoogleUser gu = ds.getValue(GoogleUser.class);
                            gu.setCreator(true);
                            addUserAtop(gu);

                        }
                        addUserAtop(googleUser);
                        statusAdapter.notifyDataSetChanged();

                    } else {
                        addUserAtop(googleUser);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                try {
                    Log.e(TAG, "onCancelled: " + databaseError.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Appends the status's user to status_users unless an entry with the same user id, ignoring
     * case, is already there; the list is created on first use.
     */
    private void addUser(StatusObject st) {
        if (status_users == null) {
            status_users = new ArrayList<>();

        }
        boolean is_user_present = false;
        for (int k = 0; k < status_users.size(); k++) {
            if (status_users.get(k).getUser_id().equalsIgnoreCase(st.getUser_id())) {
                is_user_present = true;
            }

        }
        if (!is_user_present) {
            status_users.add(st.getGoogleUser());
        }

    }


    /**
     * Moves or inserts user at index 0 of status_users and skips blocked users. When several
     * entries match, the loop keeps the last match, and only that one is removed. Example: [X, Y,
     * Z] with user Z gives [Z, X, Y].
     */
    private void addUserAtop(GoogleUser user) {

        if (checkIfBlocked(user)) {
            return;
        }
        if (status_users == null) {
            status_users = new ArrayList<>();

        }
        int useridx = -1;
        for (int k = 0; k < status_users.size(); k++) {
            if (status_users.get(k).getUser_id().equalsIgnoreCase(user.getUser_id())) {
                useridx = k;
            }

        }
        if (useridx >= 0) {
            status_users.remove(useridx);
            status_users.add(0, user);

        } else {
            status_users.add(0, user);
        }
    }

    /**
     * A user counts as blocked when a report with status 1 names them as the reported user,
     * comparing user ids ignoring case. Reports with other statuses are ignored, and an empty
     * report list blocks no one.
     */
    private boolean checkIfBlocked(GoogleUser user) {
        boolean blocked = false;


        for (int i = 0; i < reportItems.size(); i++) {
            if (reportItems.get(i).getReportStatus() == 1) {
                if (reportItems.get(i).getReportedUserID().getUser_id().equalsIgnoreCase(user.getUser_id())) {
                    blocked = true;
                    break;
                }
            }

        }

        return blocked;
    }

    /**
     * Stores the JSON under "obj" in com_photo_prefs. apply writes to disk in the background but
     * updates the in-memory preferences at once, so a reader of the same file sees the value right
     * away.
     */
    private void saveLocal(String json) {
        SharedPreferences sp = getSharedPreferences("com_photo_prefs", Context.MODE_PRIVATE);
        sp.edit().putString("obj", json).apply();
    }

    /**
     * Wraps the base context before the activity attaches it, so resources load in the saved
     * language from the first inflation.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    /**
     * Uses the "language" preference, falling back to the device language, and sets it as the
     * default locale. API levels above N get a configuration context; N and below change the
     * existing resources in place.
     */
    private Context updateBaseContextLocale(Context context) {
        String language = context.getSharedPreferences("com_photo_prefs", Context.MODE_PRIVATE)
                .getString("language", Locale.getDefault().getLanguage());

        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            return updateResourcesLocale(context, locale);
        } else {
            return updateResourcesLocaleLegacy(context, locale);
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    private Context updateResourcesLocale(Context context, Locale locale) {
        // Copies the configuration so the original context's resources stay unchanged.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        // Mutates the resources' own Configuration and pushes it back through updateConfiguration,
        // which is why the same context is returned.
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            createConfigurationContext(overrideConfiguration);
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    /**
     * Opens AllStatusWall for the clicked wall grid item and passes that status through saveLocal;
     * the grid position indexes allStatuses directly.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {


            try {
                Intent intent = new Intent(WallHome.this, AllStatusWall.class);

                Gson gson = new Gson();
                String json = gson.toJson(allStatuses.get(position));
                saveLocal(json);

                startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    };
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Same end-of-list paging as the RecyclerView listener. Example: first visible 15 with
            // 5 visible and 20 total gives lastItem 20, so a page is requested when allowed.
            final int lastItem = firstVisibleItem + visibleItemCount;

            if (lastItem >= totalItemCount) {
                Log.e(TAG, "onScroll: END REACHED");
                if (!no_more_data && !is_loading) {
                    getLatestPosts();
                }
            }
        }

    };
    /**
     * Highlights the D-pad-selected wall item. wallGridAdapter is set before this listener is
     * attached in both places that attach it.
     */
    AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
            wallGridAdapter.setSelected(position);
            wallGridAdapter.notifyDataSetChanged();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };
    int i = 0;


}
