/*
 * Shows a bottom sheet of actions for one post and hands the chosen action back to the host
 * activity as a short tag string. The host must implement TagListner, which onAttach captures. The
 * host must also pass postId, canDelete and email as arguments. onCreateView reads these, looks
 * the post up in the local favourites table to pick the favourite button's label, and then wires
 * the buttons. Each button sends its tag ("Fav", "Del", "Report" or "Save") and dismisses the
 * sheet, leaving the host to act on it.
 */
package com.norrelin.googlephotostv.frames;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.norrelin.googlephotostv.R;
import com.norrelin.googlephotostv.room.AppDatabase;
import com.norrelin.googlephotostv.room.DatabaseClient;
import com.norrelin.googlephotostv.room.FavObject;

public class PostOptionsFragment extends BottomSheetDialogFragment {



    /**
     * Host activity, set in onAttach; every click handler calls it, so it stays null if the host
     * does not implement the interface.
     */
    TagListner tagListner;
    String postId;
    String email;
    TextView  saveBtn, reportBtn, deleteBtn, favBtn;
    boolean canDelete = false;
    /**
     * True when a row with this postId exists in the favourites table; it only decides the
     * favourite button's label.
     */
    boolean isFav = false;

    AppDatabase appDatabase;
    FavObject favObject;

    private static final String TAG = "PostOptionsFragment";

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Opens the sheet fully expanded instead of at its peek height.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.post_option_lay, container, false);
        postId = getArguments().getString("postId");
        canDelete = getArguments().getBoolean("canDelete");
        email = getArguments().getString("email");
        appDatabase = DatabaseClient.getInstance(getActivity()).getAppDatabase();
        // The lookup runs synchronously on the calling thread; a null result means the post is not
        // a favourite.
        favObject = appDatabase.favDao().checkIfExists(postId);
        if(favObject == null){
            isFav = false;
        }else{
            isFav = true;
        }

        // Views must be bound before updateFavColor, which writes to favBtn.
        bindViews(view);

        updateFavColor();

        return view;
    }

    private void bindViews(View view) {
        favBtn = view.findViewById(R.id.favBtn);
        reportBtn = view.findViewById(R.id.reportBtn);
        saveBtn = view.findViewById(R.id.saveBtn);
         deleteBtn = view.findViewById(R.id.delete_btn);

        favBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tagListner.onTagAdded("Fav");
                dismiss();
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tagListner.onTagAdded("Del");
                dismiss();
            }
        });
        reportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tagListner.onTagAdded("Report");
                dismiss();
            }
        });
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tagListner.onTagAdded("Save");
                dismiss();
            }
        });

        // the moderator account may always delete
        if(!canDelete && !email.equalsIgnoreCase("moderator@mail.example")){
            // Reached only when canDelete is false and the email differs, ignoring case, from the
            // fixed account; email is read only when canDelete is false, because && stops early.
            deleteBtn.setVisibility(View.GONE);
        }else{
            deleteBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the label, not a colour: a post already in favourites offers removal, otherwise adding;
     * the host decides which to do on receiving "Fav".
     */
    private void updateFavColor() {
        if(isFav){
            favBtn.setText("Remove from Favorite");
        }else{
            favBtn.setText("Add to Favorite");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Receives a fixed tag and nothing else about the post, so the host must already know which
     * post it opened the sheet for.
     */
    public interface TagListner{
        public void onTagAdded(String text);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try{
            // A host that does not implement TagListner throws ClassCastException here, which is
            // caught and printed, leaving tagListner null.
            tagListner = (TagListner) context;
        }catch (Exception e){
            e.printStackTrace();
        }
    }



}
