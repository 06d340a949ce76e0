/*
 * Runs a TV screen that searches the user's Google Photos library through the Photos Library
 * mediaItems:search endpoint, filtered by a date range, a media type and a content category.
 * onCreate wires the views, then populateMenuList and constructContentJson send a first query.
 * Clicking a category or the search button rebuilds a JSON body and hands it to getFilterData.
 * Each response is parsed into PhotoObject items that are appended to photoObjects, and initPhotos
 * pushes that list into the grid adapter. Scrolling the NestedScrollView to its exact bottom
 * resends lastQuery with nextPageToken, while isLoading and noMoreData gate those repeat requests.
 */
package com.norrelin.googlephotostv;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.norrelin.googlephotostv.adapter.PhotoAdapter;
import com.norrelin.googlephotostv.adapter.SearchMenuAdapter;
import com.norrelin.googlephotostv.adapter.StaggeredPhotoWallAdapter;
import com.norrelin.googlephotostv.model.PhotoObject;
import com.norrelin.googlephotostv.slides.SlideShowScreen;
import com.norrelin.googlephotostv.utils.Constants;
import com.norrelin.googlephotostv.utils.ScreenUtils;
import com.norrelin.googlephotostv.utils.SlideShowDataHolder;
import com.norrelin.googlephotostv.utils.SpaceItemdecoration;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all search state in plain fields shared by the view listeners and the HTTP callbacks: the
 * chosen dates, mediaType, category, the page token and the accumulated photoObjects.
 */
public class SearchActivity extends AppCompatActivity {

    private static final String TAG = "SearchActivity";
    RecyclerView photo_grid;
    GridLayoutManager gridLayoutManager;
    StaggeredGridLayoutManager staggeredGridLayoutManager;
    /**
     * Read from Constants.isPremiumUser in onCreate and again in onResume; the item locking in
     * getFilterData calls Constants directly rather than reading this field.
     */
    boolean is_premium_version = false;
    PhotoAdapter photoAdapter;
    /**
     * Stays null until the first successful response creates it. Every page is appended here, and
     * a new search or category clears it in place rather than replacing it, so the click handler
     * set in initPhotos keeps indexing the same list object.
     */
    ArrayList<PhotoObject> photoObjects;
    /**
     * Set true in the request's onStart and false in both onSuccess and onFailure; the scroll
     * listener asks for no further page while it is true.
     */
    boolean isLoading = false;

    ListView searchListView;
    SearchMenuAdapter searchMenuAdapter;
    ImageView search_btn;
    /**
     * Category keys sent as includedContentCategories. names and displayNames are filled in the
     * same order, 27 entries each, so one list position picks both the shown label and the key.
     */
    ArrayList<String> names;
    ArrayList<String> displayNames;
    TextView start_txt , end_txt;
    final Calendar myCalendar = Calendar.getInstance();
    NestedScrollView nestedScrollView;

    /**
     * Shared by the three media type labels; enableFilter tells them apart by view id.
     */
    View.OnClickListener OnClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            enableFilter((TextView) view);
        }
    };

    TextView all_media, photo_media, video_media;

    //media types
    //ALL_MEDIA
    //PHOTO
    //VIDEO
    String mediaType = "ALL_MEDIA";

    /**
     * Gives the focused date label black text and returns it to white when focus leaves.
     */
    View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            if(b)
                ((TextView)view).setTextColor(ContextCompat.getColor(SearchActivity.this , R.color.black));
            else
                ((TextView)view).setTextColor(ContextCompat.getColor(SearchActivity.this , R.color.white));
        }
    };

    /**
     * Sent verbatim inside contentFilter; the first menu row maps back to this "NONE" value
     * instead of its "ALL" key.
     */
    String category = "NONE";
    /**
     * Remembers which label opened the date screen. Both launches share request code 1010, so
     * onActivityResult can tell them apart only through this flag.
     */
    boolean is_start = false;
    /**
     * Kept as a dash-separated day-month-year string. constructContentJson splits it on "-", so
     * this default yields day 1, month 1, year 2000, matching the "01 Jan 2000" label that
     * initDates sets.
     */
    String start_date = "1-1-2000";
    /**
     * Empty until initDates writes today's date in d-M-yyyy form; the search button refuses to run
     * while either date string is blank.
     */
    String endDate = "";
    /**
     * Parses the stored dash strings, while outputFormat renders the same date for the labels; for
     * example day 1, month 1, year 2000 becomes "01 Jan 2000".
     */
    SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy");
    SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy");
    /**
     * Builds a day-month-year string in the stored form, parses it back through inputFormat and
     * shows it with outputFormat on whichever label is_start selects. A parse failure is printed
     * and leaves the label unchanged.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            try {
                if (is_start) {
                    start_date = day + "-" + month + "-" + year;
                    Date inputDate = inputFormat.parse(start_date);
                    String outputText = outputFormat.format(inputDate);
                    start_txt.setText(outputText);
                } else {
                    endDate = day + "-" + month + "-" + year;
                    Date inputDate = inputFormat.parse(endDate);
                    String outputText = outputFormat.format(inputDate);
                    end_txt.setText(outputText);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * One client is reused by every request, so the headers added in getFilterData are set on this
     * shared instance each time.
     */
    AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
    SharedPreferences sharedPreferences;
    /**
     * Null means the next query starts from the first page; getFilterData stores each new token
     * that a response returns.
     */
    String nextPageToken = null;
    /**
     * Becomes true when a response has no nextPageToken or repeats the token already held. The
     * scroll listener then stops paging until a new search or category resets it.
     */
    Boolean noMoreData = false;
    Boolean isDate = false;
    /** The body of the running search, sent again with the page token to load its next page. */
    String lastQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, which is why the title and
        // fullscreen setup comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_search);
        // The same preferences file supplies the access_token that getFilterData sends as a bearer
        // token.
        sharedPreferences = getSharedPreferences("com_photo_prefs", Activity.MODE_PRIVATE);
        is_premium_version = Constants.isPremiumUser(this);

        photo_grid = findViewById(R.id.photoList);
        searchListView = findViewById(R.id.searchmenu_list);
        search_btn = findViewById(R.id.btn_search);
        start_txt = findViewById(R.id.start_date);
        end_txt = findViewById(R.id.end_date);
        all_media = findViewById(R.id.all_media);
        photo_media = findViewById(R.id.photo_media);
        video_media = findViewById(R.id.video_media);
        all_media.setOnClickListener(OnClickListner);
        photo_media.setOnClickListener(OnClickListner);
        video_media.setOnClickListener(OnClickListner);

        // Must run after start_txt and end_txt are found, since it writes their text, and before
        // the first query, which needs endDate filled.
        initDates();

        nestedScrollView = findViewById(R.id.nestedScrollView);

        nestedScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {
                // The last child is the scrolled content, and diff is the gap between its bottom
                // edge and the visible bottom, so 0 means scrolled exactly to the end. For
                // example, a 3000-pixel child in a 1080-pixel view scrolled by 1920 gives 3000 -
                // (1080 + 1920) = 0.
                View view = nestedScrollView.getChildAt(nestedScrollView.getChildCount() - 1);

                int diff = (view.getBottom() - (nestedScrollView.getHeight() + nestedScrollView
                        .getScrollY()));

                if (diff == 0 && !isLoading) {
                    // Cuts the final closing brace off lastQuery and appends a pageToken member
                    // before closing it again, so each page repeats the original filters.
                    // lastQuery itself is not updated here, so every later page is cut from the
                    // same base.
                    if (!noMoreData) {
                        // reaching the bottom loads the next page of the same search
                        getFilterData(lastQuery.substring(0, lastQuery.lastIndexOf("}")) + ",\"pageToken\":\"" + nextPageToken + "\"}");
                    }
                }
            }
        });

        start_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before launch so that onActivityResult writes the result into the start
                // date.
                is_start = true;
                Intent cal = new Intent(SearchActivity.this, ChooseDateScreen.class);
                // The chosen date comes back through onActivityResult under request code 1010.
                startActivityForResult(cal, 1010);
            }
        });

        end_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared so that the returning date is written into endDate.
                is_start = false;
                Intent cal = new Intent(SearchActivity.this, ChooseDateScreen.class);
                startActivityForResult(cal, 1010);

            }
        });

        start_txt.setOnFocusChangeListener(onFocusChangeListener);
        end_txt.setOnFocusChangeListener(onFocusChangeListener);

        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Both dates are stored as strings, and this blank check is the only guard
                    // before they are parsed below; a parse failure lands in the catch and no
                    // request is sent.
                    if (start_date.trim().equalsIgnoreCase("") || endDate.trim().equalsIgnoreCase("")) {
                        Toast.makeText(SearchActivity.this, "Choose Start and End Date", Toast.LENGTH_LONG).show();
                    } else {

                        // Each date string is parsed with inputFormat and its parts are re-read
                        // through DateFormat, so input with single-digit parts such as "1-1-2000"
                        // still comes out as day 1, month 1, year 2000.
                        int start_day = Integer.parseInt((String) DateFormat.format("dd", inputFormat.parse(start_date)));
                        int start_month = Integer.parseInt((String) DateFormat.format("MM", inputFormat.parse(start_date)));
                        int start_year = Integer.parseInt((String) DateFormat.format("yyyy", inputFormat.parse(start_date)));

                        int end_day = Integer.parseInt((String) DateFormat.format("dd", inputFormat.parse(endDate)));
                        int end_month = Integer.parseInt((String) DateFormat.format("MM", inputFormat.parse(endDate)));
                        int end_year = Integer.parseInt((String) DateFormat.format("yyyy", inputFormat.parse(endDate)));

                        // Empties the shown results in place and refreshes the grid, so old photos
                        // disappear before the new search answers. While no search has yet
                        // succeeded, the list is still null and nothing needs clearing.
                        if(photoObjects != null){
                            photoObjects.clear();
                            initPhotos();
                        }
                        // A new search starts from its first page.
                        nextPageToken = null;
                        noMoreData = false;

                        // Because nextPageToken was just reset, constructJson builds a first-page
                        // body without a pageToken.
                        constructJson(start_day,start_month,start_year,end_day,end_month,end_year);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        search_btn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b)
                    search_btn.setColorFilter(ContextCompat.getColor(SearchActivity.this , R.color.black));
                else
                    search_btn.setColorFilter(ContextCompat.getColor(SearchActivity.this , R.color.white));
            }
        });
        try {
            populateMenuList();
            constructContentJson();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Resets all three media labels to white and greys the clicked one, then maps its view id to
     * the API mediaType value; an unmatched id leaves mediaType as it was.
     */
    private void enableFilter(TextView view){
        all_media.setTextColor(ContextCompat.getColor(this , R.color.white));
        photo_media.setTextColor(ContextCompat.getColor(this , R.color.white));
        video_media.setTextColor(ContextCompat.getColor(this , R.color.white));
        view.setTextColor(ContextCompat.getColor(this , R.color.grey));
        if(view.getId() == R.id.all_media){
            mediaType = "ALL_MEDIA";
        }else if(view.getId() == R.id.photo_media){
            mediaType = "PHOTO";
        }else if(view.getId() == R.id.video_media){
            mediaType = "VIDEO";
        }
    }

    void showLoading(){
        findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
    }

    void hideLoading(){
        findViewById(R.id.loadingView).setVisibility(View.GONE);
    }

    void populateMenuList(){
        names = new ArrayList<>();
        displayNames = new ArrayList<>();
        names.add("ALL");
        names.add("WEDDINGS");
        names.add("BIRTHDAYS");
        names.add("TRAVEL");
        names.add("HOLIDAYS");
        names.add("RECEIPTS");
        names.add("DOCUMENTS");
        names.add("UTILITY");
        names.add("SCREENSHOTS");

        names.add("SELFIES");
        names.add("PEOPLE");
        names.add("PETS");
        names.add("ANIMALS");
        names.add("FOOD");
        names.add("SPORT");
        names.add("FASHION");
        names.add("HOUSES");
        names.add("GARDENS");
        names.add("FLOWERS");
        names.add("CITYSCAPES");
        names.add("LANDMARKS");

        names.add("LANDSCAPES");
        names.add("NIGHT");
        names.add("PERFORMANCES");
        names.add("WHITEBOARDS");
        names.add("ARTS");
        names.add("CRAFTS");

        displayNames.add("All Photos");
        displayNames.add("Wedding Photos");
        displayNames.add("Birthday Photos");
        displayNames.add("Travel Diary");
        displayNames.add("Holiday Pictures");
        displayNames.add("Receipts");
        displayNames.add("Documents");
        displayNames.add("Utility Photos");
        displayNames.add("Screenshots");

        displayNames.add("Selfies");
        displayNames.add("People Photos");
        displayNames.add("Pet Photos");
        displayNames.add("Animal Photos");
        displayNames.add("Food & Meal");
        displayNames.add("Sports");
        displayNames.add("Fashions");
        displayNames.add("Houses");
        displayNames.add("Gardens");
        displayNames.add("Flowers");
        displayNames.add("City Landscapes");
        displayNames.add("Landmarks Photos");


        displayNames.add("Landscapes");
        displayNames.add("Night Photos");
        displayNames.add("Performances");
        displayNames.add("Whiteboards");
        displayNames.add("Art Photos");
        displayNames.add("Crafts ");

        // The adapter gets the two parallel label lists and a null third argument, with icons
        // switched off.
        searchMenuAdapter = new SearchMenuAdapter(names, displayNames, null, this);
        searchMenuAdapter.setShowIcon(false);
        searchListView.setAdapter(searchMenuAdapter);
        // Selection follows D-pad movement, so the highlighted row tracks focus. Only a click,
        // handled below, changes the category and starts a query.
        searchListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                searchMenuAdapter.setSelected(i);
                searchMenuAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                try {
                    // Row 0 is the "ALL" entry, and it sends the same "NONE" value the category
                    // field starts with.
                    if (i == 0)
                        category = "NONE";
                    else
                        category = names.get(i);
                    searchMenuAdapter.setSelected(i);
                    searchMenuAdapter.notifyDataSetChanged();
                    try {
                        // Clears the shown results before the new category query, as the search
                        // button does.
                        if(photoObjects != null){
                            photoObjects.clear();
                            initPhotos();
                        }
                        // constructContentJson resets nextPageToken and noMoreData itself, so this
                        // path needs no reset of its own.
                        constructContentJson();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // Row 0 starts highlighted, matching the initial "NONE" category.
        searchMenuAdapter.setSelected(0);
        searchListView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Losing focus clears the highlight by setting the selection to -1.
                if (!b) {
                    searchMenuAdapter.setSelected(-1);
                    searchMenuAdapter.notifyDataSetChanged();
                }
            }
        });
    }


    void initDates() {
        try {
            // The d-M-yyyy pattern writes no leading zeros; inputFormat still parses that form,
            // and constructContentJson splits it on "-".
            endDate = new SimpleDateFormat("d-M-yyyy").format(new Date());
            SimpleDateFormat newFormat = new SimpleDateFormat("dd MMM yyyy");
            // Hard-coded to match the default start_date, since initDates does not touch that
            // field.
            start_txt.setText("01 Jan 2000");
            end_txt.setText(newFormat.format(new Date()));
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned data's string form is taken as the dd-MM-yyyy date itself. It is stored
        // before parsing, so if inputFormat rejects it the string is kept but the label is not
        // updated.
        if (requestCode == 1010) {
            try {
                if (data.getData() != null) {
                    if (is_start) {
                        start_date = data.getData().toString();
                        Date inputDate = inputFormat.parse(start_date);
                        String outputText = outputFormat.format(inputDate);
                        start_txt.setText(outputText);
                    } else {
                        endDate = data.getData().toString();
                        Date inputDate = inputFormat.parse(endDate);
                        String outputText = outputFormat.format(inputDate);
                        end_txt.setText(outputText);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Builds a mediaItems:search body with one date range and the current mediaType but no
     * contentFilter, so the chosen category plays no part on this path. It records the body as
     * lastQuery for paging and sends it.
     */
    private void constructJson(int day, int month, int year, int endDay , int endMonth, int endYear) throws JSONException {
        isDate = true;
        String query = "{\n" +
                "  \"filters\": {\n" +
                "    \"dateFilter\": {\n" +
                "      \"ranges\": [\n" +
                "        {\n" +
                "          \"startDate\": {\n" +
                "            \"day\": "+day+",\n" +
                "            \"year\": "+year+",\n" +
                "            \"month\": "+month+"\n" +
                "          },\n" +
                "          \"endDate\": {\n" +
                "            \"day\": "+endDay+",\n" +
                "            \"month\": "+endMonth+",\n" +
                "            \"year\": "+endYear+"\n" +
                "          }\n" +
                "        }\n" +
                "      ]\n" +
                "    },\n" +
                "    \"mediaTypeFilter\": {\"mediaTypes\": [\"" + mediaType + "\"]}\n" +
                "  }";

        // The base string leaves the outer object open, and both branches close it.
        if(nextPageToken != null){
            // With a token, the closing brace follows a pageToken member, as in ,"pageToken":"abc"
            // then a newline and }. The search button clears the token first, so calls from there
            // take the else branch.
            String pageToken = "\"pageToken\":\""+nextPageToken+"\"";
            query += ","+pageToken+"\n}";
        }else{
            query += "\n}";
        }
        // Stored so that the scroll listener can later splice page tokens into this same body.
        lastQuery = query;
        getFilterData(query);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every return to the screen, so a change of premium status made elsewhere is
        // picked up here.
        is_premium_version = Constants.isPremiumUser(this);
    }

    /**
     * Reuses the stored date strings and adds a contentFilter for category, always restarting from
     * the first page. A date string that splits into fewer than three parts throws inside the try
     * and is caught, so nothing is sent.
     */
    private void constructContentJson() throws JSONException {
        try {
        isDate = true;
        nextPageToken = null;
        noMoreData = false;
        String query = "{\n" +
                "  \"filters\": {\n" +
                "    \"dateFilter\": {\n" +
                "      \"ranges\": [\n" +
                "        {\n" +
                "          \"startDate\": {\n" +
                "            \"day\": "+start_date.split(Pattern.quote("-"))[0]+",\n" +
                "            \"month\": "+start_date.split(Pattern.quote("-"))[1]+",\n" +
                "            \"year\": "+start_date.split(Pattern.quote("-"))[2]+"\n" +
                "          },\n" +
                "          \"endDate\": {\n" +
                "            \"day\": "+endDate.split(Pattern.quote("-"))[0]+",\n" +
                "            \"month\": "+endDate.split(Pattern.quote("-"))[1]+",\n" +
                "            \"year\": "+endDate.split(Pattern.quote("-"))[2]+"\n" +
                "          }\n" +
                "        }\n" +
                "        \n" +
                "        \n" +
                "      ]\n" +
                "      \n" +
                "    },\n" +
                "    \"contentFilter\": {\n" +
                "      \"includedContentCategories\": [\n" +
                "        \""+category+"\"\n" +
                "        \n" +
                "      ]\n" +
                "      \n" +
                "    },\n" +
                "    \"mediaTypeFilter\": {\"mediaTypes\": [\"" + mediaType + "\"]}\n" +
                "    \n" +
                "  }\n" +
                "}";
        // Saved as the base for paging, as constructJson does.
        lastQuery = query;
        getFilterData(query);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void getFilterData(String query) {
        // An absent token falls back to an empty string, which is still sent in the bearer header.
        String token = sharedPreferences.getString("access_token", "");

        Constants.enableSSL(asyncHttpClient);
        Log.e(TAG, "getFilteredData: "+query);
        try {
            // StringEntity can throw here; the outer catch then hides the loader and nothing is
            // posted.
            StringEntity entity = new StringEntity(query);
            asyncHttpClient.addHeader("Content-type", "application/json");
            asyncHttpClient.addHeader("Authorization", "Bearer " + token);
            asyncHttpClient.post(this, "https://photoslibrary.googleapis.com/v1/mediaItems:search", entity, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    showLoading();
                    // Set when the request starts, not when it is queued, so a scroll event that
                    // arrives before onStart can still send another page request.
                    isLoading = true;
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        Log.e(TAG, "onSuccess: "+new String(responseBody));
                        hideLoading();
                        isLoading = false;
                        String photo_response = new String(responseBody);
                        JSONObject jsonObject = new JSONObject(photo_response);
                        Log.e(TAG, "onSuccess: "+photo_response);
                        // getJSONArray throws when a response has no mediaItems. Such a page goes
                        // to the catch before nextPageToken or noMoreData are touched.
                        JSONArray jsonArray = jsonObject.getJSONArray("mediaItems");
                        // A repeated token means the page just loaded was already requested, so
                        // paging stops. A new token replaces the stored one, and a missing token
                        // marks the last page.
                        if(jsonObject.has("nextPageToken")){
                            if(nextPageToken != null){
                                if (nextPageToken.equalsIgnoreCase(jsonObject.getString("nextPageToken"))) {
                                    noMoreData = true;
                                } else {
                                    nextPageToken = jsonObject.getString("nextPageToken");
                                }
                            }else{
                                nextPageToken = jsonObject.getString("nextPageToken");
                            }
                        }else{
                            noMoreData = true;
                        }
                        // The first successful response creates the list, and later pages append
                        // to it.
                        if (photoObjects == null)
                            photoObjects = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            PhotoObject model = new PhotoObject();
                            String id = jsonArray.getJSONObject(i).getString("id");
                            String path = jsonArray.getJSONObject(i).getString("baseUrl");
                            String mimeType = jsonArray.getJSONObject(i).getString("mimeType");
                            String fileName = jsonArray.getJSONObject(i).getString("filename");
                            if (mimeType == null)
                                mimeType = "image";
                            JSONObject media = jsonArray.getJSONObject(i).getJSONObject("mediaMetadata");
                            model.setId(id);
                            model.setMimeType(mimeType);
                            model.setPath(path);
                            model.setName(fileName);
                            // creationTime is cut at the "T", keeping only the part before the
                            // time of day.
                            model.setDate(media.getString("creationTime").split(Pattern.quote("T"))[0]);
                            // Stored as w, then width, then -h, then height; width 4032 and height
                            // 3024 give "w4032-h3024".
                            model.setResolution("w"+media.getString("width")+"-h"+media.getString("height"));
                            // For users without premium, items at index 10 or more within each
                            // response are locked. i counts per page, so a second page of 25 again
                            // leaves its first 10 open and locks the other 15.
                            if (!Constants.isPremiumUser(SearchActivity.this))
                                if (i >= 10) {
                                    model.setLocked(true);
                                }
                            photoObjects.add(model);
                        }
                        // The grid is refreshed only when there is something to show; an empty
                        // first response leaves it untouched.
                        if (photoObjects.size() > 0) {
                            initPhotos();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    try {
                        hideLoading();
                        // A failed page leaves paging free, so the next scroll asks again.
                        isLoading = false;
                        // If building the string from responseBody throws, the catch runs after
                        // the loader and flag have already been reset.
                        Log.e(TAG, "onFailure: "+new String(responseBody));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            hideLoading();
        }
    }

    /**
     * The first call builds the adapter and layout; later calls only refresh the adapter's list
     * from photoObjects.
     */
    public void initPhotos() {
        // The adapter keeps its own copy of the list, so later results are copied into the list
        // it shows before notifyDataSetChanged.
        if (photoAdapter != null) {
            photoAdapter.getFilteredList().clear();
            photoAdapter.getFilteredList().addAll(photoObjects);
            photoAdapter.notifyDataSetChanged();
        } else {
            // The click handler indexes the activity's photoObjects, not the adapter's list, so
            // positions line up because each refresh copies all of photoObjects in the same order.
            photoAdapter = new PhotoAdapter(SearchActivity.this, photoObjects, ScreenUtils.getWallItemHeight(this), ScreenUtils.getWallItemWidth(this));
            photoAdapter.setOnClick(new StaggeredPhotoWallAdapter.OnClick() {
                @Override
                public void onItemClicked(int pos) {
                    // Locked items open RewardActivity. Any other item hands the whole result list
                    // to SlideShowDataHolder and opens the slide show at that position with auto
                    // play off.
                    if (photoObjects.get(pos).isLocked()) {
                        startActivity(new Intent(SearchActivity.this, RewardActivity.class));
                    } else {
                        SlideShowDataHolder.clear();
                        SlideShowDataHolder.setData(photoObjects);
                        Intent slideIntent = new Intent(SearchActivity.this, SlideShowScreen.class);
                        slideIntent.putExtra("index", pos);
                        slideIntent.putExtra("auto", false);
                        startActivity(slideIntent);
                    }
                }
            });

            // Constants.getDesignLay chooses between a uniform 4-column grid with item spacing and
            // a 4-span vertical staggered grid, and tells the adapter which design it is in.
            if(Constants.getDesignLay(this)){
                gridLayoutManager = new GridLayoutManager(this, 4);
                photo_grid.setLayoutManager(gridLayoutManager);
                SpaceItemdecoration decoration = new SpaceItemdecoration(this, R.dimen.item_offset);
                photo_grid.addItemDecoration(decoration);
                photoAdapter.setDesign(true);
            }else{
                staggeredGridLayoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
                photo_grid.setLayoutManager(staggeredGridLayoutManager);
                photoAdapter.setDesign(false);
            }

            photo_grid.setAdapter(photoAdapter);
        }
    }

    /**
     * Hands a list to AlbumDetailScreen through Constants.savePhotoList as Gson JSON under the key
     * "list", not in the intent. Only the start index, allow set to false and the current
     * nextPageToken travel as extras.
     */
    private void openDetailScreen(int pos, ArrayList<PhotoObject> photo_list) {
        Gson gson = new Gson();
        Constants.savePhotoList(SearchActivity.this, "list", gson.toJson(photo_list));
        Intent intent = new Intent(SearchActivity.this, AlbumDetailScreen.class);
        intent.putExtra("index", pos);
        intent.putExtra("allow", false);
        intent.putExtra("pageToken",nextPageToken);
        startActivity(intent);

    }
}
