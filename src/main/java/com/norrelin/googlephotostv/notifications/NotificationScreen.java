/*
 * Lists the wall notifications addressed to this device's user together with those sent to
 * everyone, and opens each one on tap. onCreate reads the stored user id, binds an empty list to
 * NotificationAdapter and starts one Firestore query. The asynchronous callback fills that same
 * list and refreshes the adapter, or reveals a no-notifications message. A tapped item either
 * opens its promo link in a browser or opens SingleNotificationScreen with the item serialized in
 * the "item" extra. The base context is rewrapped with the saved language in the same way as in
 * DisplayBanScreen.
 */
package com.norrelin.googlephotostv.notifications;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.norrelin.googlephotostv.R;
import com.norrelin.googlephotostv.adapter.NotificationAdapter;
import com.norrelin.googlephotostv.model.WallNotifcationItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class NotificationScreen extends AppCompatActivity {

    private static final String TAG = "NotificationScreen";
    ListView listView;

    SharedPreferences sharedPreferences;
    /**
     * Shared with the adapter by reference: the query callback appends to it, notifyDataSetChanged
     * shows the new rows, and tap positions index into it.
     */
    ArrayList<WallNotifcationItem> wallNotifcationItems;
    NotificationAdapter notificationAdapter;
    String user_id = "";


/**
 * The loading view is shown just before the query and hidden first in its callback, whether or not
 * the query succeeded.
 */
void hideLoading(){
    findViewById(R.id.loadingView).setVisibility(View.GONE);
}
void showLoading(){
    findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_screen);

        sharedPreferences = getSharedPreferences("com_photo_prefs",MODE_PRIVATE);
        // Falls back to "_" when no user id is stored; the query then asks for "_" twice and
        // returns only broadcast items.
        user_id = sharedPreferences.getString("user_id","_");
        listView = findViewById(R.id.notification_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                //if promo text is set open the promo link in a browser, otherwise show the details
                if(!wallNotifcationItems.get(i).getPromo_txt().equalsIgnoreCase("")){
                    try {
                        // Any failure to start the view intent, such as no app handling the link,
                        // is caught and reported with a toast instead of closing the app.
                        Intent openBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(wallNotifcationItems.get(i).getPromo_link()));
                        startActivity(openBrowserIntent);
                    }catch (Exception e){
                        e.printStackTrace();
                        Toast.makeText(NotificationScreen.this,"Browser must be installed on this device to view the link",Toast.LENGTH_LONG).show();
                    }
                }else {

                    // The whole item is passed as a Serializable extra, which
                    // SingleNotificationScreen casts back.
                    startActivity(new Intent(NotificationScreen.this, SingleNotificationScreen.class).putExtra("item", wallNotifcationItems.get(i)));
                }

            }
        });

        // The list has to exist before the adapter is built and before getNotifications runs,
        // because the callback adds to this exact instance.
        wallNotifcationItems = new ArrayList<>();
        notificationAdapter = new NotificationAdapter(wallNotifcationItems,this);

        listView.setAdapter(notificationAdapter);



getNotifications();
    }

    private void getNotifications() {
        FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
showLoading();
        // whereIn matches documents whose user_id is either the viewer's id or the "_" marker that
        // CreateNewNotificationScreen writes for a blank recipient. No orderBy is applied, so rows
        // keep the order in which Firestore returns them.
        firebaseFirestore.collection("tv_users_notifications").whereIn("user_id", Arrays.asList(user_id,"_"))
        .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {

                try {
                hideLoading();
                    if (task.isSuccessful()) {

                        // An empty result reveals the no-notifications text; a failed task leaves
                        // the screen with neither rows nor that text.
                        if(task.getResult().size()>0) {
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                // Firestore maps each document's fields onto the matching
                                // WallNotifcationItem properties.
                                WallNotifcationItem item = document.toObject(WallNotifcationItem.class);

                                wallNotifcationItems.add(item);

                            }

                            notificationAdapter.notifyDataSetChanged();
                        }else {
                            Log.e(TAG, "onComplete: NO ITEMS " );
                            findViewById(R.id.no_notication_txt).setVisibility(View.VISIBLE);
                        }
                    }

                }catch (Exception e){
                    // Any exception while mapping documents or updating the list ends up here, and
                    // the no-notifications text is shown.
                    e.printStackTrace();
                    Log.e(TAG, "onComplete: ERROR  "+e.getMessage() );

                    findViewById(R.id.no_notication_txt).setVisibility(View.VISIBLE);

                }
            }
        });

    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }
    /**
     * Same saved-language handling as in DisplayBanScreen, reading the same preferences file.
     */
    private Context updateBaseContextLocale(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("com_photo_prefs",MODE_PRIVATE);
        String language = preferences.getString("language",Locale.getDefault().getLanguage());

        Locale locale = new Locale(language);

        Locale.setDefault(locale);

        // From API 25 up, a new configuration context is created; on older versions the existing
        // Resources are updated in place.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            return updateResourcesLocale(context, locale);
        }

        return updateResourcesLocaleLegacy(context, locale);
    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private Context updateResourcesLocale(Context context, Locale locale) {
        // Copies the configuration so the incoming context's own configuration is left as it is.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // The extra call is limited to API 25 and below before the normal superclass handling.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            createConfigurationContext(overrideConfiguration);
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }
}
