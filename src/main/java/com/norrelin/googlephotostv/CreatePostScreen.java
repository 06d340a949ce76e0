/*
 * Lets the user turn one image or video into a wall post or a story and publish it. onCreate reads
 * the extras and previews the media, and bindViews wires a tab strip (privacy, hashtags, boost,
 * finalize) whose choices build up in shared fields: selectedPrivacy, tags_data, boostOptions,
 * isStory and, at post time, status_text. The post button then takes one of three paths. A local
 * video is length-checked, compressed by CompressVideo, uploaded by UploadVideoStatusWall and
 * uploadVideo, and saved by saveUserVideoStatus with its download URL. A local image or a
 * "googleusercontent" path is re-encoded and uploaded by UploadStatusWall and uploadImage, then
 * saved by saveUserStatus under its storage name; any other path goes straight to saveUserStatus.
 * Before onCreate, attachBaseContext rewraps the base context with the language saved in
 * preferences.
 */
package com.norrelin.googlephotostv;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.iceteck.silicompressorr.SiliCompressor;
import com.norrelin.googlephotostv.adapter.PostHashtagAdapter;
import com.norrelin.googlephotostv.frames.TagBottomFragment;
import com.norrelin.googlephotostv.model.BoostOptions;
import com.norrelin.googlephotostv.model.GoogleUser;
import com.norrelin.googlephotostv.model.PostPrivacy;
import com.norrelin.googlephotostv.model.PostRedirectType;
import com.norrelin.googlephotostv.model.StatusObject;
import com.norrelin.googlephotostv.model.StoryObject;
import com.norrelin.googlephotostv.utils.Constants;
import com.norrelin.googlephotostv.utils.ImageUtils;
import com.norrelin.googlephotostv.utils.PostManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Builds a post or story from one image or video named by the "path", "local" and "video" intent
 * extras. Tabs step through privacy, hashtags, boost and finalize. Posting uploads the media to
 * Firebase Storage when needed, then saves the entry through PostManager or Firestore.
 */
public class CreatePostScreen extends AppCompatActivity implements TagBottomFragment.TagListner {
    ImageView back;
    /**
     * Log tag shared by the onPostExecute and onTagAdded log lines.
     */
    private static final String TAG = "CreatePost";
    TextView boostNext;
    ImageView bg;
    Button cancel_btn;
    TextView upgrade_btn;
    SharedPreferences sharedPreferences;
    /**
     * From the "local" extra; true routes posting through an upload to Firebase Storage before the
     * entry is saved.
     */
    boolean local = false;
    Button post_btn;
    ImageView photoView;
    RelativeLayout photo_lay;
    /**
     * From the "video" extra; chooses the video preview layout in onCreate and the
     * compress-and-upload video path when posting.
     */
    boolean video = false;
    /**
     * From the "path" extra; a local file path for videos and a Glide-loadable source for images,
     * also checked for "googleusercontent" when not local.
     */
    String path = "";
    String status_txt;
    /**
     * Shared by showDialog and showProgress, so it always points at whichever dialog was created
     * last; hideDialoge, hideProgress and the video upload failure listener dismiss that one.
     */
    ProgressDialog progressDialog;
    RecyclerView post_hashtag_list;
    PostHashtagAdapter postHashtagAdapter;
    VideoView videoView;
    FrameLayout video_lay;
    TextView private_txt, following_txt;
    TextView hashtag_tab;
    TextView boost_tab;
    TextView public_txt;
    TextView finalize_tab;
    TextView privacyNext;
    TextView tagNext;
    LinearLayout privacy_lay;
    LinearLayout hashtag_lay;
    LinearLayout boost_lay;
    LinearLayout finalize_lay;
    TextView privacy_tab;
    /**
     * Output path of CompressVideo, handed over to UploadVideoStatusWall; unset until compression
     * succeeds.
     */
    String processed_file;
    /**
     * Refreshed in onCreate and onResume; only when true do the save methods attach boostOptions
     * to the story or post.
     */
    boolean is_creator = false;
    /**
     * Starts as PUBLIC, so a post saved without touching the privacy pane is public.
     */
    PostPrivacy selectedPrivacy = PostPrivacy.PUBLIC;
    /**
     * Flipped by the story and post tabs; when true, privacyNext skips to finalize, the tag
     * requirement is dropped, and the save methods write a StoryObject instead of a StatusObject.
     */
    boolean isStory = false;

    /**
     * Sets up the full-screen window, reads the extras, shows the matching preview and wires the
     * post flow; bindViews runs before the extras are read because it only needs views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_create_post_screen);
        sharedPreferences = getSharedPreferences("com_photo_prefs", Context.MODE_PRIVATE);
        // Initial premium state; onResume re-reads it each time the screen comes back.
        is_creator = Constants.isPremiumUser(this);
        bindViews();
        local = getIntent().getBooleanExtra("local", false);
        video = getIntent().getBooleanExtra("video", false);
        path = getIntent().getStringExtra("path");
        photo_lay = findViewById(R.id.photo_post_lay);
        video_lay = findViewById(R.id.video_post_lay);

        // Only one of the two preview containers is shown, so the image views and the VideoView
        // never display at the same time.
        if (video) {
            video_lay.setVisibility(View.VISIBLE);
            photo_lay.setVisibility(View.GONE);
        } else {
            video_lay.setVisibility(View.GONE);
            photo_lay.setVisibility(View.VISIBLE);
        }
        post_btn = findViewById(R.id.post_btn);
        cancel_btn = findViewById(R.id.cancel_btn);
        bg = findViewById(R.id.bg);
        photoView = findViewById(R.id.image);
        videoView = findViewById(R.id.post_videoView);
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Non-premium users are sent to RewardActivity and nothing is posted. Otherwise the
        // caption is read, posts without tags are rejected, and the media takes one of three
        // paths. Example: local=true, video=false runs UploadStatusWall; local=false with a path
        // that does not contain "googleusercontent" calls saveUserStatus(path) directly.
        post_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Constants.isPremiumUser(CreatePostScreen.this)) {
                    startActivity(new Intent(CreatePostScreen.this, RewardActivity.class));
                } else {
                    // Read at click time, so edits made in the caption field right up to posting
                    // are included.
                    status_text = ((TextView) findViewById(R.id.status_txt_edt)).getText().toString();
                    // Tags are required for posts only; a story with an empty tags_data passes
                    // this check.
                    if (tags_data.size() == 0 && !isStory) {
                        Toast.makeText(CreatePostScreen.this, "Please add atleast 1 tag", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (local) {
                        if (video) {
                            postVideoStatus();

                        } else {
                            new UploadStatusWall().execute();
                        }
                    } else {
                        // Remote images whose path contains "googleusercontent" are re-uploaded
                        // from the bitmap already loaded into photoView; any other remote path is
                        // stored as is.
                        if (path.contains("googleusercontent")) {
                            new UploadStatusWall().execute();
                        } else {
                            saveUserStatus(path);
                        }

                    }
                }

            }
        });

        // Videos play in the VideoView; images are loaded by Glide into both the background and
        // the main ImageView, each showing the placeholder until the load finishes.
        if (video) {
            initVideo();
        } else {
            Glide.with(this).load(path).placeholder(R.drawable.placeholder).into(bg);
            Glide.with(this).load(path).placeholder(R.drawable.placeholder).into(photoView);

        }

    }

    /**
     * Created in bindViews and handed to PostHashtagAdapter as the same list instance, so adds and
     * removes here show after notifyDataSetChanged; the add button stops new tags at 10.
     */
    ArrayList<String> tags_data;
    /**
     * Caption copied from the status text field when the post button is pressed; saved as the
     * status message.
     */
    String status_text = "";

    /**
     * Looks up the tab, privacy, tag and boost views and attaches their listeners. Some listeners
     * refer to fields such as privacy_lay or add_tag_btn that are assigned further down in this
     * method; that works because clicks only arrive after bindViews has returned.
     */
    private void bindViews() {
        privacy_tab = findViewById(R.id.privacy_tab);
        hashtag_tab = findViewById(R.id.hashtag_tab);
        boost_tab = findViewById(R.id.boost_tab);
        finalize_tab = findViewById(R.id.finalize_tab);
        privacyNext = findViewById(R.id.privacyNext);
        tagNext = findViewById(R.id.hashNext);
        boostNext = findViewById(R.id.boostNext);
        post_hashtag_list = findViewById(R.id.post_hashtag_list);
        // A horizontal LinearLayoutManager lays the chosen hashtags out in one row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(CreatePostScreen.this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        post_hashtag_list.setLayoutManager(layoutManager);
        tags_data = new ArrayList<>();
        postHashtagAdapter = new PostHashtagAdapter(tags_data, CreatePostScreen.this);
        postHashtagAdapter.setOnClick(new PostHashtagAdapter.OnClick() {
            @Override
            public void onItemClicked(int pos) {
                // Removing a chip takes the count below 10, so the add button is shown again.
                tags_data.remove(pos);
                add_tag_btn.setVisibility(View.VISIBLE);
                postHashtagAdapter.notifyDataSetChanged();
            }
        });
        post_hashtag_list.setAdapter(postHashtagAdapter);
        // Moves to the next pane. Stories skip straight to finalize because their hashtag tab is
        // hidden.
        privacyNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isStory) {
                    finalize_tab.performClick();
                } else {
                    hashtag_tab.performClick();
                }

            }
        });
        // Blocks the move to boost until at least one tag has been added; both the null check and
        // the size check show the same toast.
        tagNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tags_data==null) {
                    Toast.makeText(CreatePostScreen.this, "Add atleast 1 tag", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (tags_data.size() == 0) {
                    Toast.makeText(CreatePostScreen.this, "Add atleast 1 tag", Toast.LENGTH_SHORT).show();
                    return;
                }

                boost_tab.performClick();
            }
        });

        boostNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalize_tab.performClick();
            }
        });

        privacyNext = findViewById(R.id.privacyNext);
        story_tab = findViewById(R.id.story_tab);
        post_tab = findViewById(R.id.post_tab);

        // Switches to story mode. The privacy and hashtag tabs and panes are hidden, so stories go
        // from boost to finalize; selectedPrivacy keeps whatever was chosen before.
        story_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                story_tab.setTextColor(ContextCompat.getColor(CreatePostScreen.this, R.color.colorAccent));
                post_tab.setTextColor(ContextCompat.getColor(CreatePostScreen.this, R.color.black));
                isStory = true;
                privacy_lay.setVisibility(View.GONE);
                hashtag_lay.setVisibility(View.GONE);
                boost_tab.setVisibility(View.VISIBLE);
                privacy_tab.setVisibility(View.GONE);
                hashtag_tab.setVisibility(View.GONE);
                // performClick goes through onTabClickListner, which recolours the tab strip and
                // shows the boost pane.
                boost_tab.performClick();
            }
        });
        // Back to post mode: all tabs are shown again, and clicking privacy_tab makes enableLay
        // show the privacy pane.
        post_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post_tab.setTextColor(ContextCompat.getColor(CreatePostScreen.this, R.color.colorAccent));
                story_tab.setTextColor(ContextCompat.getColor(CreatePostScreen.this, R.color.black));
                isStory = false;
                hashtag_tab.setVisibility(View.VISIBLE);
                boost_tab.setVisibility(View.VISIBLE);
                privacy_tab.setVisibility(View.VISIBLE);
                privacy_tab.performClick();
            }
        });


        // All four tabs share one listener; onTabSelected tells them apart by view identity.
        privacy_tab.setOnClickListener(onTabClickListner);
        hashtag_tab.setOnClickListener(onTabClickListner);
        boost_tab.setOnClickListener(onTabClickListner);
        finalize_tab.setOnClickListener(onTabClickListner);

        privacy_lay = findViewById(R.id.privacy_lay);
        hashtag_lay = findViewById(R.id.hashtag_lay);
        boost_lay = findViewById(R.id.boost_lay);
        finalize_lay = findViewById(R.id.finalize_lay);

        public_txt = findViewById(R.id.public_txt);
        private_txt = findViewById(R.id.private_txt);
        following_txt = findViewById(R.id.following_txt);
        public_txt.setOnClickListener(onPrivacyClickListner);
        private_txt.setOnClickListener(onPrivacyClickListner);
        following_txt.setOnClickListener(onPrivacyClickListner);
        // The add-tag text container starts hidden; tags are added through add_tag_btn.
        add_txt = findViewById(R.id.add_tag_txt);
        add_tag_btn = findViewById(R.id.add_tag_btn);
        add_txt.setVisibility(View.GONE);
        selected_tags_lay = findViewById(R.id.selected_tags_lay);
        // Opens the tag picker sheet. This activity implements TagBottomFragment.TagListner, and
        // its onTagAdded appends to tags_data.
        add_tag_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagBottomFragment tagBottomFragment = new TagBottomFragment();
                tagBottomFragment.show(getSupportFragmentManager(), "tag");
            }
        });
        website_txt = findViewById(R.id.link_txt);
        paste_btn = findViewById(R.id.paste_btn);

        website_lay = findViewById(R.id.website_lay);
        nothing_btn = findViewById(R.id.nothing_btn);
        visit_profile_btn = findViewById(R.id.profile_visit_btn);
        visit_webite_btn = findViewById(R.id.website_visit_btn);
        upgrade_btn = findViewById(R.id.upgrade_btn);
        upgrade_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CreatePostScreen.this, RewardActivity.class));
            }
        });
        // Each redirect button replaces boostOptions with a fresh object, so only the latest
        // choice is kept, and it highlights itself while resetting the other two.
        nothing_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boostOptions = new BoostOptions();
                boostOptions.setButtonTxt("Do not Redirect");
                boostOptions.setPostRedirectType(PostRedirectType.NONE);
                boostOptions.setLink("");
                website_lay.setVisibility(View.GONE);
                nothing_btn.setTextColor(ContextCompat.getColor(CreatePostScreen.this, R.color.colorAccent));
                visit_profile_btn.setTextColor(ContextCompat.getColor(CreatePostScreen.this, R.color.black));
                visit_webite_btn.setTextColor(ContextCompat.getColor(CreatePostScreen.this, R.color.black));
            }
        });
        visit_profile_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boostOptions = new BoostOptions();
                boostOptions.setButtonTxt("Visit Profile");
                boostOptions.setPostRedirectType(PostRedirectType.PROFILE);
                boostOptions.setLink("");
                website_lay.setVisibility(View.GONE);
                visit_profile_btn.setTextColor(ContextCompat.getColor(CreatePostScreen.this, R.color.colorAccent));
                visit_webite_btn.setTextColor(ContextCompat.getColor(CreatePostScreen.this, R.color.black));
                nothing_btn.setTextColor(ContextCompat.getColor(CreatePostScreen.this, R.color.black));

            }
        });
        // Web redirect: the link is taken from the text field at click time. If the field is blank
        // and "user_website" is stored, that value fills both the field and the link. Text typed
        // into the field after this click reaches boostOptions only through the paste button or
        // another click here.
        visit_webite_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boostOptions = new BoostOptions();
                boostOptions.setButtonTxt("Visit Website");
                boostOptions.setPostRedirectType(PostRedirectType.WEB);
                boostOptions.setLink(website_txt.getText().toString());
                website_lay.setVisibility(View.VISIBLE);
                nothing_btn.setTextColor(ContextCompat.getColor(CreatePostScreen.this, R.color.black));
                visit_profile_btn.setTextColor(ContextCompat.getColor(CreatePostScreen.this, R.color.black));
                visit_webite_btn.setTextColor(ContextCompat.getColor(CreatePostScreen.this, R.color.colorAccent));
                if (!sharedPreferences.getString("user_website", "").equalsIgnoreCase("")) {
                    if (website_txt.getText().toString().trim().length() == 0) {
                        boostOptions.setLink(sharedPreferences.getString("user_website", ""));
                        website_txt.setText(sharedPreferences.getString("user_website", ""));
                    }
                }
            }


        });
        // Default when no redirect button is pressed: NONE with empty button text and link, so
        // every saved entry from a creator carries a BoostOptions.
        boostOptions = new BoostOptions();
        boostOptions.setButtonTxt("");
        boostOptions.setPostRedirectType(PostRedirectType.NONE);
        boostOptions.setLink("");

        // Accepts the clipboard only when URLUtil.isValidUrl passes; otherwise a toast shows the
        // rejected text and nothing changes.
        paste_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String link = getPastedText();
                if (!URLUtil.isValidUrl(link)) {
                    Toast.makeText(CreatePostScreen.this, "INVALID LINK  " + link, Toast.LENGTH_LONG).show();
                    return;
                }
                // The clipboard is read again for each setter, so the field and the link both get
                // the clipboard's current text.
                website_txt.setText(getPastedText());
                boostOptions.setLink(getPastedText());
            }
        });
    }

    String getPastedText() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // An empty clipboard yields no text
        CharSequence text = clipboard.getText();
        return text == null ? "" : text.toString();
    }

    TextView story_tab, post_tab;
    LinearLayout add_txt;
    TextView add_tag_btn;
    LinearLayout selected_tags_lay;
    TextView website_txt;
    TextView paste_btn;
    LinearLayout website_lay;
    TextView visit_profile_btn, visit_webite_btn, nothing_btn;
    /**
     * Redirect settings for boosted entries; replaced as a whole by each redirect button and
     * updated in place by the paste button.
     */
    BoostOptions boostOptions;

    /**
     * Hides all four panes and then shows the given one, so exactly one pane is visible after each
     * tab change.
     */
    private void enableLay(LinearLayout linearLayout) {
        privacy_lay.setVisibility(View.GONE);
        hashtag_lay.setVisibility(View.GONE);
        boost_lay.setVisibility(View.GONE);
        finalize_lay.setVisibility(View.GONE);
        linearLayout.setVisibility(View.VISIBLE);
    }

    View.OnClickListener onPrivacyClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Maps the clicked view to a privacy value; any view other than private_txt or
            // following_txt counts as PUBLIC.
            selectedPrivacy = v == private_txt ? PostPrivacy.PRIVATE : v == following_txt ? PostPrivacy.FOLLOWING : PostPrivacy.PUBLIC;
            onPrivacyChnaged((TextView) v);
        }
    };

    /**
     * Highlights tv and resets the other two choices. The click listener sets selectedPrivacy.
     */
    void onPrivacyChnaged(TextView tv) {
        public_txt.setTextColor(ContextCompat.getColor(this, R.color.black));
        private_txt.setTextColor(ContextCompat.getColor(this, R.color.black));
        following_txt.setTextColor(ContextCompat.getColor(this, R.color.black));
        tv.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));

    }

    View.OnClickListener onTabClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onTabSelected(((TextView) v));
        }
    };

    /**
     * Highlights tv, resets the other three tabs and shows tv's pane.
     */
    void onTabSelected(TextView tv) {
        privacy_tab.setTextColor(ContextCompat.getColor(this, R.color.black));
        hashtag_tab.setTextColor(ContextCompat.getColor(this, R.color.black));
        boost_tab.setTextColor(ContextCompat.getColor(this, R.color.black));
        finalize_tab.setTextColor(ContextCompat.getColor(this, R.color.black));
        tv.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        // Maps the tab to its pane by identity; any view that is not privacy, hashtag or boost
        // falls through to finalize_lay.
        enableLay(tv == privacy_tab ? privacy_lay : tv == hashtag_tab ? hashtag_lay : tv == boost_tab ? boost_lay : finalize_lay);

    }


    /**
     * Set only by checkStatus; the save methods read a separate premium flag of their own from
     * "com_app_prefs".
     */
    boolean is_premium = false;

    /**
     * Re-reads premium state each time the screen returns to the foreground, for example from
     * RewardActivity, so is_creator matches Constants.isPremiumUser when the entry is saved.
     */
    @Override
    protected void onResume() {
        super.onResume();
        is_creator = Constants.isPremiumUser(this);
    }

    /**
     * Shows the post button for premium users; otherwise hides it, shows a toast and opens
     * RewardActivity with "down_access" set to 1.
     */
    private void checkStatus() {
        String user_id = sharedPreferences.getString("user_id", "");
        is_premium = Constants.isPremiumUser(this);
        if (is_premium) {
            post_btn.setVisibility(View.VISIBLE);
        } else {
            post_btn.setVisibility(View.GONE);
            Toast.makeText(this, "Upgrade to Premium Version", Toast.LENGTH_LONG).show();
            startActivity(new Intent(CreatePostScreen.this, RewardActivity.class).putExtra("down_access", 1));
        }

    }

    /**
     * Plays the local file at path in a loop: playback starts once prepared, and on completion the
     * player seeks to 0 and starts again.
     */
    private void initVideo() {
        videoView.setVideoPath(path);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.seekTo(0);
                mediaPlayer.start();
            }
        });
        videoView.start();
    }


    /**
     * Builds the owner from stored preferences and saves either a story or a post. The path
     * argument is the Storage object name when called from uploadImage, or the original remote
     * path when called from the post button.
     */
    private void saveUserStatus(final String path) {
        try {
            String user_name = sharedPreferences.getString("user_name", "");
            String user_email = sharedPreferences.getString("user_email", "");
            String user_id = sharedPreferences.getString("user_id", "");
            String user_image = sharedPreferences.getString("user_image", "");
            // The owner's premium flag comes from the "diamond_version" boolean in a different
            // preferences file, "com_app_prefs", not from Constants.isPremiumUser.
            boolean is_premium = getSharedPreferences("com_app_prefs", 0).getBoolean("diamond_version", false);

            GoogleUser googleUser = new GoogleUser();

            if (isStory) {
                final StoryObject storyObject = new StoryObject();
                googleUser.setUser_id(user_id);
                googleUser.setUser_name(user_name);
                googleUser.setUser_image(user_image);
                googleUser.setEmail(user_email);
                googleUser.setDiamondUSer(is_premium);
                storyObject.setUser_id(user_id);
                storyObject.setGoogleUser(googleUser);
                // Epoch milliseconds as a string; it is the entry's timestamp field.
                storyObject.setTimestamp(System.currentTimeMillis() + "");
                storyObject.setStatus_image_path(path);
                storyObject.setStatus_message(status_text);
                storyObject.setType(video ? "video" : "image");
                storyObject.setPostPrivacy(selectedPrivacy);
                if (is_creator) {
                    storyObject.setBoostOptions(boostOptions);
                }
                final FirebaseFirestore db = FirebaseFirestore.getInstance();

                // Disabled before the asynchronous Firestore query so a second tap cannot start
                // another save while this one runs.
                post_btn.setEnabled(false);

                // A user keeps at most one story document here: the query by user_id decides
                // between updating an existing story and saving a new one.
                db.collection("tv_users_story_wall").whereEqualTo("user_id", user_id).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        try {
                            if (task.isSuccessful()) {
                                // When the user already has a story, only the first returned
                                // document is updated.
                                if (task.getResult().size() > 0) {
                                    Map<String, Object> storyUpdate = new HashMap<>();
                                    storyUpdate.put("status_image_path", storyObject.getStatus_image_path());
                                    storyUpdate.put("type", storyObject.getType());
                                    // Only the media path and type are replaced; caption, privacy,
                                    // boost options and timestamp keep their earlier values. The
                                    // activity finishes only if the update succeeds.
                                    db.collection("tv_users_story_wall").document(task.getResult().getDocuments().get(0).getId()).update(storyUpdate).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (task.isSuccessful()) {
                                                Toast.makeText(CreatePostScreen.this, "Story Posted", Toast.LENGTH_SHORT).show();
                                                finish();                                            }
                                        }
                                    });
                                } else {
                                    // No earlier story: the whole StoryObject is handed to
                                    // PostManager to save.
                                    PostManager.saveToFireStore(CreatePostScreen.this, "tv_users_story_wall", storyObject);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            } else {
                final StatusObject statusObject = new StatusObject();
                googleUser.setUser_id(user_id);
                googleUser.setUser_name(user_name);
                googleUser.setUser_image(user_image);
                googleUser.setEmail(user_email);
                googleUser.setDiamondUSer(is_premium);
                statusObject.setUser_id(user_id);
                statusObject.setGoogleUser(googleUser);
                statusObject.setTimestamp(System.currentTimeMillis() + "");
                statusObject.setStatus_image_path(path);
                statusObject.setStatus_message(status_text);
                statusObject.setType(video ? "video" : "image");
                // Every post saved here gets the fixed category "general".
                statusObject.setCategory("general");
                statusObject.setTags(tags_data);
                statusObject.setPostPrivacy(selectedPrivacy);
                if (is_creator) {
                    statusObject.setBoostOptions(boostOptions);
                }

                // Posts are saved through PostManager right away, without the user_id query used
                // for stories.
                PostManager.saveToFireStore(this, "tv_users_status_wall", statusObject);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Blocking, non-cancellable dialog shown while UploadStatusWall runs; it replaces
     * progressDialog.
     */
    private void showDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Posting Status");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Null-guarded, so calling it before any dialog exists does nothing.
     */
    private void hideDialoge() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    FirebaseStorage storage;

    /**
     * Takes the bitmap already shown in photoView, runs it through Constants.SaveSimpleImage and
     * ImageUtils.compressImage, and uploads it as JPEG bytes under "<millis>.jpeg" at the Storage
     * root. On success it saves the entry with that object name, not a download URL; a failure
     * only shows a toast.
     */
    private void uploadImage() {
        try {

            storage = FirebaseStorage.getInstance();
            StorageReference storageReference = storage.getReference();

            // Example: a post at 1700000000000 ms is stored as "1700000000000.jpeg"; this same
            // string later becomes the entry's image path.
            final String image_name = System.currentTimeMillis() + ".jpeg";
            StorageReference imagesRef;
            imagesRef = storageReference.child(image_name);
            photoView.setDrawingCacheEnabled(true);
            photoView.buildDrawingCache();

            // If photoView's drawable is not a BitmapDrawable, the cast throws; the catch below
            // logs it and nothing is uploaded.
            Bitmap compressed_bitmap = ImageUtils.compressImage(this, Constants.SaveSimpleImage(this, ((BitmapDrawable) photoView.getDrawable()).getBitmap()));
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            // Quality 100 keeps the JPEG as close as possible to the bitmap that
            // ImageUtils.compressImage returned.
            compressed_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);


            byte[] byteArray = stream.toByteArray();

            // putBytes runs asynchronously; this method returns before the upload finishes and the
            // listeners below fire later.
            UploadTask uploadTask = imagesRef.putBytes(byteArray);
            uploadTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    Toast.makeText(CreatePostScreen.this, exception.getMessage(), Toast.LENGTH_LONG).show();
                    // Handle unsuccessful uploads
                }
            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    // Runs only after the bytes are stored, so the saved entry never names a
                    // missing object.
                    saveUserStatus(image_name);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Shows the "Posting Status" dialog, starts the image upload in the background and then hides
     * the dialog. Because uploadImage only starts an asynchronous upload, onPostExecute can run
     * before the upload finishes, which is why its toast says "Posting to Wall...".
     */
    class UploadStatusWall extends AsyncTask<Void, Boolean, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog();
        }

        /**
         * Returns true whenever uploadImage returns; uploadImage catches its own exceptions, so
         * the false branch is reached only by errors it lets through.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                uploadImage();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;

            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            Log.e(TAG, "onPostExecute: DONE");
            hideDialoge();

            Toast.makeText(CreatePostScreen.this, "Posting to Wall...", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Picker callback: appends the tag and hides the add button once the count reaches exactly 10.
     * Example: the 10th tag hides it, and removing any chip shows it again.
     */
    @Override
    public void onTagAdded(String txt) {
        try {
            Log.e(TAG, "onTagAdded: "+txt );
            tags_data.add(txt);
            if (tags_data.size() == 10) {
                add_tag_btn.setVisibility(View.GONE);
            }
            postHashtagAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Second variant of the blocking dialog, used for video uploads; uploadVideo's progress
     * listener rewrites its message.
     */
    private void showProgress() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Uploading Post");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Unlike hideDialoge, it has no null check and needs showProgress to have run first.
     */
    private void hideProgress() {
        progressDialog.dismiss();
    }


    /**
     * Allows only videos of at most 30 whole seconds before compressing. Integer division drops
     * the remainder: 30999 ms gives 30 and passes, 31000 ms gives 31 and is rejected. If the
     * duration cannot be read, getVideoInfo returns 0, which passes.
     */
    private void postVideoStatus() {
        try {
            Long time_second=getVideoInfo()/1000;
            if (time_second<=30){
                compressVideo();
            }else {
                Toast.makeText(CreatePostScreen.this,"Videos longer than 30 seconds not allowed.",Toast.LENGTH_LONG).show();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void compressVideo() {
        new CreatePostScreen.CompressVideo().execute(path);
    }

    /**
     * Reads the duration in milliseconds from the local file's metadata; any failure, including a
     * missing or non-numeric value, is logged and yields 0.
     */
    private Long getVideoInfo() {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            File file = new File(path);
            Uri uri = Uri.fromFile(file);
            retriever.setDataSource(this, uri);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long timeInMillisec = Long.parseLong(time);
            retriever.release();
            return timeInMillisec;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0L;
    }

    /**
     * Reads the whole compressed file into memory and uploads it to "StatusVideos/<millis>.<ext>",
     * where the extension comes from the file name. On success it fetches the download URL and
     * saves the entry with it; on failure it dismisses the dialog and shows the error.
     */
    private void uploadVideo(File file) {
        try {
            String extension = MimeTypeMap.getFileExtensionFromUrl(file.toString());

            StorageReference sref = FirebaseStorage.getInstance().getReference("StatusVideos/" + System.currentTimeMillis() + "." + extension);
            final UploadTask[] uploadtask = new UploadTask[1];
            // The file length is cast to int to size the buffer, so the whole file must fit in one
            // byte array.
            int size = (int) file.length();
            byte[] bytes = new byte[size];
            try {
                BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
                buf.read(bytes, 0, bytes.length);
                buf.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            uploadtask[0] = sref.putBytes(bytes);
            uploadtask[0].addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    // The saved entry gets a full download URL here, whereas uploadImage saves
                    // only the object name.
                    taskSnapshot.getStorage().getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri result) {
                            saveUserVideoStatus(result.toString());
                        }
                    });

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // Closes the "Uploading" dialog from showProgress, because no save will follow
                    // to close it.
                    progressDialog.dismiss();
                    Toast.makeText(CreatePostScreen.this, "Failed " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                    // Percentage of bytes sent so far. Example: 2500000 of 10000000 bytes gives
                    // 25.0, shown as "Uploading 25%".
                    double progress = 100.0 * taskSnapshot.getBytesTransferred() / taskSnapshot.getTotalByteCount();

                    progressDialog.setMessage("Uploading " + (int) progress + "%");


                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Saves the uploaded video's download URL as a story or a post, with the same owner and boost
     * rules as saveUserStatus but writing to Firestore directly instead of through PostManager.
     */
    private void saveUserVideoStatus(final String path) {
        try {
            String user_name = sharedPreferences.getString("user_name", "");
            String user_email = sharedPreferences.getString("user_email", "");
            String user_id = sharedPreferences.getString("user_id", "");
            String user_image = sharedPreferences.getString("user_image", "");
            // Same owner premium source as in saveUserStatus: "diamond_version" in
            // "com_app_prefs".
            boolean is_premium = getSharedPreferences("com_app_prefs", 0).getBoolean("diamond_version", false);

            GoogleUser googleUser = new GoogleUser();


            if (isStory) {
                final StoryObject storyObject = new StoryObject();
                googleUser.setUser_id(user_id);
                googleUser.setUser_name(user_name);
                googleUser.setUser_image(user_image);
                googleUser.setEmail(user_email);
                googleUser.setDiamondUSer(is_premium);
                storyObject.setUser_id(user_id);
                storyObject.setGoogleUser(googleUser);
                storyObject.setTimestamp(System.currentTimeMillis() + "");
                storyObject.setStatus_image_path(path);
                storyObject.setStatus_message(status_text);
                storyObject.setType(video ? "video" : "image");
                storyObject.setPostPrivacy(selectedPrivacy);
                if (is_creator) {
                    storyObject.setBoostOptions(boostOptions);
                }

                // Video stories are added to Firestore, where the wall reads stories. The listener
                // shows the toast and finishes on failure as well as on success.
                FirebaseFirestore.getInstance().collection("tv_users_story_wall").add(storyObject).addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentReference> task) {
                        Toast.makeText(CreatePostScreen.this, "Your story is posted", Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
            } else {
                final StatusObject statusObject = new StatusObject();
                googleUser.setUser_id(user_id);
                googleUser.setUser_name(user_name);
                googleUser.setUser_image(user_image);
                googleUser.setEmail(user_email);
                googleUser.setDiamondUSer(is_premium);
                statusObject.setUser_id(user_id);
                statusObject.setGoogleUser(googleUser);
                statusObject.setTimestamp(System.currentTimeMillis() + "");
                statusObject.setStatus_image_path(path);
                statusObject.setStatus_message(status_text);
                // Posts from this path are always typed "video", whatever the video flag says.
                statusObject.setType("video");
                statusObject.setCategory("general");
                statusObject.setTags(tags_data);
                statusObject.setPostPrivacy(selectedPrivacy);
                if (is_creator) {
                    statusObject.setBoostOptions(boostOptions);
                }

                // The post is added to Firestore, where the wall reads posts. Once the write
                // completes, succeeded or not, an empty "wall_post_likes" child keyed by the post's
                // timestamp is created.
                FirebaseFirestore.getInstance().collection("tv_users_status_wall").add(statusObject).addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentReference> task) {
                        FirebaseDatabase.getInstance().getReference().child("wall_post_likes").child(statusObject.getTimestamp()).setValue("");
                        // Closes the upload dialog; for posts the activity stays open, whereas the
                        // story branch finishes.
                        hideProgress();
                        Toast.makeText(CreatePostScreen.this, "Video Posted to Wall", Toast.LENGTH_LONG).show();
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Compresses the chosen video off the main thread with SiliCompressor into a "Compressed"
     * folder on external storage, then hands the output to UploadVideoStatusWall. A "Processing
     * video..." dialog covers the compression.
     */
    private class CompressVideo extends AsyncTask<String, String, String> {
        Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(CreatePostScreen.this, "", "Processing video...");
        }

        @Override
        protected String doInBackground(String... paths) {
            // Stays null if compression throws URISyntaxException; onPostExecute treats null as
            // failure.
            String filePath = null;
            try {

                // mkdir creates only this last directory level, under the external storage root.
                File dir = new File(String.valueOf(Environment.getExternalStorageDirectory().getAbsolutePath()) + "/Compressed");
                if (!dir.exists()) {
                    dir.mkdir();
                }

                // paths[0] is the original local path passed in by compressVideo; the return value
                // is the path of the compressed output inside dir.
                filePath = SiliCompressor.with(CreatePostScreen.this).compressVideo(paths[0], dir.getPath());


            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            return filePath;
        }


        @Override
        protected void onPostExecute(String compressedFilePath) {
            super.onPostExecute(compressedFilePath);
            // Dismissed before the null check so the dialog also closes when compression fails.
            dialog.dismiss();
            // A failed compression leaves no file to upload.
            if (compressedFilePath == null) {
                Toast.makeText(CreatePostScreen.this, "Could not process video", Toast.LENGTH_LONG).show();
                return;
            }
            File compressedFile = new File(compressedFilePath);

            Log.e(TAG, "onPostExecute: " + compressedFilePath);
            Log.e(TAG, "onPostExecute: " + compressedFile.length() / 1024f + "KB");
            // Handed over through the field because UploadVideoStatusWall takes no arguments and
            // reads processed_file when it runs.
            processed_file = compressedFilePath;
            new UploadVideoStatusWall().execute();

        }
    }

    /**
     * Runs before onCreate, so every resource lookup in the activity uses the locale saved in
     * preferences.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(updateBaseContextLocale(base));
    }

    /**
     * Sets sharedPreferences early because attachBaseContext runs before onCreate.
     */
    private Context updateBaseContextLocale(Context context) {
        // Same preferences file and mode as onCreate.
        sharedPreferences = context.getSharedPreferences("com_photo_prefs", Context.MODE_PRIVATE);

        // Falls back to the device's current language when no "language" key is stored.
        String language = sharedPreferences.getString("language", Locale.getDefault().getLanguage());
        Locale locale = new Locale(language);
        // Locale.setDefault changes the default for the whole process, not just this activity.
        Locale.setDefault(locale);

        // Strictly greater than N: API 25 and up use createConfigurationContext, while API 24 and
        // below take the legacy path.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            return updateResourcesLocale(context, locale);
        }

        return updateResourcesLocaleLegacy(context, locale);
    }

    /**
     * Copies the current configuration, so the original Resources are left unchanged, and returns
     * a new context built from the copy.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * Mutates the context's own Resources configuration in place and returns the same context.
     */
    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    /**
     * On API 25 and below it also calls createConfigurationContext with the override, without
     * keeping the returned context, before passing the override to the superclass.
     */
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            createConfigurationContext(overrideConfiguration);
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    /**
     * Shows the "Uploading Post" dialog and starts the video upload in the background. The dialog
     * stays open after onPostExecute; it is closed later by the upload failure listener or by
     * hideProgress once the post is saved.
     */
    class UploadVideoStatusWall extends AsyncTask<Void, Boolean, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // processed_file must already hold CompressVideo's output path; uploadVideo only
                // starts an asynchronous upload and returns.
                uploadVideo(new File(processed_file));
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;

            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            Log.e(TAG, "onPostExecute: DONE");

        }
    }

}
