/*
 * Collects contact details for the signed-in user and writes them as one record to Firebase
 * Realtime Database. The email comes from shared preferences and is shown read-only. Phone and
 * link are typed in, and the link can also be filled from the clipboard. Two buttons flip the
 * booleans that mark email and phone as shown, and a tap in the horizontal profession list sets
 * profession_. Saving needs a profession; a successful write also stores the link locally as
 * user_website and closes the screen, while cancel closes without writing.
 */
package com.norrelin.googlephotostv.profile;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.norrelin.googlephotostv.R;
import com.norrelin.googlephotostv.adapter.ProfessionAdapter;
import com.norrelin.googlephotostv.model.CreativeUserSettings;

public class ManageContactActivity extends AppCompatActivity {
    SharedPreferences sharedPreferences;
    private static final String TAG = "ManageContact";
    TextView email_txt;
    EditText phone_txt, link_txt;
    Button show_email, show_phone, paste_btn;
    Button save_btn, cancel_btn;
    RecyclerView profession_list;
    /**
     * Both flags start false and are not loaded from any earlier record, so saving without tapping
     * the toggles stores email and phone as hidden.
     */
    boolean show_email_ = false;
    boolean show_phone_ = false;
    ProfessionAdapter professionAdapter;
    /**
     * The adapter is built from this same array and reports clicks by position, which the click
     * callback uses as an index here, so the two must stay in step.
     */
    String [] professions_data = {"Artist","Musician","Blogger","Clothing","Community","Education","Entrepreneur",
            "Health/Beauty","Editor","Writer","Product/Service","Gamer","Restaurant","Personal Care","Photographer",
            "Video Creator"};

    /**
     * Empty means no profession has been picked; save refuses to write until a list tap replaces
     * it, and each later tap overwrites the choice.
     */
    String profession_ = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call and
        // the fullscreen flags come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_manage_contact);

        // The same preferences file supplies user_email and user_id and receives user_website
        // after a save; missing keys read as empty strings.
        sharedPreferences = getSharedPreferences("com_photo_prefs",MODE_PRIVATE);
        phone_txt = findViewById(R.id.phone_txt);
        email_txt = findViewById(R.id.user_email);
        email_txt.setText(sharedPreferences.getString("user_email",""));
        link_txt = findViewById(R.id.account_link_txt);
        show_email = findViewById(R.id.display_email);
        show_phone = findViewById(R.id.display_phone);
        paste_btn = findViewById(R.id.paste_btn);
        save_btn = findViewById(R.id.save_contacts_btn);
        cancel_btn = findViewById(R.id.cancel_btn);
        profession_list = findViewById(R.id.profession_list);
        professionAdapter = new ProfessionAdapter(professions_data, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        profession_list.setLayoutManager(linearLayoutManager);
        professionAdapter.setOnClick(pos -> {
            Log.e(TAG, "onItemClicked: "+professions_data[pos]);
            profession_ = professions_data[pos];
        });
        profession_list.setAdapter(professionAdapter);

        paste_btn.setOnClickListener(view -> {
            // The pasted text replaces the whole link field rather than inserting at the cursor;
            // getPastedText never returns null, so the field never shows the word "null".
            link_txt.setText(""+getPastedText());
        });

        show_email.setOnClickListener(view -> {
            // The label names the next action: the first tap sets the flag true and the label to
            // "Hide", and a second tap sets it false and back to "Show".
            show_email_ = !show_email_;
            show_email.setText((show_email_)?"Hide":"Show");

        });

        show_phone.setOnClickListener(view -> {
            show_phone_ = !show_phone_;
            show_phone.setText((show_phone_)?"Hide":"Show");

        });

        cancel_btn.setOnClickListener(view -> {
            finish();
        });

        save_btn.setOnClickListener(view -> {
            try {
                if(profession_.equalsIgnoreCase("")){
                    Toast.makeText(ManageContactActivity.this, "Choose Any Profession", Toast.LENGTH_LONG).show();
                }
                else {
                    CreativeUserSettings userProfile = new CreativeUserSettings();
                    userProfile.setEmail(email_txt.getText().toString());
                    userProfile.setShow_email(show_email_);
                    userProfile.setPhone(phone_txt.getText().toString());
                    userProfile.setShow_phone(show_phone_);
                    userProfile.setLink(link_txt.getText().toString());
                    userProfile.setProfession(profession_);

                    // setValue writes the whole record at tv_users_profile_settings/<user_id>,
                    // replacing whatever was stored under that key.
                    FirebaseDatabase.getInstance().getReference().child("tv_users_profile_settings")
                            .child(sharedPreferences.getString("user_id", ""))
                            .setValue(userProfile).addOnCompleteListener(task -> {
                        // Runs once the write completes; the local user_website pref and closing
                        // the screen both wait for it. A failed write keeps the edits for another save.
                        if (!task.isSuccessful()) {
                            Toast.makeText(ManageContactActivity.this, "Could not update " + task.getException().getMessage(), Toast.LENGTH_LONG).show();
                            // Copying the cancel button's colours undoes the grey applied when the
                            // write was issued.
                            save_btn.setTextColor(cancel_btn.getTextColors());
                            save_btn.setEnabled(true);
                            return;
                        }
                        Toast.makeText(ManageContactActivity.this, "Information Updated", Toast.LENGTH_SHORT).show();

                        // The link is read from the field again when the write completes, so this
                        // stores the text at that moment, which can differ from the value just
                        // sent if it was edited meanwhile.
                        sharedPreferences.edit().putString("user_website", link_txt.getText().toString()).apply();

                        finish();
                    });

                    // Disabled as soon as the write is issued, so repeated taps cannot queue more
                    // writes while the first is pending; a failed write enables it again.
                    save_btn.setTextColor(ContextCompat.getColor(ManageContactActivity.this, R.color.grey));
                    save_btn.setEnabled(false);
                }

            } catch (Exception ex) {
                // Catches exceptions thrown while building the record or issuing the write;
                // failures reported by the database arrive in the completion listener instead.
                ex.printStackTrace();
                save_btn.setEnabled(false);
                Toast.makeText(ManageContactActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Reads the clipboard's text through ClipboardManager.getText and returns it as a String for
     * the paste button.
     */
    String getPastedText(){
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        CharSequence paste = clipboard.getText();
        // an empty clipboard yields null
        return paste == null ? "" : paste.toString();
    }
}
