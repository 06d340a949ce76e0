/*
 * Feeds a RecyclerView of fixed-size post cards. Each StatusObject is bound to its image, the
 * author's avatar and name, a date, an optional private marker and a favourite toggle stored in
 * the Room favourites table. Images whose path contains "pexels" load directly through Glide, and
 * all other paths are resolved in Firebase Storage. The selected index, set by setSelected or by a
 * click, is enlarged and raised, and any card that gains focus gets the same zoom. A click reports
 * its position to OnClick, marks it selected and redraws every row, but only once an OnClick is
 * set.
 */
package com.norrelin.googlephotostv.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.norrelin.googlephotostv.R;
import com.norrelin.googlephotostv.model.PostPrivacy;
import com.norrelin.googlephotostv.model.StatusObject;
import com.norrelin.googlephotostv.room.DatabaseClient;
import com.norrelin.googlephotostv.room.FavDao;
import com.norrelin.googlephotostv.room.FavObject;
import com.norrelin.googlephotostv.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class StaggeredPhotoWallAdapter extends RecyclerView.Adapter<StaggeredPhotoWallAdapter.PViewHolder> {

    private final Activity mContext;
    private ArrayList<StatusObject> statusObjects;
    /**
     * -1 matches no position, so no card starts zoomed.
     */
    private int selected = -1;
    /**
     * Cards grow to 1.2 times on both axes over 500 ms, for both focus and selection.
     */
    private float mItemScaleFactor = 1.2f;
    private int mItemScaleDuration = 500;
    /**
     * The layout resource inflated for every card; it must contain the ids that PViewHolder looks
     * up.
     */
    int mLayout;
    ScrolledItem scrolledItem;
    int itemHeight,itemWidth;
    /**
     * When false, onBindViewHolder leaves privacy_btn untouched, so it keeps whatever the layout
     * or an earlier bind gave it.
     */
    boolean showPrivacy = false;
    /**
     * Each loadImage call overwrites this, so it holds only the reference of the most recently
     * bound Storage image.
     */
    StorageReference storageReference = null;
    public void setShowPrivacy(boolean flag){
        this.showPrivacy = flag;
    }
    public void setSelected(int selected){
        this.selected = selected;
    }

    /**
     * height and width are pixel sizes applied as layout params. Note the height-then-width order.
     */
    public StaggeredPhotoWallAdapter(Activity context, ArrayList<StatusObject> statusObjectArrayList, int layout, int height, int width) {
        this.mContext = context;
        this.statusObjects = statusObjectArrayList;
        this.mLayout = layout;
        this.itemHeight = height;
        this.itemWidth = width;
    }


    @Override
    public PViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the view RecyclerView layout
        // params; inflating with no parent would leave getLayoutParams null and the size lines
        // below would fail.
        View view = LayoutInflater.from(mContext).inflate(mLayout, parent, false);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = itemHeight;
        lp.width = itemWidth;
        view.setLayoutParams(lp);
        return new PViewHolder(view);
    }

    private String getDateTime(long timestamp) {

        // Locale.US keeps the month abbreviations in English whatever the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        String date = sdf.format(new Date(timestamp));
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        // the current year is left out of the shown date
        if (date.toLowerCase().contains(year.toLowerCase())) {
            // Only the current calendar year is removed, which leaves a trailing space after the
            // month; posts from other years keep the full date.
            date = date.replace(year, "");
        }
        return date;
    }


    @Override
    public void onBindViewHolder(PViewHolder holder, int i) {
        // An exception skips the rest of this block for that row; for example, a null image path
        // leaves the avatar, name, favourite listener and date unbound. The zoom step after the
        // block still runs.
        try {
            //Load image of post

            if (statusObjects.get(i).getStatus_image_path().contains("pexels")) {
                Glide.with(mContext)
                        .load(statusObjects.get(i).getStatus_image_path())
                        .into(holder.status_image);
            } else {
                loadImage(i, holder.status_image);
            }

            if (showPrivacy) {
                // Only PRIVATE shows the marker; every other privacy value hides it.
                if (statusObjects.get(i).getPostPrivacy() == PostPrivacy.PRIVATE) {
                    holder.privacy_btn.setVisibility(View.VISIBLE);
                } else {
                    holder.privacy_btn.setVisibility(View.GONE);
                }
            }

            //load User image
            Glide.with(mContext)
                    .load(statusObjects.get(i).getGoogleUser().getUser_image())
                    .into(holder.user_image);

            //Set user name
            holder.user_name.setText(statusObjects.get(i).getGoogleUser().getUser_name());


            // The listener captures the index from this bind, and each rebind replaces the
            // listener with one for the new index.
            holder.favorite_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Adds or removes the post in Room favourites, keyed by its timestamp as
                    // AllStatusWall's fav_btn does.
                    FavDao favDao = DatabaseClient.getInstance(mContext).getAppDatabase().favDao();
                    FavObject favObject = new FavObject();
                    Constants.copyProperties(favObject, statusObjects.get(i));
                    // checkIfExists returns null when no favourite has this timestamp, so each
                    // press toggles: the first inserts and the next removes.
                    if (favDao.checkIfExists(statusObjects.get(i).getTimestamp()) == null) {
                        favDao.insert(favObject);
                        Toast.makeText(mContext, "Added to favourites", Toast.LENGTH_SHORT).show();
                    } else {
                        favDao.remove(favObject);
                        Toast.makeText(mContext, "Removed from favourites", Toast.LENGTH_SHORT).show();
                    }
                }
            });


            // The timestamp string is parsed as epoch milliseconds for Date. A non-numeric value
            // throws, the catch below handles it, and the date text stays as it was.
            holder.datetimetxt.setText(getDateTime(Long.parseLong(statusObjects.get(i).getTimestamp())));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Selection animates the inner root layout, apart from the focus zoom that the holder
        // applies to the whole itemView.
        if (selected == i) {
            zoomIn(holder.root);
            ViewCompat.setElevation(holder.root, 10);
        } else {
            zoomOut(holder.root);
            ViewCompat.setElevation(holder.root, 0);
        }
    }

    private void loadImage(final int i, ImageView image) {
        try {

            storageReference = FirebaseStorage.getInstance().getReference().child(statusObjects.get(i).getStatus_image_path());

            // Disk caching is off, so the image is not kept on disk between loads; the placeholder
            // shows until the load finishes.
            Glide.with(mContext).load(storageReference).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.placeholder).into(image);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    @Override
    public int getItemCount() {
        return statusObjects.size();
    }


   class PViewHolder extends RecyclerView.ViewHolder {
        ImageView status_image, user_image, privacy_btn, favorite_btn;
        TextView user_name, viewTxt, datetimetxt;
        LinearLayout root;


        public PViewHolder(final View itemView) {
            super(itemView);
            status_image = itemView.findViewById(R.id.post_image);
            user_image = itemView.findViewById(R.id.user_image);
            user_name = itemView.findViewById(R.id.user_name);
            viewTxt = itemView.findViewById(R.id.views_txt);
            datetimetxt = itemView.findViewById(R.id.datetimetxt);
            favorite_btn = itemView.findViewById(R.id.favorite_btn);
            privacy_btn = itemView.findViewById(R.id.privacy_btn);
            root = itemView.findViewById(R.id.root);
            // Focus zoom works independently of selected: gaining focus enlarges and raises the
            // card, and losing focus brings back scale 1 and elevation 0.
            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (b) {
                        zoomIn(itemView);
                        ViewCompat.setElevation(itemView, 10);
                    } else {
                        zoomOut(itemView);
                        ViewCompat.setElevation(itemView, 0);
                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
// With no OnClick set, a click neither reports nor changes the selection.
if(onClick!=null){
    onClick.onItemClicked(getAdapterPosition());
    selected = getAdapterPosition();
    // Rebinding every row makes the previously selected card zoom out and the new one zoom in.
    notifyDataSetChanged();
}
                }
            });
        }

    }

    /**
     * Receives the adapter position of the clicked card.
     */
    public interface OnClick{
        public void onItemClicked(int index);
    }
OnClick onClick ;
    public void setOnClick(OnClick onClick){
        this.onClick = onClick;
    }
    private void zoomIn(View view) {
        // The null check means a layout with no root view skips the selection animation.
        if (view != null) {
            view.animate()
                    .scaleX(mItemScaleFactor)
                    .scaleY(mItemScaleFactor)
                    .setDuration(mItemScaleDuration)
                    .start();
        }
    }

    private void zoomOut(View view) {
        if (view != null) {
            // Returns the card to normal size over the same duration used to enlarge it.
            view.animate()
                    .scaleX(1)
                    .scaleY(1)
                    .setDuration(mItemScaleDuration)
                    .start();
        }
    }

    public void setScrolledItem(ScrolledItem scrolledItem){
        this.scrolledItem = scrolledItem;
    }
    interface ScrolledItem{
        void onitemScroll(int i);
    }

}
