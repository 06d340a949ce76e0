/*
 * Shows the community guidelines from a bundled HTML asset in a WebView, on first launch only.
 * Agreeing stores a flag in the "com_photo_prefs" preferences and opens WallHome. On later
 * launches the flag sends the user straight to WallHome.
 */
package com.norrelin.googlephotostv;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class CommunityGuidlineScreen extends AppCompatActivity
{
    TextView title;
    WebView privacy_txt;
    Button agree_btn;

    SharedPreferences sharedPreferences;
    String c_content;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_agreement_screen);
        sharedPreferences=getSharedPreferences("com_photo_prefs",MODE_PRIVATE);
        // `finish()` does not return early, so the setup below still runs before the activity
        // closes.
        if(sharedPreferences.getBoolean("communityGuidViewed",false))
        {
            startActivity(new Intent(CommunityGuidlineScreen.this, WallHome.class));
            finish();
        }
        privacy_txt=findViewById(R.id.privacy_txt);
        agree_btn=findViewById(R.id.agree_btn);
        updatePage();

        agree_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // `commit()` writes the flag at once, before this activity finishes.
                sharedPreferences.edit().putBoolean("communityGuidViewed",true).commit();
                startActivity(new Intent(CommunityGuidlineScreen.this, WallHome.class));
                finish();
            }
        });
    }



    private void updatePage()
    {
        privacy_txt.loadUrl("file:///android_asset/communty_guidlines.html");
    }
}
