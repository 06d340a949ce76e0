/*
 * Shows files from a File array as a thumbnail grid and marks videos with a play button. getView
 * picks the branch through isVideo, which looks only at the path's extension. Glide loads a
 * half-size thumbnail alongside the full image.
 */
package com.norrelin.googlephotostv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norrelin.googlephotostv.R;

import java.io.File;

public class PrivateVaultAdapter extends BaseAdapter {


    File[] paths;

    public PrivateVaultAdapter(File[] paths, Context context) {
        this.paths = paths;
        this.context = context;
    }

    Context context;

    @Override
    public int getCount() {

        // A null array throws here; an empty one shows nothing.
        return paths.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.private_valut_item, null);

        }
        final ImageView imageView = convertView.findViewById(R.id.imageView);
        final ImageView video_btn = convertView.findViewById(R.id.video_btn);
        String path = paths[position].getAbsolutePath();
        // Video files go to Glide as a File and other files as the absolute path string; both
        // branches set the button's visibility because rows are reused.
        if (isVideo(path)) {
            video_btn.setVisibility(View.VISIBLE);
            Glide.with(context).load(paths[position]).thumbnail(0.5f).placeholder(R.drawable.placeholder).into(imageView);

        } else {
            video_btn.setVisibility(View.GONE);
            Glide.with(context).load(paths[position].getAbsolutePath()).thumbnail(0.5f).placeholder(R.drawable.placeholder).into(imageView);

        }

        return convertView;

    }

    /**
     * The check is case-sensitive, so a path ending in .MP4 is not treated as a video, while one
     * ending in .mp4 is.
     */
    private boolean isVideo(String videoPath) {

        if (videoPath.endsWith(".mp4") || videoPath.endsWith(".wav") || videoPath.endsWith(".vob") || videoPath.endsWith(".avi") || videoPath.endsWith(".mov") || videoPath.endsWith(".mkv")) {
            return true;
        } else {
            return false;
        }
    }
}
