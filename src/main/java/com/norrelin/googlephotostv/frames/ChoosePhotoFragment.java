/*
 * Lists the device's photos or videos in a grid and, on a tap, opens CreatePostScreen with the
 * tapped item's path. onCreateView wires the grid and three buttons, then shows photos. loadMedia
 * replaces the shared media list and the video flag together, so a tap always reads the list and
 * flag of the latest listing. The Google Photos button starts ModernHomePage for a result, and
 * onActivityResult passes the returned Uri text on. Both routes end in openPost, which starts
 * CreatePostScreen and then closes this dialog.
 */
package com.norrelin.googlephotostv.frames;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.DialogFragment;

import com.norrelin.googlephotostv.CreatePostScreen;
import com.norrelin.googlephotostv.ModernHomePage;
import com.norrelin.googlephotostv.R;
import com.norrelin.googlephotostv.adapter.GalleryPhotoAdapter;
import com.norrelin.googlephotostv.model.GalleryPhoto;

import java.util.ArrayList;

/**
 * Picks the media of a new post or story: a photo or video of the device (its file path from the
 * media store) or an item of the user's Google Photos (ModernHomePage in choose mode returns its
 * path). The choice goes to CreatePostScreen as "path", "local" and "video".
 */
public class ChoosePhotoFragment extends DialogFragment {
    /**
     * Request code that marks ModernHomePage's answer in onActivityResult. Results with any other
     * code are ignored.
     */
    private static final int CHOOSE_GOOGLE_PHOTO = 31;
    GridView gallery_list;
    ArrayList<GalleryPhoto> media = new ArrayList<>();
    /**
     * True while media holds videos. A tap reads it then, so the "video" extra matches the kind of
     * list on screen.
     */
    boolean video = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.choose_photo_layout, container, false);
        gallery_list = view.findViewById(R.id.gallery_list);
        gallery_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Position indexes media as built by the latest loadMedia, which also sets the
                // adapter, so list and grid stay in step. local=true marks a device file path.
                openPost(media.get(position).getPath(), true, video);
            }
        });
        view.findViewById(R.id.photo_btn).setOnClickListener(v -> loadMedia(false));
        view.findViewById(R.id.create_video_btn).setOnClickListener(v -> loadMedia(true));
        // The "choose" extra asks ModernHomePage to return a pick, not just open. Its answer
        // arrives in onActivityResult under CHOOSE_GOOGLE_PHOTO.
        view.findViewById(R.id.media_lay).setOnClickListener(v -> startActivityForResult(
                new Intent(getActivity(), ModernHomePage.class).putExtra("choose", true), CHOOSE_GOOGLE_PHOTO));
        // Photos are listed by default when the dialog opens.
        loadMedia(false);
        return view;
    }

    /**
     * Lists the device's photos or videos, newest first.
     */
    private void loadMedia(boolean video) {
        this.video = video;
        // A new list rather than an addition, so switching from photos to videos shows only
        // videos.
        media = new ArrayList<>();
        Uri uri = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Only the DATA column (the file path) is projected, newest-added first. getString(0)
        // depends on it being the sole column.
        Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
        // A null cursor leaves the list empty, and the grid shows nothing.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                GalleryPhoto galleryPhoto = new GalleryPhoto();
                galleryPhoto.setPath(cursor.getString(0));
                // A wildcard for the whole listing, not each file's real type.
                galleryPhoto.setMime(video ? "video/*" : "image/*");
                media.add(galleryPhoto);
            }
            cursor.close();
        }
        GalleryPhotoAdapter galleryPhotoAdapter = new GalleryPhotoAdapter(getActivity(), media);
        // A tap opens the post at once, so there are no selection marks to show.
        galleryPhotoAdapter.setShowSelection(false);
        gallery_list.setAdapter(galleryPhotoAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or one without data does nothing, and the dialog stays open.
        if (requestCode == CHOOSE_GOOGLE_PHOTO && resultCode == Activity.RESULT_OK && data != null) {
            // local=false and video=false: the path is the Uri text ModernHomePage returned, not a
            // file path.
            openPost(data.getData().toString(), false, false);
        }
    }

    private void openPost(String path, boolean local, boolean video) {
        Intent intent = new Intent(getActivity(), CreatePostScreen.class);
        intent.putExtra("path", path);
        intent.putExtra("local", local);
        intent.putExtra("video", video);
        startActivity(intent);
        // Dismissed after starting the next screen, so the picker does not stay behind it.
        dismiss();
    }
}
