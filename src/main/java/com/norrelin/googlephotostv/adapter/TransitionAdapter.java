/*
 * Shows one row per page transformer. Each row is a pager over the same photo paths, with that
 * row's transformer applied. Binding the row whose position equals selected stores its pager in
 * customViewPager. A CountDownTimer started by the three-argument constructor advances that stored
 * pager by one page on every tick. When a click listener is set, clicking a row reports its
 * position, makes it the selected row and rebinds every row, so the timer moves on to the clicked
 * row's pager. The PhotoObject constructor only fills photoPaths and an empty transformer list,
 * and it starts no timer.
 */
package com.norrelin.googlephotostv.adapter;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.norrelin.googlephotostv.R;
import com.norrelin.googlephotostv.model.PhotoObject;
import com.norrelin.googlephotostv.utils.CustomViewPager;

import java.util.ArrayList;

public class TransitionAdapter extends RecyclerView.Adapter<TransitionAdapter.AViewHolder>{
    ArrayList<String> transitionHeadings;
    private final Activity mContext;
    private String[] photoPaths;
    /**
     * Row whose pager the timer drives; it starts at the first row.
     */
    private int selected=0;
    StaggeredPhotoWallAdapter.OnClick onClick;
    /**
     * zoomIn scales views by this factor, over the duration below.
     */
    private float mItemScaleFactor = 1.2f;
    private int mItemScaleDuration = 500;
CustomViewPager customViewPager;
ArrayList<ViewPager.PageTransformer> pageTransformers;
/**
 * Set only by the PhotoObject constructor.
 */
int itemWidth=0,itemHeight=0;
    public TransitionAdapter(Activity mContext, ArrayList<PhotoObject> albumPics, int itemHeight, int itemWidth) {
        this.mContext = mContext;
        // The pagers show each photo's path; without transformers there is no row.
        photoPaths = new String[albumPics.size()];
        for (int p = 0; p < photoPaths.length; p++) {
            photoPaths[p] = albumPics.get(p).getPath();
        }
        pageTransformers = new ArrayList<>();
        this.itemHeight=itemHeight;
        this.itemWidth=itemWidth;
    }


    public TransitionAdapter(Activity mContext, String[] photoPaths, ArrayList<ViewPager.PageTransformer> pageTransformers) {
        this.mContext = mContext;
        this.photoPaths = photoPaths;
        this.pageTransformers=pageTransformers;
            // Starts the 3-second page timer at once, before any row is bound. Ticks do nothing
            // until a selected row's pager has been stored.
            startAnimation();
    }

    public void setSelected(int selected) {
            this.selected=selected;
    }

    @Override
    public AViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.photo_item, viewGroup, false);
        return new AViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(final AViewHolder aViewHolder, final int i) {
        try {

            // Each bind builds a fresh adapter over all photo paths, so every row pages through
            // the same photos.
            SliderAdapter adapter=new SliderAdapter(mContext,photoPaths,null);
            aViewHolder.customViewPager.setAdapter(adapter);


            // The row's position picks its transformer, so the pageTransformers list also sets how
            // many rows there are.
            aViewHolder.customViewPager.setPageTransformer(false, pageTransformers.get(i));
            // Only the selected row's pager is kept for the timer; the pagers of other rows are
            // not advanced.
            if(i==selected){
                customViewPager=aViewHolder.customViewPager;
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return pageTransformers.size();
    }

    class AViewHolder extends RecyclerView.ViewHolder {
        CustomViewPager customViewPager;

        public AViewHolder(View itemView) {
            super(itemView);
            customViewPager=itemView.findViewById(R.id.viewpager);
            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Gaining focus gives the row the selected background and elevation 15; losing
                    // focus returns it to the unselected background and elevation 5.
                    if (hasFocus) {
                        AViewHolder.this.itemView.setBackgroundResource(R.drawable.album_selected);
                        ViewCompat.setElevation(AViewHolder.this.itemView,15);
                    }
                    else {
                        AViewHolder.this.itemView.setBackgroundResource(R.drawable.album_unselected);
                        ViewCompat.setElevation(AViewHolder.this.itemView,5);
                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection only changes when a listener is set. The position is reported
                    // first, then every row is rebound, so the new selected row's pager replaces
                    // the stored one.
                    if(onClick!=null){
                        onClick.onItemClicked(getAdapterPosition());
                        selected=getAdapterPosition();
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    public void setOnClick(StaggeredPhotoWallAdapter.OnClick onClick) {
        this.onClick = onClick;
    }


    /**
     * Animates the view to 1.2 times its size over 500 ms. A null view is ignored.
     */
    private void zoomIn(View view) {
        if (view != null) {
            view.animate()
                    .scaleX(mItemScaleFactor)
                    .scaleY(mItemScaleFactor)
                    .setDuration(mItemScaleDuration)
                    .start();
        }
    }

    /**
     * Returns the view to normal size over the same 500 ms.
     */
    private void zoomOut(View view) {
        if (view != null) {
            view.animate()
                    .scaleX(1)
                    .scaleY(1)
                    .setDuration(mItemScaleDuration)
                    .start();
        }
    }
    /**
     * Held so that startAnimation can cancel the running timer before starting a new one, which
     * keeps only one timer ticking.
     */
    CountDownTimer countDownTimer=null;
    // Moves the selected pager to its next page every 3 seconds and restarts itself when done
    private void startAnimation() {
            if(countDownTimer!=null){
                countDownTimer.cancel();
            }
        // Runs for 1,800,000 ms (30 minutes) and ticks every 3,000 ms. onFinish starts a fresh
        // timer, so the paging never stops.
        countDownTimer=new CountDownTimer(1800000L,3000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(customViewPager!=null){

                    try {
                        // Example with 4 photos: current goes to 1, 2 and 3, then 4 wraps back to
                        // 0, so the pager cycles through pages 0 to 3.
                        current++;

                        if(current>=photoPaths.length){
                            current=0;
                        }
                        // The true argument makes the pager animate the page change, using the
                        // row's transformer.
                        customViewPager.setCurrentItem(current,true);
                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                    }
                }

            }

            @Override
            public void onFinish() {
                startAnimation();
            }
        };
        countDownTimer.start();
    }

    /**
     * Page index shared by all ticks. It is not reset when the selected row changes, so a newly
     * selected pager jumps to this index on the next tick.
     */
    int current=0;
}
