/*
 * A Fragment that builds a home wall from Firestore. It shows a horizontal strip of recent public
 * posts, a row of other users' stories, a tile for the user's own story and a four-column grid of
 * posts. The grid's feed is picked by filterType: most viewed or most liked in pages of 25, posts
 * by followed users from the local following table, or one batch of posts from the last 60 days.
 * Each loader builds the shared query field, and loadData runs it, using lastVisible as the page
 * cursor and is_allow_clear to decide whether to replace or append. Post loaders drop non-public
 * posts and posts by users in the stored report list, and a tapped post is saved as JSON under
 * "obj" before AllStatusWall opens.
 */
package com.norrelin.googlephotostv.frames;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.gson.Gson;
import com.norrelin.googlephotostv.AllStatusWall;
import com.norrelin.googlephotostv.R;
import com.norrelin.googlephotostv.ViewStoryScreen;
import com.norrelin.googlephotostv.adapter.StaggeredPhotoWallAdapter;
import com.norrelin.googlephotostv.adapter.WallUsersAdapter;
import com.norrelin.googlephotostv.model.FollowingObject;
import com.norrelin.googlephotostv.model.GoogleUser;
import com.norrelin.googlephotostv.model.PostPrivacy;
import com.norrelin.googlephotostv.model.ReportItem;
import com.norrelin.googlephotostv.model.StatusObject;
import com.norrelin.googlephotostv.model.StoryObject;
import com.norrelin.googlephotostv.notifications.DisplayBanScreen;
import com.norrelin.googlephotostv.room.DatabaseClient;
import com.norrelin.googlephotostv.utils.Constants;
import com.norrelin.googlephotostv.utils.FilterType;
import com.norrelin.googlephotostv.utils.ScreenUtils;
import com.norrelin.googlephotostv.utils.SpaceItemdecoration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class HomeFrame extends Fragment implements FilterBottomFragment.FilterListner {

    private static final String TAG = "HomeFrame";
    RecyclerView wall_posts_list, status_list, latest_post_list;
    List<StatusObject> allStatuses;
    List<StatusObject> latestPosts;
    StatusObject mystatusObject;
    StaggeredPhotoWallAdapter staggeredPhotoWallAdapter;
    StaggeredPhotoWallAdapter latestPostAdapter;
    WallUsersAdapter statusAdapter;
    SharedPreferences sharedPreferences;
    LinearLayout filterLay, resultFilterLay, filterOptionsLay;
    TextView resultFiltertxt;
    ImageView clearFilterBtn;
    TextView viewdBtn, likedBtn, followingBtn;
    boolean isAdded = false;
    /**
     * Starts as VIEWED to match the first getPopularPosts(0) call in onCreateView, so the scroll
     * listener keeps paging the same feed.
     */
    FilterType filterType = FilterType.VIEWED;

    ArrayList<StoryObject> mystories;
    LinearLayout user_lay;
    TextView user_name;
    ImageView user_image;
    ArrayList<ReportItem> reportItems;
    ArrayList<GoogleUser> status_users;
    String my_user_id;
    LinearLayout loadingView;
    GoogleUser googleUser;
    /**
     * Set once a page comes back empty, and cleared when the user picks another feed; while true,
     * the scroll listener asks for no more pages.
     */
    boolean no_more_data = false;
    /**
     * True from the moment loadData sends a query until its answer arrives, so fast scrolling
     * cannot ask for the same page twice.
     */
    boolean is_loading = false;
    String lastPostId = null;
    /**
     * Kept as a field because the grid is built with four columns once in onCreateView and is read
     * again by scroll code.
     */
    GridLayoutManager gridLayoutManager=null;
    /**
     * Positions come from the latest strip, so they index latestPosts. The tapped post is written
     * to preferences as JSON before the activity starts.
     */
    StaggeredPhotoWallAdapter.OnClick onLatestClick = new StaggeredPhotoWallAdapter.OnClick() {
        @Override
        public void onItemClicked(int pos) {
            Intent intent = new Intent(getActivity(), AllStatusWall.class);
            String json = new Gson().toJson(latestPosts.get(pos));
            saveLocal(json);
            startActivity(intent);
        }
    };
    /**
     * Same as onLatestClick, but positions index allStatuses, the list behind the main grid.
     */
    StaggeredPhotoWallAdapter.OnClick onClick = new StaggeredPhotoWallAdapter.OnClick() {
        @Override
        public void onItemClicked(int pos) {
            Intent intent = new Intent(getActivity(), AllStatusWall.class);
            String json = new Gson().toJson(allStatuses.get(pos));
            saveLocal(json);
            startActivity(intent);
        }
    };
    RecyclerView.OnScrollListener onScrolled =new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int visibleItemCount = gridLayoutManager.getChildCount();
            int totalItemCount = gridLayoutManager.getItemCount();
            int pastVisiblesItems = gridLayoutManager.findFirstVisibleItemPosition();
            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                is_allow_clear=false;
                if (filterType == FilterType.LIKED) {
                    getPopularPosts(1);
                } else if (filterType == FilterType.VIEWED) {
                    getPopularPosts(0);
                }else if(filterType == FilterType.FOLLOWING)
                {
                    getFollwingsPosts(false);
                }
            }
        }

    };

    void showLoading(){
        loadingView.setVisibility(View.VISIBLE);
    }
    void hideLoading(){
        loadingView.setVisibility(View.GONE);
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wall_home_frame, container, false);
        wall_posts_list = view.findViewById(R.id.wall_post_list);
        status_list = view.findViewById(R.id.wall_status_list);
        latest_post_list = view.findViewById(R.id.latestRecyclerList);
        filterLay = view.findViewById(R.id.filterLay);
        resultFilterLay = view.findViewById(R.id.resultFilterLay);
        resultFiltertxt = view.findViewById(R.id.resultFilterTxt);
        clearFilterBtn = view.findViewById(R.id.clearFilterBtn);
        filterOptionsLay = view.findViewById(R.id.filterOptionsLay);
        viewdBtn = view.findViewById(R.id.viewdBtn);
        likedBtn = view.findViewById(R.id.likedBtn);
        followingBtn = view.findViewById(R.id.followingBtn);
        loadingView = view.findViewById(R.id.loadingView);
        user_lay = view.findViewById(R.id.user_lay);
        user_name = view.findViewById(R.id.user_name);
        user_image = view.findViewById(R.id.user_image);
        // If the user's own story has loaded, tapping the tile saves it under "story" and opens
        // the viewer at index 0. With no story, a user flagged "user_ban" sees the ban screen, and
        // anyone else gets the photo picker to post one. mystories is created further down in
        // onCreateView, before any tap can happen.
        user_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mystories.size() > 0) {
                    Constants.savePhotoList(getActivity(), "story", new Gson().toJson(mystories));
                    Intent i = new Intent(getActivity(), ViewStoryScreen.class);
                    i.putExtra("index", 0);
                    startActivity(i);
                } else {
                    if (!sharedPreferences.getBoolean("user_ban", false)) {
                        ChoosePhotoFragment choosePhotoFragment = new ChoosePhotoFragment();
                        choosePhotoFragment.show(getFragmentManager(), "ChoosePhoto");
                    }else{
                        Intent intent = new Intent(getActivity(), DisplayBanScreen.class);
                        intent.putExtra("item",Constants.communityBan);
                        startActivity(intent);
                    }
                }
            }
        });

        nestedScrollView  = view.findViewById(R.id.nestedScrollView);
        // The grid scrolls inside this outer view, so reaching the bottom here is what triggers
        // paging.
        nestedScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {

                View view = nestedScrollView.getChildAt(nestedScrollView.getChildCount() - 1);

                // The distance from the bottom of the last child to the bottom of the visible
                // window. For example, a child bottom of 3000 with a height of 1000 and a scrollY
                // of 2000 gives 0, which means the user has reached the end.
                int diff = (view.getBottom() - (nestedScrollView.getHeight() + nestedScrollView.getScrollY()));

                if (diff == 0) {
                    // your pagination code
                    if(!is_loading&&!no_more_data) {
                        // Turning clearing off makes the next page append to the grid instead of
                        // replacing it. The NEW feed has no branch here, so it is never paged.
                        is_allow_clear=false;
                        if (filterType == FilterType.LIKED) {
                            showLoading();
                            getPopularPosts(1);
                        } else if (filterType == FilterType.VIEWED) {
                            showLoading();
                            getPopularPosts(0);
                        } else if (filterType == FilterType.FOLLOWING) {
                            getFollwingsPosts(false);
                        }
                    }
                }
            }
        });

        // This button switches to the feed of posts from the last 60 days, not to followed users.
        // It resets the cursor and has no effect when that feed is already shown.
        followingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (filterType != FilterType.NEW) {
                    is_allow_clear=true;
                    lastVisible=null;
                    filterType = FilterType.NEW;
                    getNewPosts(true);
                }
            }
        });
        likedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the cursor and the end flag, and turns clearing on, so the first liked
                // page replaces the grid instead of being added to it.
                if (filterType != FilterType.LIKED) {
                    is_allow_clear=true;
                    lastVisible=null;
                    no_more_data=false;
                    filterType = FilterType.LIKED;
                    getPopularPosts(1);
                }
            }
        });
        viewdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same reset as the liked button, but it reloads the feed ordered by views.
                if (filterType != FilterType.VIEWED) {
                    is_allow_clear=true;
                    lastVisible=null;
                    no_more_data=false;
                    filterType = FilterType.VIEWED;
                    getPopularPosts(0);
                }
            }
        });
        filterLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the filter sheet with this fragment as its listener, so a choice comes
                // back through onFiltersChosen. It also toggles the inline options row.
                FilterBottomFragment filterBottomFragment = new FilterBottomFragment();
                filterBottomFragment.setFilterListner(HomeFrame.this);
                filterBottomFragment.show(getChildFragmentManager(), FilterBottomFragment.TAG);
                if (filterOptionsLay.getVisibility() == View.VISIBLE) {
                    filterOptionsLay.setVisibility(View.GONE);
                } else {
                    filterOptionsLay.setVisibility(View.VISIBLE);
                }
            }
        });


        clearFilterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing goes back to the default feed.
                ArrayList<String> popular = new ArrayList<>();
                popular.add("popular");
                // "popular" is a preset: onFiltersChosen turns it into no tag filter and reloads
                // the most-viewed feed from the first page.
                onFiltersChosen(popular);
            }
        });

        // The signed-in user is read from "com_photo_prefs", and a missing key becomes an empty
        // string. The diamond flag comes from a separate "com_app_prefs" file.
        sharedPreferences = getActivity().getSharedPreferences("com_photo_prefs", Context.MODE_PRIVATE);
        my_user_id = sharedPreferences.getString("user_id", "");
        String user_name = sharedPreferences.getString("user_name", "");
        String user_email = sharedPreferences.getString("user_email", "");
        String user_image = sharedPreferences.getString("user_image", "");
        boolean is_diamond = getActivity().getSharedPreferences("com_app_prefs", 0).getBoolean("diamond_version", false);
        googleUser = new GoogleUser();
        googleUser.setUser_id(my_user_id);
        googleUser.setUser_name(user_name);
        googleUser.setEmail(user_email);
        googleUser.setUser_image(user_image);
        googleUser.setDiamondUSer(is_diamond);

        // Must come before any loader, since checkIfBlocked iterates reportItems.
        getBlockList();
        latestPosts = new ArrayList<>();
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(RecyclerView.HORIZONTAL);
        latest_post_list.setLayoutManager(llm);
        // The cast holds because latestPosts was just created as an ArrayList. getLatestPosts
        // later adds to this same list and notifies the adapter.
        latestPostAdapter = new StaggeredPhotoWallAdapter(getActivity(), (ArrayList<StatusObject>) latestPosts, R.layout.wall_grid_item_horizontal, ScreenUtils.getWallItemHeight(getActivity()), ScreenUtils.getWallItemWidth(getActivity()));
        latestPostAdapter.setOnClick(onLatestClick);
        latest_post_list.setAdapter(latestPostAdapter);


        allStatuses = new ArrayList<>();
        gridLayoutManager=new GridLayoutManager(getActivity(), 4);
        wall_posts_list.setLayoutManager(gridLayoutManager);
        // The grid adapter is given allStatuses. Every feed loader clears or appends to that one
        // list, then notifies the adapter.
        staggeredPhotoWallAdapter = new StaggeredPhotoWallAdapter(getActivity(), (ArrayList<StatusObject>) allStatuses, R.layout.wall_grid_item, ScreenUtils.getWallItemHeight(getActivity()), ScreenUtils.getWallItemWidth(getActivity()));
        staggeredPhotoWallAdapter.setOnClick(onClick);
        wall_posts_list.setAdapter(staggeredPhotoWallAdapter);

        wall_posts_list.addItemDecoration(new SpaceItemdecoration(getActivity(), R.dimen.item_offset));
        // Nested scrolling is off so the grid moves with the outer NestedScrollView, whose
        // listener drives paging.
        wall_posts_list.setNestedScrollingEnabled(false);

        storyObjects = new ArrayList<>();
        mystories = new ArrayList<>();
        statusAdapter = new WallUsersAdapter(getActivity(), storyObjects);
        statusAdapter.setOnClick(new WallUsersAdapter.OnClick() {
            @Override
            public void onItemClicked(int pos) {
                // The whole story list is saved under "story", and the viewer opens at the tapped
                // position.
                Constants.savePhotoList(getActivity(), "story", new Gson().toJson(storyObjects));
                Intent i = new Intent(getActivity(), ViewStoryScreen.class);
                i.putExtra("index", pos);
                startActivity(i);
            }
        });
        LinearLayoutManager hozLayoutManger = new LinearLayoutManager(getActivity());
        hozLayoutManger.setOrientation(RecyclerView.HORIZONTAL);
        status_list.setLayoutManager(hozLayoutManger);
        status_list.setAdapter(statusAdapter);
        // Stories and the latest strip load once here. The grid's first page uses views with
        // lastVisible still null, so it starts from the top.
        checkUserStory();
        getLatestPosts();
        getPopularPosts(0);
        return view;
    }


    /**
     * Passes a post when no filter list is set or the post has an empty category. Otherwise one of
     * the post's tags must match one filter, ignoring case. An empty filter list rejects every
     * categorised post.
     */
    private boolean checkFilterApplied(StatusObject statusObject) {
        boolean isAdded = false;
        if (filters != null) {
            if (!statusObject.getCategory().equalsIgnoreCase("")) {

                if (filters.size() > 0) {
                    for (int i = 0; i < filters.size(); i++) {
                        String res = filters.get(i);
                        // Every tag is compared with every filter, ignoring case. For example,
                        // filters ["Nature"] and tags ["nature","sky"] give true. The loops don't
                        // stop early, but any match sets the result.
                        for (String tag : statusObject.getTags()) {
                            if (res.equalsIgnoreCase(tag)) {
                                isAdded = true;
                            }
                        }
                    }

                }
            } else {
                isAdded = true;
            }
        } else {
            isAdded = true;
        }
        return isAdded;
    }

    String postId = null;

    private void getLastKey(List<StatusObject> statusObjects) {
        try {
            if (statusObjects.size() > 0) {
                StatusObject statusObject = statusObjects.get(statusObjects.size() - 1);
                postId = statusObject.getTimestamp();
                lastPostId = postId;
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    /**
     * Each call overwrites the single "obj" key, so only the most recently tapped post is stored.
     * apply() writes in the background.
     */
    private void saveLocal(String json) {
        SharedPreferences prefs = getActivity().getSharedPreferences("com_photo_prefs", Context.MODE_PRIVATE);
        prefs.edit().putString("obj", json).apply();
    }


    private void addUserAtop(GoogleUser googleUser) {
        if (checkIfBlocked(googleUser)) {
            return;
        }
        if (status_users == null) {
            status_users = new ArrayList<>();
        }
        int index = -1;
        for (int i = 0; i < status_users.size(); i++) {
            GoogleUser listedUser = status_users.get(i);
            if (listedUser.getUser_id().equalsIgnoreCase(googleUser.getUser_id())) {
                index = i;
            }
        }
        if (index >= 0) {
            status_users.remove(index);
            status_users.add(0, googleUser);
        } else {
            status_users.add(0, googleUser);
        }
    }

    NestedScrollView nestedScrollView;
    /**
     * A user counts as blocked only when a report with status 1 names the same user id, ignoring
     * case. Reports with other statuses are ignored, and an empty list blocks no one. reportItems
     * must already be set by getBlockList.
     */
    private boolean checkIfBlocked(GoogleUser googleUser) {
        boolean is_blocked = false;
        for (int i = 0; i < reportItems.size(); i++) {
            ReportItem reportItem = reportItems.get(i);
            if (reportItem.getReportStatus() == 1) {
                if (reportItem.getReportedUserID().getUser_id().equalsIgnoreCase(googleUser.getUser_id())) {
                    is_blocked = true;
                    break;
                }
            }
        }
        return is_blocked;
    }

    void getBlockList() {
        // A missing stored list becomes an empty list, so checkIfBlocked never has to deal with
        // null.
        ArrayList<ReportItem> list = Constants.getReportList(getActivity(), "user_reports");
        if (list != null) {
            reportItems = list;
        } else {
            reportItems = new ArrayList<>();
        }
    }

    /**
     * Null means no tag filter, and checkFilterApplied then passes every post. A list keeps only
     * posts whose tags match one of its entries.
     */
    ArrayList<String> filters = null;

    @Override
    public void onFiltersChosen(ArrayList<String> filterList) {
        filters = filterList;
        is_allow_clear=true;
        postId = null;
        lastPostId = null;
        // The result bar with the chosen name is shown for every choice except Latest.
        if (!filters.get(0).equalsIgnoreCase("Latest")) {
            filterLay.setVisibility(View.VISIBLE);
            resultFiltertxt.setText(filters.get(0));
        }
        // The presets choose a feed; any other choice is a tag that filters the most viewed feed.
        lastVisible = null;
        no_more_data = false;
        String filter = filters.get(0);
        // For example, ["latest"] loads the 60-day feed, and ["following"] loads followed users
        // from the first page. ["Nature"] stays a filter over the most-viewed feed, so loadData
        // keeps only posts tagged nature.
        if (filter.equalsIgnoreCase("latest")) {
            filters = null;
            filterType = FilterType.NEW;
            getNewPosts(true);
        } else if (filter.equalsIgnoreCase("following")) {
            filters = null;
            filterType = FilterType.FOLLOWING;
            getFollwingsPosts(true);
        } else {
            if (filter.equalsIgnoreCase("popular")) {
                filters = null;
            }
            filterType = FilterType.VIEWED;
            // The tag filter runs on the device after each page of 25 is fetched, so a filtered
            // page may add only a few posts, or none.
            getPopularPosts(0);
        }
    }

    /**
     * The last document of the previous page, which the next query starts after. Null means the
     * next query starts from the first page.
     */
    DocumentSnapshot lastVisible=null;
    /**
     * Shared by every loader, including the story queries in checkMyStory and checkUserStory,
     * which also assign it. loadData runs whatever query was assigned last.
     */
    Query query;

    /**
     * orderBy 0 sorts by views and any other value sorts by postLikes, both from highest to
     * lowest. With a cursor, the query resumes after it, and each page is capped at 25.
     */
    private void getPopularPosts(int orderBy) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();

        if (orderBy == 0) {
            if(lastVisible==null) {
                query = db.collection("tv_users_status_wall").orderBy("views", Query.Direction.DESCENDING).limit(25);
            }else{
                query = db.collection("tv_users_status_wall").orderBy("views", Query.Direction.DESCENDING).startAfter(lastVisible).limit(25);
            }
        } else {
            if(lastVisible==null) {
                query = db.collection("tv_users_status_wall").orderBy("postLikes", Query.Direction.DESCENDING).limit(25);
            }else{
                query = db.collection("tv_users_status_wall").orderBy("postLikes", Query.Direction.DESCENDING).startAfter(lastVisible).limit(25);
            }
        }

        loadData();
    }

    int following_step = 1;
    boolean is_allow_clear = false;

    /**
     * The parameter hides the field of the same name, so it is copied into the field for loadData
     * to read. If the user follows no one, it shows a toast and returns without building a query
     * or changing the loading state.
     */
    private void getFollwingsPosts(boolean is_allow_clear) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        this.is_allow_clear=is_allow_clear;
        List<FollowingObject> folloeings = DatabaseClient.getInstance(getActivity()).getAppDatabase().followingDao().getFolloeings(my_user_id);
        if (folloeings.size() == 0) {
            Toast.makeText(getActivity(), "You are not following anyone", Toast.LENGTH_SHORT).show();
            return;
        }
        List<String> following_ids = new ArrayList<>();
        for (FollowingObject followingObject : folloeings) {
            following_ids.add(followingObject.getFollowing_id());
        }
        // When clearing, the query starts over. Otherwise it continues after lastVisible, the last
        // document of the previous followed-users page.
        if (is_allow_clear) {
            query = db.collection("tv_users_status_wall").whereIn("user_id", following_ids).limit(25);
        } else {
            query = db.collection("tv_users_status_wall").whereIn("user_id", following_ids).startAfter(lastVisible).limit(25);
        }
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            checkMyStory();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void checkMyStory() {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        CollectionReference storyCollection = db.collection("tv_users_story_wall");
        query = storyCollection.whereEqualTo("user_id", my_user_id);
        // A one-element array, because the anonymous listener cannot assign a local variable of
        // the method but can write into an array.
        StoryObject[] object = new StoryObject[1];
        query.get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        try {
                            if (task.isSuccessful()) {
                                if (task.getResult().size() > 0) {
                                    // the last returned story is shown as the user's own
                                    for (QueryDocumentSnapshot document : task.getResult()) {
                                        StoryObject storyObject = null;
                                        storyObject = document.toObject(StoryObject.class);
                                        storyObject.setDocument_id(document.getId());
                                        object[0] = storyObject;

                                    }
                                    // The list is replaced with just that one story, so the tile
                                    // opens only it.
                                    mystories = new ArrayList<>();
                                    mystories.add(object[0]);
                                    Glide.with(getActivity()).load(object[0].getGoogleUser().getUser_image()).into(user_image);
                                    user_name.setText(object[0].getGoogleUser().getUser_name());
                                } else {
                                    // With no story, the tile goes back to the plus icon and "My
                                    // Story", and the list is emptied so a tap opens the photo
                                    // picker. A failed query changes nothing.
                                    user_image.setImageResource(R.drawable.plus);
                                    user_name.setText("My Story");
                                    mystories.clear();
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();

                        }
                    }
                });

    }





    ArrayList<StoryObject> storyObjects;

    /**
     * Loads every story, newest first, and leaves out the user's own by id, ignoring case. Results
     * are added to storyObjects without clearing it, and this runs only once, from onCreateView.
     */
    private void checkUserStory() {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        CollectionReference storyCollection = db.collection("tv_users_story_wall");
        query = storyCollection.orderBy("timestamp", Query.Direction.DESCENDING);
        query.get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        try {
                            if (task.isSuccessful()) {
                                if (task.getResult().size() > 0) {
                                    for (QueryDocumentSnapshot document : task.getResult()) {
                                        StoryObject storyObject = document.toObject(StoryObject.class);
                                        storyObject.setDocument_id(document.getId());
                                        if (!storyObject.getUser_id().equalsIgnoreCase(my_user_id)) {
                                            storyObjects.add(storyObject);
                                        }

                                    }
                                    statusAdapter.notifyDataSetChanged();
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();

                        }
                    }
                });

    }

    /**
     * Fills the "latest" strip with the public posts among the ten newest, leaving out blocked users.
     */
    private void getLatestPosts() {
        FirebaseFirestore.getInstance().collection("tv_users_status_wall").orderBy("timestamp", Query.Direction.DESCENDING).limit(10).get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                StatusObject statusObject = document.toObject(StatusObject.class);
                                statusObject.setDocument_id(document.getId());
                                if (!checkIfBlocked(statusObject.getGoogleUser()) && statusObject.getPostPrivacy() == PostPrivacy.PUBLIC) {
                                    // The strip is added to and never cleared. It holds at most
                                    // ten posts, fewer once blocked or non-public ones are
                                    // dropped.
                                    latestPosts.add(statusObject);
                                }
                            }
                            latestPostAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    private void getNewPosts(boolean allowClear) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();

            // posts from the last 60 days
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(System.currentTimeMillis()));
            calendar.add(Calendar.DATE, -60);
            Date sixtyDaysAgo = calendar.getTime();
            // The cutoff is sent as a decimal string of epoch milliseconds; 60 days is
            // 5,184,000,000 ms back. There is no order or cursor, so this feed loads one batch of
            // up to 100 posts.
            query = db.collection("tv_users_status_wall").whereGreaterThan("timestamp", ""+sixtyDaysAgo.getTime()).limit(100);

        showLoading();
        query.get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        hideLoading();
                        if (task.isSuccessful()) {
                            // The grid is cleared only when documents arrive, so an empty answer
                            // leaves the old posts on screen.
                            if (task.getResult().size() > 0) {
                                allStatuses.clear();
                            }
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                StatusObject statusObject = document.toObject(StatusObject.class);
                                statusObject.setDocument_id(document.getId());
                                if (!checkIfBlocked(statusObject.getGoogleUser())) {
                                    if (statusObject.getPostPrivacy() == PostPrivacy.PUBLIC) {
                                        allStatuses.add(statusObject);
                                    }
                                }
                            }
                            // Reverses the filtered posts from the order the query returned them.
                            Collections.reverse(allStatuses);
                            staggeredPhotoWallAdapter.notifyDataSetChanged();

                        }
                    }
                });
    }

    void loadData(){
        // Set before the query is sent, so the scroll listener skips triggers until the answer has
        // been handled.
        is_loading=true;
        query.get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            QuerySnapshot result = task.getResult();
                            // An empty page marks the end of the feed, so later scrolls stop
                            // asking. The current posts stay as they are.
                            if (result.isEmpty()) {
                                is_loading=false;
                                hideLoading();
                                no_more_data=true;
                                return;
                            }
                            DocumentSnapshot documentSnapshot = result.getDocuments().get(result.size() - 1);
                            is_loading=false;
                            hideLoading();
                            // The old posts are cleared only after a non-empty page arrives, so
                            // switching feeds keeps the old grid until new posts exist.
                            if(is_allow_clear){
                                allStatuses.clear();
                            }
                            // the last document is the cursor for the next page
                            if (lastVisible == documentSnapshot) {
                                no_more_data=true;
                            } else {
                                lastVisible = documentSnapshot;
                            }
                            List<StatusObject> statusObjectList = new ArrayList<StatusObject>();
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                StatusObject statusObject = document.toObject(StatusObject.class);
                                statusObject.setDocument_id(document.getId());
                                if (!checkIfBlocked(statusObject.getGoogleUser())) {
                                    // Posts are kept only if they are public and pass the tag
                                    // filter. A page of 25 documents may add fewer posts, but
                                    // lastVisible still moves past all of them.
                                    if (statusObject.getPostPrivacy() == PostPrivacy.PUBLIC && checkFilterApplied(statusObject)) {
                                        statusObjectList.add(statusObject);
                                    }
                                }
                            }
                            if(statusObjectList.size()>0){
                                allStatuses.addAll(statusObjectList);
                            }
                            staggeredPhotoWallAdapter.notifyDataSetChanged();

                        } else {
                            // A failed page frees paging and the spinner, so the next scroll
                            // asks again.
                            is_loading=false;
                            hideLoading();
                        }
                    }
                });
    }
}
