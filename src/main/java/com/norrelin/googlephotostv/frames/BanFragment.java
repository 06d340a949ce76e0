/*
 * Offers four ban lengths for one user in a bottom sheet, records the chosen ban in Firestore,
 * then notifies that user. Each button fills the shared communityBan field and calls
 * checkPreviousBan. The asynchronous chain then runs from checkPreviousBan to updateBan, which
 * deletes a ban found for the user, then to postBan, which adds the new ban, then to
 * sendNotification, which adds a notification and dismisses the sheet. Each step starts only from
 * the previous step's completion callback, so a failed delete, add or notification stops the chain
 * and leaves the sheet open.
 */
package com.norrelin.googlephotostv.frames;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.norrelin.googlephotostv.R;
import com.norrelin.googlephotostv.model.CommunityBan;
import com.norrelin.googlephotostv.model.WallNotifcationItem;
import com.norrelin.googlephotostv.room.AppDatabase;
import com.norrelin.googlephotostv.room.FavObject;

public class BanFragment extends BottomSheetDialogFragment {
    private final static String TAG = "PostOptionsFragment";
    TagListner tagListner;
    String user_id,post_link;
    FavObject favObject;
    AppDatabase appDatabase;

    boolean canDelete = false,isFav = false;

    TextView fiveBtn,tenBtn,monthBtn,permBtn;
    /**
     * Replaced on each button tap. postBan writes whatever this holds when it runs, so it must be
     * filled before checkPreviousBan is called.
     */
    CommunityBan communityBan = null;
    /**
     * Id of the existing ban to delete. It is set from the query result and not cleared
     * afterwards.
     */
    String doc_id = "";
    WallNotifcationItem wallNotifcationItem = null;
    /** The toasts' context: the writes may end after the sheet is closed and detached. */
    Context appContext;

    public BanFragment() {
    }


    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ban_option_lay, container, false);
        // The caller must supply arguments holding user_id and post_link. They are read once here
        // and used by the ban, the lookup and the notification.
        user_id = getArguments().getString("user_id");
        post_link = getArguments().getString("post_link");
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        fiveBtn = view.findViewById(R.id.fivedayBtn);
        tenBtn = view.findViewById(R.id.tendayBtn);
        monthBtn = view.findViewById(R.id.monthBtn);
        permBtn = view.findViewById(R.id.permanentBtn);

        // The four buttons differ only in duration and permanence: 5, 10 and 30 with permanent
        // false, and 2000 with permanent true.
        fiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                communityBan = new CommunityBan();
                communityBan.setUser_id(user_id);
                communityBan.setImage_link(post_link);
                communityBan.setBanDuration(5);
                communityBan.setPermanentBan(false);
                // Stored as the epoch milliseconds written out as a string.
                communityBan.setTimestamp(System.currentTimeMillis()+"");

                checkPreviousBan();

            }
        });

        tenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                communityBan = new CommunityBan();
                communityBan.setUser_id(user_id);
                communityBan.setImage_link(post_link);
                communityBan.setBanDuration(10);
                communityBan.setPermanentBan(false);
                communityBan.setTimestamp(System.currentTimeMillis()+"");
                checkPreviousBan();
            }
        });

        monthBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                communityBan = new CommunityBan();
                communityBan.setUser_id(user_id);
                communityBan.setImage_link(post_link);
                communityBan.setBanDuration(30);
                communityBan.setPermanentBan(false);
                communityBan.setTimestamp(System.currentTimeMillis()+"");
                checkPreviousBan();
            }
        });

        permBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                communityBan = new CommunityBan();
                communityBan.setUser_id(user_id);
                communityBan.setImage_link(post_link);
                communityBan.setBanDuration(2000);
                communityBan.setPermanentBan(true);
                communityBan.setTimestamp(System.currentTimeMillis()+"");
                checkPreviousBan();
            }
        });
    }

    void postBan(){
        // Adds communityBan as a new document with a generated id. Only a successful add shows the
        // toast and moves on to the notification.
        FirebaseFirestore.getInstance().collection("tv_users_community_ban").add(communityBan).addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
            @Override
            public void onComplete(@NonNull Task<DocumentReference> task) {
                if (task.isSuccessful()){
                    Toast.makeText(appContext,"Banned",Toast.LENGTH_SHORT).show();
                    sendNotification();
                }
            }
        });
    }

    void checkPreviousBan(){
        // Looks up bans by user_id. A match goes through updateBan, so the new ban replaces the
        // one found. No match, or a failed query, goes straight to postBan.
        FirebaseFirestore.getInstance().collection("tv_users_community_ban").whereEqualTo("user_id",user_id).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()){
                    if (task.getResult().size() > 0){
                        // an existing ban is removed first, then replaced
                        for (QueryDocumentSnapshot doc : task.getResult()){
                            doc_id = doc.getId();
                            // Stops after the first document, so when several bans match, only
                            // that one is deleted.
                            break;
                        }
                        if (!doc_id.equalsIgnoreCase("")){
                            updateBan();
                        }
                    }else {
                        postBan();
                    }
                }else {
                    postBan();
                }
            }
        });
    }

    private void updateBan() {
        // Posts the new ban only after the delete succeeds; if the delete fails, nothing is
        // written.
        FirebaseFirestore.getInstance().collection("tv_users_community_ban").document(doc_id).delete().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful())
                    postBan();
            }
        });
    }

    void sendNotification(){
        // Writes a notification for the banned user that carries the post link as its image, with
        // empty promo fields. The sheet closes only when this add succeeds.
        wallNotifcationItem = new WallNotifcationItem();
        wallNotifcationItem.setUser_id(user_id);
        wallNotifcationItem.setTitle("Community Posts BAN");
        wallNotifcationItem.setDescription("You are banned from posting photos on community wall due to violatiions.");
        wallNotifcationItem.setPromo_txt("");
        wallNotifcationItem.setPromo_link("");
        wallNotifcationItem.setTimestamp(System.currentTimeMillis()+"");
        wallNotifcationItem.setImageUrl(post_link);
        FirebaseFirestore.getInstance().collection("tv_users_notifications").add(wallNotifcationItem).addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
            @Override
            public void onComplete(@NonNull Task<DocumentReference> task) {
                if (task.isSuccessful()){
                    Toast.makeText(appContext,"Notified",Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        appContext = context.getApplicationContext();

        try{
            // A host that does not implement TagListner makes this cast throw; the exception is
            // only printed and tagListner stays null.
            tagListner = (TagListner)context;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public interface TagListner{
        void onTagAdded(String tag);
    }
}
