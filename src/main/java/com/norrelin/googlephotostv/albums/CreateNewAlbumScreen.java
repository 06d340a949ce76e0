/*
 * Creates a Google Photos album from a typed name and then offers ways to add photos to it. In the
 * create layout, the name is sent as JSON to the albums endpoint; the returned id and the typed
 * name are kept in albumId and albumName, and the screen switches to the details layout. When the
 * activity is opened with an albumId extra, it starts directly in the details layout. From there,
 * photos can be chosen on ChooosePhotosBackup, or a single item can be picked on ModernHomePage,
 * downloaded and passed on to BackupScreen. The user's language preference is applied to the base
 * context before the layouts are inflated.
 */
package com.norrelin.googlephotostv.albums;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.norrelin.googlephotostv.ModernHomePage;
import com.norrelin.googlephotostv.R;
import com.norrelin.googlephotostv.backup.BackupScreen;
import com.norrelin.googlephotostv.backup.ChooosePhotosBackup;
import com.norrelin.googlephotostv.model.GalleryPhoto;
import com.norrelin.googlephotostv.utils.Constants;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONObject;

public class CreateNewAlbumScreen extends AppCompatActivity {
    TextView add_photo_btn, create_btn;
    EditText albumNameTxt;
    /**
     * Holds "com_photo_prefs", which supplies both the access token used by the requests and the
     * chosen language.
     */
    SharedPreferences sharedPreferences;
    AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
    /**
     * Empty until it is set from an intent extra or from a successful create response; onCreate
     * tests for an empty value to choose which layout to show.
     */
    String albumId = "";
    String albumName = "";
    private static final String TAG = "CreateNewAlbumScreen";


    /**
     * After the default back handling, the home screen is opened and this activity is finished, so
     * back always lands on ModernHomePage.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, ModernHomePage.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_new_album_screen);

        sharedPreferences = getSharedPreferences("com_photo_prefs", Context.MODE_PRIVATE);

        // Opening the screen with an album id skips creation; both ids are then forwarded to every
        // screen opened from here.
        if (getIntent().hasExtra("albumId")) {
            albumId = getIntent().getStringExtra("albumId");
            albumName = getIntent().getStringExtra("albumName");
        }


        add_photo_btn = findViewById(R.id.add_photo_btn);
        create_btn = findViewById(R.id.create_album_btn);
        albumNameTxt = findViewById(R.id.albumNameTxt);

        add_photo_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The current id and name go along so the chosen photos are uploaded into this
                // album, and this screen finishes so it is not left behind the chooser.
                Intent intent = new Intent(CreateNewAlbumScreen.this, ChooosePhotosBackup.class);
                intent.putExtra("albumId", albumId);
                intent.putExtra("albumName", albumName);
                startActivity(intent);
                finish();
            }
        });


        // Opens the home wall in choose mode; the picked item comes back in onActivityResult.
        findViewById(R.id.add_photos_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(CreateNewAlbumScreen.this, ModernHomePage.class).putExtra("choose", true), 1);
            }
        });

        create_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {


                    // The trimmed name must be at least four characters: "abcd" is accepted, while
                    // "abc" or "  ab  " shows the toast. The title actually sent is the untrimmed
                    // text.
                    if (albumNameTxt.getText().toString().trim().length() > 3) {


                        // The button is disabled with a progress label so a second tap cannot send
                        // another request; it is re-enabled only in onFailure.
                        create_btn.setText("Creating Album...");
                        create_btn.setEnabled(false);

                        // JSONObject.quote adds the surrounding quotes and escapes the name, so a
                        // name such as My "Trip" is sent as "My \"Trip\"" and still forms valid
                        // JSON.
                        String json = "{\n" +
                                "  \"album\": {\n" +
                                "    \"title\": " + JSONObject.quote(albumNameTxt.getText().toString()) + "\n" +
                                "  }\n" +
                                "}";


                        createNewAlbum(json);

                    } else {

                        Toast.makeText(CreateNewAlbumScreen.this, "Name Too Short", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {

                    e.printStackTrace();

                }


            }
        });


        // This runs after the listeners are attached, so both layouts are ready whichever one is
        // shown.
        if (!albumId.equalsIgnoreCase("")) {
            findViewById(R.id.albumCreateLay).setVisibility(View.GONE);
            findViewById(R.id.albumDetailsLay).setVisibility(View.VISIBLE);
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // requestCode and resultCode are not checked, so any result that carries a data URI
            // starts a download. If data itself is null, the exception is caught here and only
            // printed.
            if (data.getData() != null) {
                String url = data.getData().toString();
                // The picked item's bytes are downloaded with the user's token; BackupScreen then
                // uploads them into this album as it does device photos, and shows the result.
                File dir = new File(getCacheDir(), albumId);
                dir.mkdirs();
                AsyncHttpClient client = new AsyncHttpClient();
                Constants.enableSSL(client);
                client.addHeader("Authorization", "Bearer " + sharedPreferences.getString("access_token", ""));
                // The file is saved under a cache folder named by the album id, using the URI's
                // last path segment as its name, and the request URL is the picked URI with "=d"
                // appended.
                client.get(url + "=d", new FileAsyncHttpResponseHandler(new File(dir, data.getData().getLastPathSegment())) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File response) {
                        // The upload takes the file's type from its extension, named by the reply's type.
                        String type = "";
                        for (Header header : headers) {
                            if (header.getName().equalsIgnoreCase("Content-Type")) type = header.getValue();
                        }
                        // For example, a reply of type "image/jpeg" turns a file named abc into
                        // abc.jpg.
                        File picked = new File(response.getPath() + "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(type));
                        response.renameTo(picked);
                        GalleryPhoto photo = new GalleryPhoto();
                        photo.setPath(picked.getPath());
                        photo.setName(picked.getName());
                        startActivity(new Intent(CreateNewAlbumScreen.this, BackupScreen.class).putExtra("isAll", false)
                                .putExtra("list", new Gson().toJson(Collections.singletonList(photo)))
                                .putExtra("albumId", albumId).putExtra("albumName", albumName));
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                        Toast.makeText(CreateNewAlbumScreen.this, "Could not add the photo", Toast.LENGTH_SHORT).show();
                    }
                });
            }

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * The token is read when the method is called, so a token saved since onCreate is used. The
     * headers are added to the shared client field before the POST is sent.
     */
    private void createNewAlbum(String json) throws UnsupportedEncodingException {
        String accessToken = sharedPreferences.getString("access_token", "");
        asyncHttpClient.addHeader("Authorization", "Bearer " + accessToken);
        asyncHttpClient.addHeader("Content-type", "application/json");


        Constants.enableSSL(asyncHttpClient);

        // The body is encoded as UTF-8, so names with non-ASCII characters are sent intact.
        StringEntity entity = new StringEntity(json, "UTF-8");
        asyncHttpClient.post(this, "https://photoslibrary.googleapis.com/v1/albums", entity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                try {


                    String response = new String(responseBody);

                    Log.e(TAG, "onSuccess: " + response);

                    JSONObject jsonObject = new JSONObject(response);

                    // Only a reply containing "id" stores the new album and switches the screen;
                    // any parse error is printed and the screen is left unchanged.
                    if (jsonObject.has("id")) {
                        albumId = jsonObject.getString("id");
                        // The name kept is the text box's content at the moment the reply arrives.
                        albumName = albumNameTxt.getText().toString();
                        Toast.makeText(CreateNewAlbumScreen.this, "Album Created Successfully", Toast.LENGTH_SHORT).show();
                        findViewById(R.id.albumCreateLay).setVisibility(View.GONE);
                        findViewById(R.id.albumDetailsLay).setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                // The toast includes the error's message, and the button is restored so the user
                // can try again.
                Toast.makeText(CreateNewAlbumScreen.this, "Could not create Album " + error.getMessage(), Toast.LENGTH_LONG).show();

                create_btn.setEnabled(true);
                create_btn.setText(getResources().getString(R.string.create_album_lbl));
            }
        });


    }


    /**
     * The locale is applied here so every resource loaded after this, including the layouts
     * inflated in onCreate, uses the saved language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    /**
     * The saved "language" code falls back to the device's current language and also becomes the
     * process-wide default Locale. For example, "de" gives German strings.
     */
    private Context updateBaseContextLocale(Context context) {
        sharedPreferences = context.getSharedPreferences("com_photo_prefs", Context.MODE_PRIVATE);
        String language = sharedPreferences.getString("language", Locale.getDefault().getLanguage());
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        // Only API levels above 24 take the createConfigurationContext path; API 24 and below
        // change the existing Resources configuration in place.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            return updateResourcesLocale(context, locale);
        }

        return updateResourcesLocaleLegacy(context, locale);
    }

    @TargetApi(Build.VERSION_CODES.N)
    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // On API 25 and below, createConfigurationContext is called with the override
        // configuration, and its returned context is not used; the default handling then runs on
        // every API level.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            createConfigurationContext(overrideConfiguration);
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }
}
