/*
 * Backs up the device's images and videos to the Google Photos Library API from a foreground
 * service, one file at a time. A start_backup request builds the queue from a JSON list in the
 * intent, or from a MediaStore scan that drops paths already recorded in the Room database. It
 * then posts the foreground notification and starts the chain. Each item takes two asynchronous
 * posts: uploadToPhotos sends the raw bytes, and createNewPhoto sends the returned upload token.
 * Only a successful second post records the path, removes the item and calls startBackup for the
 * next one. Progress is kept in tobeBackedList, total_items and the shared notification builder,
 * and is sent to the app as package-local broadcasts; a stop_backup request, a failed post or an
 * empty queue ends the chain.
 */
package com.norrelin.googlephotostv.backup;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.norrelin.googlephotostv.R;
import com.norrelin.googlephotostv.model.GalleryPhoto;
import com.norrelin.googlephotostv.room.AppDatabase;
import com.norrelin.googlephotostv.room.DatabaseClient;
import com.norrelin.googlephotostv.room.SyncPhoto;
import com.norrelin.googlephotostv.utils.Constants;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.FileEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class PhotoBackupService extends Service {
    /**
     * Used both when creating the channel and when building the notification; on Android O and
     * later the two must match for the notification to appear.
     */
    public static final String CHANNEL_ID = "ForegroundServiceChannel";
    SharedPreferences sharedPreferences;
    NotificationCompat.Builder builder;
    /**
     * Queue source; startPhotoBackup makes tobeBackedList this same list object, so a removal
     * through either name shows in both.
     */
    ArrayList<GalleryPhoto> listOfAllImages;
    ArrayList<GalleryPhoto> tobeBackedList;
    AppDatabase appDatabase;
    NotificationManager notificationManager;

    int bc_count=0;
    /**
     * One client serves both posts. Headers set with addHeader apply to its later requests too, so
     * each post re-adds Authorization from the current preference value.
     */
    AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
    private static final String TAG = "PhotoBackupService";
    /**
     * Nothing in this class changes it, so it stays 0 and every step works on the head of the
     * queue. With the newest-first sort, the newest item is sent first.
     */
    int backup_index=0;
    /**
     * Empty means the create request names no album. Otherwise it holds a JSON member with a
     * trailing comma, spliced in just before newMediaItems.
     */
    String selectedAlbum = "";
    /**
     * Queue size when a run starts; it is the fixed denominator for the progress text and
     * percentage.
     */
    int total_items=0;
    boolean isCancelled=false;
    boolean isbackingup=false;
    private static int PERMISSION_CODE=1;


    @Override
    public void onCreate() {
        super.onCreate();
        // Holds the access_token that is read again before each post.
        sharedPreferences=getSharedPreferences("com_photo_prefs", MODE_PRIVATE);
        appDatabase= DatabaseClient.getInstance(getApplicationContext()).getAppDatabase();
        notificationManager= (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        listOfAllImages = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        filter.addAction(getPackageName() + "android.net.conn.CONNECTIVITY_CHANGE");
    }

    /**
     * Messages are "p-" plus the path being uploaded, "c-" plus the count still queued, "complete"
     * and "cancelled". All go in extra "m" under action RECEIVE_MESSAGE, limited to this package.
     */
    void sendBroadcast(String message){
        Intent intent = new Intent();
        intent.setAction("RECEIVE_MESSAGE");
        intent.setPackage(getPackageName());
        intent.putExtra("m", message);
        sendBroadcast(intent);
    }

    /**
     * Runs the MediaStore scan off the main thread; LoadFilesAsync starts the backup when the scan
     * finishes.
     */
    private void initializeGallery() {
        new LoadFilesAsync().execute();
    }

    /**
     * On an empty queue this completes without any post, so getPercentage is never reached with a
     * total of zero.
     */
    void startPhotoBackup(){
        tobeBackedList = listOfAllImages;
        total_items = tobeBackedList.size();
        builder.setContentText("0/" + listOfAllImages.size());
        notifyProgress();//notify the user of the current condition of th task(0 images being uploaded)
        if (total_items == 0) { onTaskCompleted(); return; }
        this.startBackup();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String input = intent.getStringExtra("inputExtra");
        // One chain at a time: a start while one runs would run a second chain on the same list.
        if (isbackingup && input.equalsIgnoreCase("start_backup")) return START_NOT_STICKY;
        // A list from the intent replaces the queue and skips the scan and its database filter;
        // startBackup still skips any path already recorded.
        if(intent.hasExtra("list")){
            listOfAllImages = new Gson().fromJson(intent.getStringExtra("list"), new TypeToken<List<GalleryPhoto>>(){}.getType());
        }
        else if(input.equalsIgnoreCase("start_backup")){
            // Both queries run synchronously here before the notification is posted, and they
            // append to whatever listOfAllImages already holds.
            load_image_files(Environment.getExternalStorageDirectory());
            load_video_files(Environment.getExternalStorageDirectory());
            //sort by date newest first
            Collections.sort(listOfAllImages, new Comparator<GalleryPhoto>() {
                public int compare(GalleryPhoto o1, GalleryPhoto o2) {
                    return o2.getDate().compareTo(o1.getDate());
                }
            });
        }
        if(intent.hasExtra("albumId")){
            // JSONObject.quote adds the quotes and escapes the id. The fragment stays in place for
            // later starts until another albumId replaces it.
            selectedAlbum = "\"albumId\": "+JSONObject.quote(intent.getStringExtra("albumId"))+",";
        }
        if(input.equalsIgnoreCase("start_backup")){
            createNotificationChannel();
            Intent notificationIntent = new Intent(this, BackupScreen.class);

            PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

            Intent cancelIntent = new Intent(this, PhotoBackupService.class);
            cancelIntent.putExtra("inputExtra","stop_backup");
            // The cancel action sends stop_backup back into onStartCommand. FLAG_CANCEL_CURRENT
            // replaces any earlier pending intent with request code 0.
            PendingIntent cancelPendingIntent = PendingIntent.getService(this,
                    0, cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            builder = new NotificationCompat.Builder(this, CHANNEL_ID);

            Notification notification = builder.setProgress(100, 0, false)
                    .setContentTitle("Photo Backup")
                    .setContentText("")
                    .setSmallIcon(R.drawable.backup_icon)
                    .setContentIntent(pendingIntent)
                    .addAction(R.drawable.cross,"Cancel Backup",cancelPendingIntent)
                    .build();

            // Uses id 1, the same id as notifyProgress, so every progress update replaces this
            // foreground notification.
            startForeground(1, notification);
            startPhotoBackup();

        }
        else if(input.equalsIgnoreCase("stop_backup")){
            // Set before stopping, so that an upload callback still in flight reaches startBackup
            // and returns there instead of sending the next item.
            isCancelled=true;
            stopSelf();
            stopForeground(true);
            sendBroadcast("cancelled");
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Same guard as stop_backup, for a service destroyed by any path while a post is still
        // pending.
        isbackingup=false;
        isCancelled=true;
    }

    void notifyProgress() {
        // The builder is created only in the start_backup branch, so this needs that branch to
        // have run first.
        notificationManager.notify(1, builder.build());
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );

            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    /**
     * Posts the file's raw bytes with a MIME type taken from its path. A successful response body
     * is the upload token, which is passed on to createNewPhoto.
     */
    private void uploadToPhotos(String selectedPath) throws FileNotFoundException {
        Log.e(TAG, "uploadToPhotos: ");
        sendBroadcast("p-"+selectedPath);
        // 50 seconds for the byte upload. createNewPhoto sets 15 seconds on the same client, so
        // each post sets its own value before sending.
        asyncHttpClient.setTimeout(50000);
        String access_token = sharedPreferences.getString("access_token", "");

        File file = new File(selectedPath);
        // The bytes are streamed from the file as the post is sent, so no size is held in memory; a
        // file that is gone or unreadable fails the post, and onFailure reports it.
        FileEntity fileEntity = new FileEntity(file);

        Constants.enableSSL(asyncHttpClient);
        asyncHttpClient.addHeader("X-Goog-Upload-Content-Type", Constants.getMimeType(selectedPath));
        asyncHttpClient.addHeader("X-Goog-Upload-Protocol","raw");
        asyncHttpClient.addHeader("Authorization","Bearer "+access_token);
        asyncHttpClient.post(PhotoBackupService.this,"https://photoslibrary.googleapis.com/v1/uploads",fileEntity,"application/octet-stream",new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try{
                    String res = new String(responseBody);
                    Log.e(TAG, "onSuccess: "+res);
                    createNewPhoto(res);
                }
                catch (Exception e){e.printStackTrace();onError();}

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                try {
                    // Called before logging, because turning a null body into a String would throw
                    // and skip the error notification.
                    onError();
                    Log.e(TAG, "onFailed: " + new String(responseBody));

                }
                catch (Exception e){e.printStackTrace();}
            }
        });

    }

    /**
     * Queries every external image ordered by _ID. Each gets its path, DATE_ADDED value, last path
     * segment as name and a generic image MIME type, and is added only if the database has no
     * record of that path. Any exception ends the scan and keeps the entries added so far.
     */
    private void load_image_files(File dirFile) {
        try {
            String[] proj = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATE_ADDED};
            Cursor imagecursor = getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null,
                    null, MediaStore.Images.Media._ID);
            for (int i = 0; i < imagecursor.getCount(); i++) {
                imagecursor.moveToPosition(i);
                int pathIndex = imagecursor
                        .getColumnIndex(MediaStore.Images.Media.DATA);
                int dateIndex = imagecursor
                        .getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
                GalleryPhoto photo = new GalleryPhoto();
                photo.setFolder(false);
                photo.setUp(false);
                photo.setPath(imagecursor.getString(pathIndex));
                photo.setDate(imagecursor.getString(dateIndex));
                photo.setName(Uri.parse(imagecursor.getString(pathIndex)).getLastPathSegment().toString());
                photo.setMime("image/*");
                SyncPhoto syncPhoto = appDatabase.taskDao().checkIfExists(photo.getPath());
                if(syncPhoto==null){
                    listOfAllImages.add(photo);
                }
            }
            imagecursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same scan as load_image_files for external videos, tagged with a generic video MIME type and
     * added to the same list.
     */
    private void load_video_files(File dirFile) {
        try {
            String[] proj = { MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DATE_ADDED };
            Cursor videocursor = getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null,
                    null, MediaStore.Video.Media._ID);
            for (int i = 0; i < videocursor.getCount(); i++) {
                videocursor.moveToPosition(i);
                int pathIndex = videocursor.getColumnIndex(MediaStore.Video.Media.DATA);
                int dateIndex = videocursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED);
                GalleryPhoto photo = new GalleryPhoto();
                photo.setFolder(false);
                photo.setUp(false);
                photo.setPath(videocursor.getString(pathIndex));
                photo.setName(Uri.parse(videocursor.getString(pathIndex)).getLastPathSegment().toString());
                photo.setDate(videocursor.getString(dateIndex));
                photo.setMime("video/*");
                SyncPhoto syncPhoto = appDatabase.taskDao().checkIfExists(photo.getPath());
                if(syncPhoto==null){
                    listOfAllImages.add(photo);
                }
            }
            videocursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the uploaded bytes as a media item named after the head of the queue. The item
     * goes into the chosen album when selectedAlbum holds one.
     */
    private void createNewPhoto(String res) {
        Log.e(TAG, "uploadToPhotos: ");
        asyncHttpClient.setTimeout(15000);
        String access_token = sharedPreferences.getString("access_token", "");

        StringEntity stringEntity = null;
        try {
            // JSONObject.quote escapes the file name and the token, so quotes or backslashes in
            // them cannot break the body.
            String json = "{\n" +
                    selectedAlbum+
                    "  \"newMediaItems\": [\n" +
                    "    {\n" +
                    "      \"simpleMediaItem\": {\n" +
                    "        \"fileName\": "+JSONObject.quote(tobeBackedList.get(backup_index).getName())+",\n" +
                    "        \"uploadToken\": "+JSONObject.quote(res)+"\n" +
                    "      },\n" +
                    "      \"description\": \"Uploaded using Media for Photos App.\"\n" +
                    "    }\n" +
                    "  ]\n" +
                    "}";
            Log.e(TAG, "createNewPhoto: "+json);
            stringEntity = new StringEntity(json, "UTF-8");
            stringEntity.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Constants.enableSSL(asyncHttpClient);
        asyncHttpClient.addHeader("Authorization","Bearer "+access_token);
        asyncHttpClient.post(PhotoBackupService.this,"https://photoslibrary.googleapis.com/v1/mediaItems:batchCreate",stringEntity,"application/json",new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try{
                    String response = new String(responseBody);
                    // Parsed only as a check. A body that isn't JSON throws here before anything
                    // is recorded; the catch below only logs it, so the chain stops at this item.
                    JSONObject res=new JSONObject(response);
                    SyncPhoto syncPhoto = new SyncPhoto();
                    syncPhoto.setLocal_url(tobeBackedList.get(backup_index).getPath());
                    syncPhoto.setSync(true);
                    //insert into the app database
                    appDatabase.taskDao().insert(syncPhoto);
                    tobeBackedList.remove(backup_index);
                    // The item was removed first, so the finished count is total minus remaining;
                    // for example, 8 total with 6 left gives 25 and the text "2/8".
                    builder.setProgress(100, getPercentage(total_items, tobeBackedList.size()), false);
                    builder.setContentText((total_items-tobeBackedList.size())+"/"+total_items);
                    sendBroadcast("c-"+tobeBackedList.size());
                    notifyProgress();
                    if(tobeBackedList.size()==0){
                        listOfAllImages.clear();
                        onTaskCompleted();
                    }
                    else {
                        startBackup();
                    }


                    Log.e(TAG, "onSuccess: "+response);

                }
                catch (Exception e){e.printStackTrace();}

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                try {
                    // Same order as the upload failure: the error is shown before the body is
                    // read.
                    onError();
                    Log.e(TAG, "onFailed: " + new String(responseBody));

                }
                catch (Exception e){e.printStackTrace();}
            }
        });

    }

    /**
     * Integer share of items done, rounded down; for example, total 3 with 1 left gives (2*100)/3
     * = 66. Callers reach it only after at least one item, so total_items is nonzero.
     */
    private int getPercentage(int total_items, int size) {
        return ((total_items-size)*100)/total_items;
    }

    /**
     * Checks the database again at send time, because a list from the intent is never filtered and
     * a rescan can queue a path twice. Skipped items are handled at once by recursion, one stack
     * frame per consecutive skip.
     */
    private void startBackup() {
        if(isCancelled) return;
        try {
            isbackingup=true;

            if(appDatabase.taskDao().checkIfExists(tobeBackedList.get(backup_index).getPath())==null) {
                uploadToPhotos(tobeBackedList.get(backup_index).getPath());
            }else{
                //skipping if already backed up
                tobeBackedList.remove(backup_index);

                builder.setProgress(100, getPercentage(total_items, tobeBackedList.size()), false);

                builder.setContentText((total_items-tobeBackedList.size())+"/"+total_items);
                sendBroadcast("c-"+tobeBackedList.size());

                notifyProgress();
                if(tobeBackedList.size()==0){
                    listOfAllImages.clear();
                    onTaskCompleted();
                }
                else {
                    startBackup();
                }

            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            isbackingup=false;
        }
    }

    /**
     * Stops the run like the stop_backup branch, but sends no "cancelled" broadcast.
     */
    void onCancelled(){
        isCancelled=true;
        isbackingup=false;
        stopForeground(true);
        stopSelf();
    }

    /**
     * Does not stop the service or call startBackup, so the chain halts and the unsent items stay
     * in the queue. A later start_backup appends a fresh scan to them, and startBackup skips any
     * copy whose path is recorded by then.
     */
    void onError(){
        isbackingup=false;
        builder.setContentTitle("Backup Error.");
        builder.setContentText("Try Again.");
        notifyProgress();
    }

    /**
     * stopForeground(true) removes the notification, and notifyProgress then posts it again under
     * id 1 as an ordinary notification. It shows "Backup Complete" with the bar removed by
     * setProgress(0, 0, false) and stays after stopSelf.
     */
    void onTaskCompleted(){
        isbackingup=false;
        builder.setContentTitle("Backup Complete");
        builder.setProgress(0, 0, false);
        sendBroadcast("complete");
        stopForeground(true);
        notifyProgress();
        stopSelf();
    }

    /**
     * Scans in the background, then sorts newest first and starts the run on the main thread in
     * onPostExecute.
     */
    class LoadFilesAsync extends AsyncTask<Boolean, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(Boolean... booleans) {
            try{
                // Both loaders catch their own exceptions, so a failed query still returns true
                // with whatever was added.
                load_image_files(Environment.getExternalStorageDirectory());
                load_video_files(Environment.getExternalStorageDirectory());
            }
            catch (Exception e){e.printStackTrace();return false;}
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if(aBoolean){
                Collections.sort(listOfAllImages, new Comparator<GalleryPhoto>() {
                    public int compare(GalleryPhoto o1, GalleryPhoto o2) {
                        return o2.getDate().compareTo(o1.getDate());
                    }
                });
                tobeBackedList = listOfAllImages;
                total_items = tobeBackedList.size();
                // Repeats what startPhotoBackup sets, and needs the builder from a start_backup
                // request to exist already.
                builder.setContentText("0/" + listOfAllImages.size());
                notifyProgress();//notify the user of the current condition of th task(0 images being uploaded)
                startPhotoBackup();
            }

        }
    }
}
