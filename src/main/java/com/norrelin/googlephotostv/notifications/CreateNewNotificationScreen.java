/*
 * Lets an operator compose a wall notification and store it as a new document in the Firestore
 * collection tv_users_notifications. The form fields are read only when the send button is tapped.
 * Their values are copied into a fresh WallNotifcationItem, which is added under a
 * Firestore-generated id, and the screen closes once the write succeeds. A user id passed in the
 * launching intent pre-fills the recipient field, and discard closes the screen without writing
 * anything.
 */
package com.norrelin.googlephotostv.notifications;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.norrelin.googlephotostv.R;
import com.norrelin.googlephotostv.model.WallNotifcationItem;

public class CreateNewNotificationScreen extends AppCompatActivity {

    TextView sendBtn;
    EditText userIdTxt,promoTxt,promoLink,imageLink;
    EditText nTitleTxt,nDescTxt;

    /**
     * Rebuilt on every send tap, so tapping send again after a failed write sends a new object
     * with the current field values.
     */
    WallNotifcationItem wallNotifcationItem =null;


    TextView discardBtn;

    /**
     * Comes from the intent extra "user_id" and is used only to pre-fill the recipient field; it
     * is null when the extra is absent.
     */
    String user_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_new_notification_screen);

        user_id = getIntent().getStringExtra("user_id");

        userIdTxt = findViewById(R.id.user_id);
        promoTxt = findViewById(R.id.promo_txt);
        promoLink = findViewById(R.id.promo_link);
        imageLink = findViewById(R.id.image_link);


        nTitleTxt = findViewById(R.id.ntitle);
        nDescTxt = findViewById(R.id.nDesc);
        sendBtn = findViewById(R.id.sendNotificationBtn);
        discardBtn= findViewById(R.id.discardBtn);

        discardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wallNotifcationItem = new WallNotifcationItem();

                // an empty user id means the notification goes to everyone
                if(!userIdTxt.getText().toString().equalsIgnoreCase("")){
                    wallNotifcationItem.setUser_id(userIdTxt.getText().toString());
                }else {
                    // "_" is the marker that NotificationScreen queries alongside the viewer's own
                    // id, so items stored with it show up for every viewer.
                    wallNotifcationItem.setUser_id("_");
                }
                wallNotifcationItem.setTitle(nTitleTxt.getText().toString());
                wallNotifcationItem.setDescription(nDescTxt.getText().toString());
                wallNotifcationItem.setPromo_txt(promoTxt.getText().toString());
                wallNotifcationItem.setPromo_link(promoLink.getText().toString());
                // Stored as a string of epoch milliseconds rather than as a number.
                wallNotifcationItem.setTimestamp(System.currentTimeMillis()+"");
                // A blank image field becomes null, so SingleNotificationScreen hides its image
                // view instead of trying to load an empty path.
                wallNotifcationItem.setImageUrl(imageLink.getText().toString().equalsIgnoreCase("") ? null : imageLink.getText().toString());

                // add() lets Firestore generate the document id; the listener is registered
                // without an executor, so it runs on the main thread and can show the toast and
                // finish directly.
                FirebaseFirestore.getInstance().collection("tv_users_notifications").add(wallNotifcationItem).addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentReference> task) {
                        // On failure nothing is shown and the screen stays open with the entered
                        // values, so send can be tapped again.
                        if(task.isSuccessful()){
                            Toast.makeText(CreateNewNotificationScreen.this,"Sent",Toast.LENGTH_SHORT).show();
                            finish();
                        }

                    }
                });

            }
        });


        // Pre-filling happens after the listeners are set up; the field stays editable, so
        // clearing it turns the notification into a broadcast.
        userIdTxt.setText(user_id);
    }
}
