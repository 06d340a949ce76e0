/*
 * Drives the post-creation flow end to end under Robolectric. Media is put into the device media
 * store, and the chooser dialog on WallHome hands a path with local and video flags to
 * CreatePostScreen. That screen's panes, tag sheet and post button are then used until documents
 * land in the Firestore wall and story collections. Every test signs in through create or signIn
 * first, and publishing is gated on the flag premium() sets. Helpers return the launched activity
 * or a joined string, so one assertion checks several extras at once.
 */
package com.norrelin.googlephotostv.wall;

import static com.norrelin.googlephotostv.wall.Wall.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.*;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.*;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.storage.FirebaseStorage;
import com.norrelin.googlephotostv.*;
import com.norrelin.googlephotostv.model.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

/** A new post or story: ChoosePhotoFragment, CreatePostScreen's steps and publishing through the Firebase stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class CreatePostTest {
    /**
     * A remote image path. Tests pass it with local false, and the publishing test shows the post
     * keeps it unchanged as its image path.
     */
    private static final String PEXELS = "https://images.pexels.com/photos/1.jpeg";
    /**
     * Drives every screen here. host.top() gives the foreground activity, and the cancel and
     * publish checks expect it to be null once CreatePostScreen closes.
     */
    private final AppHost host = new AppHost();
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Signs in before launching so the user keys are stored. The path, local and video extras set
     * here are the same three that chosen() reads back.
     */
    private CreatePostScreen create(String path, boolean local, boolean video) {
        signIn();
        return host.launch(new Intent(RuntimeEnvironment.getApplication(), CreatePostScreen.class)
                .putExtra("path", path).putExtra("local", local).putExtra("video", video), CreatePostScreen.class);
    }

    /**
     * Epoch seconds for DATE_ADDED, incremented before each insert. The first media in a test gets
     * 1_700_000_001, the next 1_700_000_002, and so on.
     */
    private long added = 1_700_000_000L;

    /**
     * A stand-in media file added to the device's media store, as a camera does, newer than the ones before
     * it (Robolectric's store stamps an insert with the current second, so the date is set after); gives its file path.
     */
    private String deviceMedia(Uri collection, String name, String mime) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        Uri uri = resolver.insert(collection, values);
        // Cleared so the update below sets only the date and does not write the name and MIME type
        // again.
        values.clear();
        values.put(MediaStore.MediaColumns.DATE_ADDED, ++added);
        resolver.update(uri, values, null, null);
        // Copies the stub file into the entry's stream so the media has real bytes to decode and
        // upload. The stream is closed before the path is read.
        try (OutputStream out = resolver.openOutputStream(uri)) {
            Files.copy(new File("stubs/data/media/" + name).toPath(), out);
        }
        // Reads back the DATA column, the file path the store gave the entry. This is the value
        // chosen() expects as the intent's path extra.
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    /**
     * Looks up a dialog sheet on CreatePostScreen by fragment tag. requireView throws if the sheet
     * has no view yet, so the sheet must be opened first.
     */
    private View sheet(String tag) {
        return ((DialogFragment) host.top(CreatePostScreen.class).getSupportFragmentManager().findFragmentByTag(tag)).requireView();
    }

    /**
     * Precondition: WallHome is on top. The new post button opens the ChoosePhoto dialog, whose
     * view is returned for its buttons and grid.
     */
    private View chooser() {
        host.click(R.id.new_post_btn);
        return ((DialogFragment) host.top(WallHome.class).getSupportFragmentManager().findFragmentByTag("ChoosePhoto")).requireView();
    }

    /**
     * Opens the tag sheet, types the tag and applies it, then settles so the chip list updates
     * before the next step.
     */
    private void addTag(String tag) {
        host.click(R.id.add_tag_btn);
        ((EditText) sheet("tag").findViewById(R.id.searchView)).setText(tag);
        sheet("tag").findViewById(R.id.apply_btn).performClick();
        host.settle();
    }

    /**
     * True only for VISIBLE; GONE and INVISIBLE both count as hidden.
     */
    private boolean shown(int id) {
        return host.top().findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Taps the first gallery cell and reads the extras of the CreatePostScreen it opens. It then
     * goes back so WallHome is on top for the next chooser() call. The result reads like "path
     * true false".
     */
    private String chosen(View chooser) {
        ((GridView) chooser.findViewById(R.id.gallery_list)).performItemClick(null, 0, 0);
        host.settle();
        Intent intent = host.top(CreatePostScreen.class).getIntent();
        host.back();
        return intent.getStringExtra("path") + " " + intent.getBooleanExtra("local", false) + " " + intent.getBooleanExtra("video", false);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY) // Glide's video thumbnail in native graphics aborts the JVM
    public void chooserLeadsToCreatePostWithADevicePhotoOrVideoOrAGooglePhotosItem() throws Exception {
        // The photo is added before WallHome starts, so the chooser's gallery already holds it
        // when first opened.
        String photo = deviceMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "green.png", "image/png");
        signIn();
        host.launch(WallHome.class);
        assertEquals(photo + " true false", chosen(chooser()));
        // Added after the photo with a later date. The chooser is opened again and switched to
        // videos with the button below.
        String clip = deviceMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video.mp4", "video/mp4");
        View chooser = chooser();
        chooser.findViewById(R.id.create_video_btn).performClick();
        assertEquals(clip + " true true", chosen(chooser));
        // This button opens ModernHomePage in choose mode, marked by the "choose" extra, instead
        // of the device gallery.
        chooser().findViewById(R.id.media_lay).performClick();
        host.settle();
        ModernHomePage photos = host.top(ModernHomePage.class);
        assertTrue(photos.getIntent().getBooleanExtra("choose", false));
        // ModernHomePage in choose mode answers with the tapped item's path.
        photos.setResult(Activity.RESULT_OK, new Intent().setData(Uri.parse("https://lh3.googleusercontent.com/lr/item-07")));
        photos.finish();
        // Once the result returns, CreatePostScreen opens with the returned URI as its path and
        // local false.
        host.settle();
        assertEquals("https://lh3.googleusercontent.com/lr/item-07", host.top(CreatePostScreen.class).getIntent().getStringExtra("path"));
        assertFalse(host.top().getIntent().getBooleanExtra("local", true));
    }

    @Test
    public void tabsAndNextButtonsStepThroughThePanesAndTheTagSheetAddsUpToTenChips() {
        create(PEXELS, false, false);
        // privacyNext moves from the privacy pane to the tags pane.
        host.click(R.id.privacyNext);
        assertTrue(shown(R.id.hashtag_lay) && !shown(R.id.privacy_lay));
        // With no tag yet, hashNext stays on the tags pane.
        host.click(R.id.hashNext);
        assertTrue(shown(R.id.hashtag_lay));
        // Typing "sun" yields two suggestions. Position 1 is picked, and the chip check below
        // shows it as Sunrise.
        host.click(R.id.add_tag_btn);
        ((EditText) sheet("tag").findViewById(R.id.searchView)).setText("sun");
        host.settle();
        ListView suggestions = sheet("tag").findViewById(R.id.tagsList);
        assertEquals(2, suggestions.getCount());
        suggestions.performItemClick(null, 1, 1);
        host.settle();
        // Nine more tags bring the chip count to ten, the count at which the add button hides.
        for (int i = 0; i < 9; i++) addTag("Tag" + i + "x");
        RecyclerView chips = host.top().findViewById(R.id.post_hashtag_list);
        assertFalse(shown(R.id.add_tag_btn));
        assertEquals("#Sunrise  x", names(chips).get(0));
        // Tapping a chip removes it: ten chips become nine and the add button shows again.
        chips.getChildAt(0).performClick();
        host.settle();
        assertEquals(9, chips.getAdapter().getItemCount());
        assertTrue(shown(R.id.add_tag_btn));
        host.click(R.id.hashNext);
        assertTrue(shown(R.id.boost_lay));
        // boostNext shows the finalize pane and hides the boost pane.
        host.click(R.id.boostNext);
        assertTrue(shown(R.id.finalize_lay) && !shown(R.id.boost_lay));
        // The story tab jumps to the boost pane and hides the privacy and tags tabs.
        host.click(R.id.story_tab);
        assertTrue(shown(R.id.boost_lay) && !shown(R.id.privacy_tab) && !shown(R.id.hashtag_tab));
        host.click(R.id.post_tab);
        assertTrue(shown(R.id.privacy_lay));
        // Cancel finishes CreatePostScreen, leaving no activity.
        host.click(R.id.cancel_btn);
        assertNull(host.top());
    }

    @Test
    public void publishingAnImageKeepsPrivacyCaptionTagsAndBoostAndNeedsPremiumAndATag() {
        create(PEXELS, false, false);
        // Without premium, posting opens RewardActivity instead of publishing.
        host.click(R.id.post_btn);
        host.top(RewardActivity.class);
        host.back();
        // Sets the premium flag while the screen opened by upgrade is on top, then returns.
        host.click(R.id.upgrade_btn);
        premium();
        host.back();
        // Selects private privacy, which the post stores as PRIVATE.
        host.click(R.id.private_txt);
        ((EditText) host.top().findViewById(R.id.status_txt_edt)).setText("Morning hike");
        // The website read by the visit button. Clicking that button sets the boost to a WEB
        // redirect with this link.
        prefs("com_photo_prefs").edit().putString("user_website", "https://robin.example").commit();
        host.click(R.id.website_visit_btn);
        // Premium alone is not enough: with no tag, nothing is written.
        host.click(R.id.post_btn);
        assertTrue(docs("tv_users_status_wall").isEmpty());
        addTag("Mountains");
        host.click(R.id.post_btn);
        StatusObject post = docs("tv_users_status_wall").get(0).toObject(StatusObject.class);
        // One string checks image path, privacy, caption, tags, redirect type and link together.
        assertEquals(PEXELS + " PRIVATE Morning hike [Mountains] WEB https://robin.example", post.getStatus_image_path() + " " + post.getPostPrivacy() + " "
                + post.getStatus_message() + " " + post.getTags() + " " + post.getBoostOptions().getPostRedirectType() + " " + post.getBoostOptions().getLink());
        assertNull(host.top());
    }

    @Test
    public void localImageIsUploadedAndAStoryIsKeptOnePerUser() throws Exception {
        // Set before launching so posting is not sent to the reward screen.
        premium();
        ImageView image = create(deviceMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "green.png", "image/png"), true, false).findViewById(R.id.image);
        // Waits for the decoded photo: a bitmap whose width and height differ, which a square
        // placeholder would not give.
        host.await(() -> image.getDrawable() instanceof BitmapDrawable && image.getDrawable().getIntrinsicWidth() != image.getDrawable().getIntrinsicHeight());
        addTag("Forest");
        host.click(R.id.post_btn);
        host.await(() -> docs("tv_users_status_wall").size() == 1);
        // For a local file the stored image path is a Storage location. A successful download URL
        // shows the file was uploaded there.
        String stored = docs("tv_users_status_wall").get(0).toObject(StatusObject.class).getStatus_image_path();
        assertTrue(FirebaseStorage.getInstance().getReference().child(stored).getDownloadUrl().isSuccessful());
        // Two remote stories by the same user. The second replaces the first, so one story
        // document remains and it is the 2.jpeg one.
        for (String path : Arrays.asList(PEXELS, "https://images.pexels.com/photos/2.jpeg")) {
            create(path, false, false);
            host.click(R.id.story_tab);
            host.click(R.id.post_btn);
        }
        assertEquals(1, docs("tv_users_story_wall").size());
        assertTrue(docs("tv_users_story_wall").get(0).toObject(StoryObject.class).getStatus_image_path().endsWith("2.jpeg"));
        assertEquals("Story Posted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void localVideoOfAtMost30sIsUploadedToTheFirestoreWall() throws Exception {
        premium();
        String longVideo = deviceMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video.mp4", "video/mp4");
        // Registers a 31000 ms duration for this file. At 31 s it is just over the 30 s limit, so
        // posting is refused with a toast.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(new File(longVideo))),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "31000");
        create(longVideo, true, true);
        addTag("Clips");
        host.click(R.id.post_btn);
        assertEquals("Videos longer than 30 seconds not allowed.", ShadowToast.getTextOfLatestToast());
        // A second store entry with its own path and no registered duration, so it passes the
        // length check.
        String video = deviceMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video.mp4", "video/mp4");
        create(video, true, true);
        addTag("Clips");
        host.click(R.id.post_btn);
        host.await(() -> docs("tv_users_status_wall").size() == 1);
        StatusObject post = docs("tv_users_status_wall").get(0).toObject(StatusObject.class);
        // The video post is typed video, and its path is a file URI to the mp4.
        assertTrue(post.getType().equals("video") && post.getStatus_image_path().matches("file:.*\\.mp4"));
        // The same clip posted as a story lands in the story collection, also typed video.
        create(video, true, true);
        host.click(R.id.story_tab);
        host.click(R.id.post_btn);
        host.await(() -> docs("tv_users_story_wall").size() == 1);
        assertEquals("video", docs("tv_users_story_wall").get(0).toObject(StoryObject.class).getType());
    }
}
