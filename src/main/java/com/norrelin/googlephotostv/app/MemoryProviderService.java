/*
 * Builds a list of Google Photos items from the same part of the current month one to five years
 * back, and saves it as JSON. onHandleIntent checks the stored memoryDate timestamp and starts a
 * run with manageDate(1), and no new run starts until 24 hours after the last one began.
 * manageDate works out the target year, constructJson builds a date-range search body, and
 * getFilterData posts it to the Photos Library mediaItems:search endpoint using the stored access
 * token. Each successful response adds a MemoryPhotoItem to the shared memoryPhotoItems list and
 * calls manageDate for the next year, so the five searches run as one chain. The five-years-ago
 * response saves the list through Constants.savePhotoList.
 */
package com.norrelin.googlephotostv.app;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.DateFormat;
import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;
import com.norrelin.googlephotostv.model.MemoryPhotoItem;
import com.norrelin.googlephotostv.model.PhotoObject;
import com.norrelin.googlephotostv.utils.Constants;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class MemoryProviderService extends IntentService {
    private static final String TAG = "MemoryProviderService";
    // Synchronous, so each response is handled before onHandleIntent returns and the worker
    // thread stops.
    AsyncHttpClient asyncHttpClient = new SyncHttpClient();
    /**
     * Opened in onCreate. It holds memoryDate, the start time of the last run, and access_token.
     */
    SharedPreferences sharedPreferences;
    /**
     * Collects one MemoryPhotoItem for each year whose search returned photos. It is reset when a
     * run begins at one year back and serialized by the five-years-ago response.
     */
    ArrayList<MemoryPhotoItem> memoryPhotoItems;

    public MemoryProviderService() {
        super("MemoryProviderService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.e(TAG, "onHandleIntent: ONINTENT");


        if (intent != null) {

            try {

                // A memoryDate of 0 means no run has been recorded, so a run starts at once.
                long date=sharedPreferences.getLong("memoryDate",0);
                if (date==0){

                    manageDate(1);

                }else {
                    // Gives the seconds since the last run started, and 1440 minutes is 24 hours.
                    // A run recorded 25 hours ago (90000 s, 1500 minutes) starts a new one, while
                    // one recorded 3 hours ago does not.
                    int diff = (int) ((System.currentTimeMillis() - date) / 1000);

                    if(diff>60){
                        int minutes=diff/60;

                        if (minutes>=1440){
                            manageDate(1);

                        }
                    }
                }

            }catch (Exception e){

                e.printStackTrace();
            }

        }
    }


    private void manageDate(int yearsAgo) throws JSONException {

        long now=System.currentTimeMillis();
        Date date=new Date(now);

        // Day and month come from the device's current date, so every year in the chain is
        // searched over the same day range of the same month.
        String day= (String) DateFormat.format("dd",   date);
        String month= (String) DateFormat.format("MM",   date);
        int year_int= Integer.parseInt((String) DateFormat.format("yyyy", date));

        // yearsAgo 1 to 5 subtracts that many years, and any other value keeps the current year. With
        // yearsAgo 3 and current year Y, the search year is Y-3.
        if (yearsAgo==1){
            year_int=year_int-1;
            // A run starts at one year back: it is recorded for the 24 hour limit and collects anew.
            sharedPreferences.edit().putLong("memoryDate",now).apply();
            memoryPhotoItems=new ArrayList<>();
        }
        else if (yearsAgo==2){
            year_int=year_int-2;
        }
        else if (yearsAgo==3){
            year_int=year_int-3;
        }
        else if (yearsAgo==4){
            year_int=year_int-4;
        }
        else if (yearsAgo==5){
            year_int=year_int-5;
        }
        constructJson(yearsAgo,Integer.parseInt(day),Integer.parseInt(month),year_int);

    }


    private void constructJson(int yearsAgo,int day_,int month_,int year_ ) throws JSONException {

        // The month is split into four fixed day ranges
        int startDay;
        int endDay;

        // Day 10 falls in the 8–15 range and day 28 in 23 to the month's last day.
        if (day_<=7){
            startDay=1;
            endDay=7;
        }
        else if (day_>7 && day_<=15){
            startDay=8;
            endDay=15;
        }
        else if (day_>15 && day_<=22){
            startDay=16;
            endDay=22;
        }
        else {
            startDay=23;
            // The last range ends on the month's real length in the target year, so a February in
            // a leap year gives 29 and in other years 28.
            endDay=new GregorianCalendar(year_, month_ - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        }

        // Search body with a single date range inside the target month and year, plus an empty
        // content filter. For day 10 this becomes startDate day 8 and endDate day 15.
        String dateFilterOne = "{\n" + "  \"filters\": {\n" + "    \"dateFilter\": {\n" + "      \"ranges\": [\n" +
                "        {\n" +
                "          \"startDate\": {\n" + "            \"day\": " + startDay + ",\n" + "            \"month\": " + month_ + ",\n" + "            \"year\": " + year_ +
                "\n" + "          },\n" + "          \"endDate\": {\n" + "           \"day\": " + endDay + ",\n" + "            \"month\": " + month_ + ",\n" + "            \"year\": " + year_ + "\n" +
                "          }\n" + "        }\n" + "      ]\n" + "    },\n" + "    \"contentFilter\": {}\n" +
                "  }\n" +
                "}";

        // The title also marks the step. getFilterData reads its digit to choose the next year, so
        // "3 years ago" leads to manageDate(4).
        String title=  yearsAgo+" years ago";

        getFilterData(dateFilterOne,title);

    }



    private void getFilterData(String query,String yearAgo ) {
        // If no token was stored this is an empty string, and the Bearer header is still sent.
        String token = sharedPreferences.getString("access_token", "");

        Constants.enableSSL(asyncHttpClient);
        Log.e(TAG, "getFilterData: "+query );
        try {
            StringEntity entity = new StringEntity(query);
            asyncHttpClient.addHeader("Content-type", "application/json");
            asyncHttpClient.addHeader("Authorization", "Bearer " + token);

            // SyncHttpClient runs the post and its callback on the calling thread. The nested
            // manageDate calls inside onSuccess therefore all finish within the one onHandleIntent
            // call.
            asyncHttpClient.post(getApplicationContext(), "https://photoslibrary.googleapis.com/v1/mediaItems:search", entity, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    Log.e(TAG, "onSuccess: " + (new String(responseBody)));

                    try {
                        String _response=new String(responseBody);
                        JSONObject jsonObject = new JSONObject(_response);
                        Log.e(TAG, "onSuccess: "+_response);

                        // A response without mediaItems means no photos in that window.
                        if (jsonObject.has("mediaItems")) {
                            JSONArray jsonArray_ = jsonObject.getJSONArray("mediaItems");

                            ArrayList<PhotoObject> photoObjectArrayList = new ArrayList<>();
                            for (int i = 0; i < jsonArray_.length(); i++) {
                                PhotoObject photoObject = new PhotoObject();

                                // Each item needs id, baseUrl, mimeType, filename and
                                // mediaMetadata.creationTime. getString throws if any is missing,
                                // and the catch below then drops this year and the rest of the
                                // chain.
                                String id = jsonArray_.getJSONObject(i).getString("id");
                                String path = jsonArray_.getJSONObject(i).getString("baseUrl");
                                String mimeType = jsonArray_.getJSONObject(i).getString("mimeType");
                                String filename = jsonArray_.getJSONObject(i).getString("filename");

                                if (mimeType == null)
                                    mimeType = "image";


                                JSONObject jsonObjectDate = jsonArray_.getJSONObject(i).getJSONObject("mediaMetadata");

                                String creationTime = jsonObjectDate.getString("creationTime");

                                photoObject.setId(id);
                                photoObject.setMimeType(mimeType);
                                photoObject.setPath(path);
                                photoObject.setName(filename);

                                // Keeps only the part of creationTime before the T, so
                                // "YYYY-MM-DDThh:mm:ssZ" becomes "YYYY-MM-DD".
                                photoObject.setDate(creationTime.split(Pattern.quote("T"))[0]);
                                photoObjectArrayList.add(photoObject);
                            }

                            // Years with no photos add nothing, so the saved list can hold fewer
                            // than five entries.
                            if (photoObjectArrayList.size() > 0) {
                                MemoryPhotoItem memoryPhotoItem=new MemoryPhotoItem();
                                memoryPhotoItem.setYearAgo(yearAgo);
                                memoryPhotoItem.setPhotoObjects(photoObjectArrayList);

                                if (memoryPhotoItems==null)
                                    memoryPhotoItems=new ArrayList<>();

                                memoryPhotoItems.add(memoryPhotoItem);

                            }
                        }

                        // Each year is searched in turn, and the five-years-ago search, the last,
                        // saves what all of them found.
                        if (yearAgo.contains("5")) {
                            Constants.savePhotoList(getApplicationContext(),"memories",new Gson().toJson(memoryPhotoItems));
                        } else {
                            // Each title holds a single digit, and 5 was ruled out above, so
                            // exactly one branch matches and moves the chain one year further
                            // back.
                            if (yearAgo.contains("1")) {
                                manageDate(2);

                            } else if (yearAgo.contains("2")) {
                                manageDate(3);

                            } else if (yearAgo.contains("3")) {
                                manageDate(4);

                            }
                            else if (yearAgo.contains("4")) {
                                manageDate(5);
                            }

                        }

                    }
                    catch (Exception e){

                        e.printStackTrace();

                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                    // A failed search ends the run without saving. Since memoryDate was already
                    // written, the next run waits 24 hours.
                    Log.e(TAG, "onFailure: "+(responseBody != null ? new String(responseBody) : String.valueOf(error)) );

                }
            });

        } catch (Exception e) {

            e.printStackTrace();
        }
    }





    @Override
    public void onCreate() {
        super.onCreate();
        // Set here because onCreate runs before onHandleIntent, which reads these preferences
        // straight away.
        sharedPreferences=getSharedPreferences("com_photo_prefs", MODE_PRIVATE);
        Log.e(TAG, "onCreate: STARTED" );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.e(TAG, "onDestroy: FINISHED");

    }
}
