/*
 * Binds a list of GalleryPhoto items into grid cells, loading each item's path with Glide and
 * switching overlay icons and backgrounds per cell. Callers set three pieces of state on the
 * adapter: the highlighted position through setSeected, whether selection marks may show through
 * setShowSelection, and whether backup marks are checked against the Room database through
 * setBackingUp. getView reads all three each time a cell is bound, so a change shows only when
 * getView next runs for that position. The one scale animation loaded in the constructor is
 * attached to every view that getView returns.
 */
package com.norrelin.googlephotostv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.septenary.widget.ViewHolder;

import com.bumptech.glide.Glide;
import com.norrelin.googlephotostv.R;
import com.norrelin.googlephotostv.model.GalleryPhoto;
import com.norrelin.googlephotostv.room.AppDatabase;
import com.norrelin.googlephotostv.room.DatabaseClient;

import java.util.ArrayList;

public class GalleryPhotoAdapter extends BaseAdapter {
    private final Context mContext;
    private ArrayList<GalleryPhoto> photoObjects;
    /**
     * Position drawn with the highlighted background. It starts at 0, so the first cell is
     * highlighted until setSeected is called.
     */
    private int seected = 0;

    private int height=400;
    private int width=300;
    Animation scaleUp=null;
    boolean isBackingUp=false;
    AppDatabase appDatabase;
    /**
     * When false, the backedup overlay is hidden on every cell, whatever isSelected reports.
     */
    boolean showSelection=true;

    public GalleryPhotoAdapter(Context context, ArrayList<GalleryPhoto> photos){
        this.mContext = context;
        // The caller's list is kept by reference, so items added to or removed from it change what
        // getCount and getView return.
        this.photoObjects = photos;
        // The database handle is fetched once here and reused by the backup lookup in getView.
        appDatabase= DatabaseClient.getInstance(context).getAppDatabase();
        // A single Animation instance is loaded once and shared by every cell that getView
        // returns.
        scaleUp= AnimationUtils.loadAnimation(context, R.anim.scale_up);



    }

    public void setShowSelection(boolean showSelection) {
        this.showSelection = showSelection;
    }

    public void setBackingUp(boolean backingUp) {
        isBackingUp = backingUp;
    }

    public int getCount() {
        return photoObjects.size();
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns a position label rather than the GalleryPhoto. getItemId likewise returns just the
     * position.
     */
    public String getItem(int position) {
        return "Pos:"+position;
    }

    @Override
    public View getView ( int i, View view, ViewGroup viewgroup ) {

        // A recycled view is reused as it is. Every overlay and background below is set in both
        // branches, so nothing from the view's previous position carries over.
        if ( view == null ) {
            final LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            view = layoutInflater.inflate(R.layout.gallery_photo_item, null);
        }

        final ImageView imageView = (ImageView) ViewHolder.getView(view, R.id.coverPic);
        final ImageView selected = (ImageView) ViewHolder.getView(view, R.id.selected);
        LinearLayout folderContentLay = view.findViewById(R.id.folder_content_lay);
        final TextView name=view.findViewById(R.id.folder_name);
        final TextView count=view.findViewById(R.id.folder_count);
        ImageView videoIcon=view.findViewById(R.id.video_icon);
        ImageView backedup=view.findViewById(R.id.backedup);
        view.findViewById(R.id.shadow);

        RelativeLayout root=view.findViewById(R.id.root);


        // The backedup overlay is visible only when showSelection is true and the item's
        // isSelected is true.
        if(showSelection) {
            if (photoObjects.get(i).isSelected()) {
                backedup.setVisibility(View.VISIBLE);
            } else {
                backedup.setVisibility(View.GONE);
            }
        }else{
            backedup.setVisibility(View.GONE);
        }


        // The test is a case-insensitive substring match: "image/jpeg" takes the image branch,
        // while "video/mp4" shows the video icon. Both branches load the path with a half-size
        // Glide thumbnail first and the placeholder drawable while loading.
        if (photoObjects.get(i).getMime().toLowerCase().contains("image")) {
            Glide
                    .with(mContext)
                    .load(photoObjects.get(i).getPath())
                    .thumbnail(.5f)
                    .placeholder(R.drawable.placeholder)
                    .into(imageView);
            folderContentLay.setVisibility(View.GONE);
            videoIcon.setVisibility(View.GONE);
        } else {

            Glide
                    .with(mContext)
                    .load(photoObjects.get(i).getPath())
                    .thumbnail(.5f)
                    .placeholder(R.drawable.placeholder)
                    .into(imageView);
            folderContentLay.setVisibility(View.GONE);
            videoIcon.setVisibility(View.VISIBLE);
        }


        // After setSeected(3), cell 3 gets the squar_rect background and every other cell gets
        // simple.
        if (seected ==i) {
            root.setBackgroundResource(R.drawable.squar_rect);
        }else{
            root.setBackgroundResource(R.drawable.simple);
        }
        // During a backup, the check mark shows when the database already has a row for this path;
        // otherwise it is hidden. The lookup runs on the calling thread for each bound cell.
        if(isBackingUp){
          if( appDatabase.taskDao().checkIfExists(photoObjects.get(i).getPath()) !=null){
              selected.setVisibility(View.VISIBLE);
          }else{
              selected.setVisibility(View.GONE);
          }
        }else{
            selected.setVisibility(View.GONE);
        }
        view.setAnimation(scaleUp);

        return view;
    }

    /**
     * Only stores the index. Backgrounds change when cells are rebound through getView.
     */
    public void setSeected(int seected) {
        this.seected = seected;
    }

    /**
     * zoomIn scales a view to 1.2x and zoomOut scales it back to 1x, each over 500 ms. A null view
     * is ignored.
     */
    private float mItemScaleFactor=1.2f;
    private int mItemScaleDuration=500;

    private void zoomIn(View view) {

        if (null != view) {
            view.animate()
                    .scaleX(mItemScaleFactor)
                    .scaleY(mItemScaleFactor)
                    .setDuration(mItemScaleDuration)
                    .start();
        }
    }

    private void zoomOut(View view) {
        if (null != view) {
            view.animate()
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .setDuration(mItemScaleDuration)
                    .start();
        }
    }

}
