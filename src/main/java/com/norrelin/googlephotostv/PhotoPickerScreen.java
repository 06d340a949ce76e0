/*
 * Drives a TV screen through a Google Photos Picker session. It either reuses a stored session
 * whose expiry is still in the future or creates a new one, then shows the session's picker URI as
 * a QR code. It polls the session until the user has picked items, pages through those items and
 * shows them in a five-column grid. The session id, expiry and picker URI are kept in the
 * "com_photo_prefs" SharedPreferences file, which onCreate, the create path and the delete path
 * all share. Network calls use AsyncHttpClient callbacks, and the polling loop reschedules itself
 * on a main-looper Handler. A finished fetch publishes the items to SlideShowDataHolder, and
 * Continue then moves on to ModernHomePage.
 */
package com.norrelin.googlephotostv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norrelin.googlephotostv.adapter.PhotoAdapter;
import com.norrelin.googlephotostv.model.PhotoObject;
import com.norrelin.googlephotostv.utils.Constants;
import com.norrelin.googlephotostv.utils.ScreenUtils;
import com.norrelin.googlephotostv.utils.SlideShowDataHolder;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoPickerScreen extends AppCompatActivity {
    private static final String TAG = "PhotoPickerScreen";
    /**
     * Base of the sessions endpoint. Session URLs append "/" and the id, while picked items come
     * from a separate mediaItems URL that takes sessionId as a query parameter.
     */
    private static final String PICKER_URL = "https://photospicker.googleapis.com/v1/sessions";

    /**
     * Taken from the "access_token" intent extra, and overwritten by getAccessToken after a
     * refresh. Most requests receive the token as a parameter, so a poll already running keeps the
     * token it started with.
     */
    private String accessToken;
    private TextView pickerUrlText;
    private Button openPickerBtn, deleteBtn, continueBtn;
    private ImageView qrCodeView;
    RecyclerView photo_list;

    /**
     * Bound to the main looper, so the polling task and the UI updates in its callbacks run on the
     * UI thread. In the shown code only the polling task is posted to it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set when a session's items are set or polling is stopped, and cleared when polling starts
     * for a session; the polling task checks it before each request.
     */
    private boolean stopPolling = false;
    /**
     * Holds the current polling Runnable. Callbacks re-post through this field, so a later
     * startPollingSessionStatus replaces what the reposts run.
     */
    private Runnable pollingTask = null;
    private TextView scan_message;

    /**
     * Pages from fetchSelectedMediaItems are appended here; a deleted session's items are dropped.
     */
    private final List<PhotoObject> allPhotos = new ArrayList<>();
    GridLayoutManager gridLayoutManager;
    SharedPreferences sharedPreferences;
    /**
     * Picker URI as loaded from prefs in onCreate. checkSessionStatus encodes it in the QR code
     * for a resumed session. createPickerSession stores a new URI in prefs through a local
     * variable and leaves this field as it was.
     */
    String pickerUri = "";
    /**
     * Lets only one token refresh be pending at a time. Both the success and the failure callback
     * reset it.
     */
    boolean isGettingAccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);


        // Same file that PrivacyAgreementScreen uses for "policyViewed". The refresh and access
        // tokens are read from and written to it here as well.
        sharedPreferences = getSharedPreferences("com_photo_prefs", Context.MODE_PRIVATE);

        String sessionId = sharedPreferences.getString("session_id", null);

        // Holds the expireTime string saved when the session was created. An empty value means no
        // stored expiry, and isSessionActive treats that as expired.
        String sessionTime = sharedPreferences.getString("session_time", "");

        pickerUri = sharedPreferences.getString("picker_uri", "");


        accessToken = getIntent().getStringExtra("access_token");
        // No request can be authorised without a token, so the screen closes before any view is
        // bound.
        if (accessToken == null) {
            Toast.makeText(this, "Missing access token", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }


        pickerUrlText = findViewById(R.id.picker_url_text);
        openPickerBtn = findViewById(R.id.open_picker_button);
        qrCodeView = findViewById(R.id.qr_image);
        photo_list = findViewById(R.id.photo_list);
        deleteBtn = findViewById(R.id.delete_button);
        continueBtn = findViewById(R.id.continue_button);
        scan_message = findViewById(R.id.scan_message);

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored id: a session this run created is only in the prefs.
                deleteSession(sharedPreferences.getString("session_id", null), accessToken);
            }
        });

        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons are disabled so a second click cannot start the home page twice.
                // finishAffinity then closes this screen and the activities below it in the task.
                continueBtn.setEnabled(false);
                deleteBtn.setEnabled(false);
                startActivity(new Intent(PhotoPickerScreen.this, ModernHomePage.class));
                finishAffinity();
            }
        });


        openPickerBtn.setEnabled(true);

        // A stored session is reused only while its expiry is in the future. Otherwise a new
        // session is created with a cap of 2000 items for premium users and 50 for others.
        // Sessions recreated later, after a failed status check, a delete or a token refresh,
        // always ask for 2000.
        if (sessionId != null && isSessionActive(sessionTime)) {
            checkSessionStatus(sessionId);
        } else {

            if (Constants.isPremiumUser(this)){
                createPickerSession(accessToken, 2000);
            } else {
                createPickerSession(accessToken, 50);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The poll runs on the main looper; it ends with the screen.
        stopPollingSession();
        super.onDestroy();
    }

    /**
     * Checks if a session is still active given an ISO 8601 expiration time string.
     *
     * @param expireTimeIsoString The ISO timestamp (e.g., "2025-06-09T23:45:59Z").
     * @return true if session is still valid, false if expired or no session.
     */
    private boolean isSessionActive(String expireTimeIsoString) {
        // Instant.parse needs API 26, so on older devices every stored session counts as expired
        // and a new one is created. A malformed string throws, and the catch returns false.
        if (expireTimeIsoString == "") return false;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Instant expireInstant = Instant.parse(expireTimeIsoString); // ISO 8601 parsing
                return Instant.now().isBefore(expireInstant);
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }


    /**
     * Reads a stored session's state once. If items are already picked, the result buttons appear
     * and the items are fetched straight away. If not, the QR code is rebuilt from the stored
     * picker URI, and polling starts only when Open Picker is clicked.
     */
    private void checkSessionStatus(String sessionId) {
        String url = PICKER_URL + "/" + sessionId;
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", "Bearer " + accessToken);

        client.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Log.e(TAG, "onSuccess: " + response);
                    boolean mediaItemsSet = response.optBoolean("mediaItemsSet", false);

                    if (mediaItemsSet) {
                        pickerUrlText.setText("Session Active." + sessionId);
                        deleteBtn.setVisibility(View.VISIBLE);
                        continueBtn.setVisibility(View.VISIBLE);
                        openPickerBtn.setVisibility(View.GONE);
                        fetchSelectedMediaItems(sessionId, accessToken, null);
                    } else {
                        pickerUrlText.setText("Session Active." + sessionId);
                        qrCodeView.setVisibility(View.VISIBLE);
                        scan_message.setVisibility(View.VISIBLE);
                        qrCodeView.setImageBitmap(generateQrCode(pickerUri));
                        // Unlike a new session, polling here begins only on click, and each click
                        // starts the polling again.
                        openPickerBtn.setOnClickListener(v -> {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pickerUri)));
                            startPollingSessionStatus(sessionId, accessToken);
                        });
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Exception: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Any failure, such as an expired or already deleted id, creates a replacement
                // session with the 2000-item cap whatever the premium status.
                createPickerSession(accessToken, 2000);
            }
        });
    }

    /**
     * On success the stored id, expiry and fetched items are dropped (picker_uri is kept) and a
     * new 2000-item session is created. On failure the error is only logged and the screen stays
     * as it is.
     */
    private void deleteSession(String sessionId, String accessToken) {
        String url = PICKER_URL + "/" + sessionId;
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", "Bearer " + accessToken);

        client.delete(this, url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d(TAG, "Session deleted successfully: " + sessionId);

                // Putting null removes the key from SharedPreferences, so the next launch finds no
                // session and creates one.
                sharedPreferences.edit().putString("session_id", null).apply();
                sharedPreferences.edit().putString("session_time", "").apply();
                // Cleared so the next session's pages start from an empty list instead of being
                // appended to the old ones.
                allPhotos.clear();
                deleteBtn.setVisibility(View.GONE);
                continueBtn.setVisibility(View.GONE);
                photo_list.setVisibility(View.GONE);
                createPickerSession(accessToken, 2000);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.e(TAG, "Failed to delete session: " + statusCode, throwable);
            }
        });

    }

    /**
     * Posts the body {"pickingConfig":{"maxItemCount":maxCount}} to create a session. On success
     * the id, expiry and picker URI are saved before the QR code is shown, so a relaunch in the
     * middle of picking resumes the session through checkSessionStatus. Polling then starts at
     * once, and Open Picker here only launches the URI.
     */
    public void createPickerSession(String accessToken, int maxCount) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", "Bearer " + accessToken);
        client.addHeader("Content-Type", "application/json");

        try {
            JSONObject pickingConfig = new JSONObject();
            pickingConfig.put("maxItemCount", maxCount); // adjust limit as needed

            JSONObject body = new JSONObject();
            body.put("pickingConfig", pickingConfig);

            client.post(this, PICKER_URL, new StringEntity(body.toString(), "UTF-8"), "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {

                        String sessionId = response.getString("id");
                        String pickerUri = response.getString("pickerUri");
                        // optString gives "" when expireTime is absent, and the next launch then
                        // reads the session as expired.
                        String expireTime = response.optString("expireTime");

                        sharedPreferences.edit().putString("session_id", sessionId).apply();
                        sharedPreferences.edit().putString("session_time", expireTime).apply();
                        sharedPreferences.edit().putString("picker_uri", pickerUri).apply();

                        pickerUrlText.setText("Session (" + sessionId + ")");
                        qrCodeView.setImageBitmap(generateQrCode(pickerUri));
                        qrCodeView.setVisibility(View.VISIBLE);
                        scan_message.setVisibility(View.VISIBLE);
                        openPickerBtn.setOnClickListener(v -> {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pickerUri)));
                        });

                        // Poll session status every 5 seconds until mediaItemsSet == true
                        startPollingSessionStatus(sessionId, accessToken);

                    } catch (Exception e) {
                        Log.e(TAG, "Error parsing session", e);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    Log.e(TAG, "Failed to create session", throwable);
                    Log.e(TAG, "onFailure: " + errorResponse);
                    try {
                        // A 401 refreshes the token, which then recreates the session. Any other
                        // code wipes every key in the prefs file, including the refresh token and
                        // "policyViewed", and restarts at MainActivity. An error body without
                        // error.code, or none at all (no connection), is only logged.
                        if (errorResponse == null) return;
                        if (errorResponse.getJSONObject("error").getInt("code") == 401) {
                            getAccessToken();
                        } else {
                            sharedPreferences.edit().clear().apply();
                            startActivity(new Intent(PhotoPickerScreen.this, MainActivity.class));
                            finishAffinity();

                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "onFailure: " + e.getMessage());
                    }

                }
            });

        } catch (Exception e) {
            Log.e(TAG, "Error creating session", e);
        }
    }

    /**
     * Polls GET sessions/{id} until mediaItemsSet is true, then fetches the picked items from the
     * first page. The delay is posted from inside each reply, so only one request is in flight and
     * the 5 seconds count from the reply. Failures, network errors included, are retried at the
     * same interval with no limit. The loop ends only when items are set, on stopPollingSession,
     * or when the screen is destroyed.
     */
    private void startPollingSessionStatus(String sessionId, String accessToken) {
        pollingTask = new Runnable() {
            @Override
            public void run() {
                // Checked at the start of each run, so a stop that lands while a request is in
                // flight ends the loop at the next scheduled run rather than sending another
                // request.
                if (stopPolling) {
                    Log.d(TAG, "Polling stopped.");
                    stopPollingSession();
                    return;
                }

                String statusUrl = PICKER_URL + "/" + sessionId;

                AsyncHttpClient client = new AsyncHttpClient();
                client.addHeader("Authorization", "Bearer " + accessToken);
                client.addHeader("Content-Type", "application/json");

                client.get(statusUrl, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Log.d(TAG, "Polling response: " + response.toString());
                        pickerUrlText.setText("Polling Continue...");

                        boolean mediaItemsSet = response.optBoolean("mediaItemsSet", false);

                        if (mediaItemsSet) {
                            Log.d(TAG, "Media items have been selected! Stop polling.");
                            // Setting the flag and removing pending callbacks together end the
                            // loop before the item fetch begins with a null page token.
                            stopPolling = true;
                            stopPollingSession();
                            fetchSelectedMediaItems(sessionId, accessToken, null);
                        } else {
                            Log.d(TAG, "Media items not set yet. Will poll again in 5 seconds.");
                            handler.postDelayed(pollingTask, 5000);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        Log.e(TAG, "Polling failed: " + throwable.getMessage());
                        // Retry after a delay
                        handler.postDelayed(pollingTask, 5000);
                    }
                });
            }
        };
        // The first check runs immediately, not after 5 seconds; a new session polls again after
        // an earlier one's items stopped it.
        stopPolling = false;
        handler.post(pollingTask);
    }


    /**
     * Turns one mediaItems page into PhotoObjects. Missing fields become empty strings, and a
     * missing mediaFile leaves the path, type and name empty. Resolution is "w{width}-h{height}",
     * so 4032 by 3024 gives "w4032-h3024", and absent sizes read as 0. A page with no mediaItems
     * array gives an empty list. A parse error partway through keeps the items already added.
     */
    public List<PhotoObject> parseMediaItems(JSONObject responseJson) {
        List<PhotoObject> photoList = new ArrayList<>();

        try {
            JSONArray mediaItems = responseJson.optJSONArray("mediaItems");
            if (mediaItems == null) return photoList;

            for (int i = 0; i < mediaItems.length(); i++) {
                JSONObject item = mediaItems.getJSONObject(i);
                JSONObject mediaFile = item.optJSONObject("mediaFile");
                JSONObject metadata = mediaFile != null ? mediaFile.optJSONObject("mediaFileMetadata") : null;

                PhotoObject photo = new PhotoObject();
                photo.setId(item.optString("id", ""));
                photo.setPath(mediaFile != null ? mediaFile.optString("baseUrl", "") : "");
                photo.setMimeType(mediaFile != null ? mediaFile.optString("mimeType", "") : "");
                photo.setName(mediaFile != null ? mediaFile.optString("filename", "") : "");
                photo.setDate(item.optString("createTime", ""));
                photo.setLocation("");

                photo.setIcon(photo.getPath()

                ); // using path as icon
                if (metadata != null) {
                    int width = metadata.optInt("width", 0);
                    int height = metadata.optInt("height", 0);
                    photo.setResolution("w" + width + "-h" + height);
                } else {
                    photo.setResolution("");
                }

                photoList.add(photo);
                Log.e(TAG, "parseMediaItems:PHOTO URL " + photo.getPath());
                Log.e(TAG, "parseMediaItems:PHOTO RES " + photo.getResolution());
            }

        } catch (Exception e) {
            Log.e("PhotoParser", "Failed to parse media items", e);
        }

        return photoList;
    }

    /**
     * A null token removes every pending post on this handler, which cancels the next scheduled
     * poll. The flag stops a run that a late network callback re-posts.
     */
    public void stopPollingSession() {
        stopPolling = true;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Fetches one page of picked items, appends it to allPhotos and calls itself with
     * nextPageToken until no token is returned. Only then is the list published and bound to the
     * grid, so three pages mean three requests and a single grid update holding all three pages. A
     * failure on any page stops the chain and keeps the pages already appended.
     */
    private void fetchSelectedMediaItems(String sessionId, String accessToken, String pageToken) {
        String mediaItemsUrl = "https://photospicker.googleapis.com/v1/mediaItems?sessionId=" + sessionId;
        if (pageToken != null) {
            mediaItemsUrl += "&pageToken=" + pageToken;
        }

        Log.e(TAG, "fetchSelectedMediaItems: URL " + mediaItemsUrl);


        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", "Bearer " + accessToken);

        client.get(mediaItemsUrl, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e(TAG, "onSuccess: " + response.toString());
                List<PhotoObject> newPhotos = parseMediaItems(response);
                allPhotos.addAll(newPhotos);

                // optString with a null fallback returns null only when the key is absent, which
                // ends the recursion on the last page.
                String nextPageToken = response.optString("nextPageToken", null);
                Log.e(TAG, "onSuccess: Next Page Token " + nextPageToken);

                if (nextPageToken != null) {
                    // Recursively fetch next page
                    fetchSelectedMediaItems(sessionId, accessToken, nextPageToken);
                } else {
                    Log.d(TAG, "All media items fetched: total=" + allPhotos.size());
                    pickerUrlText.setText("All media items fetched: total=" + allPhotos.size());
                    // All pages fetched, show them in the grid
                    SlideShowDataHolder.clear();
                    SlideShowDataHolder.setData(allPhotos);
                    gridLayoutManager = new GridLayoutManager(PhotoPickerScreen.this, 5);
                    photo_list.setLayoutManager(gridLayoutManager);
                    // The raw cast hands allPhotos itself to the adapter. Item size comes from
                    // ScreenUtils for the current screen.
                    PhotoAdapter mAdapter = new PhotoAdapter(PhotoPickerScreen.this, (ArrayList) allPhotos, ScreenUtils.getWallItemHeight(PhotoPickerScreen.this), ScreenUtils.getWallItemWidth(PhotoPickerScreen.this));
                    mAdapter.setDesign(true);
                    photo_list.setAdapter(mAdapter);
                    photo_list.setVisibility(View.VISIBLE);
                    qrCodeView.setVisibility(View.GONE);
                    scan_message.setVisibility(View.GONE);
                    openPickerBtn.setVisibility(View.GONE);
                    continueBtn.setVisibility(View.VISIBLE);
                    deleteBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.e(TAG, "Failed to fetch media items: " + throwable.getMessage());
                // The failure message replaces the session text, and Delete is enabled so the user
                // can drop the session and request a new one.
                pickerUrlText.setText("No Items " + throwable.getMessage());
                deleteBtn.setEnabled(true);
            }
        });
    }

    /**
     * Encodes the content as a 512 by 512 QR matrix. On a WriterException it returns null, and the
     * ImageView is then left without an image.
     */
    private Bitmap generateQrCode(String content) {
        try {
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, 512, 512);
            return toBitmap(bitMatrix);
        } catch (WriterException e) {
            Log.e(TAG, "QR generation failed", e);
            return null;
        }
    }

    /**
     * Maps each matrix module to one pixel, black when set and white when clear. RGB_565 holds
     * both colours and uses half the memory of ARGB_8888.
     */
    private Bitmap toBitmap(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bmp.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bmp;
    }

    /**
     * Exchanges the stored refresh token at the OAuth token endpoint for a new access token, then
     * recreates a 2000-item session with it. Calls made while a refresh is pending return at once.
     * If the response has no access_token, the old token is saved again and reused. A failure
     * response signs the user out by clearing the prefs file and restarting at MainActivity.
     */
    private void getAccessToken() {
        if (isGettingAccess) return;
        isGettingAccess = true;
        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();
        params.put("client_id", "YOUR_CLIENT_ID");
        params.put("client_secret", "YOUR_CLIENT_SECRET");
        params.put("refresh_token", sharedPreferences.getString("refresh_token", ""));
        params.put("grant_type", "refresh_token");


        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        // Form-encoded POST using the OAuth 2.0 refresh_token grant.
        client.post(this, "https://www.googleapis.com/oauth2/v4/token", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                try {
                    isGettingAccess = false;
                    // called when response HTTP status is "200 OK"
                    JSONObject jsonObj = new JSONObject(new String(response));
                    if (jsonObj.has("access_token"))
                        accessToken = jsonObj.getString("access_token");

                    // Saved under access_token in the prefs file as well as in the field.
                    sharedPreferences.edit().putString("access_token", accessToken).apply();
                    createPickerSession(accessToken, 2000);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                try {
                    isGettingAccess = false;

                    Log.e(TAG, "onFailure: " + new String(errorResponse));
                    // loggedIn is written false, and then the whole file is cleared, so the key
                    // ends up absent.
                    sharedPreferences.edit().putBoolean("loggedIn", false).apply();
                    sharedPreferences.edit().clear().apply();
                    startActivity(new Intent(PhotoPickerScreen.this, MainActivity.class));
                    finishAffinity();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
    }
}
