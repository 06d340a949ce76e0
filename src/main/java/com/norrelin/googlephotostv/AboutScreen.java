/*
 * Shows the signed-in user's stored name and email, plus a vertical list of two app entries whose
 * rows open their store links. The only state it shares is the "com_photo_prefs" preferences file.
 * It reads the name and email from that file, and the switch-account action wipes the file before
 * returning to MainActivity, so that screen starts with no saved session.
 */
package com.norrelin.googlephotostv;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrelin.googlephotostv.adapter.AppsAdapter;
import com.norrelin.googlephotostv.adapter.StaggeredPhotoWallAdapter;
import com.norrelin.googlephotostv.model.AppItem;

import java.util.ArrayList;

public class AboutScreen extends AppCompatActivity {
    TextView email_txt,name_txt,switch_account;
    SharedPreferences sharedPreferences;

    RecyclerView app_list;
    ArrayList<AppItem> appItems;
    AppsAdapter appsAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_screen);
        sharedPreferences=getSharedPreferences("com_photo_prefs", MODE_PRIVATE);
        email_txt=findViewById(R.id.email_txt);
        name_txt=findViewById(R.id.name_text);
        switch_account=findViewById(R.id.switch_account);
        // Missing keys fall back to empty text, so a cleared preferences file shows blank name and
        // email fields instead of failing.
        name_txt.setText(sharedPreferences.getString("user_name",""));
        email_txt.setText(sharedPreferences.getString("user_email",""));
        switch_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loggedIn flag is written false first, then clear() removes every key in the
                // file, including the name and email, so MainActivity finds no stored account.
                // Calling finish() keeps this screen off the back stack.
                sharedPreferences.edit().putBoolean("loggedIn", false).apply();
                Toast.makeText(AboutScreen.this,"Login in with different account",Toast.LENGTH_LONG).show();
                sharedPreferences.edit().clear().apply();
                startActivity(new Intent(AboutScreen.this,MainActivity.class));
                finish();
            }
        });
        app_list=findViewById(R.id.apps_list);
        appItems=new ArrayList<>();
        AppItem a1=new AppItem();
        a1.setIcon(R.drawable.xmooth_icon);
        a1.setName("Xmooth: Explorer for Instagram");
        a1.setDesc("Watch Instagram photos and videos on Android TV");
        a1.setLink("http://play.google.com/store/apps/details?id=com.norrelin.xmooth");
        appItems.add(a1);

        AppItem a2=new AppItem();
        a2.setIcon(R.drawable.google_drive_icon);
        a2.setName("photoDrive for Google Drive");
        a2.setDesc("View and Upload Google Drive photos and videos on Android TV");
        a2.setLink("http://play.google.com/store/apps/details?id=com.norrelin.photodrive");
        appItems.add(a2);

        appsAdapter=new AppsAdapter(this,appItems);
        appsAdapter.setOnClick(new StaggeredPhotoWallAdapter.OnClick() {
            @Override
            public void onItemClicked(int pos) {
                // pos indexes appItems, the same list handed to the adapter, so a row's position
                // maps straight to its entry. ACTION_VIEW lets the system pick whichever app
                // handles the link.
                Intent in=new Intent(Intent.ACTION_VIEW, Uri.parse(appItems.get(pos).getLink()));
                startActivity(in);

            }
        });
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(this);
        // The list scrolls vertically.
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        app_list.setLayoutManager(layoutManager);
        app_list.setAdapter(appsAdapter);

    }
}
