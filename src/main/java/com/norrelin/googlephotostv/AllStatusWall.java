/*
 * Shows one wall post full-screen with its media, author, date, like count and replies, and fills
 * a four-column grid below it with public posts that share any of its tags. onCreate reads the
 * chosen post as JSON from the "obj" preference, loads the local block list and wires every
 * button. It then calls processNewSelection, which renders selected_object and, once its image is
 * ready (or at once for a video), starts the slide timer and runs loadMorePosts. loadMorePosts
 * refills allStatuses in place from Firestore, and the timer's onFinish steps current_index
 * through that list, sets selected_object and renders again. Opening a grid item writes it back to
 * "obj" and restarts the activity, while the options sheet reaches the same actions as the buttons
 * through onTagAdded.
 */
package com.norrelin.googlephotostv;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norrelin.googlephotostv.adapter.StaggeredPhotoWallAdapter;
import com.norrelin.googlephotostv.adapter.StatusAdapter;
import com.norrelin.googlephotostv.adapter.StatusCommentAdapter;
import com.norrelin.googlephotostv.frames.BanFragment;
import com.norrelin.googlephotostv.frames.PostOptionsFragment;
import com.norrelin.googlephotostv.model.GoogleUser;
import com.norrelin.googlephotostv.model.MessageReply;
import com.norrelin.googlephotostv.model.PostPrivacy;
import com.norrelin.googlephotostv.model.PostRedirectType;
import com.norrelin.googlephotostv.model.ReportItem;
import com.norrelin.googlephotostv.model.StatusObject;
import com.norrelin.googlephotostv.room.AppDatabase;
import com.norrelin.googlephotostv.room.DatabaseClient;
import com.norrelin.googlephotostv.room.FavObject;
import com.norrelin.googlephotostv.utils.Constants;
import com.norrelin.googlephotostv.utils.PostManager;
import com.norrelin.googlephotostv.utils.ScreenUtils;
import com.norrelin.googlephotostv.utils.SpaceItemdecoration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Implements PostOptionsFragment.TagListner so the post options sheet can hand its chosen action
 * back to onTagAdded, which reuses the button handlers.
 */
public class AllStatusWall extends AppCompatActivity implements PostOptionsFragment.TagListner {

    ImageView status_image;
    ImageView status_bg_image;
    ImageView save_status_btn;
    ImageView back_btn;
    TextView statustxt;
    VideoView statusVideoView;
    FrameLayout video_frame;
    LinearLayout share_lay;

    EditText reply_message_txt;
    ImageView send_btn;

    ImageView user_image;
    TextView user_name;
    LinearLayout comment_lay;
    LinearLayout user_lay;

    StatusCommentAdapter statusCommentAdapter;

    LinearLayout mystatus;
    ListView user_comment_list;

    LinearLayout delete_lay;
    CheckBox auto_slide_btn;

    GridLayoutManager gridLayoutManager;
    StaggeredPhotoWallAdapter gridAdapter;
    StatusAdapter statusAdapter;
    RecyclerView wall_posts_list;


    /**
     * Related posts behind the grid and the slide timer. The grid adapter holds this same
     * instance, so loadMorePosts clears and refills it rather than assigning a new list; assigning
     * would leave the adapter showing the old one.
     */
    List<StatusObject> allStatuses;

    /**
     * Post currently on screen. It is set from the "obj" preference in onCreate, by startTimer's
     * onFinish, or by checkUserStatus. Nearly every click handler reads it without a null check,
     * so it must be set before the user can interact.
     */
    StatusObject selected_object = null;
    /**
     * Index into allStatuses, used only by the slide timer. The post opened from preferences is
     * not looked up in the list, so when the list holds more than one post the first automatic
     * advance goes to position 1, whatever the opened post was.
     */
    int current_index = 0;
    int seconds = 10;
    long time_passed = 0;
    /**
     * Milliseconds left in the current slide, out of 10000 (ten seconds). startTimer counts down
     * from this value. Unchecking auto-slide and each newly loaded image reset it to 10000, and a
     * finished video sets it to 0 so the next slide follows at once.
     */
    long remaining = 10000;


    StorageReference storageReference = null;

    boolean enable_like = false;
    TextView totalLikesCounttxt;
    ImageView likeBtn;
    String[] likes_array = new String[0];
    String post_likes = "";

    SharedPreferences sharedPreferences;
    private static final String TAG = "AllStatusWall";
    /**
     * Empty when the current post is an image, otherwise the video's path. The save and share
     * handlers branch on it to choose between saving the shown bitmap and saving the video.
     */
    private String current_video_path = "";
    private Drawable current_status_image;


    TextView reportBtn;
    ImageView flag_btn;
    ImageView fav_btn;
    LinearLayout open_comment_lay;

    ImageView show_hide_comments;
    /**
     * Reset to zero and recounted by loadLikes each time a post is rendered.
     */
    long like_count = 0;
    AppDatabase appDatabase;
    TextView date_txt;
    /**
     * Gates startTimer. The auto-slide checkbox sets it, and typing a reply clears it. After that,
     * startTimer returns early, but a countdown already running still reaches onFinish and
     * advances once.
     */
    boolean slide_enable = false;

    Dialog progressDialog;
    boolean is_premium = false;


    boolean isLiked = false;
    boolean isAdded = false;
    StatusObject statusObject = null;
    StatusObject mystatusObject = null;
    String my_user_id = "";

    /**
     * Request code sent with the storage permission request. The save and share handlers return
     * right after requesting, so once permission is granted the user has to tap again.
     */
    private static int PERMISSION_CODE = 8;

    TextView banUserBtn;


    /**
     * Reports stored on the device. getBlockList loads them before any query result arrives, and
     * checkIfBlocked scans them to drop posts by blocked authors.
     */
    ArrayList<ReportItem> reportItems;
    CountDownTimer countDownTimer;
    SeekBar seekBar;
    static int wall_resume_count = 0;

    void hideLoadingView() {
        findViewById(R.id.loadingView).setVisibility(View.GONE);
    }


    /**
     * Returns true as soon as a report with status 1 names the same user id, compared ignoring
     * case; reports with any other status don't count. Example: with reports (status 0, user "A")
     * and (status 1, user "B"), user "B" is blocked and user "A" is not. An empty list blocks
     * nobody.
     */
    private boolean checkIfBlocked(GoogleUser user) {
        boolean blocked = false;
        for (int count = 0; count < reportItems.size(); count++) {
            if (reportItems.get(count).getReportStatus() == 1) {
                if (reportItems.get(count).getReportedUserID().getUser_id().equalsIgnoreCase(user.getUser_id())) {
                    blocked = true;
                    break;
                }
            }
        }
        return blocked;
    }

    ImageView options_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because Android rejects window
        // features once content has been added. The fullscreen flag hides the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_all_status_wall);


        // The Room database backs favourites. The "com_photo_prefs" file holds the signed-in
        // user's id, name, email and image, and the post handed to this screen. my_user_id is
        // empty when no user is stored.
        appDatabase = DatabaseClient.getInstance(AllStatusWall.this).getAppDatabase();
        sharedPreferences = getSharedPreferences("com_photo_prefs", Context.MODE_PRIVATE);
        my_user_id = sharedPreferences.getString("user_id", "");
        is_premium = Constants.isPremiumUser(this);


        // The post arrives as Gson JSON under "obj", which saveLocal writes when a grid item is
        // opened. A post must be stored there before this activity starts, because the setup below
        // reads selected_object.
        Type type = new TypeToken<StatusObject>() {
        }.getType();
        selected_object = new Gson().fromJson(sharedPreferences.getString("obj", ""), type);

        // Must run before processNewSelection, whose related-post query filters its results
        // through checkIfBlocked.
        getBlockList();


        reply_message_txt = findViewById(R.id.reply_input_txt);
        send_btn = findViewById(R.id.send_reply_button);
        back_btn = findViewById(R.id.back_btn);


        status_image = findViewById(R.id.user_status_image);

        date_txt = findViewById(R.id.date_txt);

        banUserBtn = findViewById(R.id.ban_user_btn);
        // The ban control is visible only when Constants.isAdmin approves the current user.
        if (Constants.isAdmin(this)) {
            banUserBtn.setVisibility(View.VISIBLE);
        } else {
            banUserBtn.setVisibility(View.GONE);
        }
        // The ban sheet gets the author id and media path of the post on screen at the moment of
        // the click. With auto-slide on, that may differ from the post the activity opened with.
        banUserBtn.setOnClickListener(v -> {
            BanFragment banFragment = new BanFragment();
            Bundle bundle = new Bundle();

            bundle.putString("user_id", selected_object.getUser_id());
            bundle.putString("post_link", selected_object.getStatus_image_path());
            banFragment.setArguments(bundle);
            banFragment.show(getSupportFragmentManager(), "Ban");
        });

        options_btn = findViewById(R.id.options_btn);
        // Posts are identified by their timestamp string here, as in the likes node, favourites
        // and reports. Deletion is offered only when the author id matches the signed-in id,
        // ignoring case. The sheet's choice comes back through onTagAdded.
        options_btn.setOnClickListener(v -> {
            Bundle bundle = new Bundle();

            bundle.putString("postId", selected_object.getTimestamp());
            bundle.putString("email", sharedPreferences.getString("user_email", ""));
            bundle.putBoolean("canDelete", selected_object.getUser_id().equalsIgnoreCase(my_user_id));

            PostOptionsFragment postOptionsFragment = new PostOptionsFragment();
            postOptionsFragment.setArguments(bundle);
            postOptionsFragment.show(getSupportFragmentManager(), "post");
        });

        status_bg_image = findViewById(R.id.user_status_bg_image);
        seekBar = findViewById(R.id.statusProgressSeekBar);
        save_status_btn = findViewById(R.id.save_status_btn);


        statustxt = findViewById(R.id.statusTxt);
        statusVideoView = findViewById(R.id.statusVideoView);
        video_frame = findViewById(R.id.video_frame);

        share_lay = findViewById(R.id.share_btn_lay);
        open_comment_lay = findViewById(R.id.comment_btn_lay);


        reportBtn = findViewById(R.id.report_btn);


        totalLikesCounttxt = findViewById(R.id.totalLikestxt);
        likeBtn = findViewById(R.id.heart_icon_btn);
        flag_btn = findViewById(R.id.flag_btn);
        fav_btn = findViewById(R.id.fav_btn);
        show_hide_comments = findViewById(R.id.show_hide_comments);

        // Toggles the reply list between visible and gone. The comment button delegates here.
        show_hide_comments.setOnClickListener(v -> {
            if (findViewById(R.id.user_comment_list).getVisibility() == View.VISIBLE) {
                findViewById(R.id.user_comment_list).setVisibility(View.GONE);
            } else {
                findViewById(R.id.user_comment_list).setVisibility(View.VISIBLE);
            }
        });
        open_comment_lay.setOnClickListener(v -> show_hide_comments.performClick());
        // processNewSelection shows this label only when boost options exist with a PROFILE or WEB
        // redirect, so a click normally finds boost options. A WEB redirect opens the link in a
        // browser, and a failure to start it is caught and shown as a toast. PROFILE reuses the
        // author row's click.
        statustxt.setOnClickListener(v -> {
            if (selected_object.getBoostOptions().getPostRedirectType() == PostRedirectType.WEB) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(selected_object.getBoostOptions().getLink()));
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Browser must be installed on this device to view the link", Toast.LENGTH_LONG).show();
                }
            } else if (selected_object.getBoostOptions().getPostRedirectType() == PostRedirectType.PROFILE) {
                user_lay.performClick();
            }
        });
        // Favourites are keyed by the post timestamp in the local Room table. A missing row adds a
        // copy of the post, and an existing row is removed. The state shows as a tint on the heart
        // (likeBtn): red when added, white when removed. Any database error is only logged.
        fav_btn.setOnClickListener(v -> {
            try {
                if (appDatabase.favDao().checkIfExists(selected_object.getTimestamp()) == null) {
                    likeBtn.setColorFilter(ContextCompat.getColor(AllStatusWall.this, R.color.gnt_red));
                    FavObject newObj = new FavObject();
                    Constants.copyProperties(newObj, selected_object);
                    appDatabase.favDao().insert(newObj);
                    Toast.makeText(AllStatusWall.this, "Added to favourites", Toast.LENGTH_SHORT).show();
                } else {
                    FavObject newObj = new FavObject();
                    Constants.copyProperties(newObj, selected_object);
                    appDatabase.favDao().remove(newObj);
                    likeBtn.setColorFilter(ContextCompat.getColor(AllStatusWall.this, R.color.white));
                    Toast.makeText(AllStatusWall.this, "Removed from favourites", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        // Sets the starting heart tint for the post opened with the activity.
        checkIfFav();
        flag_btn.setOnClickListener(v -> {
            reportBtn.performClick();
        });

        // Authors cannot flag their own posts.
        if (my_user_id.equalsIgnoreCase(selected_object.getUser_id())) {
            flag_btn.setVisibility(View.GONE);
        }

        // The report screen receives the author's GoogleUser object, the reporter id, the post
        // timestamp as the content id, and type "c".
        reportBtn.setOnClickListener(v -> {
            Intent intent = new Intent(AllStatusWall.this, ReportContentScreen.class);
            intent.putExtra("reportedUserID", selected_object.getGoogleUser());
            intent.putExtra("reporterID", my_user_id);
            intent.putExtra("contentID", selected_object.getTimestamp());
            intent.putExtra("type", "c");
            startActivity(intent);
        });

        // Sharing needs the premium flag, then storage permission. If either read or write is
        // missing, all three permissions are requested and the handler stops. For images, the
        // bitmap drawn in status_image is shared; videos go to saveStatusVideo, though this row is
        // hidden while a video shows. Non-premium users go to RewardActivity with down_access set
        // to 1.
        share_lay.setOnClickListener(v -> {
            if (Constants.isPremiumUser(this)) {
                if (ActivityCompat.checkSelfPermission(AllStatusWall.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(AllStatusWall.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    this.requestPermissions(new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.MANAGE_EXTERNAL_STORAGE
                    }, PERMISSION_CODE);
                    return;
                }
                if (current_video_path.equalsIgnoreCase("")) {
                    // Until the image has loaded there is no bitmap to save or share.
                    if (!(status_image.getDrawable() instanceof BitmapDrawable)) return;
                    Toast.makeText(AllStatusWall.this, "Saving Status...", Toast.LENGTH_LONG).show();
                    status_image.setDrawingCacheEnabled(true);
                    status_image.buildDrawingCache();
                    Bitmap bm = ((BitmapDrawable) status_image.getDrawable()).getBitmap();
                    Constants.shareImageandText(AllStatusWall.this, bm);
                } else {
                    Constants.saveStatusVideo(AllStatusWall.this, current_video_path);
                }
            } else {
                Toast.makeText(AllStatusWall.this, "Upgrade to Creator Version", Toast.LENGTH_LONG).show();
                startActivity(new Intent(AllStatusWall.this, RewardActivity.class).putExtra("down_access", 1));
            }
        });

        // Saving works for premium users or while Constants.is_free_access is set; otherwise
        // RewardActivity opens with no extras. It can also be reached from the options sheet
        // through onTagAdded("Save"). Permission and media handling match the share handler,
        // except that images go to Constants.SaveImage.
        save_status_btn.setOnClickListener(v -> {
            if (Constants.isPremiumUser(AllStatusWall.this) || Constants.is_free_access) {
                if (ActivityCompat.checkSelfPermission(AllStatusWall.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(AllStatusWall.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    this.requestPermissions(new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.MANAGE_EXTERNAL_STORAGE
                    }, PERMISSION_CODE);
                    return;
                }
                if (current_video_path.equalsIgnoreCase("")) {
                    // Until the image has loaded there is no bitmap to save or share.
                    if (!(status_image.getDrawable() instanceof BitmapDrawable)) return;
                    Toast.makeText(AllStatusWall.this, "Saving Status...", Toast.LENGTH_LONG).show();
                    status_image.setDrawingCacheEnabled(true);
                    status_image.buildDrawingCache();
                    Bitmap bm = ((BitmapDrawable) status_image.getDrawable()).getBitmap();
                    Constants.SaveImage(AllStatusWall.this, bm);
                } else {
                    Constants.saveStatusVideo(AllStatusWall.this, current_video_path);
                }
            } else {
                startActivity(new Intent(AllStatusWall.this, RewardActivity.class));
            }
        });

        // The heart works as the favourite toggle, not as a like.
        likeBtn.setOnClickListener(v -> {
            fav_btn.performClick();
        });


        // Only the before-change callback does anything: any edit to the reply text turns
        // auto-slide off.
        reply_message_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                try {
                    slide_enable = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        user_image = findViewById(R.id.user_image);
        user_name = findViewById(R.id.user_name);
        comment_lay = findViewById(R.id.comment_lay);
        user_lay = findViewById(R.id.user_lay);
        // Opens the author's profile. otherUser is false when the author id equals the signed-in
        // id, ignoring case.
        user_lay.setOnClickListener(v -> {
            Intent intent = new Intent(AllStatusWall.this, ProfileScreen.class);
            intent.putExtra("otherUser", !my_user_id.equalsIgnoreCase(selected_object.getGoogleUser().getUser_id()));
            intent.putExtra("user", selected_object.getGoogleUser());
            startActivity(intent);
        });
        delete_lay = findViewById(R.id.remove_status);

        // Deletes the post's Firestore document in tv_users_status_wall by document_id.
        // loadMorePosts copies that id from the snapshot, and Gson keeps it through saveLocal.
        // Success closes the screen. A failed task, or an exception while starting the request,
        // hides the loading dialog and shows a toast.
        delete_lay.setOnClickListener(v -> {
            try {
                showDialog("Removing post");
                try {
                    FirebaseFirestore
                            .getInstance()
                            .collection("tv_users_status_wall")
                            .document(selected_object.getDocument_id())
                            .delete()
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        hideDialoge();
                                        Toast.makeText(AllStatusWall.this, "Deleted", Toast.LENGTH_SHORT).show();
                                        finish();
                                    } else {
                                        hideDialoge();
                                        Toast.makeText(AllStatusWall.this, "Could not delete", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                    hideDialoge();
                    Toast.makeText(AllStatusWall.this, "Could not delete " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(AllStatusWall.this, "Could not delete " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        // Focus highlight for D-pad navigation. The auto-slide box and the my-status row follow
        // the same pattern.
        delete_lay.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    delete_lay.setBackgroundResource(R.drawable.rect);
                } else {
                    delete_lay.setBackground(null);
                }
            }
        });


        auto_slide_btn = findViewById(R.id.auto_slide_btn);

        auto_slide_btn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    auto_slide_btn.setBackgroundResource(R.drawable.rect);
                } else {
                    auto_slide_btn.setBackground(null);
                }
            }
        });


        // Checking starts the countdown from the remaining time. Unchecking cancels it and resets
        // both the bar and remaining to a full ten-second slide.
        auto_slide_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    slide_enable = true;
                    seekBar.setVisibility(View.VISIBLE);
                    startTimer();
                } else {
                    slide_enable = false;
                    seekBar.setProgress(0);
                    seekBar.setVisibility(View.GONE);
                    remaining = 10000;
                    if (countDownTimer != null) countDownTimer.cancel();
                }
            }
        });


        // Replies need the premium flag and text that is not blank after trimming, though the
        // stored message keeps the untrimmed text. The reply's author is built from the signed-in
        // user's stored name, email, id and image.
        send_btn.setOnClickListener(v -> {
            try {
                if (!Constants.isPremiumUser(this)) {
                    Toast.makeText(AllStatusWall.this, "Upgrade to Creator Version", Toast.LENGTH_LONG).show();
                    startActivity(new Intent(AllStatusWall.this, RewardActivity.class).putExtra("down_access", 1));
                    return;
                }
                if (reply_message_txt.getText().toString().trim().length() == 0) {
                    return;
                }
                String user_name = sharedPreferences.getString("user_name", "");
                String user_email = sharedPreferences.getString("user_email", "");
                String user_id = sharedPreferences.getString("user_id", "");
                String user_img = sharedPreferences.getString("user_image", "");

                GoogleUser googleUser = new GoogleUser();
                googleUser.setUser_id(user_id);
                googleUser.setUser_name(user_name);
                googleUser.setUser_image(user_img);
                googleUser.setEmail(user_email);

                MessageReply messageReply = new MessageReply();
                messageReply.setGoogleUser(googleUser);
                messageReply.setMesssage(reply_message_txt.getText().toString());

                // The reply is added locally first. The whole list is then written to the post's
                // Firestore document, so the stored list becomes exactly this local copy.
                selected_object.getMessageReplyList().add(messageReply);
                reply_message_txt.setText("");
                statusCommentAdapter.notifyDataSetChanged();

                Map<String, Object> update = new HashMap<>();
                update.put("messageReplyList", selected_object.getMessageReplyList());
                // A failed write only shows a toast; the reply stays in the local list and on
                // screen.
                FirebaseFirestore.getInstance()
                        .collection("tv_users_status_wall")
                        .document(selected_object.getDocument_id())
                        .update(update)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    Toast.makeText(AllStatusWall.this, "Reply Sent", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(AllStatusWall.this, "Reply Could not Sent", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }

        });


        // Shows the signed-in user's own avatar and name, with Glide's memory and disk caches off,
        // so the image is fetched fresh. processNewSelection then replaces both with the post
        // author's.
        try {
            Glide
                    .with(this)
                    .load(sharedPreferences.getString("user_image", ""))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(user_image);
            user_name.setText(sharedPreferences.getString("user_name", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }

        mystatus = findViewById(R.id.my_status);
        user_comment_list = findViewById(R.id.user_comment_list);

        back_btn.setOnClickListener(v -> {
            finish();
        });

        mystatus.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mystatus.setBackgroundResource(R.drawable.rectangle_box_color);
                } else {
                    mystatus.setBackground(null);
                }
            }
        });


        mystatus.setOnClickListener(v -> {
            try {
                comment_lay.setVisibility(View.INVISIBLE);
                if (isAdded) {
                    Log.e(TAG, "onClick: " + statusObject.getStatus_image_path());
                    StorageReference storageReference = FirebaseStorage.getInstance().getReference().child(statusObject.getStatus_image_path());
                } else {
                    Toast.makeText(AllStatusWall.this, "No Status posted on Wall", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });


        // Runs before the grid, adapter and allStatuses exist. This works because the code that
        // uses them runs only in Firestore query callbacks and timer callbacks, which are
        // delivered after onCreate returns.
        processNewSelection();

        wall_posts_list = (findViewById(R.id.post_list));
        allStatuses = new ArrayList<>();
        // The adapter receives the same list object, cast to ArrayList (it was created as one),
        // plus the wall item size from ScreenUtils.
        gridAdapter = new StaggeredPhotoWallAdapter(this, (ArrayList<StatusObject>) allStatuses, R.layout.wall_grid_item, ScreenUtils.getWallItemHeight(this), ScreenUtils.getWallItemWidth(this));
        gridLayoutManager = new GridLayoutManager(this, 4);

        wall_posts_list.setLayoutManager(gridLayoutManager);
        // Opening a grid item stores it as the next "obj" and starts a fresh copy of this
        // activity. This one finishes, so back navigation does not stack one screen per opened
        // post.
        gridAdapter.setOnClick(new StaggeredPhotoWallAdapter.OnClick() {
            @Override
            public void onItemClicked(int pos) {
                Intent intent = new Intent(AllStatusWall.this, AllStatusWall.class);
                saveLocal(new Gson().toJson(allStatuses.get(pos)));
                startActivity(intent);
                finish();
            }
        });
        wall_posts_list.setAdapter(gridAdapter);
        wall_posts_list.addItemDecoration(new SpaceItemdecoration(this, R.dimen.item_offset));
        wall_posts_list.setNestedScrollingEnabled(false);
        // Ads load only for non-premium users. onResume refreshes is_premium but does not load or
        // remove ads.
        if (!is_premium) {
            loadAd();
            loadInterstitial();
        }
    }

    /**
     * Allows one countdown at a time: any earlier timer is cancelled before a new one starts from
     * remaining, ticking every 100 ms.
     */
    private void startTimer() {
        if (!slide_enable) return;

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        countDownTimer = new CountDownTimer(remaining, 100) {
            @Override
            public void onTick(long millsec) {
                try {
                    remaining = millsec;
                    // Progress is measured against the full ten seconds rather than against
                    // remaining. Example: with 7300 ms left, time_passed is 2700 and the bar is
                    // set to 27; by this formula a complete slide reaches 100.
                    time_passed = 10000 - millsec;
                    seekBar.setProgress((int) (time_passed / 100));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                try {
                    // Wraps to the start: with five posts, index 4 moves to 0. An empty list makes
                    // get(0) throw; the exception is caught, and auto-slide stops until something
                    // calls startTimer again.
                    if (current_index + 1 < allStatuses.size()) {
                        current_index = current_index + 1;
                    } else {
                        current_index = 0;
                    }
                    selected_object = allStatuses.get(current_index);
                    processNewSelection();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        countDownTimer.start();
    }

    /**
     * Renders selected_object and decides when the slide timer restarts. A video starts playing
     * once prepared, and the next slide waits for it to finish. An image restarts the full ten
     * seconds only when Glide reports it ready, so a failed image load starts no timer and
     * auto-slide stops on that post. Every failure while rendering is caught and logged.
     */
    private void processNewSelection() {
        try {
            // The bar stays hidden until the media is ready, and then shows only while auto-slide
            // is on.
            seekBar.setVisibility(View.GONE);
            date_txt.setText(getUpdatedDate(selected_object.getTimestamp()));

            // Both branches hide delete_lay, and the reply row shows on others' posts. Deleting
            // stays reachable through onTagAdded("Del"), because performClick runs the click
            // listener whatever the view's visibility.
            if (selected_object.getGoogleUser().getUser_id().equalsIgnoreCase(my_user_id)) {
                delete_lay.setVisibility(View.GONE);
                comment_lay.setVisibility(View.GONE);
            } else {
                delete_lay.setVisibility(View.GONE);
                comment_lay.setVisibility(View.VISIBLE);
                if (sharedPreferences.getString("user_email", "").equalsIgnoreCase("wall.moderator@mail.example")) {
                    delete_lay.setVisibility(View.GONE);
                }
            }

            // Each post gets a new adapter over its own reply list. The send handler adds to that
            // same list and refreshes this adapter.
            statusCommentAdapter = new StatusCommentAdapter(this, selected_object.getMessageReplyList());
            user_comment_list.setAdapter(statusCommentAdapter);
            loadLikes();

            // Posts without a type are treated as images.
            if (selected_object.getType() == null) {
                selected_object.setType("image");
            }
            // The video path is used directly as the playable location. The view is counted and
            // related posts are requested straight away, before playback starts.
            if (selected_object.getType().equalsIgnoreCase("video")) {
                status_image.setVisibility(View.GONE);
                video_frame.setVisibility(View.VISIBLE);
                share_lay.setVisibility(View.GONE);
                current_video_path = selected_object.getStatus_image_path();
                statusVideoView.setVideoPath(current_video_path);
                PostManager.addViewOnPost(selected_object.getTimestamp());
                loadMorePosts();
                statusVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                statusVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // The player stays the VideoView's own: a later video calls setVideoPath
                        // on it again. With auto-slide on, the next post follows at once.
                        remaining = 0;
                        startTimer();
                    }
                });
            } else {
                status_image.setVisibility(View.VISIBLE);
                video_frame.setVisibility(View.GONE);
                share_lay.setVisibility(View.VISIBLE);
                current_video_path = "";
                // Paths containing this substring are loaded by Glide as given, through two
                // requests: one for the main image view and one for the background view. Every
                // other path is treated as a Firebase Storage path.
                if (selected_object.getStatus_image_path().contains("pexels")) {
                    Glide
                            .with(this)
                            .load(selected_object.getStatus_image_path())
                            .placeholder(R.drawable.placeholder)
                            .addListener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    // Returning false below lets Glide still set the drawable on
                                    // status_image.
                                    PostManager.addViewOnPost(selected_object.getTimestamp());
                                    seekBar.setVisibility(slide_enable ? View.VISIBLE : View.GONE);
                                    remaining = 10000;
                                    startTimer();

                                    loadMorePosts();
                                    return false;
                                }
                            })
                            .into(status_image);
                    Glide
                            .with(this)
                            .load(selected_object.getStatus_image_path())
                            .placeholder(R.drawable.placeholder)
                            .into(status_bg_image);
                } else {

                    // Storage paths load with no disk cache, so each showing downloads the image
                    // again. The listener also copies the drawable into the background view and
                    // keeps it in current_status_image.
                    storageReference = FirebaseStorage.getInstance().getReference().child(selected_object.getStatus_image_path());

                    Glide
                            .with(this)
                            .load(storageReference)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .addListener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    try {
                                        PostManager.addViewOnPost(selected_object.getTimestamp());
                                        current_status_image = resource;
                                        seekBar.setVisibility(slide_enable ? View.VISIBLE : View.GONE);
                                        status_image.setImageDrawable(resource);
                                        status_bg_image.setImageDrawable(resource);
                                        remaining = 10000;
                                        startTimer();
                                        loadMorePosts();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.e(TAG, "onResourceReady: " + e.getMessage());
                                    }
                                    return false;
                                }
                            })
                            .into(status_image);
                }
            }
            // The author's avatar and name replace the signed-in user's, which onCreate showed.
            Glide
                    .with(this)
                    .load(selected_object.getGoogleUser().getUser_image())
                    .into(user_image);
            user_name.setText(selected_object.getGoogleUser().getUser_name());

            try {
                if (selected_object.getStatus_message() == null) {
                    selected_object.setStatus_message("");
                }


                // The label appears only for PROFILE or WEB redirects; otherwise it is hidden.
                statustxt.setVisibility(View.GONE);
                if (selected_object.getBoostOptions() != null) {
                    if (selected_object.getBoostOptions().getPostRedirectType() != PostRedirectType.NONE) {
                        if (selected_object.getBoostOptions().getPostRedirectType() == PostRedirectType.PROFILE) {
                            statustxt.setText("Visit Profile");
                            statustxt.setVisibility(View.VISIBLE);
                        } else if (selected_object.getBoostOptions().getPostRedirectType() == PostRedirectType.WEB) {
                            statustxt.setText("Visit Link");
                            statustxt.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries tv_users_status_wall for posts whose "tags" array shares at least one value with the
     * current post's tags. A post with no tags gets the single tag "nature", written into
     * selected_object itself.
     */
    private void loadMorePosts() {

        FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
        if (selected_object.getTags().size() == 0) {
            ArrayList<String> list = new ArrayList<>();
            list.add("nature");
            selected_object.setTags(list);
        }
        // The matches on any tag replace allStatuses, so each slide shows its own related posts.
        firebaseFirestore.collection("tv_users_status_wall").whereArrayContainsAny("tags", selected_object.getTags()).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                // Hides the loading view on every completion, successful or not.
                hideLoadingView();

                if (task.isSuccessful()) {
                    // A failed query leaves the previous list and grid untouched, and an empty
                    // result also keeps them while showing the no-posts text. The current post can
                    // be among the results. current_index is not reset, so the next slide is the
                    // entry after the old index in the new list.
                    if (task.getResult().size() > 0) {
                        allStatuses.clear();
                        for (QueryDocumentSnapshot documentSnapshot : task.getResult()) {
                            StatusObject statusObject = documentSnapshot.toObject(StatusObject.class);
                            statusObject.setDocument_id(documentSnapshot.getId());
                            if (checkIfBlocked(statusObject.getGoogleUser()) || statusObject.getPostPrivacy() != PostPrivacy.PUBLIC) {
                                // skip posts of blocked users and posts that aren't public
                            } else {
                                allStatuses.add(statusObject);
                            }
                        }
                        // Reverses the order the query returned before the grid refreshes.
                        Collections.reverse(allStatuses);

                        if (allStatuses.size() == 0) {
                            findViewById(R.id.empty_posts_txt).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.empty_posts_txt).setVisibility(View.GONE);
                        }
                        gridAdapter.notifyDataSetChanged();
                    } else {
                        findViewById(R.id.empty_posts_txt).setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Constants.getReportList supplies the reports stored under "user_reports". A null result
     * becomes an empty list, so checkIfBlocked can loop without a null check.
     */
    void getBlockList() {
        reportItems = (ArrayList<ReportItem>) Constants.getReportList(this, "user_reports");
        if (reportItems == null) {
            reportItems = new ArrayList<>();
        }
    }

    /**
     * Timestamps are epoch milliseconds held as strings. They are formatted as day, short month
     * and four-digit year in the device's default locale. A non-numeric timestamp throws; that
     * hides the date view and returns an empty string.
     */
    private String getUpdatedDate(String timestamp) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
            return sdf.format(new Date(Long.parseLong(timestamp)));
        } catch (Exception e) {
            e.printStackTrace();
            date_txt.setVisibility(View.GONE);
        }
        return "";
    }


    /**
     * Shows the post's like count: the entries under wall_post_likes/<timestamp>, where the like
     * buttons write them. The heart on this screen is the favourite toggle, so only the count is
     * shown.
     */
    private void loadLikes() {
        FirebaseDatabase.getInstance().getReference().child("wall_post_likes").child(selected_object.getTimestamp()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The count restarts at zero on each call and adds one per child entry, so three
                // stored likes show "3". A cancelled read leaves the previous post's number on
                // screen.
                like_count = 0;
                for (DataSnapshot like : dataSnapshot.getChildren()) {
                    like_count++;
                }
                totalLikesCounttxt.setText(String.valueOf(like_count));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Swaps the heart image according to isLiked. The favourite toggle colours the heart with a
     * tint instead.
     */
    private void updateLikeBtn() {
        if (isLiked) {
            likeBtn.setImageResource(R.drawable.red_heart);
        } else {
            likeBtn.setImageResource(R.drawable.white_heart);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The premium flag may change while another screen is open, so it is reread here. The
        // reply, share and save handlers call Constants.isPremiumUser directly instead of reading
        // this field.
        is_premium = Constants.isPremiumUser(this);
    }

    /**
     * Banner ads are requested only when Constants.is_tv_device is false.
     */
    private void loadAd() {
        if (!Constants.is_tv_device) {
            AdView mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            Log.e(TAG, "loadAd: ");
        }
    }


    /**
     * apply writes to disk in the background but updates the in-memory preferences at once, so the
     * activity started right after reads the new "obj".
     */
    private void saveLocal(String string) {
        SharedPreferences.Editor editor = getSharedPreferences("com_photo_prefs", Context.MODE_PRIVATE).edit();
        editor.putString("obj", string);
        editor.apply();
    }

    /**
     * Tints the heart red when the post's timestamp has a favourites row, and white otherwise.
     */
    private void checkIfFav() {
        if (appDatabase.favDao().checkIfExists(selected_object.getTimestamp()) == null) {
            likeBtn.setColorFilter(ContextCompat.getColor(AllStatusWall.this, R.color.white));
        } else {
            likeBtn.setColorFilter(ContextCompat.getColor(AllStatusWall.this, R.color.gnt_red));
        }
    }

    /**
     * Reads the whole tv_users_status_wall node of the Realtime Database once. Posts by the
     * signed-in user are kept as mystatusObject or passed to deleteStatus, depending on their age.
     * All other posts are appended to allStatuses, the user's own post is put first, and the first
     * entry is then rendered. An empty list makes get(0) throw; that is caught and sets isAdded to
     * false.
     */
    public void checkUserStatus() {
        showDialog("Loading Wall...");
        FirebaseDatabase.getInstance().getReference().child("tv_users_status_wall").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot data_snapshot) {

                try {
                    Log.e(TAG, "onDataChange: " + data_snapshot.toString());

                    hideDialoge();
                    Iterator<DataSnapshot> children = data_snapshot.getChildren().iterator();
                    while (children.hasNext()) {


                        DataSnapshot dataSnapshotChild = children.next();
                        StatusObject statusObject1 = dataSnapshotChild.getValue(StatusObject.class);


                        long timeInMiliSeconds = Long.parseLong(statusObject1.getTimestamp());
                        long diffInMiliSeconds = System.currentTimeMillis() - timeInMiliSeconds;
                        // Age is split into whole days and the hours left over. Example: a
                        // difference of 90,000,000 ms gives days 1 and hours 1, since 86,400,000
                        // ms make one day and the remaining 3,600,000 ms make one hour.
                        int days = (int) (diffInMiliSeconds / (1000 * 60 * 60 * 24));
                        int hours = (int) ((diffInMiliSeconds - (1000 * 60 * 60 * 24 * days)) / (1000 * 60 * 60));
                        Log.e(TAG, "onDataChange: DAYS" + days + " hours" + hours);


                        if (statusObject1.getGoogleUser().getUser_id().equalsIgnoreCase(my_user_id)) {
                            if (hours < 24) {
                                mystatusObject = dataSnapshotChild.getValue(StatusObject.class);
                            } else {
                                deleteStatus(statusObject1.getGoogleUser().getUser_id());
                            }
                        } else {
                            allStatuses.add(dataSnapshotChild.getValue(StatusObject.class));
                        }
                    }


                    if (mystatusObject != null) {
                        allStatuses.add(0, mystatusObject);
                    }

                    if (allStatuses.size() > 0) {
                        current_index = 0;
                    } else {
                        current_index = -1;
                    }
                    selected_object = allStatuses.get(0);
                    processNewSelection();

                } catch (Exception e) {
                    e.printStackTrace();
                    isAdded = false;
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                try {
                    Log.e(TAG, "onCancelled: " + databaseError.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Removes the user's entry under tv_users_status, keyed by user id; this node differs from the
     * tv_users_status_wall node read above. The removal starts without waiting for its result, and
     * errors are only logged.
     */
    private void deleteStatus(String id) {
        try {
            DatabaseReference statusRef = FirebaseDatabase.getInstance().getReference().child("tv_users_status");

            statusRef.child(id).removeValue();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each call creates a new non-cancelable loading dialog with a transparent window background.
     * progressDialog keeps only the latest dialog, which is the one hideDialoge and onPause
     * dismiss.
     */
    private void showDialog(String message) {
        progressDialog = new Dialog(AllStatusWall.this);
        progressDialog.setContentView(R.layout.loading);
        progressDialog.setTitle("Deleting...");
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.show();
    }

    private void hideDialoge() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }


    /**
     * Hours are the post time minus now, in whole hours. Above 24, the method removes the
     * signed-in user's node under tv_users_status_wall and returns true. Example: a timestamp 25
     * hours ahead of now gives 25 and triggers the removal; a past timestamp gives a negative
     * number and returns false.
     */
    private boolean statusExpired(StatusObject statusObject) {
        Date msgDate = new Date(Long.parseLong(statusObject.getTimestamp()));
        Date currentDate = Calendar.getInstance().getTime();
        int diffInHours = (int) ((msgDate.getTime() - currentDate.getTime()) / (60 * 60 * 1000));
        if (diffInHours > 24) {
            FirebaseDatabase.getInstance().getReference()
                    .child("tv_users_status_wall")
                    .child(my_user_id)
                    .removeValue();
            return true;
        }
        return false;
    }

    /**
     * Full-screen ad, loaded once from onCreate for non-premium users and shown as soon as it
     * finishes loading.
     */
    com.facebook.ads.InterstitialAd interstitialAd;

    private void loadInterstitial() {

        interstitialAd = new com.facebook.ads.InterstitialAd(AllStatusWall.this, getResources().getString(R.string.ADMOB_INTER));

        // Set listeners for the Interstitial Ad
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback

                Log.e(TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                // Show the ad
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        });
        interstitialAd.loadAd();
    }


    /**
     * Dismisses the loading dialog if it is showing, so it does not stay attached to a window the
     * activity is leaving.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Saves the URL's content into the public Downloads folder as FILE.mp4, replacing any earlier
     * file of that name, copying 1 KB at a time until the stream ends. It reads through openStream
     * and opens a separate connection cast to HttpsURLConnection. A plain HTTP URL makes that cast
     * throw, which these catches don't handle and DownloadTask catches instead. Returns the file
     * path, or null after a malformed URL or I/O error.
     */
    private String downloadVideo(String v_url) {
        InputStream input = null;
        HttpsURLConnection connection = null;
        try {
            URL url = new URL(v_url);
            input = url.openStream();
            connection = (HttpsURLConnection) url.openConnection();
            connection.getContentLength();
            String extStorageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
            File folder = new File(extStorageDirectory);


            if (connection != null) {

                File root = Environment.getExternalStorageDirectory();
                File storagePath = new File(folder, "FILE.mp4");
                if (!folder.exists()) {
                    folder.mkdirs();
                }

                FileOutputStream outStream = new FileOutputStream(storagePath);
                byte[] buff = new byte[1024];

                int len = 0;

                if (input != null) {
                    while ((len = input.read(buff)) > 0) {
                        outStream.write(buff, 0, len);
                    }
                }

                outStream.close();
                return storagePath.toString();
            }


        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }
        }
        return null;
    }

    /**
     * Maps the options sheet's choice onto the matching button handler, ignoring case. Any other
     * tag does nothing.
     */
    @Override
    public void onTagAdded(String tag) {
        if (tag.equalsIgnoreCase("Report")) {
            reportBtn.performClick();
        } else if (tag.equalsIgnoreCase("Save")) {
            save_status_btn.performClick();
        } else if (tag.equalsIgnoreCase("Fav")) {
            fav_btn.performClick();
        } else if (tag.equalsIgnoreCase("Del")) {
            delete_lay.performClick();
        }
    }

    /**
     * Starts a DownloadTask for the URL; the path returned by downloadVideo is reported in
     * onPostExecute.
     */
    public void newDownload(String image_url) {
        new DownloadTask(AllStatusWall.this).execute(image_url);
    }

    /**
     * Runs downloadVideo off the main thread. onPreExecute takes a partial wake lock and shows a
     * blocking progress dialog. onPostExecute releases the lock, dismisses the dialog, shows the
     * outcome and asks the media scanner to index the file.
     */
    public class DownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private PowerManager.WakeLock mWakeLock;
        ProgressDialog progressDialog;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            try {
                return downloadVideo(sUrl[0]);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A partial wake lock keeps the CPU running during the download if the screen turns
            // off. onPostExecute releases it whether the download succeeded or returned null.
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
            mWakeLock.acquire();
            progressDialog = new ProgressDialog(AllStatusWall.this);
            progressDialog.setMessage("Downloading Post");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            progressDialog.setMessage("Downloading " + progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            mWakeLock.release();
            progressDialog.dismiss();
            if (result == null)
                Toast.makeText(context, "Download error: " + result, Toast.LENGTH_LONG).show();
            else
                Toast.makeText(context, "File downloaded", Toast.LENGTH_SHORT).show();


            // Scanning adds the saved file to the device's media store so gallery apps can list
            // it.
            MediaScannerConnection.scanFile(AllStatusWall.this, new String[]{result}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });
        }

    }
}
