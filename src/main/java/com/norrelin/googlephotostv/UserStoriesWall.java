/*
 * Shows a wall of other users' statuses plus the viewer's own recent one, and opens a tapped entry
 * in AllStatusWall. onCreate reads the stored user id and picks either the TV list or the
 * horizontal mobile RecyclerView. checkUserStatus then reads the status wall once from Firebase
 * Realtime Database, orders the entries and binds them to whichever list is visible. A tap
 * serializes the chosen entry to JSON in shared preferences before the next screen starts.
 * processNewSelection renders selected_object as a video or an image with owner-dependent buttons,
 * replies and like count, and needs selected_object set before it runs.
 */
package com.norrelin.googlephotostv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.gson.Gson;
import com.norrelin.googlephotostv.adapter.StatusCommentAdapter;
import com.norrelin.googlephotostv.adapter.UserStatusAdapter;
import com.norrelin.googlephotostv.adapter.WallGridAdapter;
import com.norrelin.googlephotostv.model.StatusObject;
import com.norrelin.googlephotostv.utils.Constants;
import com.norrelin.googlephotostv.utils.DetailHListView;

import java.util.ArrayList;

public class UserStoriesWall extends AppCompatActivity {

    private static final String TAG = "UserStoriesWall";
    ImageView heart_lay, delete_lay, comment_lay, save_status_btn;
    VideoView statusVideoView;
    ImageView back, user_image;
    TextView user_name;
    ImageView bg;
    SeekBar seekBar;
    /**
     * Filled from the "user_id" preference in onCreate, empty when none is stored, and compared
     * case-insensitively with each status owner's id.
     */
    String my_user_id = "";
    ImageView selectedImage;
    StatusCommentAdapter statusCommentAdapter;
    /**
     * After checkUserStatus, the viewer's own recent status, if any, sits at index 0 and everyone
     * else's follow in snapshot order; positions from both adapters index straight into this list.
     */
    ArrayList<StatusObject> statusObjects = new ArrayList<>();
    /**
     * Holds the viewer's status only while it is under 24 hours old; if several qualify, the last
     * one in snapshot order wins.
     */
    StatusObject mystatusObject = null;
    WallGridAdapter wallGridAdapter;
    /**
     * Shared by both list types: the mobile adapter forwards its taps here with null parent and
     * view, which this method never reads.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(UserStoriesWall.this, AllStatusWall.class);
            Gson gson = new Gson();
            // The intent carries no extras, so the chosen entry reaches the next screen only as
            // JSON under the "obj" preference.
            String obj = gson.toJson(statusObjects.get(position));
            saveLocal(obj);
            startActivity(intent);
        }
    };
    /**
     * TV lists move a focus selection rather than taking taps, so the adapter is told the position
     * and redrawn to highlight it.
     */
    AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            wallGridAdapter.setSelected(position);
            wallGridAdapter.notifyDataSetChanged();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    private Drawable current_status_image;
    SharedPreferences sharedPreferences;
    RecyclerView status_list_m;
    DetailHListView status_list_t;
    StorageReference storageReference = null;
    RelativeLayout video_lay;
    ListView status_comment_list;
    boolean enable_like = false;
    /**
     * Filled only when the like lookup in processNewSelection finds no record for the status
     * owner.
     */
    String[] likes_array = new String[]{};
    /**
     * Raw like value read from wall_post_likes, or empty when the owner has no record there.
     */
    String post_likes = "";
    StatusObject selected_object = null;
    /**
     * Advanced when a video finishes and wrapped back to 0 after the last entry of statusObjects.
     */
    int current_index = 0;
    boolean slide_enable = true;
    /**
     * Path of the video being shown, or empty while an image status is displayed.
     */
    private String current_video_path = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wall_status_layout);
        // The same preference file is written by saveLocal, so the stored user id and the
        // handed-over entry live side by side.
        sharedPreferences = getSharedPreferences("com_photo_prefs", Context.MODE_PRIVATE);
        my_user_id = sharedPreferences.getString("user_id", "");
        back = findViewById(R.id.exit);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bg = findViewById(R.id.bg);
        selectedImage = findViewById(R.id.selected_image);
        status_list_t = findViewById(R.id.status_list_tv);
        status_list_m = findViewById(R.id.status_list_mobile);

        statusVideoView = findViewById(R.id.videoView);
        video_lay = findViewById(R.id.videoLay);
        // Only one of the two lists is visible; checkUserStatus makes the same is_tv_device check
        // to bind the matching adapter.
        if (Constants.is_tv_device) {
            status_list_m.setVisibility(View.GONE);
            status_list_t.setVisibility(View.VISIBLE);
        } else {
            status_list_t.setVisibility(View.GONE);
            status_list_m.setVisibility(View.VISIBLE);

        }
        checkUserStatus();

    }

    public void checkUserStatus() {

        // A single read, so statuses added later do not appear until the screen is opened again.
        FirebaseDatabase.getInstance().getReference().child("tv_users_status_wall").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                // Any exception inside stops the loop, so the remaining children and the adapter
                // binding are skipped and no list is bound.
                try {
                    Log.e(TAG, "onDataChange: " + snapshot.toString());
                    for (DataSnapshot child : snapshot.getChildren()) {
                        StatusObject statusObject = child.getValue(StatusObject.class);
                        // The timestamp is a string of epoch milliseconds; a value that does not
                        // parse throws and ends the whole pass.
                        long total_time = Long.parseLong(statusObject.getTimestamp());
                        long time = System.currentTimeMillis();

                        // age of the status split into whole days and remaining hours
                        long diff = time - total_time;
                        int Days = (int) (diff / (1000 * 60 * 60 * 24));
                        // Example: an age of 108,000,000 ms gives Days 1 and Hours (108,000,000 -
                        // 86,400,000) / 3,600,000 = 6, so 30 whole hours.
                        int Hours = (int) ((diff - (1000 * 60 * 60 * 24 * Days)) / (1000 * 60 * 60));
                        Log.e(TAG, "onDataChange: DAYS" + Days + " hours" + Hours);
                        if (statusObject.getGoogleUser().getUser_id().equalsIgnoreCase(my_user_id)) {
                            // Days * 24 + Hours equals the age in whole hours, so the viewer's
                            // status is kept only when under 24 hours old, while other users'
                            // statuses are added whatever their age.
                            if (Days * 24 + Hours < 24) {
                                // Deserialized again, so mystatusObject is a separate object from
                                // statusObject.
                                mystatusObject = child.getValue(StatusObject.class);

                            }

                        } else {
                            statusObjects.add(child.getValue(StatusObject.class));
                        }
                    }
                    if (mystatusObject != null) {
                        // Inserted after the loop so the viewer's own status always comes first,
                        // ahead of the snapshot order.
                        statusObjects.add(0, mystatusObject);
                    }
                    // The TV list and the mobile RecyclerView show the same entries, and a tap
                    // opens the entry in either.
                    if (Constants.is_tv_device) {
                        wallGridAdapter = new WallGridAdapter(statusObjects, UserStoriesWall.this);
                        status_list_t.setAdapter(wallGridAdapter);
                        status_list_t.setOnItemSelectedListener(onItemSelectedListener);
                        status_list_t.setOnItemClickListener(onItemClickListener);
                    } else {
                        UserStatusAdapter userStatusAdapter = new UserStatusAdapter(UserStoriesWall.this, statusObjects);
                        // Positions from the RecyclerView map directly onto statusObjects because
                        // the adapter is built from that same list.
                        userStatusAdapter.setItemClickListner(position -> onItemClickListener.onItemClick(null, null, position, 0));
                        status_list_m.setLayoutManager(new LinearLayoutManager(UserStoriesWall.this, LinearLayoutManager.HORIZONTAL, false));
                        status_list_m.setAdapter(userStatusAdapter);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                try {
                    Log.e(TAG, "onCancelled: " + error.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }


    /**
     * apply writes asynchronously but updates the in-memory preferences at once, so a screen
     * started right after can already read "obj".
     */
    private void saveLocal(String object) {
        getSharedPreferences("com_photo_prefs", Context.MODE_PRIVATE).edit().putString("obj", object).apply();
    }


    /**
     * Renders selected_object in the shared views: owner controls, media, author details, replies
     * and the like count fetched from Firebase.
     */
    private void processNewSelection() {

        // Any failure on the way aborts the remaining view updates for this selection.
        try {
            seekBar.setVisibility(View.GONE);
            heart_lay.setVisibility(View.GONE);
            // The status owner gets the delete control; everyone else gets the comment control
            // instead.
            if (selected_object.getGoogleUser().getUser_id().equalsIgnoreCase(my_user_id)) {
                delete_lay.setVisibility(View.VISIBLE);
                comment_lay.setVisibility(View.GONE);

            } else {
                delete_lay.setVisibility(View.GONE);
                comment_lay.setVisibility(View.VISIBLE);


            }
            // A missing type is stored back as "image", so such statuses take the image branch now
            // and on later calls.
            if (selected_object.getType() == null)
                selected_object.setType("image");
            if (selected_object.getType().equalsIgnoreCase("video")) {
                selectedImage.setVisibility(View.GONE);
                video_lay.setVisibility(View.VISIBLE);
                save_status_btn.setVisibility(View.GONE);
                current_video_path = selected_object.getStatus_image_path();
                statusVideoView.setVideoPath(selected_object.getStatus_image_path());
                // Playback starts only once the player is prepared; starting before that point
                // would not play.
                statusVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                statusVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        video_lay.setVisibility(View.GONE);
                        // Example: with 3 entries, finishing at index 2 wraps current_index back
                        // to 0, while finishing at index 1 moves it to 2.
                        if (current_index + 1 < statusObjects.size()) {
                            current_index++;

                        } else {
                            current_index = 0;

                        }

                    }
                });

            } else {
                selectedImage.setVisibility(View.VISIBLE);
                video_lay.setVisibility(View.GONE);
                current_video_path = "";
                // For images the stored path is a Firebase Storage location, whereas for videos it
                // is passed to the VideoView unchanged.
                storageReference = FirebaseStorage.getInstance().getReference().child(selected_object.getStatus_image_path());
                // Disk caching is off, so every selection downloads the image again.
                Glide.with(this).load(storageReference).diskCacheStrategy(DiskCacheStrategy.NONE).addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false leaves failure handling to Glide's normal behavior.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        try {
                            current_status_image = resource;
                            if (slide_enable)
                                seekBar.setVisibility(View.GONE);
                            else
                                seekBar.setVisibility(View.GONE);
                            // The same drawable fills the background as well as selectedImage.
                            bg.setImageDrawable(resource);

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, "onResourceReady: " + e.getMessage());
                        }
                        // Returning false lets Glide still place the image into selectedImage
                        // after this listener runs.
                        return false;
                    }
                }).into(selectedImage);


            }


            Glide.with(this).load(selected_object.getGoogleUser().getUser_image()).into(user_image);

            user_name.setText(selected_object.getGoogleUser().getUser_name());

            ImageView heart_icon = findViewById(R.id.heart_icon_btn);
            heart_icon.setColorFilter(ContextCompat.getColor(this, R.color.grey));


            try {
                if (selected_object.getStatus_message() == null) {
                    selected_object.setStatus_message("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only the first reply is checked: when its author is the status owner it is removed
            // from the object's own list, so it never reaches the comment adapter.
            if (selected_object.getMessageReplyList().size() > 0 && selected_object.getMessageReplyList().get(0).getGoogleUser().getUser_id().equalsIgnoreCase(selected_object.getGoogleUser().getUser_id())) {
                selected_object.getMessageReplyList().remove(0);
            }
            statusCommentAdapter = new StatusCommentAdapter(this, selected_object.getMessageReplyList());
            status_comment_list.setAdapter(statusCommentAdapter);

            // Likes are keyed by the owner's user id, not by the individual status.
            FirebaseDatabase.getInstance().getReference().child("wall_post_likes").child(selected_object.getGoogleUser().getUser_id()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    try {
                        // No record means no likes yet: the count shows 0 and liking is enabled.
                        if (!snapshot.exists()) {
                            Log.e(TAG, "onDataChange: NO Value");
                            heart_lay.setVisibility(View.VISIBLE);
                            TextView total = findViewById(R.id.totalLikestxt);
                            total.setText("0");
                            enable_like = true;
                            String likes = "";
                            likes_array = likes.split(",");

                            post_likes = "";


                        } else {

                            heart_lay.setVisibility(View.VISIBLE);
                            // The likes record is read as a single string.
                            post_likes = snapshot.getValue(String.class);
                            updateLikes();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {

                }
            });

        } catch (Exception e) {

            e.printStackTrace();
        }


    }


    private void updateLikes() {
    }


}
