/*
 * Shows the bundled privacy.html asset in a WebView until the user agrees. Agreeing records
 * "policyViewed" in com_photo_prefs and opens MainActivity. A later launch with the flag set goes
 * straight to MainActivity. PhotoPickerScreen clears the same file on some errors, which also
 * removes this flag.
 */
package com.norrelin.googlephotostv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class PrivacyAgreementScreen extends AppCompatActivity {
    WebView privacy_txt;
    Button agree_btn;
    String c_content;
    TextView title;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy_agreement_screen);

        sharedPreferences = getSharedPreferences("com_photo_prefs", Context.MODE_PRIVATE);
        if (sharedPreferences.getBoolean("policyViewed",false)){
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }

        privacy_txt = findViewById(R.id.privacy_txt);
        agree_btn = findViewById(R.id.agree_btn);
        updatePage();
        agree_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so the flag is stored before MainActivity starts.
                sharedPreferences.edit().putBoolean("policyViewed",true).commit();
                startActivity(new Intent(PrivacyAgreementScreen.this, MainActivity.class));
                finish();
            }
        });

    }

    private void updatePage() {

        privacy_txt.loadUrl("file:///android_asset/privacy.html");
    }
}
