/*
 * Shows a horizontal menu of categories built from CloudDB.data_list and, below it, a grid of
 * photos and videos for the chosen category. At creation and on each menu click, the stored update
 * time for that category is checked. If no time is stored or a whole day has passed, fetchNewData
 * empties the shared list and getData downloads the category's image JSON, then its video JSON.
 * Each response is turned into PhotoObjects, added to generic_data_list, shuffled and shown
 * through ExplorePhotoAdapter, while progress_state counts the replies still expected so the
 * loading dialog closes after the second. Clicking a grid item opens an image viewer, or a video
 * player that also gets every video in the list.
 */
package com.norrelin.googlephotostv.frames;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.norrelin.googlephotostv.ExoPlayerScreen;
import com.norrelin.googlephotostv.R;
import com.norrelin.googlephotostv.SingleImageViewScreen;
import com.norrelin.googlephotostv.VideoScreen;
import com.norrelin.googlephotostv.adapter.ExplorePhotoAdapter;
import com.norrelin.googlephotostv.adapter.ProfessionAdapter;
import com.norrelin.googlephotostv.model.PhotoObject;
import com.norrelin.googlephotostv.utils.CloudDB;
import com.norrelin.googlephotostv.utils.Constants;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExploreFrame extends Fragment {

    GridView explore_list;
    private static final String TAG = "ExploreMenu";
    RecyclerView explore_menu_list;


    /**
     * Set by fetchNewData; getData compares its own tag to photo_tag to decide whether the video
     * request should follow.
     */
    String photo_tag;
    String video_tag;
    ExplorePhotoAdapter explorePhotoAdapter;

    /**
     * The one list behind the grid: the adapter shows it, the click listener indexes it by grid
     * position, and getData appends to it.
     */
    ArrayList<PhotoObject> generic_data_list;

    ProgressDialog progressDialog;
    /**
     * How many responses the current fetch still expects, photos and then videos. Both onSuccess
     * and onFailure decrement it, and the dialog is hidden when it reaches zero.
     */
    int progress_state = 2;
    ArrayList<PhotoObject> videoList;

    AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

    ProfessionAdapter professionAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.explore_layout, container, false);

        explore_list = view.findViewById(R.id.explore_photo_list);
        explore_menu_list = view.findViewById(R.id.explore_menu_list);
        buildMenu(view);
        return view;
    }

    private void buildMenu(View view) {
        // CloudDB.data_list is read as pairs, and only the even-indexed entries are used. The text
        // before the first "-" becomes the menu name, so with six entries, indices 0, 2 and 4 give
        // three names, and an entry such as "Nature-x" gives "Nature".
        String menu_names[] = new String[CloudDB.data_list.length / 2];
        int counter = 0;
        for (int i = 0; i < CloudDB.data_list.length; i++) {
            if (i % 2 == 0) {
                String info = CloudDB.data_list[i];
                menu_names[counter] = info.split(Pattern.quote("-"))[0];
                counter++;
            }
        }

        professionAdapter = new ProfessionAdapter(menu_names, getContext());
        professionAdapter.setOnClick(new ProfessionAdapter.OnClick() {
            @Override
            public void onItemClicked(int pos) {
                // The stored time is looked up under the lowercased menu name, the same form used
                // to build the request tags.
                long last_updated_time = Constants.getUpdatedTime(getContext(), menu_names[pos].toLowerCase());
                if (refreshEnabled(last_updated_time)) {
                    // Reset before each fetch because two responses, images and videos, will each
                    // decrement it.
                    progress_state = 2;
                    fetchNewData(menu_names[pos]);
                } else {
                    loadLocal(menu_names[pos]);
                }
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        explore_menu_list.setLayoutManager(linearLayoutManager);
        explore_menu_list.setAdapter(professionAdapter);

        // The first category is loaded as soon as the menu is built, so data_list must hold at
        // least one pair.
        long last_updated_time = Constants.getUpdatedTime(getContext(), menu_names[0].toLowerCase());
        if (refreshEnabled(last_updated_time)) {
            progress_state = 2;
            fetchNewData(menu_names[0]);
        } else {
            loadLocal(menu_names[0]);
        }

    }

    private void loadLocal(String menu_name) {
        String local_photo_tag = menu_name.toLowerCase() + "-img";
        String local_video_tag = menu_name.toLowerCase() + "-vid";
    }

    private void fetchNewData(String menu_name) {

        // The same list object is kept across fetches (the adapter holds it); each category
        // replaces what was listed.
        if (generic_data_list == null) generic_data_list = new ArrayList<>();
        generic_data_list.clear();

        // For "Nature" the tags are "nature-img" and "nature-vid". Only the image request starts
        // here, and its response starts the video one.
        photo_tag = menu_name.toLowerCase() + "-img";
        video_tag = menu_name.toLowerCase() + "-vid";
        getData(photo_tag);
    }

    private void getData(final String tag) {

        Constants.enableSSL(asyncHttpClient);

        // The tag names the JSON file, so "nature-img" requests nature-img.json.
        asyncHttpClient.get("https://photos-data.example/" + tag + ".json", new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The dialog is created on first use and is shown again only when it is not
                // already visible. When the video request starts, the dialog from the photo
                // request may still be showing.
                if (progressDialog == null) showProgress();
                else {
                    if (!progressDialog.isShowing())
                        showProgress();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                try {

                    // Counted before parsing, so a response whose body fails to parse still brings
                    // the counter down.
                    progress_state--;

                    if (progress_state == 0) hideProgress();

                    String server_response = new String(responseBody);
                    Log.e(TAG, "onSuccess: " + server_response);
                    JSONArray data_array = new JSONArray(server_response);
                    if (data_array.length() > 0) {
                        Log.e(TAG, "onSuccess: ARRAY OF SIZE " + data_array.length());
                        Log.e(TAG, "onSuccess: " + data_array.toString());
                        // The first array element is dropped and never becomes an item, and null
                        // entries are skipped. For example, five elements with one null after the
                        // first give three items.
                        data_array.remove(0);

                        for (int i = 0; i < data_array.length(); i++) {

                            if (!data_array.isNull(i)) {
                                JSONObject jsonObject = data_array.getJSONObject(i);
                                PhotoObject photoObject = new PhotoObject();
                                photoObject.setPath(jsonObject.getString("full"));
                                photoObject.setIcon(jsonObject.getString("icon"));
                                // The media type comes from the tag: any tag containing "vid"
                                // marks every item of that response as video.
                                photoObject.setMimeType(tag.contains("vid") ? "video" : "image");
                                photoObject.setLocked(false);
                                photoObject.setId("-1");
                                generic_data_list.add(photoObject);
                            }

                        }

                        // The whole list is shuffled, so after the video response the videos are
                        // mixed in among the photos, which are reordered again.
                        Collections.shuffle(generic_data_list);


                        // Listeners are set up only when the adapter is first created. Later
                        // responses just refresh the grid.
                        if (explorePhotoAdapter == null) {

                            explorePhotoAdapter = new ExplorePhotoAdapter(getActivity(), generic_data_list);
                            explore_list.setAdapter(explorePhotoAdapter);

                            explore_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    explorePhotoAdapter.setSelected(position);
                                    explorePhotoAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });

                            explore_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // The grid position indexes generic_data_list directly,
                                    // because it is the same list object the adapter displays.
                                    if (generic_data_list.get(position).getMimeType().contains("video")) {

                                        // Rebuilt on each click from every item whose type
                                        // contains "video", and passed with the clicked path so
                                        // the player has the other videos as well.
                                        videoList = new ArrayList<>();
                                        for (int i = 0; i < generic_data_list.size(); i++) {
                                            if (generic_data_list.get(i).getMimeType().toLowerCase().contains("video")) {
                                                videoList.add(generic_data_list.get(i));
                                            }
                                        }

                                        // Constants.is_tv_device chooses between the two players;
                                        // both receive the same extras.
                                        if (Constants.is_tv_device) {
                                            Intent intent = new Intent(getActivity(), VideoScreen.class);
                                            intent.putExtra("path", generic_data_list.get(position).getPath());
                                            intent.putExtra("list", videoList);
                                            startActivity(intent);
                                        } else {
                                            Intent intent = new Intent(getActivity(), ExoPlayerScreen.class);
                                            intent.putExtra("path", generic_data_list.get(position).getPath());
                                            intent.putExtra("list", videoList);
                                            startActivity(intent);
                                        }
                                    } else {
                                        Intent intent = new Intent(getActivity(), SingleImageViewScreen.class);
                                        intent.putExtra("path", generic_data_list.get(position).getPath());
                                        startActivity(intent);
                                    }
                                }
                            });

                            // -1 starts the grid with no item highlighted until focus moves onto
                            // one.
                            explorePhotoAdapter.setSelected(-1);
                            explorePhotoAdapter.notifyDataSetChanged();
                        } else {
                            explorePhotoAdapter.notifyDataSetChanged();
                        }
                        // Only the photo response starts the video request, and only when its
                        // array was non-empty, so a fetch makes at most two requests.
                        if (tag.equals(photo_tag)) getData(video_tag);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                try {
                    progress_state--;

                    if (progress_state == 0) hideProgress();
                    // A failed photo list still leads on to the video list, as a success does.
                    if (tag.equals(photo_tag)) getData(video_tag);
                    // The chained request is started before this line, so if building the string
                    // throws, the video fetch is already under way.
                    Log.e(TAG, "onFailure: " + new String(responseBody));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * One dialog is reused across fetches and created only the first time.
     */
    void showProgress() {

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setMessage("Loading data...");
        progressDialog.show();
    }

    /**
     * Relies on progressDialog being non-null; onStart creates it before any response can arrive.
     */
    void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Zero means no time was stored, so a refresh is needed. Otherwise only whole elapsed days
     * count: 23 hours gives 0 days and the local path, 25 hours gives 1 day and a refresh. A
     * stored time in the future gives a negative count and no refresh.
     */
    private boolean refreshEnabled(long last_updated_time) {
        boolean refresh = false;
        if (last_updated_time == 0) {
            refresh = true;
        } else {
            //Check difference between current timestamp and last updated timestamp
            long current_timestamp = System.currentTimeMillis();
            long millis_in_day = 1000 * 60 * 60 * 24;     //Milliseconds in one day
            long time_diff = current_timestamp - last_updated_time;
            int number_of_days = (int) (time_diff / millis_in_day);
            if (number_of_days > 0) {
                refresh = true;
            }
        }

        return refresh;
    }
}
