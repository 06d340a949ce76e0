/*
 * Drives album creation, photo picking and backup through the app's screens. CreateNewAlbumScreen
 * creates an album and opens ChooosePhotosBackup. The chooser lists media from DeviceMedia and
 * passes a Gson list of GalleryPhoto to BackupScreen, whose PhotoBackupService uploads the files
 * and records them in the Room SyncDao. Outcomes are checked by calling mediaItems:search over
 * HttpURLConnection with the signed-in token, so the assertions see what the server holds.
 * Connectivity broadcasts, cancellation, a missing file, a second start and non-Latin names are
 * covered as well.
 */
package com.norrelin.googlephotostv.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norrelin.googlephotostv.AppHost;
import com.norrelin.googlephotostv.DeviceMedia;
import com.norrelin.googlephotostv.ModernHomePage;
import com.norrelin.googlephotostv.R;
import com.norrelin.googlephotostv.albums.CreateNewAlbumScreen;
import com.norrelin.googlephotostv.model.GalleryPhoto;
import com.norrelin.googlephotostv.room.DatabaseClient;
import com.norrelin.googlephotostv.room.SyncDao;
import com.norrelin.googlephotostv.room.SyncPhoto;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.HttpsStandIn;

/** Albums and backup (jobs B1-B14): device media come from a small media store, uploads go to the Photos stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    private Application app;
    private AppHost host;
    private String token;
    private SyncDao synced;
    private DeviceMedia media;
    /**
     * Maps a file name to the date given to add(), so backupOf can send the same date the media
     * store holds. A name that was never added gives the string "null".
     */
    private final Map<String, Long> dates = new HashMap<>();

    @Before
    public void signedIn() {
        host = new AppHost();
        app = RuntimeEnvironment.getApplication();
        token = HttpsStandIn.tokens()[0];
        // access_token together with loggedIn is the signed-in state the screens read. token is
        // kept so that names() queries as the same user.
        app.getSharedPreferences("com_photo_prefs", 0).edit().putString("access_token", token).putBoolean("loggedIn", true).commit();
        media = DeviceMedia.install();
        // This DAO holds the sync records that both the assertions and record() use.
        synced = DatabaseClient.getInstance(app).getAppDatabase().taskDao();
    }

    @Test
    public void createAlbumThenAddDevicePhotos() throws Exception {
        CreateNewAlbumScreen screen = host.launch(CreateNewAlbumScreen.class);
        EditText name = screen.findViewById(R.id.albumNameTxt);
        TextView create = screen.findViewById(R.id.create_album_btn);
        name.setText("abc");
        host.click(R.id.create_album_btn);
        // A three-letter name is refused with a toast, and no album is created.
        assertEquals("Name Too Short", ShadowToast.getTextOfLatestToast());
        // With the tokens expired, the create request fails. Waiting for the button to be enabled
        // again waits until that failure has arrived.
        HttpsStandIn.expireTokens();
        name.setText("Trip \"2024\"");
        host.click(R.id.create_album_btn);
        host.await(create::isEnabled);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not create Album"));
        assertEquals("Create album", create.getText().toString());

        // The assignment stores a fresh token both in the app's preferences and in token, which
        // names() uses.
        app.getSharedPreferences("com_photo_prefs", 0).edit().putString("access_token", token = HttpsStandIn.tokens()[0]).commit();
        host.click(R.id.create_album_btn);
        host.await(() -> screen.findViewById(R.id.albumDetailsLay).getVisibility() == View.VISIBLE);
        assertEquals("Album Created Successfully", ShadowToast.getTextOfLatestToast());
        host.click(R.id.add_photo_btn);
        Intent chooser = host.top(ChooosePhotosBackup.class).getIntent();
        assertEquals("Trip \"2024\"", chooser.getStringExtra("albumName"));
        // Searching by the passed album id returns nothing, which shows the id belongs to the
        // newly created album.
        assertEquals(Arrays.asList(), names(chooser.getStringExtra("albumId"))); // the new, empty album
        // Moving on to the chooser finishes the create screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pickFromGooglePhotosThenBackHome() throws Exception {
        CreateNewAlbumScreen screen = host.launch(new Intent(app, CreateNewAlbumScreen.class)
                .putExtra("albumId", "album-photos-tv").putExtra("albumName", "Photos TV"), CreateNewAlbumScreen.class);
        host.click(R.id.add_photos_btn);
        ModernHomePage home = host.top(ModernHomePage.class);
        // Home is opened in choose mode, so that it returns a picked item instead of showing it.
        assertTrue(home.getIntent().getBooleanExtra("choose", false));
        // What ModernHomePage's choose mode answers when an item is clicked.
        home.setResult(Activity.RESULT_OK, new Intent(home, CreateNewAlbumScreen.class)
                .setData(Uri.parse("https://photoslibrary.googleapis.com/lr/item-01")));
        home.finish();
        // finish() together with settle() delivers the result back to CreateNewAlbumScreen.
        host.settle();
        // The item is downloaded and backed up into the album, and the user sees it done.
        host.await(() -> host.top() instanceof BackupScreen);
        waitForComplete();
        assertEquals(Arrays.asList("item-01.png"), names("album-photos-tv"));
        host.back();
        // Going back from BackupScreen returns to the same screen instance, which still shows the
        // album details.
        assertSame(screen, host.top());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.albumDetailsLay).getVisibility());

        host.back();
        // The home page reached now carries no choose extra, and the create screen has been
        // destroyed on the way.
        assertFalse(host.top(ModernHomePage.class).getIntent().hasExtra("choose"));
        assertTrue(screen.isDestroyed());
    }

    @Test
    public void listSelectAndBackUpDeviceMedia() throws Exception {
        // Dates rise in the order the files are added, so the chooser lists blue, video, red with
        // the newest first.
        String red = add("red.png", 1700000001), video = add("video.mp4", 1700000002), blue = add("blue.png", 1700000003);
        // green is recorded as synced, so the chooser counts only three of the four files.
        record(add("green.png", 1700000004));
        ChooosePhotosBackup chooser = openChooser("album-photos-tv");
        assertEquals("3", ((TextView) chooser.findViewById(R.id.item_count_txt)).getText().toString());
        GridView grid = chooser.findViewById(R.id.backup_photo_list);
        // Position 1 in newest-first order is the video, and clicking it shows its backedup mark.
        grid.performItemClick(null, 1, 1);
        assertEquals(View.VISIBLE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.backedup).getVisibility());
        host.click(R.id.backupBtn);
        Intent backup = host.top(BackupScreen.class).getIntent();
        // isAll is false because the item was picked by hand.
        assertFalse(backup.getBooleanExtra("isAll", true));
        List<GalleryPhoto> list = new Gson().fromJson(backup.getStringExtra("list"), new TypeToken<List<GalleryPhoto>>() { }.getType());
        assertEquals(video, list.get(0).getPath()); // newest first: blue, video, red
        waitForComplete();
        assertEquals(Arrays.asList("video.mp4"), names("album-photos-tv"));

        // Select all, with no album: the album id is left out and the items go to the library only.
        chooser = openChooser("");
        host.click(R.id.selectAllBtn);
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.all_tick).getVisibility());
        host.click(R.id.backupBtn);
        assertTrue(host.top(BackupScreen.class).getIntent().getBooleanExtra("isAll", false));
        waitForComplete();
        // Only the three newest library names are compared, because the library also holds earlier
        // items.
        assertEquals(Arrays.asList("red.png", "blue.png", "video.mp4"), names(null).subList(0, 3));
        assertEquals(Arrays.asList("video.mp4"), names("album-photos-tv"));
        assertTrue(synced.checkIfExists(red) != null && synced.checkIfExists(blue) != null);

        chooser = openChooser("album-photos-tv");
        // Every listed file is now synced, so the chooser shows its empty layout.
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.empty_lay).getVisibility());
        // The done button finishes the chooser.
        host.click(R.id.done_btn);
        assertTrue(chooser.isDestroyed());
        openChooser("");
        // Going back from a chooser opened directly leads to ModernHomePage.
        host.back();
        host.top(ModernHomePage.class);
    }

    @Test
    public void backupUploadsIntoTheAlbumAndReopensFromNotification() throws Exception {
        String red = add("red.png", 1700000001), blue = add("blue.png", 1700000002), video = add("video.mp4", 1700000003);
        // blue is marked as synced before the launch, so this run must skip it.
        record(blue);
        BackupScreen screen = host.launch(backupOf("album-photos-tv", red, blue, video), BackupScreen.class);
        waitForComplete();
        // "0 left" means every queued item has been handled, including the skipped one.
        assertEquals("0 left", ((TextView) screen.findViewById(R.id.upload_count_txt)).getText().toString());
        // The already-synced file is skipped; the others are uploaded once, into the album, and recorded.
        assertEquals(Arrays.asList("video.mp4", "red.png"), names("album-photos-tv"));
        // Newest first, video leads red, so the uploads followed the list order with blue skipped.
        assertEquals(Arrays.asList("video.mp4", "red.png"), names(null).subList(0, 2));
        assertTrue(synced.checkIfExists(red).isSync() && synced.checkIfExists(video).isSync());
        Notification done = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Backup Complete", done.extras.getString(Notification.EXTRA_TITLE));
        // The count is 3/3, so the skipped file counts as handled.
        assertEquals("3/3", done.extras.getString(Notification.EXTRA_TEXT));

        // The notification reopens the screen without extras: it shows progress and starts no backup.
        BackupScreen reopened = host.launch(shadowOf(done.contentIntent).getSavedIntent(), BackupScreen.class);
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.backup_progress_lay).getVisibility());
        // The service stops itself when the screen is reopened from the notification.
        assertTrue(shadowOf(host.service(PhotoBackupService.class)).isStoppedBySelf());
        // The library's earlier items follow the two uploads, so reopening uploaded nothing more.
        assertEquals(Arrays.asList("video.mp4", "red.png", "IMG_1.png"), names(null).subList(0, 3));
    }

    @Test
    public void cancelStopsTheChain() throws Exception {
        List<String> sent = new ArrayList<>();
        // Collects the "m" extra of every RECEIVE_MESSAGE broadcast, so the order of the service's
        // messages can be checked.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent.getStringExtra("m"));
            }
        }, new IntentFilter("RECEIVE_MESSAGE"), Context.RECEIVER_NOT_EXPORTED);
        List<String> paths = new ArrayList<>();
        for (String file : new String[]{"red.png", "blue.png", "green.png", "purple.png", "amber.jpg", "profile.png"}) {
            // Each file's date is one more than the date of the file before it.
            paths.add(add(file, 1700000001 + paths.size()));
        }
        BackupScreen screen = host.launch(backupOf("", paths.toArray(new String[0])), BackupScreen.class);
        // Cancel is pressed right after launch, before the chain has gone through the six files.
        host.click(R.id.cancel_btn);
        assertEquals("Backup cancelled", ((TextView) screen.findViewById(R.id.backup_message)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.cancel_btn).getVisibility());
        // About one second of real time passes, with the main looper settled every 20 ms, so any
        // upload in flight can end and its messages arrive.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            host.settle();
        }
        // The upload in flight may still end, but none starts after the cancel.
        for (String m : sent.subList(sent.indexOf("cancelled"), sent.size())) assertFalse(m, m.startsWith("p-"));
        // The sixth file, profile.png, is never recorded, so the chain stopped before it.
        assertTrue(synced.checkIfExists(paths.get(5)) == null);
        assertTrue(shadowOf(host.service(PhotoBackupService.class)).isStoppedBySelf());
    }

    @Test
    public void connectivityChangeBacksUpEverythingNew() throws Exception {
        String red = add("red.png", 1700000001), video = add("video.mp4", 1700000002);
        // A connectivity change alone starts a backup of the unsynced media, with no screen open.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The wait ends once both paths have sync records.
        host.await(() -> synced.checkIfExists(red) != null && synced.checkIfExists(video) != null);
        assertEquals(Arrays.asList("red.png", "video.mp4"), names(null).subList(0, 2));
        // Nothing new: the run completes at once.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.settle();
        assertTrue(shadowOf(host.service(PhotoBackupService.class)).isStoppedBySelf());
        // "0/0" is the notification text for a run with nothing to upload.
        assertEquals("0/0", shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0)
                .extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void deselectAfterSelectAllLeavesTheItemOut() throws Exception {
        add("red.png", 1700000001);
        String blue = add("blue.png", 1700000002);
        ChooosePhotosBackup chooser = openChooser("album-photos-tv");
        host.click(R.id.selectAllBtn);
        ((GridView) chooser.findViewById(R.id.backup_photo_list)).performItemClick(null, 0, 0); // blue, the newest
        host.click(R.id.backupBtn);
        waitForComplete();
        // Only red reaches the album, so deselecting after select-all removes the item from the
        // batch.
        assertEquals(Arrays.asList("red.png"), names("album-photos-tv"));
        // blue has no sync record, because it was never uploaded.
        assertTrue(synced.checkIfExists(blue) == null);
    }

    @Test
    public void aFileGoneBeforeItsUploadIsAnErrorNotABackup() throws Exception {
        String red = add("red.png", 1700000001);
        // The path is still sent to BackupScreen, although the file no longer exists.
        new File(red).delete();
        host.launch(backupOf("", red), BackupScreen.class);
        host.await(() -> "Backup Error.".equals(shadowOf(app.getSystemService(NotificationManager.class))
                .getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE)));
        // A failed upload leaves no sync record, so a later run would try the file again.
        assertTrue(synced.checkIfExists(red) == null);
    }

    @Test
    public void aSecondStartWhileBackingUpRunsNoSecondChain() throws Exception {
        add("red.png", 1700000001);
        add("blue.png", 1700000002);
        add("green.png", 1700000003);
        // The library size before the runs, so that only the items added by these runs are
        // compared.
        int before = names(null).size();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // while the first run uploads
        host.settle();
        host.await(() -> shadowOf(host.service(PhotoBackupService.class)).isStoppedBySelf());
        // The new items are exactly the three files, each once, so the second broadcast started no
        // second chain.
        assertEquals(Arrays.asList("red.png", "blue.png", "green.png"), names(null).subList(0, names(null).size() - before));
    }

    @Test
    public void nonLatinNamesKeepTheirLetters() throws Exception {
        CreateNewAlbumScreen screen = host.launch(CreateNewAlbumScreen.class);
        ((EditText) screen.findViewById(R.id.albumNameTxt)).setText("Поездка");
        host.click(R.id.create_album_btn);
        host.await(() -> screen.findViewById(R.id.albumDetailsLay).getVisibility() == View.VISIBLE);
        // Reads the album list straight from the server with the same token, to see the title as
        // it was stored.
        HttpURLConnection c = (HttpURLConnection) new URL("http://photoslibrary.googleapis.com/v1/albums").openConnection();
        c.setRequestProperty("Authorization", "Bearer " + token);
        // The reply is decoded as UTF-8 and the title is matched as written, so escaped or wrongly
        // encoded letters fail the check.
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"title\":\"Поездка\""));

        // The file is created outside the media store, in the app's external files directory, with
        // a Cyrillic name.
        File photo = new File(app.getExternalFilesDir(null), "Фото.png");
        Files.copy(Paths.get("stubs/data/media/red.png"), photo.toPath());
        host.launch(backupOf("", photo.getPath()), BackupScreen.class);
        waitForComplete();
        // The newest library item must carry the Cyrillic file name unchanged.
        assertEquals("Фото.png", names(null).get(0));
    }

    private ChooosePhotosBackup openChooser(String albumId) {
        ChooosePhotosBackup chooser = host.launch(new Intent(app, ChooosePhotosBackup.class)
                .putExtra("albumId", albumId).putExtra("albumName", "Photos TV"), ChooosePhotosBackup.class);
        // The chooser has finished loading media once loadingView is gone.
        host.await(() -> chooser.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        return chooser;
    }

    private void waitForComplete() {
        BackupScreen screen = host.top(BackupScreen.class);
        // Waits on the BackupScreen on top until its complete layout shows.
        host.await(() -> screen.findViewById(R.id.backup_complete_lay).getVisibility() == View.VISIBLE);
    }

    /** BackupScreen's intent as ChooosePhotosBackup sends it for these files. */
    private Intent backupOf(String albumId, String... paths) {
        List<GalleryPhoto> list = new ArrayList<>();
        for (String path : paths) {
            GalleryPhoto photo = new GalleryPhoto();
            photo.setPath(path);
            photo.setName(new File(path).getName());
            photo.setMime(path.endsWith(".mp4") ? "video/*" : "image/*");
            // String.valueOf of a missing Long gives "null", so files not added through add()
            // carry that date string.
            photo.setDate(String.valueOf(dates.get(photo.getName())));
            list.add(photo);
        }
        return new Intent(app, BackupScreen.class).putExtra("list", new Gson().toJson(list))
                .putExtra("isAll", false).putExtra("albumId", albumId).putExtra("albumName", "Photos TV");
    }

    private String add(String file, long date) throws Exception {
        dates.put(file, date);
        // Stores the date for backupOf and returns the path that the media store gave the file.
        return media.add(file, date);
    }

    /**
     * Marks a path as already synced, so that a backup skips it.
     */
    private void record(String path) {
        SyncPhoto photo = new SyncPhoto();
        photo.setLocal_url(path);
        photo.setSync(true);
        synced.insert(photo);
    }

    /** File names of the stand-in library's items, newest first: those in the album, or the whole library. */
    private List<String> names(String albumId) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://photoslibrary.googleapis.com/v1/mediaItems:search").openConnection();
        c.setRequestProperty("Authorization", "Bearer " + token);
        c.setDoOutput(true);
        // putOpt leaves albumId out when it is null, so names(null) searches the whole library,
        // while "" is sent as it is. At most 100 items are asked for.
        c.getOutputStream().write(new JSONObject().put("pageSize", "100").putOpt("albumId", albumId).toString().getBytes(StandardCharsets.UTF_8));
        JSONArray items = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).optJSONArray("mediaItems");
        List<String> names = new ArrayList<>();
        // When mediaItems is missing, the loop is skipped and the list comes back empty.
        for (int i = 0; items != null && i < items.length(); i++) names.add(items.getJSONObject(i).getString("filename"));
        return names;
    }
}
