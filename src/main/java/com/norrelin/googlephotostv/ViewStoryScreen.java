/*
 * Shows a full-screen slideshow of stories that are read from the "story" shared preference as a
 * Gson list, starting at the intent's "index" extra. processNewSelection renders the story in
 * selected_object: it drops expired ones, refreshes favourite and like state, binds the reply list
 * and loads a video or an image. An image that finishes loading, or a video that ends, calls
 * startTimer, whose onFinish moves current_index on and calls processNewSelection again. Likes are
 * kept in the Realtime Database, replies and deletions in the Firestore collection
 * tv_users_story_wall, and favourites through appDatabase. The fields remaining, slide_enable and
 * isPlaying are shared by the timer, the buttons and the key handler, and onCreate must bind every
 * view before its final processNewSelection call.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norrelin.googlephotostv.adapter.StatusAdapter;
import com.norrelin.googlephotostv.adapter.StatusCommentAdapter;
import com.norrelin.googlephotostv.model.GoogleUser;
import com.norrelin.googlephotostv.model.MessageReply;
import com.norrelin.googlephotostv.model.PostRedirectType;
import com.norrelin.googlephotostv.model.StatusObject;
import com.norrelin.googlephotostv.model.StoryObject;
import com.norrelin.googlephotostv.room.AppDatabase;
import com.norrelin.googlephotostv.room.DatabaseClient;
import com.norrelin.googlephotostv.room.FavObject;
import com.norrelin.googlephotostv.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class ViewStoryScreen extends AppCompatActivity {
    CheckBox auto_slide_btn;
    ListView user_comment_list;
    EditText reply_message_txt;
    ImageView send_btn;
    ImageView back_btn;
    ImageView status_image;
    ImageView status_bg_image;
    private Drawable current_status_image;

    /**
     * Position of selected_object in storyObjects. It starts from the intent extra, moves forward
     * or wraps in the timer's onFinish, and is taken modulo the new size when an expired story is
     * removed.
     */
    int current_index = 0;
    private static final String TAG = "AllStatusWall";
    LinearLayout mystatus;
    SeekBar seekBar;
    /**
     * Slide length in seconds. The seek bar moves in 100 ms steps, so a full 10 s slide ends at
     * progress 10000 / 100 = 100.
     */
    int seconds = 10;
    /**
     * Milliseconds shown so far of the current slide, measured against the full length and not
     * against the last restart.
     */
    long time_passed = 0;
    /**
     * Milliseconds left on the slide, passed to each new CountDownTimer so a restart carries on
     * from where the last one stopped. It reads seconds during field initialisation, so seconds
     * must stay declared above it: the reverse order would give 0 here. It is reset to the full
     * length when an image is ready or auto slide is switched off, and set to 0 when a video ends.
     */
    long remaining = seconds * 1000;
    /**
     * Holds the Firebase Storage reference built for the last image whose path lacked the
     * substring checked in processNewSelection.
     */
    StorageReference storageReference = null;
    boolean enable_like = false;
    ImageView save_status_btn;
    /**
     * Request code shared by the permission prompts of the save and the share button.
     */
    private static int PERMISSION_CODE = 8;
    TextView statustxt;
    VideoView statusVideoView;
    FrameLayout video_frame;
    String[] likes_array = new String[]{};
    String post_likes = "";
    /**
     * An empty string marks the current slide as an image; a non-empty value is the video path.
     * Both the save and the share button branch on this.
     */
    private String current_video_path = "";
    /**
     * Story now on screen. Every button handler reads it when clicked, so it always acts on
     * whichever slide is showing at that moment.
     */
    StoryObject selected_object = null;
    /**
     * Like total from the last loadLikes read, then adjusted locally as the like button's writes
     * complete.
     */
    long like_count = 0;
    StatusAdapter statusAdapter;
    ImageView show_hide_comments;
    /**
     * Gate checked first in startTimer. The auto-slide checkbox clears and sets it, and typing in
     * the reply box clears it; only the checkbox sets it back to true.
     */
    boolean slide_enable = true;
    CountDownTimer countDownTimer;
    StatusCommentAdapter statusCommentAdapter;
    TextView user_name;
    ImageView user_image;
    LinearLayout share_lay;
    SharedPreferences sharedPreferences;
    boolean is_premium = false;
    LinearLayout comment_lay;
    /**
     * True when my_user_id was found among the like keys of the current story, or after a like the
     * user just tapped.
     */
    boolean isLiked = false;
    boolean isAdded = false;
    ImageView flag_btn;
    StatusObject statusObject  = null;
    StatusObject mystatusObject = null;
    TextView reportBtn;
    /**
     * Signed-in user id from preferences, or an empty string when none is stored.
     */
    String my_user_id ="";
    LinearLayout user_lay;
    /**
     * Parsed once in onCreate and shrunk in place as expired stories are removed; when it becomes
     * empty the activity finishes.
     */
    ArrayList<StoryObject> storyObjects;
    TextView totalLikesCounttxt;
    ImageView likeBtn;
    LinearLayout open_comment_lay;
    ImageView fav_btn;
    LinearLayout delete_lay;
    /**
     * Favourite lookups, inserts and removals go through favDao, called directly from checkIfFav
     * and the favourite button.
     */
    AppDatabase appDatabase;

    /**
     * Does nothing when auto slide is disabled. Otherwise it cancels any earlier countdown, so
     * only one timer drives the slideshow, and starts a new one for the remaining time, ticking
     * every 100 ms.
     */
    private void startTimer(){
        if(slide_enable==false){
            return;
        }
        if(countDownTimer!=null){
            countDownTimer.cancel();
        }
        // Starting from remaining and not from the full length is what lets pause and resume keep
        // the position. Example: paused with 6300 ms left, the new timer runs for 6300 ms more.
        countDownTimer = new CountDownTimer(remaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                try {
                    remaining = millisUntilFinished;
                    // Example: a timer restarted at 6300 ms, ticking at 5000 ms left, gives
                    // time_passed 10000 - 5000 = 5000 and seek bar progress 50.
                    time_passed = (seconds * 1000) - millisUntilFinished;
                    seekBar.setProgress((int) (time_passed / 100));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // Moves to the next story when the slide time runs out, wrapping to the first after
            // the last.
            public void onFinish() {
                try{
                    if(current_index+1<storyObjects.size()){
                        current_index++;
                    }
                    else{
                        // With a single story the activity is finished. finish() only schedules
                        // the close, so the lines below still reload index 0 in the meantime.
                        current_index = 0;
                        if(storyObjects.size()==1){
                            finish();
                        }
                    }
                    selected_object = storyObjects.get(current_index);
                    processNewSelection();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Renders selected_object and, for images, starts the countdown once the picture arrives. Any
     * exception is caught and printed, which leaves the slide partly drawn.
     */
    private void processNewSelection(){
        try {
            // A story older than 24 h is deleted and the next one is shown in its place.
            if(statusExpired(selected_object)){
                storyObjects.remove(current_index);
                if(storyObjects.isEmpty()){
                    finish();
                    return;
                }
                // Example with three stories: removing index 2 leaves size 2 and 2 % 2 = 0 wraps
                // to the first; removing index 1 gives 1 % 2 = 1, the story that followed. The
                // recursion repeats until a live story is found or the list is empty.
                current_index = current_index % storyObjects.size();
                selected_object = storyObjects.get(current_index);
                processNewSelection();
                return;
            }
            // checkIfFav answers at once from the local store; loadLikes answers later, so the
            // heart may show the previous state until its callback runs.
            checkIfFav();
            loadLikes();
            // A fresh adapter is bound over this story's own reply list. The send button appends
            // to that same list and notifies this adapter.
            statusCommentAdapter = new StatusCommentAdapter(this, selected_object.getMessageReplyList());
            user_comment_list.setAdapter(statusCommentAdapter);
            // The progress bar is hidden until an image's ready callback shows it, so videos play
            // without it.
            seekBar.setVisibility(View.GONE);
            // On the viewer's own story the delete control replaces the reply box.
            if(selected_object.getGoogleUser().getUser_id().equalsIgnoreCase(my_user_id)){
                delete_lay.setVisibility(View.VISIBLE);
                comment_lay.setVisibility(View.GONE);

            }
            else{
                delete_lay.setVisibility(View.GONE);
                comment_lay.setVisibility(View.VISIBLE);
            }
            // A story with no type is treated as an image, and the type is written back onto the
            // object.
            if(selected_object.getType()==null){
                selected_object.setType("image");
            }
            if (selected_object.getType().equalsIgnoreCase("video")) {
                status_image.setVisibility(View.GONE);
                video_frame.setVisibility(View.VISIBLE);
                save_status_btn.setVisibility(View.VISIBLE);
                share_lay.setVisibility(View.GONE);
                String path = selected_object.getStatus_image_path();
                current_video_path = path;
                // VideoView prepares asynchronously; playback begins in onPrepared, not here.
                statusVideoView.setVideoPath(path);
                statusVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                statusVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // The player stays the VideoView's own: a later video calls setVideoPath
                        // on it again. With auto slide on, the next story follows at once.
                        remaining = 0;
                        startTimer();
                    }
                });
            } else {
                status_image.setVisibility(View.VISIBLE);
                video_frame.setVisibility(View.GONE);
                share_lay.setVisibility(View.VISIBLE);
                current_video_path = "";
                // Paths containing this substring are loaded as URLs with a placeholder. Any other
                // path is treated as a child path in Firebase Storage.
                if (selected_object.getStatus_image_path().contains("pexels")) {
                    Glide.with(ViewStoryScreen.this).load(selected_object.getStatus_image_path()).placeholder(R.drawable.placeholder).addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false lets Glide handle the failure itself. No countdown
                            // starts, so auto slide waits on this story until the user moves on.
                            return false;
                        }
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            save_status_btn.setVisibility(View.VISIBLE);
                            try {
                                current_status_image = resource;
                                seekBar.setVisibility(View.VISIBLE);
                                status_image.setImageDrawable(resource);
                                status_bg_image.setImageDrawable(resource);
                                // The countdown is started only once the image has been drawn,
                                // with the full slide length, so slow loads never eat into display
                                // time. A video starts it only when it ends.
                                remaining = seconds * 1000;
                                startTimer();
                            }catch (Exception e){
                                e.printStackTrace();
                                Log.e(TAG, "onResourceReady: "+e.getMessage() );
                            }
                            // Returning false also lets Glide set the resource into the target
                            // view itself.
                            return false;
                        }
                    }).into(status_image);
                    // A second request with the same URL fills the blurred background view.
                    Glide.with(ViewStoryScreen.this).load(selected_object.getStatus_image_path()).placeholder(R.drawable.placeholder).into(status_bg_image);
                }
                else {
                    // The image path is resolved as a child of the Storage root reference.
                    storageReference = FirebaseStorage.getInstance().getReference().child(selected_object.getStatus_image_path());
                    // DiskCacheStrategy.NONE keeps these images out of Glide's disk cache, so each
                    // showing fetches them again.
                    Glide.with(ViewStoryScreen.this).load(storageReference).diskCacheStrategy(DiskCacheStrategy.NONE).addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            try {
                                current_status_image = resource;
                                seekBar.setVisibility(View.VISIBLE);
                                status_image.setImageDrawable(resource);
                                status_bg_image.setImageDrawable(resource);
                                remaining = seconds * 1000;
                                startTimer();
                            }catch (Exception e){
                                e.printStackTrace();
                                Log.e(TAG, "onResourceReady: "+e.getMessage() );
                            }
                            return false;
                        }
                    }).into(status_image);
                }
            }
            // Shows the story owner's avatar and name, replacing the signed-in user's values that
            // onCreate sets before its first processNewSelection call.
            Glide.with(ViewStoryScreen.this).load(selected_object.getGoogleUser().getUser_image()).into(user_image);
            user_name.setText(selected_object.getGoogleUser().getUser_name());
            try{
                // The call-to-action text appears only for PROFILE or WEB redirects; the statustxt
                // click handler relies on this to find boost options present.
                if(selected_object.getBoostOptions()!=null && selected_object.getBoostOptions().getPostRedirectType()!= PostRedirectType.NONE){
                    if (selected_object.getBoostOptions().getPostRedirectType() == PostRedirectType.PROFILE){
                        statustxt.setText("Visit Profile");
                        statustxt.setVisibility(View.VISIBLE);
                    }
                    else if (selected_object.getBoostOptions().getPostRedirectType() == PostRedirectType.WEB){
                        statustxt.setText("Visit Link");
                        statustxt.setVisibility(View.VISIBLE);
                    }
                }
                else{
                    statustxt.setVisibility(View.GONE);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // Re-run on each slide so the header and call-to-action animate in again.
            startanimationViews();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Reads the story's likes, wall_post_likes/<timestamp>/<user id>, as the like button writes them.
     */
    private void loadLikes(){
        // A single read, not a live listener: likes made by others later are not seen until the
        // story is shown again. Example: keys u1 and u2 with my id u2 give like_count 2 and
        // isLiked true.
        FirebaseDatabase.getInstance().getReference().child("wall_post_likes").child(selected_object.getTimestamp()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Both values are reset before counting, so the previous story's state never
                // carries over.
                isLiked = false;
                like_count = 0;
                for(DataSnapshot like : snapshot.getChildren()){
                    like_count++;
                    isLiked = isLiked || like.getKey().equalsIgnoreCase(my_user_id);
                }
                updateLikeBtn();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    /**
     * Draws the heart from isLiked and the number from like_count; it is called after every change
     * to either.
     */
    private void updateLikeBtn(){
        if(isLiked==true){
            likeBtn.setImageResource(R.drawable.red_heart);
        }
        else{
            likeBtn.setImageResource(R.drawable.white_heart);
        }
        totalLikesCounttxt.setText(""+like_count);
    }

    /**
     * Premium status is read again each time the screen returns, for example after RewardActivity.
     */
    protected void onResume() {
        super.onResume();
        is_premium = Constants.isPremiumUser(this);
    }

    /**
     * Banner ads are skipped on TV devices; elsewhere the layout's AdView gets a default request.
     */
    private void loadAd(){
        if(Constants.is_tv_device) {
            return;
        }
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        Log.e(TAG, "loadAd: ");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_view_story_screen);
        appDatabase = DatabaseClient.getInstance(this).getAppDatabase();



        sharedPreferences = getSharedPreferences("com_photo_prefs",MODE_PRIVATE);
        my_user_id = sharedPreferences.getString("user_id","");
        is_premium = Constants.isPremiumUser(this);
        // TypeToken keeps the generic element type, so Gson builds StoryObject items and not plain
        // maps.
        Type storyListType = new TypeToken<ArrayList<StoryObject>>() {
        }.getType();
        // The "story" preference must hold a JSON array. With the empty-string default Gson
        // returns null and the get below throws.
        storyObjects = new Gson().fromJson(sharedPreferences.getString("story",""), storyListType);
        // The index defaults to 0 and must lie inside the list, or get throws before any view is
        // bound.
        current_index = getIntent().getIntExtra("index",0);
        selected_object = storyObjects.get(current_index);
        reply_message_txt = findViewById(R.id.reply_input_txt);
        send_btn = findViewById(R.id.send_reply_button);
        back_btn = findViewById(R.id.back_btn);
        status_image = findViewById(R.id.user_status_image);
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
        flag_btn= findViewById(R.id.flag_btn);
        fav_btn= findViewById(R.id.fav_btn);

        show_hide_comments =findViewById(R.id.show_hide_comments);
        // Toggles the reply list between visible and gone; the comment button below reuses it
        // through performClick.
        show_hide_comments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(findViewById(R.id.user_comment_list).getVisibility()==View.VISIBLE){
                    findViewById(R.id.user_comment_list).setVisibility(View.GONE);
                }
                else{
                    findViewById(R.id.user_comment_list).setVisibility(View.VISIBLE);
                }
            }
        });
        open_comment_lay.setOnClickListener(view -> show_hide_comments.performClick());


        statustxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Boost options are only dereferenced here because the button is visible only when
                // they exist and name PROFILE or WEB.
                if(selected_object.getBoostOptions().getPostRedirectType() == PostRedirectType.WEB){
                    try{
                        // The countdown is stopped first so the slideshow does not move on while
                        // the browser is open.
                        if(countDownTimer!=null) countDownTimer.cancel();
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(selected_object.getBoostOptions().getLink())));
                    }
                    catch (Exception e){
                        e.printStackTrace();
                        // Without an app to handle the link, startActivity throws and this toast
                        // is shown.
                        Toast.makeText(ViewStoryScreen.this, "Browser must be installed on this device to view the link", Toast.LENGTH_LONG).show();
                    }
                }
                else if(selected_object.getBoostOptions().getPostRedirectType() == PostRedirectType.PROFILE){
                    // A profile redirect reuses the header's click handler, which opens the story
                    // owner's profile.
                    user_lay.performClick();
                }
            }
        });

        fav_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // A null lookup by timestamp means the story is not yet a favourite; the click
                    // then saves it and turns the icon red, otherwise removes it and turns it
                    // white.
                    if(appDatabase.favDao().checkIfExists(selected_object.getTimestamp())==null){
                        fav_btn.setColorFilter(ContextCompat.getColor(ViewStoryScreen.this,R.color.gnt_red));
                        FavObject favObject = new FavObject();
                        Constants.copyStoryProperties(favObject,selected_object);
                        appDatabase.favDao().insert(favObject);
                    }
                    else{
                        FavObject favObject = new FavObject();
                        Constants.copyStoryProperties(favObject,selected_object);
                        // Removal passes a freshly built FavObject copied from the story, not the
                        // stored row.
                        appDatabase.favDao().remove(favObject);
                        fav_btn.setColorFilter(ContextCompat.getColor(ViewStoryScreen.this,R.color.white));

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

        flag_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag icon just triggers the report button's handler.
                reportBtn.performClick();
            }
        });

        // Decided once for the starting story by its user id; later slides keep whatever
        // visibility this set.
        if(my_user_id.equalsIgnoreCase(selected_object.getUser_id())){
            flag_btn.setVisibility(View.GONE);
        }

        reportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent gotoReprt = new Intent(ViewStoryScreen.this, ReportContentScreen.class);
                // The reported user travels as the whole GoogleUser object, while the reporter is
                // only an id string.
                gotoReprt.putExtra("reportedUserID", selected_object.getGoogleUser());
                gotoReprt.putExtra("reporterID", my_user_id);
                gotoReprt.putExtra("contentID", selected_object.getTimestamp());
                gotoReprt.putExtra("type", "c");
                ViewStoryScreen.this.startActivity(gotoReprt);
            }
        });


        share_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving or sharing requires premium; others are sent to RewardActivity with
                // down_access 1.
                if (Constants.isPremiumUser(ViewStoryScreen.this)) {
                    if (ActivityCompat.checkSelfPermission(ViewStoryScreen.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED  || ActivityCompat.checkSelfPermission(ViewStoryScreen.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                        // If either storage permission is missing, the prompt is shown and nothing
                        // is saved on this tap.
                        requestPermissions(
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.MANAGE_EXTERNAL_STORAGE}, PERMISSION_CODE);
                    }
                    else {
                        // An empty video path means the slide is an image, so the bitmap from the
                        // image view is used.
                        if (current_video_path.equalsIgnoreCase("")) {
                            // Until the image has loaded there is no bitmap to save or share.
                            if (!(status_image.getDrawable() instanceof BitmapDrawable)) return;
                            Toast.makeText(ViewStoryScreen.this, "Saving Status...", Toast.LENGTH_LONG).show();
                            status_image.setDrawingCacheEnabled(true);
                            status_image.buildDrawingCache();
                            Bitmap bm = ((BitmapDrawable) status_image.getDrawable()).getBitmap();
                            // Still images are shared. Videos use the stored path in the branch
                            // below.
                            Constants.shareImageandText(ViewStoryScreen.this, bm);
                        } else {
                            // For a video, the stored path is handed to saveStatusVideo instead of
                            // sharing it.
                            Constants.saveStatusVideo(ViewStoryScreen.this, current_video_path);
                        }
                    }
                }
                else{
                    Toast.makeText(ViewStoryScreen.this, "Upgrade to Creator Version",
                            Toast.LENGTH_LONG).show();
                    startActivity(new Intent(ViewStoryScreen.this, RewardActivity.class).putExtra("down_access",1));
                }
            }
        });

        save_status_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same gates as the share button: premium first, then both storage permissions.
                if (Constants.isPremiumUser(ViewStoryScreen.this)) {
                    if (ActivityCompat.checkSelfPermission(ViewStoryScreen.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED  || ActivityCompat.checkSelfPermission(ViewStoryScreen.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                        requestPermissions(
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.MANAGE_EXTERNAL_STORAGE}, PERMISSION_CODE);
                    }
                    else {
                        if (current_video_path.equalsIgnoreCase("")) {
                            // Until the image has loaded there is no bitmap to save or share.
                            if (!(status_image.getDrawable() instanceof BitmapDrawable)) return;
                            Toast.makeText(ViewStoryScreen.this, "Saving Status...", Toast.LENGTH_LONG).show();
                            status_image.setDrawingCacheEnabled(true);
                            status_image.buildDrawingCache();
                            Bitmap bm = ((BitmapDrawable) status_image.getDrawable()).getBitmap();
                            // Still images from this button go to SaveImage. Videos are saved from
                            // their path as with the other button.
                            Constants.SaveImage(ViewStoryScreen.this, bm);
                        } else {
                            Constants.saveStatusVideo(ViewStoryScreen.this, current_video_path);
                        }
                    }
                }
                else{
                    Toast.makeText(ViewStoryScreen.this, "Upgrade to Creator or Diamond Version",
                            Toast.LENGTH_LONG).show();
                    startActivity(new Intent(ViewStoryScreen.this, RewardActivity.class).putExtra("down_access",1));
                }
            }
        });
        // Optimistic toggle: the heart changes at once, then the database write's completion
        // confirms or reverts it.
        likeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isLiked){
                    isLiked = false;
                    updateLikeBtn();
                    // Unliking deletes wall_post_likes/<timestamp>/<my id>; on failure isLiked
                    // goes back to true and the error is shown.
                    FirebaseDatabase.getInstance().getReference().child("wall_post_likes").child(selected_object.getTimestamp()).child(my_user_id).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                isLiked = false;
                            } else {
                                isLiked = true;
                                Toast.makeText(ViewStoryScreen.this, task.getException().getMessage(), Toast.LENGTH_SHORT).show();

                            }
                            like_count--;
                            updateLikeBtn();
                        }
                    });
                }
                else{
                    isLiked = true;
                    updateLikeBtn();
                    // Liking writes my id as both key and value under the story's timestamp, the
                    // layout loadLikes counts. The count rises only once the write succeeds.
                    FirebaseDatabase.getInstance().getReference().child("wall_post_likes").child(selected_object.getTimestamp()).child(my_user_id).setValue(my_user_id).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                like_count++;
                                Toast.makeText(ViewStoryScreen.this, "Liked", Toast.LENGTH_SHORT).show();

                            } else {
                                isLiked = false;
                                Toast.makeText(ViewStoryScreen.this, task.getException().getMessage(), Toast.LENGTH_SHORT).show();

                            }
                            updateLikeBtn();
                        }
                    });
                }
            }
        });
        // The first keystroke disables auto slide. The countdown already running is not cancelled,
        // so its onFinish still moves on one story, but the next startTimer call returns at once.
        reply_message_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try{
                    slide_enable = false;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Bound after the listeners but before the header is filled below and before
        // processNewSelection uses these views.
        user_image = findViewById(R.id.user_image);
        user_name = findViewById(R.id.user_name);
        comment_lay = findViewById(R.id.comment_lay);

        user_lay = findViewById(R.id.user_lay);
        user_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ViewStoryScreen.this,ProfileScreen.class);
                // otherUser is true whenever the story's owner is not the signed-in user.
                intent.putExtra("otherUser",!my_user_id.equalsIgnoreCase(selected_object.getGoogleUser().getUser_id()));
                intent.putExtra("user",selected_object.getGoogleUser());
                startActivity(intent);
            }
        });
        delete_lay = findViewById(R.id.remove_status);
        delete_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    FirebaseFirestore db = FirebaseFirestore.getInstance();
                    // The timer is stopped and a non-cancelable dialog shown, so the slide cannot
                    // change while the delete is pending.
                    if(countDownTimer!=null) countDownTimer.cancel();
                    showDialog("Deleting your Story");
                    db.collection("tv_users_story_wall").document(selected_object.getDocument_id()).delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                Toast.makeText(ViewStoryScreen.this, "Your Story Removed", Toast.LENGTH_SHORT).show();
                                // On success the whole screen closes. On failure the dialog hides
                                // but the countdown is not restarted.
                                finish();
                            } else {
                                hideDialoge();
                                Toast.makeText(ViewStoryScreen.this, "Could not delete. Try again", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // Draws a frame around the focused control so D-pad users can see where focus is.
        delete_lay.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    delete_lay.setBackgroundResource(R.drawable.rect);
                }
                else {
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
                }
                else {
                    auto_slide_btn.setBackground(null);
                }
            }
        });

        auto_slide_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Turning auto slide on resumes from remaining, the value left by the last pause
                // or reset.
                if(isChecked==true){
                    slide_enable = true;
                    seekBar.setVisibility(View.GONE);
                    startTimer();
                }
                else{
                    slide_enable = false;
                    seekBar.setProgress(0);
                    seekBar.setVisibility(View.GONE);
                    // Turning it off resets the slide to its full 10000 ms, so switching it back
                    // on runs a whole slide again.
                    remaining = seconds * 1000;
                    if(countDownTimer!=null){
                        countDownTimer.cancel();
                    }

                }
            }
        });


        send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // Replies require premium; others are sent to RewardActivity.
                    if(Constants.isPremiumUser(ViewStoryScreen.this)==false){
                        Toast.makeText(ViewStoryScreen.this, "Upgrade to Creator Version",
                                Toast.LENGTH_LONG).show();
                        startActivity(new Intent(ViewStoryScreen.this, RewardActivity.class).putExtra("down_access",1));
                        return;
                    }
                    // Blank or whitespace-only input is ignored; text that is sent keeps its
                    // surrounding spaces.
                    if(reply_message_txt.getText().toString().trim().length()==0){
                        return;
                    }
                    // The reply's author is built from the signed-in user's stored profile values,
                    // empty when missing.
                    String name =sharedPreferences.getString("user_name","");
                    String email = sharedPreferences.getString("user_email","");
                    String id = sharedPreferences.getString("user_id","");
                    String image = sharedPreferences.getString("user_image","");
                    GoogleUser googleUser = new GoogleUser();
                    googleUser.setUser_id(id);
                    googleUser.setUser_name(name);
                    googleUser.setUser_image(image);
                    googleUser.setEmail(email);
                    MessageReply messageReply = new MessageReply();
                    messageReply.setGoogleUser(googleUser);
                    messageReply.setMesssage(reply_message_txt.getText().toString());
                    // The reply is added to the local list and shown first. Then the whole list is
                    // written, replacing the messageReplyList of the story's Firestore document.
                    selected_object.getMessageReplyList().add(messageReply);
                    reply_message_txt.setText("");
                    statusCommentAdapter.notifyDataSetChanged();
                    Map<String, Object> update = new HashMap<>();
                    update.put("messageReplyList", selected_object.getMessageReplyList());
                    FirebaseFirestore.getInstance().collection("tv_users_story_wall").document(selected_object.getDocument_id()).update(update).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()){
                                Toast.makeText(ViewStoryScreen.this, "Reply Sent", Toast.LENGTH_LONG).show();
                            }
                            else{
                                Toast.makeText(ViewStoryScreen.this, "Reply Could not Sent", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

        try {
            // Both caches are skipped so a changed profile image shows at once.
            // processNewSelection then replaces these values with the story owner's.
            Glide.with(ViewStoryScreen.this).load(sharedPreferences.getString("user_image", "")).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(user_image);
            user_name.setText(sharedPreferences.getString("user_name",""));
        }catch (Exception e){
            e.printStackTrace();
        }

        // Must be bound before processNewSelection below, which sets its adapter.
        user_comment_list = findViewById(R.id.user_comment_list);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Renders the first story. Ads load only for users who are not premium.
        processNewSelection();
        if(!is_premium){
            loadAd();
            loadInterstitial();
        }
    }
    /**
     * The header uses setAnimation, which runs on its next draw, while the call-to-action starts
     * at once.
     */
    void startanimationViews(){
        Animation a = AnimationUtils.loadAnimation(this, R.anim.left_right);
        Animation b = AnimationUtils.loadAnimation(this, R.anim.right_left);
        user_lay.setAnimation(a);
        statustxt.startAnimation(b);
    }
    /**
     * Paints the favourite icon from the stored state for this story's timestamp: red when a row
     * exists, white otherwise.
     */
    private void checkIfFav(){
        if(appDatabase.favDao().checkIfExists(selected_object.getTimestamp())==null){
            fav_btn.setColorFilter(ContextCompat.getColor(ViewStoryScreen.this,R.color.white));
        }
        else{
            fav_btn.setColorFilter(ContextCompat.getColor(ViewStoryScreen.this,R.color.gnt_red));
        }
    }
    /**
     * Fire-and-forget delete with no completion listener; only exceptions thrown at once are
     * caught.
     */
    private void deleteStatus(String id){
        try{
            FirebaseFirestore.getInstance().collection("tv_users_story_wall").document(id).delete();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    Dialog progressDialog;
    /**
     * Each call creates a new non-cancelable dialog with a transparent window, so only the loading
     * layout shows, and stores it for hideDialoge and onPause.
     */
    private void showDialog(String msg){
        progressDialog = new Dialog(ViewStoryScreen.this);
        progressDialog.setContentView(R.layout.loading);
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.show();
    }
    private void hideDialoge(){
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
    }
    /**
     * Here the local seconds holds milliseconds per hour, 3600000, and shadows the slide-length
     * field. Integer division counts whole hours: 24 h 59 min gives 24 and is kept, 25 h gives 25
     * and is expired. A non-numeric timestamp makes parseLong throw, which processNewSelection's
     * catch absorbs.
     */
    private boolean statusExpired(StoryObject statusObject){
        long seconds = 3600000;
        Date post_date = new Date(Long.parseLong(statusObject.getTimestamp()));
        Calendar calendar = Calendar.getInstance();
        Date currentDate = calendar.getTime();
        int count_difference = (int) ((currentDate.getTime() - post_date.getTime()) / seconds);
        if(count_difference>24){
            // Expiry has a side effect: the Firestore document is deleted as soon as this returns
            // true.
            deleteStatus(statusObject.getDocument_id());
            return true;
        }
        return false;
    }

    InterstitialAd interstitialAd;

    private void loadInterstitial(){
        // Audience Network interstitial whose placement id comes from a string resource.
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.ADMOB_INTER));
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
     * Dismisses the loading dialog when the screen pauses, so it does not outlive the visible
     * window.
     */
    protected void onPause() {
        super.onPause();
        if (progressDialog!=null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * Non-static inner task, started through newDownload. The UI callbacks bracket the background
     * download: a wake lock and a dialog are taken before it and released after it.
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
                // Any exception, including a ClassCastException from a plain http URL in
                // downloadVideo, ends as a null result.
                return downloadVideo(sUrl[0]);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // keep the CPU awake while the download runs
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running with the screen off until onPostExecute
            // releases it.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
            mWakeLock.acquire();
            progressDialog = new ProgressDialog(ViewStoryScreen.this);
            progressDialog.setMessage("Downloading Post");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            progressDialog.setMessage("Downloading "+progress[0]);
        }
        @Override
        protected void onPostExecute(String result) {
            mWakeLock.release();
            progressDialog.dismiss();
            // A null result means downloadVideo failed or threw.
            if (result == null) {
                Toast.makeText(context, "Download error: "+result, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, "File downloaded", Toast.LENGTH_SHORT).show();
            }
            MediaScannerConnection.scanFile(ViewStoryScreen.this,
                    new String[]{result}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });
        }
    }
    /**
     * Streams the URL into FILE.mp4 in the public Downloads folder, replacing any earlier file of
     * that name. It returns the file's path, or null on a malformed URL or an I/O error. The
     * connection is cast to HttpsURLConnection, so an http URL throws.
     */
    private String downloadVideo(String url){
        InputStream input = null;
        String result = null;
        try {
            URL url2 = new URL(url);
            input = url2.openStream();
            final HttpsURLConnection urlConnection = (HttpsURLConnection) url2.openConnection();
            final int ContentLength = urlConnection.getContentLength();
            String downloadDest = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
            File folderF = new File(downloadDest);
            if (urlConnection != null) {
                String fileName = Environment.getExternalStorageDirectory()
                        .toString();
                File myFile = new File(folderF, "FILE.mp4");

                // Create new folder if needed
                if (!folderF.exists()) {
                    // Creates the Downloads folder if it is missing, before the output stream
                    // opens the file.
                    folderF.mkdirs();
                }

                // Output stream to write file
                FileOutputStream output = new FileOutputStream(myFile);

                final byte data[] = new byte[1024];
                int count;
                if (input != null) {
                    // Copies in 1 KiB chunks until read returns -1 at the end of the stream.
                    while ((count = input.read(data)) > 0) {
                        output.write(data, 0, count);
                    }
                }
                output.close();
                result = myFile.toString();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        } finally {
            // Closes the input whether or not the copy succeeded; a failure while closing is
            // ignored.
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException io) {
            }
        }
        return result;
    }
    /**
     * Entry point for the download: the URL becomes sUrl[0] in doInBackground.
     */
    public void newDownload(String url){
        new DownloadTask(ViewStoryScreen.this).execute(url);
    }

    /**
     * Acts on key-up only, so one press toggles once. Play/pause, D-pad centre and Enter toggle
     * the slideshow, and Back closes it. The event is always passed on to super, so the focused
     * view receives it too.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        try{
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if(event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // isPlaying starts out true, as the story's timer runs once its image is shown,
                    // so the first play/pause press pauses.
                    if(isPlaying){
                        isPlaying = false;
                        countDownTimer.cancel();

                        Toast.makeText(this, "Paused", Toast.LENGTH_SHORT).show();
                    }
                    else{
                        isPlaying = true;
                        // Resumes through startTimer, which continues from remaining but still
                        // does nothing while auto slide is off.
                        startTimer();
                        Toast.makeText(this, "Playing", Toast.LENGTH_SHORT).show();
                    }
                }
                else if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    finish();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return super.dispatchKeyEvent(event);
    }


    /**
     * Play/pause state for the remote keys only; it is separate from slide_enable, which the
     * checkbox and the reply box control.
     */
    boolean isPlaying = true;
}
