/*
 * Backs a ViewPager of photo and video pages. instantiateItem inflates each page, loads its image
 * through Glide from a URL built from the slider entry, the matching PhotoObject's resolution and
 * the saved access token, and attaches a click handler. A click on a locked item by a non-premium
 * user opens RewardActivity. Otherwise a video is passed to the OnVideoDownloadRequest listener
 * for download or played from its downloaded file, and a photo opens SingleImageViewScreen. The
 * slider array and the PhotoObject list are read at the same position, so the list must be at
 * least as long as the array.
 */
package com.norrelin.googlephotostv.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.norrelin.googlephotostv.R;
import com.norrelin.googlephotostv.RewardActivity;
import com.norrelin.googlephotostv.SingleImageViewScreen;
import com.norrelin.googlephotostv.model.PhotoObject;
import com.norrelin.googlephotostv.utils.Constants;

import java.io.File;
import java.util.ArrayList;

public class SliderAdapter extends PagerAdapter {
    private static final String TAG = "SliderAdapter";
    /**
     * Points at the "com_photo_prefs" file, which supplies the access token for every page load.
     */
    SharedPreferences sharedPreferences;
    private final String[] mSliderItems;
    private final ArrayList<PhotoObject> photoObjects;
    private String selected_quality = "";
    private Activity context;
    /**
     * The click handler calls this without a null check when a video is not yet downloaded, so
     * setOnVideoDownloadRequest must be called before such a click.
     */
    OnVideoDownloadRequest onVideoDownloadRequest;

    public SliderAdapter(Activity context, String[] sliderDataArrayList, ArrayList<PhotoObject> photoObjectArrayList) {
        mSliderItems = sliderDataArrayList;
        this.photoObjects = photoObjectArrayList;
        this.context = context;
        // The quality and the token come from two different preference files: "com_app_prefs" for
        // quality and "com_photo_prefs" for the token.
        selected_quality = context.getSharedPreferences("com_app_prefs", Activity.MODE_PRIVATE).getString(Constants.SELECTED_QUALITY, Constants.BASIC_QUALITY);
        sharedPreferences = context.getSharedPreferences("com_photo_prefs", Activity.MODE_PRIVATE);


    }


    @Override
    public int getCount() {
        // The page count comes from the slider array alone, not from the PhotoObject list.
        return mSliderItems.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as its key, so a page matches only its own
        // view.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // No parent is given to inflate, so the page gets its layout params when addView attaches
        // it below.
        View view = LayoutInflater.from(context).inflate(R.layout.slider_layout, null);
        ImageView mSliderImage = view.findViewById(R.id.myimage);
        LinearLayout lock_lay = view.findViewById(R.id.lock_lay);
        // The entry and the resolution are joined with "=", so entry X with resolution R is passed
        // on as "X=R", together with the token read from preferences.
        Glide.with(context).load(Constants.getImageUrlOrigionalRes(mSliderItems[position] + "=" + photoObjects.get(position).getResolution(), sharedPreferences.getString("access_token", "")))
                .placeholder(R.drawable.placeholder)
                .into(mSliderImage);
        Log.e(TAG, "instantiateItem: " + mSliderItems[position] + "=" + photoObjects.get(position).getResolution());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception in the handler is printed and swallowed, so a failed click leaves
                // the pager as it was.
                try {
                //if item is a video
                if(photoObjects.get(position).getMimeType().toLowerCase().contains("video")){
                    // This gate uses the item's own locked flag and the premium check, not the
                    // position rule that sets the lock overlay.
                    if (photoObjects.get(position).isLocked() && !Constants.isPremiumUser(context)) {
                        context.startActivity(new Intent(context, RewardActivity.class));
                    }else {
                        if (!Constants.isVideoDownloaded(context,photoObjects.get(position).getId())) {
                            // The requested file name is the item id plus ".mp4", and the
                            // downloaded-video check above also looks the video up by id.
                            onVideoDownloadRequest.onDownloadRequest(photoObjects.get(position).getPath(),photoObjects.get(position).getId()+".mp4");
                        }else {
                            // Playback errors are caught here, inside the outer handler, so they
                            // are printed and go no further.
                            try {
                                File file = Constants.getDownloadedVideoFile(context,photoObjects.get(position).getId());
                                Constants.playDownloadedVideo(context,file.getAbsolutePath());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }else {
                    if (photoObjects.get(position).isLocked() && !Constants.isPremiumUser(context)) {
                        context.startActivity(new Intent(context, RewardActivity.class));
                    }else {
                        Intent intent = new Intent(context,SingleImageViewScreen.class);
                        // SingleImageViewScreen receives the item through the "path" and "date"
                        // extras.
                        intent.putExtra("path",photoObjects.get(position).getPath());
                        intent.putExtra("date",photoObjects.get(position).getDate());
                        context.startActivity(intent);
                    }

                }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The overlay shows only for non-premium users from index 10 onward: pages 0 to 9 never
        // show it, and page 10 does.
        if (!Constants.isPremiumUser(context) && position > 9) {
            lock_lay.setVisibility(View.VISIBLE);
        } else {
            lock_lay.setVisibility(View.GONE);
        }

        // ViewPager expects instantiateItem to attach the view it returns, and destroyItem removes
        // the same view.
        container.addView(view);
        return view;
    }

    public void setOnVideoDownloadRequest(OnVideoDownloadRequest onVideoDownloadRequest){
        this.onVideoDownloadRequest = onVideoDownloadRequest;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


    /**
     * Implemented by the owner to start a download; it receives the item's path and the file name
     * "<id>.mp4".
     */
    public interface OnVideoDownloadRequest{
        void onDownloadRequest(String path,String fileName);
    }
}
