/*
 * Shows a profile on a TV screen: the signed-in user's own, or another user's when the intent
 * carries the otherUser extra. It shows the name and image, contact rows from the Realtime
 * Database settings node, social handles for diamond users, and a grid of that user's posts, paged
 * from Firestore fifty at a time as the scroll view reaches its bottom. Follow state is kept both
 * in the Room following table and in a Realtime Database node keyed by a timestamp. Block state
 * comes from a locally saved report list. Sign-out and switch-account revoke Google access and
 * restart at MainActivity, and a Graph device-code login polls until it gets a token. The saved
 * language preference is applied to the base context in attachBaseContext.
 */
package com.norrelin.googlephotostv;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norrelin.googlephotostv.adapter.AppsAdapter;
import com.norrelin.googlephotostv.adapter.SocialHandleAdapter;
import com.norrelin.googlephotostv.adapter.StaggeredPhotoWallAdapter;
import com.norrelin.googlephotostv.adapter.WallGridAdapter;
import com.norrelin.googlephotostv.frames.BanFragment;
import com.norrelin.googlephotostv.frames.ReportBottomFragment;
import com.norrelin.googlephotostv.model.AppItem;
import com.norrelin.googlephotostv.model.CreativeUserSettings;
import com.norrelin.googlephotostv.model.FollowingObject;
import com.norrelin.googlephotostv.model.GoogleUser;
import com.norrelin.googlephotostv.model.ReportItem;
import com.norrelin.googlephotostv.model.SocialHandle;
import com.norrelin.googlephotostv.model.StatusObject;
import com.norrelin.googlephotostv.model.StoryObject;
import com.norrelin.googlephotostv.notifications.CreateNewNotificationScreen;
import com.norrelin.googlephotostv.profile.ManageContactActivity;
import com.norrelin.googlephotostv.room.AppDatabase;
import com.norrelin.googlephotostv.room.DatabaseClient;
import com.norrelin.googlephotostv.room.FavObject;
import com.norrelin.googlephotostv.utils.AppUser;
import com.norrelin.googlephotostv.utils.Constants;
import com.norrelin.googlephotostv.utils.ScreenUtils;
import com.norrelin.googlephotostv.utils.SpaceItemdecoration;

import cz.msebera.android.httpclient.Header;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class ProfileScreen extends AppCompatActivity {
    private static final String TAG = "ProfileScreen";
    ImageView imageView,exit,flag_btn;
    TextView name_,profession_txt;
    LinearLayout email_lay,phone_lay,social_lay,language_lay,posts_tab,favorite_tab;
    LinearLayout main_lay;
    TextView report_btn,ban_user_btn,send_ntfication_btn,add_link,email_txt,website_txt,view_story_btn,follow_btn,language,switch_account;
    ListView social_list;
    TextView sign_out;
    Button paste_btn;
    TextView delete_posts_btn;
    TextView post_status_txt;
    /**
     * name and my_user_id always describe the signed-in viewer, read from com_photo_prefs, even
     * when googleUser holds another user; follow and social-handle writes use my_user_id.
     */
    String name,my_user_id;
    GoogleSignInClient googleSignInClient;
    GoogleSignInAccount googleSignInAccount;
    Button facebook_login;
    NestedScrollView nestedScrollView;
    RecyclerView posts_grid,app_list;
    /**
     * Filled by the loadSocialHandles listener. For the owner, the last entry is an empty
     * placeholder that the list shows as the add tile.
     */
    ArrayList<SocialHandle> socialHandles;
    /**
     * Filled by both story lookups and handed to ViewStoryScreen as JSON under the "story" key
     * when the story button is pressed.
     */
    ArrayList<StoryObject> mystories;
    /**
     * Last Firestore document of the most recent posts page. Null means the next query starts at
     * the first matching post. loadData sets it and checkUserStatus reads it.
     */
    DocumentSnapshot lastVisible;
    WallGridAdapter wallGridAdapter;
    ArrayList<AppItem> appItems;
    /**
     * The profile being shown. onCreate builds it from the signed-in user's prefs and replaces it
     * with the serialized "user" extra when viewing someone else.
     */
    GoogleUser googleUser;
    AppDatabase appDatabase;
    SharedPreferences sharedPreferences,appPrefs;
    /**
     * The locally stored report list. It is reloaded from Constants by getBlockList each time
     * checkIfBlocked runs.
     */
    ArrayList<ReportItem> reportItems;
    GridLayoutManager gridLayoutManager;
    AppsAdapter appsAdapter;
    boolean isOther= false;
    /**
     * The position indexes allStatuses. The chosen post is stored as JSON under "obj" in
     * com_photo_prefs, and AllStatusWall is started after it is saved.
     */
    StaggeredPhotoWallAdapter.OnClick onClick= new StaggeredPhotoWallAdapter.OnClick() {
        @Override
        public void onItemClicked(int pos) {
            Intent intent= new Intent(ProfileScreen.this, AllStatusWall.class);
            saveLocal(new Gson().toJson(allStatuses.get(pos)));
            startActivity(intent);
        }
    };
    /**
     * Same as onClick, but the position indexes myFavList, the list behind the favourites adapter.
     */
    StaggeredPhotoWallAdapter.OnClick onFavClick= new StaggeredPhotoWallAdapter.OnClick() {
        @Override
        public void onItemClicked(int pos) {
            Intent intent= new Intent(ProfileScreen.this, AllStatusWall.class);
            saveLocal(new Gson().toJson(myFavList.get(pos)));
            startActivity(intent);
        }
    };
    StaggeredPhotoWallAdapter staggeredPhotoWallAdapter;
    /**
     * allStatuses grows page by page in loadData and shrinks from the front in removePosts. The
     * posts adapters wrap this same list object, so notifyDataSetChanged alone shows the changes.
     */
    List<StatusObject> allStatuses,myFavList;
    boolean isAdded= false;
    /**
     * Shared query slot. checkUserStatus assigns it just before loadData runs it; checkUserStory
     * also assigns it for the story lookup.
     */
    Query query= null;
    /**
     * is_loading is true from the start of loadData until its completion. The scroll listener
     * starts a page only while both flags are false, so two page loads never overlap.
     */
    boolean is_loading= false;
    boolean no_more_data= false;
    /**
     * Focused sign-out button grows to 1.2 times its size over 500 ms and shrinks back to 1.0 on
     * focus loss.
     */
    private float mItemScaleFactor= 1.2f;
    private int mItemScaleDuration= 500;

    AdapterView.OnItemSelectedListener onItemSelectedListener= new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // Marks the selected position in wallGridAdapter and redraws the list so the highlight
            // moves with D-pad selection.
            wallGridAdapter.setSelected(position);
            wallGridAdapter.notifyDataSetChanged();
        }
        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };
    ProgressDialog progressDialog;
    AdapterView.OnItemClickListener onItemClickListener= new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Same path as onClick. An exception, such as a position past the end of allStatuses,
            // is printed and the screen stays put.
            try {
                Intent intent= new Intent(ProfileScreen.this, AllStatusWall.class);
                saveLocal(new Gson().toJson(allStatuses.get(position)));
                startActivity(intent);

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };
    /**
     * One client is shared by genrateCode and pollRequest; Constants.enableSSL is applied to it
     * before each of their requests.
     */
    AsyncHttpClient asyncHttpClient= new AsyncHttpClient();
    String getPastedText(){
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // an empty clipboard yields null
        return clipboard.getText() == null ? "" : clipboard.getText().toString();
    }

    void reportOptions(boolean is_blocked){
        // The sheet gets the current block flag, every loaded post, and both the viewer's id and
        // name and the viewed user, so it can block, unblock or report from one place.
        ReportBottomFragment bottomSheetFragment = ReportBottomFragment.newInstance();
        bottomSheetFragment.setUser_blocked(is_blocked);
        bottomSheetFragment.setUser_posts_data(allStatuses);
        bottomSheetFragment.setReportUsers(my_user_id,name,googleUser);
        bottomSheetFragment.show(getSupportFragmentManager(), "ActionBottomDialog");
    }
    boolean isFollowing(){

        // A Room row for the viewed user's id means the viewer follows them. The follow button's
        // label and its click handler both rely on this check.
        return appDatabase.followingDao().checkIfExists(googleUser.getUser_id())!=null;
    }

private void zoomIn(View view){
    // A null view is ignored, so focus callbacks can pass any view.
    if (view!=null) {
        view.animate().scaleX(mItemScaleFactor).scaleY(mItemScaleFactor).setDuration(mItemScaleDuration).start();
    }
}

private void zoomOut(View view){
    if (view!=null) {
        view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(mItemScaleDuration).start();

    }
}

    /**
     * Base of the Photos Picker sessions resource; deleteSession appends the session id to address
     * one session.
     */
    private static final String PICKER_URL = "https://photospicker.googleapis.com/v1/sessions";

    /**
     * Sends an authenticated DELETE for the stored picker session. Only after the server accepts
     * it does the method clear the session prefs, revoke Google access, sign out, wipe
     * com_app_prefs and restart at MainActivity. On failure the status is only logged and the user
     * stays signed in.
     */
    private void deleteSession(String sessionId, String accessToken) {
        String deleteUrl = PICKER_URL + "/" + sessionId;
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", "Bearer " + accessToken);
        client.delete(this, deleteUrl, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d(TAG, "Session deleted successfully: " + sessionId);
                // The session id is set to null and its time to an empty string, so later reads
                // see no active session.
                sharedPreferences.edit().putString("session_id", null).apply();
                sharedPreferences.edit().putString("session_time", "").apply();


                // With no sign-in client, the session prefs are still cleared but no sign-out or
                // restart follows.
                if (googleSignInClient!=null){
                    // The loader stays up until revokeAccess completes. onComplete fires on both
                    // success and failure, so the loader is always hidden.
                    showLoader("Please wait...");
                    googleSignInClient.revokeAccess().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {

                            hideLoader();
                            Log.e(TAG, "onComplete: DONE" );
                            googleSignInClient.signOut();
                            sharedPreferences.edit().putBoolean("loggedIn",false).apply();
                            // Clear the stored user account data
                            SharedPreferences appPrefs =
                                    getSharedPreferences("com_app_prefs", MODE_PRIVATE);

                            // This local appPrefs shadows the field of the same name but opens the
                            // same file. Clearing it drops diamond_version, which onCreate reads
                            // to build googleUser.
                            appPrefs.edit().clear().apply();
                            Toast.makeText(ProfileScreen.this, "Login in with different account", Toast
                            .LENGTH_LONG).show();
                            Intent intent= new Intent(ProfileScreen.this,MainActivity.class);
                            startActivity(intent);
                            // finishAffinity closes every activity in this task, so Back cannot
                            // return to a screen of the old account.
                            finishAffinity();
                        }
                    });
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                Log.e(TAG, "Failed to delete session: " + statusCode, throwable);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or Android throws at
        // runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_profile_screen);
        // Room must be ready before isFollowing runs further down, when the follow button's label
        // is set.
        appDatabase= DatabaseClient.getInstance(this).getAppDatabase();
        sharedPreferences= getSharedPreferences("com_photo_prefs",MODE_PRIVATE);
        appPrefs = getSharedPreferences("com_app_prefs", MODE_PRIVATE);
        my_user_id= sharedPreferences.getString("user_id","");
        name= sharedPreferences.getString("user_name","");
        String email= sharedPreferences.getString("user_email","");
        String image= sharedPreferences.getString("user_image","");
        // The self profile is assembled from the saved sign-in values; diamond status comes from
        // com_app_prefs rather than com_photo_prefs.
        googleUser= new GoogleUser();
        googleUser.setUser_id(my_user_id);
        googleUser.setUser_image(image);
        googleUser.setUser_name(name);
        googleUser.setEmail(email);
        googleUser.setDiamondUSer(appPrefs.getBoolean("diamond_version",false));
        // A post or story author opens with the viewed user; the signed-in email is not shown there.
        isOther= getIntent().getBooleanExtra("otherUser",false);
        if (isOther){
            // The viewed user replaces the self profile, but my_user_id still holds the viewer, so
            // follow writes record the viewer as the follower.
            googleUser= (GoogleUser) getIntent().getSerializableExtra("user");
            email= "";
        }
        report_btn= findViewById(R.id.report_btn);
        delete_posts_btn= findViewById(R.id.delete_posts_btn);
        name_= findViewById(R.id.name_text);
        imageView= findViewById(R.id.user_image);
        language_lay=findViewById(R.id.language_lay);
        language=findViewById(R.id.language);
        switch_account=findViewById(R.id.switch_account);
        posts_grid= findViewById(R.id.users_posts_grid);
        email_lay= findViewById(R.id.email_lay);
        phone_lay= findViewById(R.id.phone_lay);
        ban_user_btn= findViewById(R.id.ban_user_btn);
        send_ntfication_btn= findViewById(R.id.send_notification_btn);
        // Banning and notifying a user are the moderators' only, as on the wall.
        int moderator_only= Constants.isAdmin(this) ? View.VISIBLE : View.GONE;
        ban_user_btn.setVisibility(moderator_only);
        send_ntfication_btn.setVisibility(moderator_only);
        post_status_txt= findViewById(R.id.post_status_txt);
        email_txt= findViewById(R.id.email_txt);
        email_txt.setText(""+email);
        posts_tab= findViewById(R.id.posts_tab);
        favorite_tab= findViewById(R.id.favourite_tab);
        ban_user_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ban sheet gets the viewed user's id and, under the post_link key, that
                // user's image URL.
                BanFragment banFragment= new BanFragment();
                Bundle bundle= new Bundle();
                bundle.putString("user_id", googleUser.getUser_id());
                bundle.putString("post_link", googleUser.getUser_image());
                banFragment.setArguments(bundle);
                banFragment.show(getSupportFragmentManager(), "Ban");
            }
        });
        send_ntfication_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileScreen.this, CreateNewNotificationScreen.class)
                        .putExtra("user_id", googleUser.getUser_id()));
            }
        });
        // In each tab, child 0 is the icon and child 1 the label. The chosen tab is tinted
        // colorAccent, the other is set to black, and then the posts grid is rebuilt.
        posts_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                  ((ImageView)posts_tab.getChildAt(0)).setColorFilter(ContextCompat.getColor(ProfileScreen.this,R.color
                       .colorAccent));
                  ((TextView)posts_tab.getChildAt(1)).setTextColor(ContextCompat.getColor(ProfileScreen.this,R.color.colorAccent));
                  ((ImageView)favorite_tab.getChildAt(0)).setColorFilter(ContextCompat.getColor(ProfileScreen.this,R.color.black));
                  ((TextView)favorite_tab.getChildAt(1)).setTextColor(ContextCompat.getColor(ProfileScreen.this,R.color.black));
                    displayMyPosts();
            }
        });
        // Mirrors the posts tab with the colours swapped, then shows favourites read from Room.
        favorite_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ((ImageView)favorite_tab.getChildAt(0)).setColorFilter(ContextCompat.getColor(ProfileScreen.this,R.color
                        .colorAccent));
                ((TextView)favorite_tab.getChildAt(1)).setTextColor(ContextCompat.getColor(ProfileScreen.this,R.color.colorAccent));
                ((ImageView)posts_tab.getChildAt(0)).setColorFilter(ContextCompat.getColor(ProfileScreen.this,R.color.black));
                ((TextView)posts_tab.getChildAt(1)).setTextColor(ContextCompat.getColor(ProfileScreen.this,R.color.black));
                getMyFavList();
            }
        });
        profession_txt=findViewById(R.id.profession_txt);
        follow_btn=findViewById(R.id.follow_btn);
        // The label is set once here from Room; followUser changes it after each confirmed write.
        follow_btn.setText(isFollowing()?"Unfollow":"Follow");
        flag_btn=findViewById(R.id.flag_btn);
        // The flag icon routes through report_btn, so both controls share one block and report
        // path.
        flag_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                report_btn.performClick();
            }
        });
        // Another user's posts cannot be deleted from this screen, so the button is hidden.
        if (isOther){
            delete_posts_btn.setVisibility(View.GONE);
        }
        delete_posts_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    removePosts();
            }
        });
        report_btn.setOnClickListener
                (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The block state is read again, as a block or unblock may have changed it;
                    // the label and the sheet's block or unblock follow it.
                    checkIfBlocked();
                    reportOptions(blocked);
            }
        });
        // Follow state is read from Room at click time, so repeated taps alternate between follow
        // and unfollow once each write has completed.
        follow_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (isFollowing()){
                        followUser(my_user_id,googleUser.getUser_id(),false);
                    }else{
                        followUser(my_user_id,googleUser.getUser_id(),true);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        main_lay= findViewById(R.id.main_lay);

        social_lay= findViewById(R.id.social_list_lay);
        social_list=findViewById(R.id.social_list);
        add_link= findViewById(R.id.add_links);
        paste_btn= findViewById(R.id.paste_btn);
        // Only the owner may paste a link into their own profile.
        if (isOther){
            paste_btn.setVisibility(View.GONE);
        }
        website_txt= findViewById(R.id.profile_link_txt);
        view_story_btn= findViewById(R.id.view_story_btn);
        // The button becomes visible only after one of the story lookups finds a story, so
        // mystories is filled by the time it can be pressed.
        view_story_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Constants.savePhotoList(ProfileScreen.this,"story",new Gson().toJson(mystories));
                Intent intent= new Intent(ProfileScreen.this,ViewStoryScreen.class);
                startActivity(intent);
            }
        });
        // The border drawable marks D-pad focus, since TV users have no touch cursor.
        add_link.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b){
                    add_link.setBackgroundResource(R.drawable.rect);
                }else{
                    add_link.setBackgroundResource(R.drawable.simple);
                }
            }
        });

        // The link opens only if URLUtil accepts the trimmed text; the untrimmed text is what gets
        // parsed.
        website_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (URLUtil.isValidUrl(website_txt.getText().toString().trim())){
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(website_txt.getText().toString()));
                    startActivity(intent);
                }
            }
        });
        // The pasted text is shown first, even if invalid, and only a valid URL is stored. It is
        // saved as both the handle's name and link, under the viewer's own id.
        paste_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                website_txt.setText(""+getPastedText());
                if (URLUtil.isValidUrl(getPastedText())){
                SocialHandle socialHandle= new SocialHandle();
                socialHandle.setLink(getPastedText());
                socialHandle.setName(getPastedText());
                // push() creates a new unique child, so pasting the same link twice stores it
                // twice. The toast tells whether the write succeeded.
                FirebaseDatabase.getInstance().getReference().child("tv_users_social_handles").child(my_user_id).push()
                        .setValue(socialHandle).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                Toast.makeText(ProfileScreen.this, task.isSuccessful() ? "Businuss Added" : "Could not add the link", Toast.LENGTH_LONG).show();
                            }
                        });
                }else{
                    Toast.makeText(ProfileScreen.this, "Invalid Url ", Toast.LENGTH_LONG).show();

                }
            }
        });
        // The email, phone and website rows are hidden before ManageContactActivity opens.
        // checkAccounts runs again in onResume and shows them from the stored settings.
        add_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                email_lay.setVisibility(View.GONE);
                phone_lay.setVisibility(View.GONE);
                findViewById(R.id.add_web_lay).setVisibility(View.GONE);
                startActivity(new Intent(ProfileScreen.this,ManageContactActivity.class));

             }
        });
        // A missing session id or access token is read as an empty string and sent as is; a failed
        // delete leaves the account signed in.
        switch_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sessionId = sharedPreferences.getString("session_id", "");
                String accessToken = sharedPreferences.getString("access_token", "");


                deleteSession(sessionId, accessToken);
            }
        });


        // Starts the Graph device-code login, which ends in openAuthDialog and pollRequest.
        facebook_login= findViewById(R.id.facebook_login);
        facebook_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genrateCode();
            }
        });
        language_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen finishes instead of staying under LanguageScreen.
                Intent intent= new Intent(ProfileScreen.this,LanguageScreen.class);
                startActivity(intent);
                finish();
            }
        });
        sign_out= findViewById(R.id.sign_out_btn);
        exit= findViewById(R.id.exit);
        // Zooming on focus shows the D-pad user which control is selected.
        sign_out.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                try {
                    if (hasFocus){
                        zoomIn(sign_out);
                    }else{
                        zoomOut(sign_out);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Unlike switch-account, this sign-out clears every com_photo_prefs key, including the
        // user id, name, image, language and session values, after revoking Google access.
        sign_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The sign-in client is built later in onCreate; if building it failed, the click
                // does nothing.
                if (googleSignInClient!=null){
                    showLoader("Signing Off...");
                    googleSignInClient.revokeAccess().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            hideLoader();
                            Log.e(TAG, "onComplete: DONE" );
                            googleSignInClient.signOut();

                            sharedPreferences.edit().putBoolean("loggedIn",false).apply();
                            // Clear the stored user account data
                            Toast.makeText(ProfileScreen.this, "Signed off", Toast.LENGTH_LONG).show();
                            sharedPreferences.edit().clear().apply();
                            Intent intent= new Intent(ProfileScreen.this,MainActivity.class);
                            startActivity(intent);
                            finishAffinity();
                        }
                    });
                }
            }
        });

        // Glide shows the placeholder until the image loads, or in its place if the URL is empty
        // or fails.
        Glide.with(this).load(googleUser.getUser_image()).placeholder(R.drawable.profile_placeholder)
                .into(imageView);
              name_.setText(googleUser.getUser_name());

        try{
              // The client asks for email, profile, an ID token, a server auth code without
              // forcing a refresh-token prompt, and read-only Photos Library access. It must match
              // the options used at sign-in for revokeAccess to act on the same grant.
              googleSignInAccount= GoogleSignIn.getLastSignedInAccount(ProfileScreen.this);
              googleSignInClient= GoogleSignIn.getClient(ProfileScreen.this,new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .requestProfile()
                .requestServerAuthCode("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com",false)
              .requestScopes(new Scope
                              ("https://www.googleapis.com/auth/photoslibrary.readonly"))
               .build());


        }catch (Exception e){
            e.printStackTrace();
        }
        // Diamond users get a 100-unit left margin via Constants.getPx, the social list pane, and
        // their handles loaded live.
        if (googleUser.isDiamondUSer()){
            findViewById(R.id.diamond_btn).setVisibility(View.VISIBLE);
            enableDiamondSettings();
            loadSocialHandles();
        }else{
            findViewById(R.id.diamond_btn).setVisibility(View.GONE);

        }

        // The list must exist before the adapter wraps it and before checkUserStatus appends the
        // first page.
        allStatuses= new ArrayList<>();

            // The posts grid shows four items per row.
            gridLayoutManager = new GridLayoutManager(this, 4);
            staggeredPhotoWallAdapter= new StaggeredPhotoWallAdapter(ProfileScreen.this,(ArrayList<StatusObject>)
                    allStatuses, R.layout.wall_grid_item,
                    ScreenUtils.getWallItemHeight(this), ScreenUtils.getWallItemWidth(this));
            staggeredPhotoWallAdapter.setOnClick(onClick);
            posts_grid.setLayoutManager(gridLayoutManager);
            posts_grid.setAdapter(staggeredPhotoWallAdapter);
            posts_grid.addItemDecoration(new SpaceItemdecoration(this, R.dimen.item_offset));
            // Nested scrolling is turned off so the outer NestedScrollView does all the scrolling
            // and its scroll callback can drive paging.
            posts_grid.setNestedScrollingEnabled(false);
                        nestedScrollView = findViewById(R.id.nestedScrollView);
            nestedScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver
                    .OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    // Load the next page once the scroll view reaches its bottom
                    View view = nestedScrollView.getChildAt(nestedScrollView.getChildCount() - 1);
                    // diff is how far the last child's bottom lies below the visible bottom. For a
                    // child bottom of 2000, a view height of 1080 and scrollY 920, diff is 0 and
                    // the next page loads; any other value waits.
                    int diff = (view.getBottom() - (nestedScrollView.getHeight() + nestedScrollView.getScrollY()));

                    if (diff == 0 && !is_loading && !no_more_data) {
                        checkUserStatus();
                    }
                }
            });
            // The apps list is built in code with four fixed entries. A tap opens the entry's
            // store link through ACTION_VIEW.
            app_list= findViewById(R.id.apps_list);
            appItems= new ArrayList<>();
            AppItem item= new AppItem();
            item.setIcon(R.drawable.xmooth_icon);
            item.setName("Xmooth: Explorer for Instagram");
            item.setDesc("Watch Instagram photos and videos on Android TV");
            item.setLink("http://play.google.com/store/apps/details?id=com.example.xmooth");
            appItems.add(item);
            item= new AppItem();
            item.setIcon(R.drawable.photo_library_icon);
            item.setName("PixGallery for Google Photos");
            item.setDesc("View and Upload Google Photos and Videos on Android TV");
            item.setLink("http://play.google.com/store/apps/details?id=com.example.googlephotostv");
            appItems.add(item);
            item= new AppItem();
            item.setIcon(R.drawable.photo_drive_icon);
            item.setName("photoDrive for Google Drive");
            item.setDesc("View and Upload Google Drive Photos, Videos and Documents on Android TV");
            item.setLink("http://play.google.com/store/apps/details?id=com.example.photodrive");
            appItems.add(item);
            item= new AppItem();
            item.setIcon(R.drawable.brainer_icon);
            item.setName("Brainer Quiz Game");
            item.setDesc("Play Picture Quiz, Riddles and Multiple Choice Quiz on Mobile and Android TV");
            item.setLink("http://play.google.com/store/apps/details?id=com.example.quizgametv");
            appItems.add(item);
            appsAdapter= new AppsAdapter(this,appItems);
            appsAdapter.setOnClick(new StaggeredPhotoWallAdapter.OnClick() {
                @Override
                public void onItemClicked(int pos) {
                    Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse(appItems.get(pos).getLink()));
                    startActivity(intent);
                }
            });
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
            mLayoutManager.setOrientation(RecyclerView.VERTICAL);
            app_list.setLayoutManager(mLayoutManager);
            app_list.setAdapter(appsAdapter);

        ((ImageView)posts_tab.getChildAt(0)).setColorFilter(ContextCompat.getColor(ProfileScreen.this,R.color
                .colorAccent));
        ((TextView)posts_tab.getChildAt(1)).setTextColor(ContextCompat.getColor(ProfileScreen.this,R.color
                .colorAccent));
        // Loads the first posts page, then looks up stories in both Firestore and the Realtime
        // Database, then logs the screen event.
        checkUserStatus();
        checkUserStory(googleUser.getUser_id());
        checkuserStory();
        Constants.addEvent(this, "ProfileScreen", "Activity", "OnCreate");
    }

    /**
     * id is the follower and user_id the followed user; the stored following_id is taken from
     * googleUser, which holds the same id for the callers here. Room is changed only after the
     * Realtime Database write succeeds, so the local table tracks confirmed writes only.
     */
    private void followUser(String id, String user_id, boolean is_follow) {
        if (!is_follow){
            // Reached only after isFollowing found a row; its timestamp is the key of the server
            // node to delete.
            FollowingObject followingObject= appDatabase.followingDao().checkIfExists(user_id);
            FirebaseDatabase.getInstance().getReference().child("tv_following_list").child(followingObject.getTimestamp()
            ).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()){
                        appDatabase.followingDao().remove(followingObject);
                        follow_btn.setText("Follow");
                        Toast.makeText(ProfileScreen.this, "Unfollowed", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }else{
            FollowingObject followingObject= new FollowingObject();
            followingObject.setUser_id(id);
            followingObject.setFollowing_id(googleUser.getUser_id());
            // The current time in milliseconds, as text, becomes both the node key and the stored
            // timestamp, so unfollowing can find the node again from the Room row.
            followingObject.setTimestamp(System.currentTimeMillis()+"");
            FirebaseDatabase.getInstance().getReference().child("tv_following_list").child(followingObject.getTimestamp()
            ).setValue(followingObject).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()){
                        appDatabase.followingDao().insert(followingObject);
                        follow_btn.setText("Unfollow");
                        Toast.makeText(ProfileScreen.this, "Following", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Written by checkIfBlocked and passed to the report sheet when the block button is pressed.
     */
    boolean  blocked= false;
    /**
     * Needs a report for this user in reportItems: the first match is removed locally, then its
     * reports/<timestamp> node is deleted. The saved list and block state are refreshed in the
     * completion.
     */
    private void unblockUser(GoogleUser googleUser) {

        int report_position= -1;
        for (int i = 0; i < reportItems.size(); i++) {
            if (reportItems.get(i).getReportedUserID().getUser_id().equalsIgnoreCase(googleUser.getUser_id())) {
                report_position= i;
                break;
            }
        }
        String report_timestamp= reportItems.get(report_position).getTimeStamp();
        reportItems.remove(report_position);

        FirebaseDatabase.getInstance().getReference().child("reports").child(report_timestamp)
                .removeValue(new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(@Nullable DatabaseError databaseError,
                                   @NonNull DatabaseReference databaseReference) {
                // This runs whether or not the removal reported an error, so the local list stays
                // without the entry either way.
                Constants.saveReportList(ProfileScreen.this,"user_reports",new Gson().toJson(reportItems));
                Toast.makeText(ProfileScreen.this, "Unblocked", Toast.LENGTH_SHORT).show();
                checkIfBlocked();
            }         });

    }

    /**
     * Returns the host part of a URL, or an empty string when the text is not a well-formed URL.
     */
    String getHost(String urlStr){
        try {
            return new URL(urlStr).getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return "";
        }
    }
    /**
     * Kept in a field so both the countdown's finish and a successful poll can dismiss the same
     * dialog.
     */
    Dialog auth_dialog= null;
    /**
     * Attaches a live listener to tv_users_profile_settings/<user id>; each change to that node
     * runs onDataChange again. Rows are turned on from the settings but never turned off here. Any
     * exception in building the rows is logged, and the rows shown so far stay.
     */
    private void checkAccounts() {
        FirebaseDatabase.getInstance().getReference().child("tv_users_profile_settings").child(googleUser
                .getUser_id()).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try {
                    if (dataSnapshot.hasChildren()){
                        CreativeUserSettings creativeUserSettings = dataSnapshot.getValue(CreativeUserSettings.class);
                        if (creativeUserSettings!=null){
                            if (!creativeUserSettings.getLink().equalsIgnoreCase("")){
                                website_txt.setText(creativeUserSettings.getLink());
                                findViewById(R.id.add_web_lay).setVisibility(View.VISIBLE);
                            }
                            if (creativeUserSettings.isShow_email()){
                                email_lay.setVisibility(View.VISIBLE);
                                ((TextView)email_lay.getChildAt(1)).setText(creativeUserSettings.getEmail());
                            }
                            if (creativeUserSettings.isShow_phone()){
                                phone_lay.setVisibility(View.VISIBLE);
                                ((TextView)phone_lay.getChildAt(1)).setText(creativeUserSettings.getPhone());
                            }
                            if (!creativeUserSettings.getProfession().equalsIgnoreCase("")){
                                profession_txt.setText(creativeUserSettings.getProfession());
                                profession_txt.setVisibility(View.VISIBLE);
                            }
                            // Another user's profile loses the edit controls; the owner's add
                            // button is relabelled for updating.
                            if (isOther){
                                add_link.setVisibility(View.GONE);
                                paste_btn.setVisibility(View.GONE);
                            }else{
                                add_link.setVisibility(View.VISIBLE);
                                add_link.setText("Add/Update Business");
                            }
                        }

                    }else{

                        // With no settings stored yet, only the owner is offered the add button.
                        if (!isOther){
                            add_link.setVisibility(View.VISIBLE);
                        }

                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Log.e(TAG, "onDataChange: "+e.getMessage() );
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                try {
                    Log.e(TAG, "onCancelled: "+databaseError.getMessage() );
                }catch (Exception e){

                    e.printStackTrace();
                }
            }
        });
    }

    private void enableDiamondSettings() {
        // main_lay's parent must be a RelativeLayout for this cast to hold.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) main_lay
                .getLayoutParams();
        layoutParams.leftMargin = (int) Constants.getPx(ProfileScreen.this, 100);
        main_lay.setLayoutParams(layoutParams);
        social_lay.setVisibility(View.VISIBLE);
    }

    /**
     * Lists tv_users_social_handles/<user_id> in social_list. The owner's list ends with the "Add
     * New" tile, which opens AddSocialAccount; a handle tile opens it in delete mode. A viewer's
     * tap opens the handle's link.
     */
    private void loadSocialHandles() {
        socialHandles= new ArrayList<>();
        SocialHandleAdapter socialHandleAdapter= new SocialHandleAdapter(this, socialHandles);
        socialHandleAdapter.setOther(isOther);
        social_list.setAdapter(socialHandleAdapter);
        social_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (isOther){
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(socialHandles.get(position).getLink())));
                }else if (position == socialHandles.size()-1){
                    startActivity(new Intent(ProfileScreen.this, AddSocialAccount.class));
                }else{
                    startActivity(new Intent(ProfileScreen.this, AddSocialAccount.class)
                            .putExtra("media", socialHandles.get(position)).putExtra("del", true));
                }
            }
        });
        FirebaseDatabase.getInstance().getReference().child("tv_users_social_handles").child(googleUser
                .getUser_id()).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The list is cleared and rebuilt on every change, so it mirrors the node exactly,
                // including removals.
                socialHandles.clear();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()){
                    socialHandles.add(snapshot.getValue(SocialHandle.class));
                }
                if (!isOther){
                    // For the owner, an empty handle is appended after the real ones so the add
                    // tile always comes last.
                    socialHandles.add(new SocialHandle());
                }
                socialHandleAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.e(TAG, "onCancelled: "+databaseError.getMessage() );
            }
        });
    }

    /**
     * Deletes posts one at a time from the head of allStatuses. Each completion drops the local
     * copy and recurses, so the chain ends when the list is empty. A failed delete ends the chain
     * and keeps the post.
     */
    public void removePosts(){
        // An empty list stops the chain, including when it started with no posts.
        if (allStatuses.size()==0){
            return;
        }
        try {
            FirebaseFirestore.getInstance().collection("tv_users_status_wall").document(allStatuses
            .get(0).getDocument_id()).delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (!task.isSuccessful()){
                        Toast.makeText(ProfileScreen.this, "Could not delete", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The head is still the deleted post here, because removal from allStatuses
                    // happens only after a successful delete.
                    Log.e(TAG, "onComplete: REMOVED"+allStatuses.get(0).getTimestamp() );
                    allStatuses.remove(0);
                    staggeredPhotoWallAdapter.notifyDataSetChanged();
                    removePosts();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * count is the number of countdown ticks since the last poll; remaining is scratch space for
     * the elapsed seconds shown in the dialog.
     */
    int count= 0;
    int remaining= 0;
    /**
     * Builds the next posts page for the viewer or the viewed user, up to 50 documents. The first
     * call has no cursor; later calls start after lastVisible. For example, the second page begins
     * at the 51st match. It then hands the query to loadData.
     */
    public void checkUserStatus(){
        post_status_txt.setText("Loading...");
        FirebaseFirestore db= FirebaseFirestore.getInstance();
        String u_id= my_user_id;
        if (isOther){
            u_id= googleUser.getUser_id();
        }
            if (lastVisible==null) {
                query= db.collection("tv_users_status_wall").whereEqualTo("user_id", u_id)
                        .limit(50);
            }else{
                query= db.collection("tv_users_status_wall").whereEqualTo("user_id", u_id).startAfter(lastVisible)
                        .limit(50);
            }

                    loadData();

    }

    void getMyFavList(){
        // The "No posts" or loading text belongs to the posts tab, so it is hidden for favourites.
        post_status_txt.setVisibility(View.GONE);
        // Each Room favourite is converted to a StatusObject; getFavObject returns null for an
        // entry that fails to copy.
        List<FavObject> favObjectList= appDatabase.favDao().getFavouritesList();
        if (favObjectList!=null){
            myFavList= new ArrayList<>();
            for (int i = 0; i < favObjectList.size(); i++) {
                myFavList.add(getFavObject(favObjectList.get(i)));
            }
        }
        // A new adapter replaces the posts adapter. From here until displayMyPosts runs,
        // staggeredPhotoWallAdapter points at the favourites list.
        staggeredPhotoWallAdapter= new StaggeredPhotoWallAdapter(ProfileScreen.this,(ArrayList<StatusObject>)
                myFavList, R.layout.wall_grid_item,
                ScreenUtils.getWallItemHeight(this), ScreenUtils.getWallItemWidth(this));
        staggeredPhotoWallAdapter.setOnClick(onFavClick);
        posts_grid.setLayoutManager(gridLayoutManager);
        posts_grid.setAdapter(staggeredPhotoWallAdapter);
    }

    void displayMyPosts(){
            // With no posts, only the message is shown and the grid keeps whichever adapter it
            // already has.
            if (allStatuses.size()==0){
                post_status_txt.setVisibility(View.VISIBLE);
                post_status_txt.setText("No posts");
            }else {
                staggeredPhotoWallAdapter= new StaggeredPhotoWallAdapter(ProfileScreen.this,(ArrayList<StatusObject>)
                        allStatuses, R.layout.wall_grid_item,
                        ScreenUtils.getWallItemHeight(this), ScreenUtils.getWallItemWidth(this));
                // On the posts tab the tiles show their privacy state; the onCreate adapter does
                // not.
                staggeredPhotoWallAdapter.setShowPrivacy(true);
                staggeredPhotoWallAdapter.setOnClick(onClick);
                posts_grid.setLayoutManager(gridLayoutManager);
                posts_grid.setAdapter(staggeredPhotoWallAdapter);
            }
    }

    private @Nullable
    StatusObject getFavObject(FavObject favObject){
        // Constants.copyFavProperties fills the new object from the Room row; any exception makes
        // the result null.
        StatusObject statusObject= new StatusObject();
        try {
           Constants.copyFavProperties(favObject, statusObject);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
        return statusObject;
    }

    /**
     * Runs the query last stored in the query field, so callers must assign it first. Each
     * document is appended with its Firestore id, which removePosts uses for deletion. lastVisible
     * moves to the page's last document; an empty page leaves it unchanged.
     */
    void loadData(){
        is_loading= true;
            query.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                    // Cleared before the result is handled, so a failed or throwing load does not
                    // block later scroll loads.
                    is_loading= false;
                    try {
                        if (task.isSuccessful()) {
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                StatusObject statusObject = document.toObject(StatusObject.class);
                                statusObject.setDocument_id(document.getId());
                                allStatuses.add(statusObject);
                                lastVisible= document;
                            }
                            if (allStatuses.size()>0) {
                                post_status_txt.setVisibility(View.GONE);
                            }else{
                                post_status_txt.setVisibility(View.VISIBLE);
                                post_status_txt.setText("No posts");

                            }
                            staggeredPhotoWallAdapter.notifyDataSetChanged();
                        } else {

                            post_status_txt.setText("Could not load posts");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                });

    }

    /**
     * Firestore story lookup. It keeps only the last document of the result and replaces mystories
     * with that single story. It also reuses the query field, which checkUserStatus rebuilds
     * before each page.
     */
    private void checkUserStory(final String user_id) {
        query= FirebaseFirestore.getInstance().collection("tv_users_story_wall").
                whereEqualTo("user_id", user_id);
        query.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                try {
                    if (task.isSuccessful()){
                        if (task.getResult().size()>0){

                            StoryObject storyObject = null;
                            for (QueryDocumentSnapshot documentSnapshot:task.getResult()){
                                storyObject = documentSnapshot.toObject(StoryObject.class);
                            }
                            mystories= new ArrayList<>();
                            mystories.add(storyObject);
                            view_story_btn.setVisibility(View.VISIBLE);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * AllStatusWall reads the chosen post from this "obj" key, so it must be written before that
     * activity starts.
     */
    private void saveLocal(String obj){
        getSharedPreferences("com_photo_prefs",MODE_PRIVATE).edit().putString("obj",obj).apply();
    }

    /**
     * Reads the user_accounts JSON array of AppUser; true only when more than one account is
     * stored, false when the key is missing.
     */
    public boolean hasMultipleAccounts() {
        String usersJson = sharedPreferences.getString("user_accounts", null);
        if (usersJson != null) {
            ArrayList<AppUser> accountList = new Gson()
                    .fromJson(usersJson, new TypeToken<List<AppUser>>() {}.getType());

            return accountList.size() > 1;
        }
        return false;
    }

    /**
     * Requests a device code from the Graph device-login endpoint with the app token and the email
     * and user_photos scopes. The code, user code, verification address and lifetime in seconds
     * are passed to openAuthDialog. A failed request is only logged, and a null body is caught.
     */
    private void genrateCode(){
        Constants.enableSSL(asyncHttpClient);
        RequestParams requestParams= new RequestParams();
        requestParams.put("access_token","YOUR_FACEBOOK_APP_ID|YOUR_FACEBOOK_CLIENT_TOKEN");
        requestParams.put("scope","email,user_photos");
        requestParams.put("redirect_uri","");

        asyncHttpClient.post("https://graph.facebook.com/v2.6/device/login", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    Log.e(TAG, "onSuccess: "+statusCode);
                    JSONObject resp = new JSONObject(new String(responseBody));
                    long expires_in= resp.getLong("expires_in");
                    String user_code= resp.getString("user_code");
                    String code= resp.getString("code");
                    String verification_uri= resp.getString("verification_uri");
                    openAuthDialog(code,user_code,verification_uri,expires_in);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, java.lang.Throwable error) {
                try {
                    Log.e(TAG, "onFailure: "+new String(responseBody));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
    void getBlockList(){
      // A missing stored list becomes an empty one, so callers can iterate it without a null
      // check.
      reportItems = Constants.getReportList(this, "user_reports");
      if (reportItems==null){
          reportItems= new ArrayList<>();
      }
    }
    void saveBlockList(ReportItem reportItem){
        // Appends the entry and saves the whole list again as JSON under user_reports.
        reportItems.add(reportItem);
        Constants.saveReportList(this,"user_reports",new Gson().toJson(reportItems));
    }

    /**
     * Runs on first display and on every return, so language, block state and the contact rows
     * follow changes made in other screens.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onResume() {
        super.onResume();
        try {
            language.setText(sharedPreferences.getString("language",Locale.getDefault().getLanguage()));
            // Its returned context is not used here; the call still sets the default Locale and,
            // on older versions, updates this context's resources.
            updateBaseContextLocale(ProfileScreen.this);
            checkIfBlocked();
            // Each resume adds another live listener on the settings node.
            checkAccounts();
        }catch (Exception e){

            e.printStackTrace();
        }
    }

    /**
     * Realtime Database story lookup: one read of nodes whose user_id equals the viewed user. It
     * appends to any list the Firestore lookup built and shows the button when anything was found.
     */
    private void checkuserStory() {
        FirebaseDatabase.getInstance().getReference().child("tv_users_story_wall").orderByChild("user_id").
                equalTo(googleUser.getUser_id()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Log.e(TAG, "onDataChange: "+dataSnapshot.toString() );
                try{

                    if (mystories==null){
                        mystories= new ArrayList<>();
                    }
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()){

                        StoryObject storyObject= snapshot.getValue(StoryObject.class);
                        mystories.add(storyObject);
                    }
                    if (mystories.size()>0){
                        view_story_btn.setVisibility(View.VISIBLE);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.e(TAG, "onCancelled: "+databaseError.getMessage() );
            }
        });
    }
    /**
     * Reloads the stored reports; only an entry with reportStatus 1 for this user counts as a
     * block, and the button label follows the field.
     */
    private void checkIfBlocked() {
        // Reset before the scan, so a user with no active report reads as not blocked.
        blocked= false;
        getBlockList();
        for (int i = 0; i < reportItems.size(); i++) {
            if (reportItems.get(i).getReportStatus() == 1 &&  reportItems.get(i).getReportedUserID()
                    .getUser_id().
                            equalsIgnoreCase(googleUser.getUser_id())) {
                blocked= true;
                break;
            }
        }

        if (blocked){
            report_btn.setText("Unblock");
        }else{
            report_btn.setText("Block");

        }
    }

    private void showLoader(String msg){
        // A single dialog is created on the first call and reused after that.
        if (progressDialog==null){
            progressDialog= new ProgressDialog(ProfileScreen.this);
            progressDialog.setMessage(msg);
          }
            progressDialog.show();
    }
    private void hideLoader(){
        if (progressDialog!=null){
            progressDialog.dismiss();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale must be wrapped into the base context before the activity inflates any
        // resources, or the layout would use the device language.
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    /**
     * Reads the saved language, for example "fr", makes Locale("fr") the JVM default and applies
     * it to the context's resources. API 25 and newer get a new configuration context; API 24 and
     * older have their resources changed in place. It also reassigns the sharedPreferences field.
     */
    private Context updateBaseContextLocale(Context context) {
        sharedPreferences = context.getSharedPreferences("com_photo_prefs", MODE_PRIVATE);
        String language = sharedPreferences.getString("language", Locale.getDefault().getLanguage()); // Get saved language
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        // Update resources based on the selected language
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            return updateResourcesLocale(context, locale);
        } else {
            return updateResourcesLocaleLegacy(context, locale);
        }
    }

    // Method to update resources for newer Android versions using createConfigurationContext
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private Context updateResourcesLocale(Context context, Locale locale) {
        // The configuration is copied so the context's own configuration object is left unchanged.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);

        return context.createConfigurationContext(configuration);  // Apply updated configuration
    }

    // Method to update resources for older Android versions (API 24 and below)
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;  // Return the original context
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // On API 25 and below a configuration context is created from the override and not kept;
        // super applies the override on every version.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            createConfigurationContext(overrideConfiguration);  // For older versions, handle separately
        }
        super.applyOverrideConfiguration(overrideConfiguration);  // Call super to apply configuration
    }

    /**
     * The dialog cannot be cancelled, so it stays up until the code expires or a poll returns a
     * token. It shows the user code and the address to enter it, then starts the countdown.
     */
    private void openAuthDialog(String code, String user_code, String verification_uri, long expires_in) {
        auth_dialog= new Dialog(ProfileScreen.this, androidx.appcompat.R.style.Theme_AppCompat_Dialog);
        auth_dialog.setContentView(R.layout.facebook_auth_login_code_layout);
        auth_dialog.setCancelable(false);
        TextView user_code_txt = auth_dialog.findViewById(R.id.user_code);
        TextView verification_url_txt = auth_dialog.findViewById(R.id.verification_url);
        TextView timer_text= auth_dialog.findViewById(R.id.timer_text);
        user_code_txt.setText(user_code);
        verification_url_txt.setText(verification_uri);
        auth_dialog.show();
        updateTimer(code,expires_in,timer_text);
    }

    private void updateTimer(final  String code,final long expires_in,final TextView timer_text) {
        // Ticks once a second for expires_in seconds and shows elapsed time as minutes:seconds.
        // For expires_in 420 and 300000 ms left, 120 seconds have passed and the text reads "2:0";
        // seconds are not zero-padded.
        new CountDownTimer(expires_in * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                try {

                    Log.e(TAG,"onTick: "+millisUntilFinished);
                    remaining = (int) (expires_in - millisUntilFinished/1000);
                    int min_ = remaining/60;
                    remaining = remaining % 60;
                    int sec = remaining%60;
                    timer_text.setText(min_+":"+sec);
                    count++;
                    // Poll the login status every fifth tick
                    if (count==5){
                        count= 0;
                        pollRequest(code);
                    }

            }catch (Exception e){
                e.printStackTrace();
            }
            }

            // When the lifetime runs out the code can no longer be used, so the dialog is closed
            // with a toast.
            public void onFinish() {
                Toast.makeText(ProfileScreen.this, "Code Expired.", Toast.LENGTH_SHORT).show();
                if (auth_dialog!=null){
                    if (auth_dialog.isShowing()){
                        auth_dialog.dismiss();
                    }
                }
            }
        }.start();
    }

    /**
     * Asks the login-status endpoint whether the user has entered the code. A response without
     * access_token is ignored and the countdown keeps polling. Once a token arrives it is saved as
     * fb_access_token and, if the dialog is still up, the dialog closes and the screen finishes.
     */
    private void pollRequest(String code) {
        Constants.enableSSL(asyncHttpClient);
        RequestParams requestParams= new RequestParams();
        requestParams.put("access_token","YOUR_FACEBOOK_APP_ID|YOUR_FACEBOOK_CLIENT_TOKEN");
        requestParams.put("code",code);

        asyncHttpClient.post("https://graph.facebook.com/v2.6/device/login_status", requestParams, new AsyncHttpResponseHandler() {

                 @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    Log.e(TAG, "onSuccess: "+statusCode);
                    JSONObject resp= new JSONObject(new String(responseBody));
                    if (resp.has("access_token")){
                        String fb_access_token = resp.getString("access_token");
                        sharedPreferences.edit().putString("fb_access_token",fb_access_token).apply();
                        if (auth_dialog!=null){
                            if (auth_dialog.isShowing()){
                                auth_dialog.dismiss();
                                Toast.makeText(ProfileScreen.this, "Authentication SuccessFull", Toast
                                .LENGTH_LONG).show();
                                // The screen finishes only when the dialog was still showing, so a
                                // token that arrives after expiry is saved without closing the
                                // screen.
                                finish();
                            }
                        }
                    }


                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, java.lang.Throwable error) {
                try {
                    Log.e(TAG, "onFailure: "+new String(responseBody));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

}
