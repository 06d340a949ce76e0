/*
 * Fills a grid of wall posts and lets the grid filter them by post type. Each tile shows the
 * post's image, author, comment count and video badge, plus a like button. The constructor reads
 * the user id from shared preferences and starts one database read per post to learn whether that
 * user liked it; each reply sets the post's likes field and redraws the grid. The like button
 * updates likes at once, then writes or removes the user's entry under wall_post_likes, and
 * restores the previous value if that write fails. getView and the like and comment actions all
 * index filteredItems, which the filter replaces.
 */
package com.norrelin.googlephotostv.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.gson.Gson;
import com.norrelin.googlephotostv.AllStatusWall;
import com.norrelin.googlephotostv.R;
import com.norrelin.googlephotostv.model.StatusObject;
import com.norrelin.googlephotostv.utils.PostManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class WallGridAdapter extends BaseAdapter implements Filterable {
    /**
     * Source list that the filter searches. It is the caller's list, and the constructor also
     * walks it to fetch like state.
     */
    ArrayList<StatusObject> statusObjects;
    /**
     * Rows shown. It starts as the same list as statusObjects and is swapped out by
     * publishResults.
     */
    ArrayList<StatusObject> filteredItems;
    Context context;
    /**
     * User id from preferences, or empty when none is stored. It is the child key for like
     * entries, and it is the value likes holds when this user has liked a post.
     */
    String user_id = "";
    /**
     * Overwritten on each loadImage call with the reference of the most recently requested image.
     */
    StorageReference storageReference;
    private static final String TAG = "WallGridAdapter";
    /**
     * Position in filteredItems to zoom in; -1 leaves every tile at normal size.
     */
    int selected = -1;
    boolean choose_post = false;
    private float mItemScaleFactor = 1.2f;
    private int mItemScaleDuration = 500;

    public WallGridAdapter(ArrayList<StatusObject> statusObjects, Context context) {
        this.statusObjects = statusObjects;
        this.filteredItems = statusObjects;
        this.context = context;
        SharedPreferences sharedPreferences = context.getSharedPreferences("com_photo_prefs", Context.MODE_PRIVATE);
        user_id = sharedPreferences.getString("user_id", "");
        // Each post's like state is read from wall_post_likes/<timestamp>/<user_id>, where the
        // like button writes it.
        for (StatusObject statusObject : statusObjects) {
            // Single-value listeners fire once and then detach, so later changes to these entries
            // don't update the list.
            FirebaseDatabase.getInstance().getReference().child("wall_post_likes").child(statusObject.getTimestamp()).child(user_id)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            // An existing entry marks the post as liked by this user; otherwise
                            // likes becomes empty. Each reply redraws the grid, so n posts can
                            // cause n redraws.
                            statusObject.setLikes(snapshot.exists() ? user_id : "");
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {
                        }
                    });
        }
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int position) {

        // Ids come from the post's timestamp, so each timestamp must be a decimal number string.
        // For example, "12345" gives 12345L, while non-numeric text throws NumberFormatException.
        return Long.parseLong(filteredItems.get(position).getTimestamp());
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public void setChoose_post(boolean choose_post) {
        this.choose_post = choose_post;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Only a missing view is inflated; a recycled view gets its fields set again below.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.wall_grid_item, null);
        }

        CircleImageView user_image = view.findViewById(R.id.user_image);
        ImageView image = view.findViewById(R.id.post_image);
        ImageView like_btn = view.findViewById(R.id.like_btn);
        ImageView comment_btn = view.findViewById(R.id.comment_btn);
        ImageView share_btn = view.findViewById(R.id.share_btn);
        ImageView favorite_btn = view.findViewById(R.id.favorite_btn);
        TextView user_name = view.findViewById(R.id.user_name);
        TextView likes_txt = view.findViewById(R.id.likes_txt);
        TextView comments_txt = view.findViewById(R.id.comments_txt);

        ImageView play_btn = view.findViewById(R.id.play_btn);


        View shadow = view.findViewById(R.id.shadow);
        LinearLayout root = view.findViewById(R.id.root);

        try {
            // Paths that contain "pexels" are loaded directly as given. Any other path goes
            // through loadImage as a Firebase Storage path.
            if (filteredItems.get(position).getStatus_image_path().contains("pexels")) {
                Glide.with(context).load(filteredItems.get(position).getStatus_image_path()).into(image);
            } else {
                loadImage(position, image);
            }

            Glide.with(context).load(filteredItems.get(position).getGoogleUser().getUser_image()).into(user_image);
            user_name.setText(filteredItems.get(position).getGoogleUser().getUser_name());
            // The count text is only written when the post has at least one reply.
            if (filteredItems.get(position).getMessageReplyList() != null && filteredItems.get(position).getMessageReplyList().size() > 0) {
                comments_txt.setText(" View "+filteredItems.get(position).getMessageReplyList().size() + " Comments");
            }
            // The red heart appears only when likes equals this user's id, ignoring case. Empty or
            // other values show the plain heart.
            if (!filteredItems.get(position).getLikes().equalsIgnoreCase("")) {
                if (filteredItems.get(position).getLikes().equalsIgnoreCase(user_id))
                    like_btn.setImageResource(R.drawable.red_heart);
                else
                    like_btn.setImageResource(R.drawable.heart);
            } else {
                like_btn.setImageResource(R.drawable.heart);
            }
            // The listener captures this row's position in filteredItems at bind time.
            like_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The toggle checks whether the like field holds this user's id, as the
                    // heart above shows it.
                    if (!alreadyLiked(position)) {
                        performPostLike(position);
                    } else {
                        performPostDisLike(position);
                    }
                }
            });


            // A null type is treated like a non-video post. Only "video", in any letter case,
            // shows the play badge.
            if (filteredItems.get(position).getType() == null) {
                play_btn.setVisibility(View.GONE);
            } else {
                if (filteredItems.get(position).getType().equalsIgnoreCase("video")) {
                    play_btn.setVisibility(View.VISIBLE);
                } else
                    play_btn.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        comment_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AllStatusWall.class);

                // The post is saved as JSON under the key obj before the activity starts. apply
                // updates the in-memory preferences at once and writes to disk later.
                saveLocal(new Gson().toJson(filteredItems.get(position)));

                context.startActivity(intent);
            }
        });
        comments_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the count text opens comments the same way as the comment button.
                comment_btn.performClick();
            }
        });
        // Both branches hide the shadow; only scale and elevation differ between the selected tile
        // and the rest.
        if (selected == position) {
            zoomIn(root);
            ViewCompat.setElevation(root, 10);
            shadow.setVisibility(View.GONE);
        } else {
            zoomOut(root);
            ViewCompat.setElevation(root, 0);
            shadow.setVisibility(View.GONE);
        }
        return view;
    }

    private boolean alreadyLiked(int position) {
        // True only when likes is non-empty and equals this user's id, ignoring case.
        return !filteredItems.get(position).getLikes().equalsIgnoreCase("") && filteredItems.get(position).getLikes().equalsIgnoreCase(user_id);
    }

    /**
     * Clears the like locally and redraws before removing this user's entry, so the heart changes
     * at once. If the removal fails, likes is set back to user_id and the grid is redrawn.
     */
    private void performPostDisLike(final int pos) {
        String timestamp = filteredItems.get(pos).getTimestamp();
        filteredItems.get(pos).setLikes("");
        notifyDataSetChanged();
        FirebaseDatabase.getInstance().getReference().child("wall_post_likes")
                .child(timestamp)
                .child(user_id)
                .removeValue()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            // PostManager receives the timestamp and -1 only after the entry has
                            // been removed.
                            PostManager.addLikeOnPost(timestamp, -1);
                            Log.e(TAG, "onComplete: DISLIKED ");
                        } else {
                            filteredItems.get(pos).setLikes(user_id);
                            notifyDataSetChanged();

                        }
                    }
                });

    }


    /**
     * Mirrors the dislike path. likes is set to user_id and the grid redrawn first, then the entry
     * wall_post_likes/<timestamp>/<user_id> is written with the user id as its value.
     */
    private void performPostLike(final int pos) {
        String timestamp = filteredItems.get(pos).getTimestamp();
        filteredItems.get(pos).setLikes(user_id);
        notifyDataSetChanged();
        FirebaseDatabase.getInstance().getReference().child("wall_post_likes")
                .child(timestamp).child(user_id).setValue(user_id)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            // +1 is sent only after a successful write; a toast reports the
                            // outcome either way.
                            PostManager.addLikeOnPost(timestamp, 1);
                            Toast.makeText(context, "Liked", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "Could not like", Toast.LENGTH_SHORT).show();
                            // A failed write puts likes back to empty, so the heart turns plain
                            // again.
                            filteredItems.get(pos).setLikes("");
                            notifyDataSetChanged();

                        }
                    }
                });

    }

    /**
     * Uses the same preferences file that the constructor reads user_id from, under its own key,
     * obj.
     */
    private void saveLocal(String json) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com_photo_prefs", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("obj", json).apply();
    }

    /**
     * Scales to 1.2 over 500 ms; a null view is skipped.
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
     * The post's path is treated as a child path from the storage root. Glide loads that reference
     * and caches both the source and the resized image on disk.
     */
    private void loadImage(int i, final ImageView imageView) {
        try {
            storageReference = FirebaseStorage.getInstance().getReference().child(filteredItems.get(i).getStatus_image_path());
            Glide.with(context).load(storageReference)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.placeholder).into(imageView);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults oReturn = new FilterResults();
                ArrayList<StatusObject> results = new ArrayList<StatusObject>();
                // A null source list is rebuilt from the shown rows before searching.
                if (statusObjects == null)
                    statusObjects = new ArrayList<StatusObject>(filteredItems);
                // Matches on post type with a case-insensitive substring test, e.g. "vid" matches
                // "video"; an empty or null type always passes. Matches are copies, so like changes on
                // filtered rows do not reach statusObjects.
                if (charSequence != null && charSequence.length() != 0) {

                        String filterString = charSequence.toString().toLowerCase();


                        for (int i = 0; i < statusObjects.size(); i++) {
                            String filterableString = statusObjects.get(i).getType() == null ? "" : statusObjects.get(i).getType();
                            if (filterableString.toLowerCase().contains(filterString.toString()) || filterableString.toLowerCase().equalsIgnoreCase("")) {
                                results.add(copyItem(statusObjects.get(i)));
                            }
                        }
                        oReturn.values = results;
                        oReturn.count = results.size();
                } else {
                        // An empty query restores statusObjects itself, not copies, so like
                        // updates on those rows reach the source list again.
                        oReturn.values = statusObjects;
                        oReturn.count = statusObjects.size();
                }
                return oReturn;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the UI thread. getView and the like handlers index this new list from
                // then on.
                filteredItems = (ArrayList<StatusObject>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Copies type, user, image path and timestamp; likes and replies are not set on the copy.
     */
    private StatusObject copyItem(StatusObject statusObject) {
        StatusObject copy = new StatusObject();
        copy.setType(statusObject.getType());
        copy.setGoogleUser(statusObject.getGoogleUser());
        copy.setStatus_image_path(statusObject.getStatus_image_path());
        copy.setTimestamp(statusObject.getTimestamp());
        return copy;
    }
}
