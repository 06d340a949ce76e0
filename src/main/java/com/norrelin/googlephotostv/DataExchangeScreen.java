/*
 * Reviews user status entries one at a time. `loaddata` reads every child of
 * "tv_users_status_wall" once from the Realtime Database, ordered by timestamp, into a queue, and
 * shows the head entry's image. Tags added through `TagBottomFragment` collect in `tags`. Done
 * writes the head entry with those tags to the Firestore collection of the same name. After a
 * successful write the head is dropped and the next entry is shown. `selected_object` is shared by
 * the load, the Done handler and the write callback, and it is null whenever no entry may be sent.
 */
package com.norrelin.googlephotostv;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.norrelin.googlephotostv.frames.TagBottomFragment;
import com.norrelin.googlephotostv.model.StatusObject;

import java.util.ArrayList;

public class DataExchangeScreen extends AppCompatActivity implements TagBottomFragment.TagListner
{
    private static final String TAG = "DataExchangeScreen";
    ImageView status_image;
    TextView add,done;


    /**
     * Queue of loaded entries; index 0 is always the one on screen.
     */
    ArrayList<StatusObject> statusObjects;
    /**
     * Tags for the shown entry; cleared only after a successful write.
     */
    ArrayList<String> tags;

    StorageReference storageReference;
    StatusObject selected_object=null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_exchange_screen);

        status_image=findViewById(R.id.status_image);
        add=findViewById(R.id.add_btn);
        done=findViewById(R.id.done_btn);

        tags=new ArrayList<>();
        statusObjects=new ArrayList<>();
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                TagBottomFragment tagBottomFragment=new TagBottomFragment();
                tagBottomFragment.show(getSupportFragmentManager(),"tag");
            }
        });
        done.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // No entry is shown, or the shown one is still being written.
                if(selected_object==null) return;
                FirebaseFirestore db = FirebaseFirestore.getInstance();

                // The tags gathered so far are attached to the entry just before it is written.
                selected_object.setTags(tags);
                db.collection("tv_users_status_wall")
                        .add(selected_object).addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentReference> task) {
                                // A failed write keeps the head entry and its tags for another Done.
                                if(!task.isSuccessful())
                                {
                                    // The entry is restored from the queue head, which is still in
                                    // place because removal happens only on success.
                                    selected_object=statusObjects.get(0);
                                    Toast.makeText(DataExchangeScreen.this,"Could not save "+task.getException().getMessage(),Toast.LENGTH_LONG).show();
                                    return;
                                }
                                // Success: drop the written head, reset the tags, and show the
                                // next entry if there is one.
                                statusObjects.remove(0);
                                selected_object=null;
                                tags.clear();
                                if(statusObjects.size()>0)
                                {
                                    selected_object=statusObjects.get(0);
                                    displayImage();
                                }
                                else
                                {
                                    Toast.makeText(DataExchangeScreen.this,"No new items",Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                // Until the write ends, Done does not take the entry again.
                selected_object=null;
            }
        });


        //Render First Image
        loaddata();
    }



    private void loaddata()
    {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference();
        // Children are iterated in ascending timestamp order, so the oldest entry becomes the
        // head.
        Query query = myRef.child("tv_users_status_wall").orderByChild("timestamp");
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // With no children nothing is shown, and `selected_object` stays null, so Done
                // does nothing.
                if(dataSnapshot.hasChildren())
                {
                    for(DataSnapshot child:dataSnapshot.getChildren())
                    {
                        StatusObject statusObject=child.getValue(StatusObject.class);
                        statusObjects.add(statusObject);
                    }
                    selected_object=statusObjects.get(0);
                    displayImage();
                }
            }

            // A cancelled read is ignored, which leaves the screen empty.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Expects `selected_object` to be non-null; callers set it from the queue head first.
     */
    private void displayImage()
    {

        Log.e(TAG, "displayImage: TIMESTAMP "+selected_object.getTimestamp()+" USER "+selected_object.getUser_id());
        // Paths containing "http" (pexels images, video download URLs) are loaded directly as URLs
        // with a placeholder. Any other path is treated as a Firebase Storage path.
        if(selected_object.getStatus_image_path().contains("http"))
        {
            Glide.with(this).load(selected_object.getStatus_image_path())
                    .placeholder(R.drawable.placeholder)
                    .into(status_image);
        }
        else
        {
            // Storage images bypass Glide's disk cache, so each display fetches them again.
            storageReference = FirebaseStorage.getInstance().getReference().child(selected_object.getStatus_image_path());
            Glide.with(this).load(storageReference)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(status_image);
        }
    }

    /**
     * Callback from `TagBottomFragment`. Each tag is appended, duplicates included, and all of
     * them go with the next Done.
     */
    @Override
    public void onTagAdded(String txt)
    {
        tags.add(txt);
        Log.e(TAG, "onTagAdded: ADDED" );
    }
}
