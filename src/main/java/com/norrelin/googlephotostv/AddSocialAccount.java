/*
 * Lets the user pick a platform from a grid and enter a profile handle, then stores the full
 * profile link under the user's node in a Firebase database, or removes stored entries for a
 * platform. The launching intent sets the mode: an optional serialized "media" handle pre-selects
 * a platform and hides the grid, and the "del" extra shows Delete instead of Done. prepareMedia
 * must run before the edit-mode prefix lookup, because that loop reads socialHandles. Each
 * handle's link holds only the platform's URL prefix until Done appends the typed handle and
 * writes it.
 */
package com.norrelin.googlephotostv;

import android.content.ClipboardManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.norrelin.googlephotostv.adapter.SocialAdapter;
import com.norrelin.googlephotostv.model.SocialHandle;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class AddSocialAccount extends AppCompatActivity {
    private static final String TAG = AddSocialAccount.class.getCanonicalName();
    GridView social_grid;
    SharedPreferences sharedPreferences;
    String my_user_id;
    SocialAdapter socialAdapter;
    ArrayList<SocialHandle> socialHandles;
    EditText link_txt;
    Button cancel,paste,done,delete;
    /**
     * The platform Done saves under, set by a grid click or by the intent. While it is still null,
     * Done only shows a warning.
     */
    SocialHandle selected_media=null;
    /**
     * Platform name Delete uses to find stored entries; it is set only when a handle arrives
     * through the intent.
     */
    String plateform;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_social_account);
        sharedPreferences=getSharedPreferences("com_photo_prefs", MODE_PRIVATE);
        // The user id names the database node that every write and delete below goes under.
        my_user_id=sharedPreferences.getString("user_id","");

        selected_media=(SocialHandle) getIntent().getSerializableExtra("media");
        link_txt=findViewById(R.id.profile_link_txt);
        cancel=findViewById(R.id.cancel_btn);
        paste=findViewById(R.id.paste_btn);
        done=findViewById(R.id.done_btn);
        delete=findViewById(R.id.delete_btn);

        social_grid=findViewById(R.id.social_grid);
        prepareMedia();
        if(getIntent().hasExtra("del")){
            done.setVisibility(View.GONE);
        }else{
            delete.setVisibility(View.GONE);
        }
        if(selected_media!=null){
            // The field shows the handle after the platform's prefix, and the prefix is what Done
            // appends it to. A link of no platform is shown whole.
            String prefix = "";
            // Each platform whose prefix starts the stored link overwrites prefix, so the last
            // match in list order wins. With a stored link made of the third entry's prefix plus
            // "alice", the field shows alice and the handle's link is cut back to that prefix.
            for (SocialHandle s : socialHandles) if (selected_media.getLink().startsWith(s.getLink())) prefix = s.getLink();
            link_txt.setText(selected_media.getLink().substring(prefix.length()));
            selected_media.setLink(prefix);
            plateform = selected_media.getName();
            social_grid.setVisibility(View.GONE);
        }


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        paste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any exception while reading the clipboard is caught here, so a failed paste
                    // leaves the field as it was.
                    link_txt.setText(getPastedText());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Matches stored entries whose "name" child equals plateform, so every entry saved
                // for that platform is deleted, not only the one that was opened.
                FirebaseDatabase.getInstance().getReference().child("tv_users_social_handles")
                        .child(my_user_id)
                        .orderByChild("name")
                        .equalTo(plateform).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        try {
                            for (DataSnapshot match : snapshot.getChildren())
                            FirebaseDatabase.getInstance().getReference().child("tv_users_social_handles").child(my_user_id).child(match.getKey()).removeValue(new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError error, DatabaseReference ref) {
                                    Toast.makeText(AddSocialAccount.this,error==null?"Deleted":"Could not delete",Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        Log.e(TAG, "onCancelled: "+error.getMessage() );

                    }
                });
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selected_media!=null){
                    // Blank or whitespace-only input does nothing and shows no message.
                    if(link_txt.getText().toString().trim().length()>0){
                        //--strip "@" from the entered handle
                        if(link_txt.getText().toString().contains("@")){
                            //----updating text view
                            link_txt.setText(link_txt.getText().toString().replace("@", ""));
                        }
                        // The link becomes the platform prefix plus the trimmed handle. For
                        // example, "@bob" is reduced to "bob" above and then appended to the
                        // prefix.
                        selected_media.setLink(selected_media.getLink()+link_txt.getText().toString().trim());
                        // push() stores the handle under a newly generated key, so saving again
                        // adds another entry instead of replacing one. The screen closes whether
                        // or not the write succeeded.
                        FirebaseDatabase.getInstance().getReference().child("tv_users_social_handles")
                                .child(my_user_id)
                                .push()
                                .setValue(selected_media).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                Toast.makeText(AddSocialAccount.this,task.isSuccessful()?"Account added successfully":"Could not add the account",Toast.LENGTH_LONG).show();
                                finish();
                            }
                        });

                    }
                }else{
                    Toast.makeText(AddSocialAccount.this,"Choose Plateform",Toast.LENGTH_LONG).show();
                }
            }
        });


    }
    /**
     * Builds the three platform entries, whose links are the URL prefixes a handle is appended to,
     * and wires the grid. Moving focus only highlights an item; clicking it marks it chosen and
     * makes it the platform Done saves under.
     */
    private void prepareMedia(){
        socialHandles=new ArrayList<>();

        SocialHandle s1=new SocialHandle();
        s1.setIcon(R.drawable.insta);
        s1.setLink("https://www.instagram.com/");
        s1.setName("Instagram");
        socialHandles.add(s1);

        SocialHandle s2=new SocialHandle();
        s2.setIcon(R.drawable.youtube);
        s2.setLink("https://www.youtube.com/c/");
        s2.setName("Youtube");
        socialHandles.add(s2);

        SocialHandle s3=new SocialHandle();
        s3.setIcon(R.drawable.tiktok);
        s3.setLink("https://www.tiktok.com/@");
        s3.setName("TikTok");
        socialHandles.add(s3);

        socialAdapter=new SocialAdapter(socialHandles,this);

        social_grid.setAdapter(socialAdapter);

        social_grid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {

                    // setSelected tracks the focused cell for highlighting only; it does not
                    // change selected_media.
                    socialAdapter.setSelected(position);
                    socialAdapter.notifyDataSetChanged();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        social_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {

                    socialAdapter.setChosen(position);
                    socialAdapter.notifyDataSetChanged();
                    // selected_media refers to the list's own entry, so Done's setLink also
                    // changes this grid item.
                    selected_media=socialHandles.get(position);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }


    String getHost(String url)  {
        try {
            return  new URL(url).getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return "";

    }
    /**
     * Reads the clipboard through the system clipboard service. Any exception raised here reaches
     * the paste handler, which catches it.
     */
    String getPastedText() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        return  clipboard.getText().toString();
    }
}
