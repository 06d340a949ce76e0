/*
 * Shows the user a community posting ban, reusing the single-notification layout and making its
 * guidelines button visible. The CommunityBan arrives serialized in the intent extra "item". Its
 * permanent flag chooses between a fixed permanent-ban sentence and one built from the ban length
 * and start time, and the chosen sentence is appended after a fixed intro. The ban image is loaded
 * through Glide from Firebase Storage or from a web URL, or hidden when absent. attachBaseContext
 * wraps the base context in the language saved in shared preferences, with separate paths for
 * newer and older Android versions.
 */
package com.norrelin.googlephotostv.notifications;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.norrelin.googlephotostv.PrivacyScreen;
import com.norrelin.googlephotostv.R;
import com.norrelin.googlephotostv.model.CommunityBan;
import com.norrelin.googlephotostv.utils.Constants;

import java.util.Locale;

public class DisplayBanScreen extends AppCompatActivity {


    ImageView imageView;
    TextView title,desc,community_guide_btn;

    CommunityBan communityBan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_notification_screen);
        imageView = findViewById(R.id.notificationImage);
        title= findViewById(R.id.titleTxt);
        desc = findViewById(R.id.descTxt);

        community_guide_btn = findViewById(R.id.community_guide_btn);
        community_guide_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guidelines page opens in the app's PrivacyScreen, with the page address
                // passed as the "url" extra.
                Intent intent = new Intent(DisplayBanScreen.this, PrivacyScreen.class);
                intent.putExtra("url", "http://guidelines.example/communty_guidlines.html");
                startActivity(intent);
            }
        });

        // SingleNotificationScreen uses the same layout and never touches this button, so only
        // this screen changes its visibility.
        community_guide_btn.setVisibility(View.VISIBLE);


        // The launching code must put a CommunityBan under "item" for this cast to work.
        communityBan = (CommunityBan) getIntent().getSerializableExtra("item");

        title.setText("Community Posts Ban");
        desc.setText("You are banned from posting content due to community guidelines violations. ");
        String descText;
        if(communityBan.isPermanentBan()){
            descText = "You are permanently banned due to multiple violations. Contact support for assistance at support@mail.example ";
        }else {
            int days = communityBan.getBanDuration();

            // The ban start is stored as epoch milliseconds in a string, so it is parsed to a long
            // before Constants.convertFullDate formats it. A 7-day ban, for example, yields "7
            // days ban is active since " followed by the formatted date.
            long timestamp = Long.parseLong(communityBan.getTimestamp());

            descText = ""+days+" days ban is active since "+ Constants.convertFullDate(timestamp)+". Please read community guidelines carefully in order to avoid permanent ban in future.";

        }

        // Appends the chosen sentence to the intro set above, so the description reads as the
        // intro followed by either the permanent text or the timed text.
        desc.setText(desc.getText().toString()+descText);

        // image links without "http" are paths in Firebase Storage
        if(communityBan.getImage_link()!=null) {
            if (!communityBan.getImage_link().contains("http")) {
                // Storage images skip Glide's disk cache, so each load fetches from Storage again,
                // with a placeholder shown meanwhile; web URLs use Glide's defaults.
                StorageReference storageReference = FirebaseStorage.getInstance().getReference().child(communityBan.getImage_link());
                Glide
                        .with(this)
                        .load(storageReference)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(R.drawable.placeholder)
                        .into(imageView);
            } else {
                Glide.with(this).load(communityBan.getImage_link()).into(imageView);
            }
        }else {
            imageView.setVisibility(View.GONE);
        }



    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }
    /**
     * Reads the saved "language" code, falling back to the device language, and returns a context
     * whose resources use it. Locale.setDefault also changes the process-wide default that
     * locale-sensitive formatting relies on.
     */
    private Context updateBaseContextLocale(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("com_photo_prefs",MODE_PRIVATE);
        String language = preferences.getString("language",Locale.getDefault().getLanguage());

        Locale locale = new Locale(language);

        Locale.setDefault(locale);

        // From API 25 up, a new configuration context is returned; on API 24 and below, the
        // existing Resources are updated in place and the same context is returned.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            return updateResourcesLocale(context, locale);
        }

        return updateResourcesLocaleLegacy(context, locale);
    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private Context updateResourcesLocale(Context context, Locale locale) {
        // Works on a copy so the incoming context's own configuration object is left as it is.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // Mutates the Resources' live configuration; updateConfiguration then applies it together
        // with the current display metrics.
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // The extra createConfigurationContext call is limited to API 25 and below; newer versions
        // go straight to the superclass.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            createConfigurationContext(overrideConfiguration);
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }
}
