/*
 * Shows a photo list in a ViewPager and plays it as a slide show. A main-thread Handler drives a
 * 100 ms tick that fills the progress bar and moves to the next page; playing, elapsed and timer
 * are shared by the tick, the page listener and the settings. applySettings reads com_photo_prefs
 * once at start and again after each settings change, and it rebuilds the looping MediaPlayer only
 * when the music path changes. Video pages ask this screen to download their file, which then
 * opens in an external player.
 */
package com.norrelin.googlephotostv.slides;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.norrelin.googlephotostv.R;
import com.norrelin.googlephotostv.adapter.SliderAdapter;
import com.norrelin.googlephotostv.frames.SlidesShowSettingsFragment;
import com.norrelin.googlephotostv.model.PhotoObject;
import com.norrelin.googlephotostv.utils.Constants;
import com.norrelin.googlephotostv.utils.SlideShowDataHolder;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;

/**
 * Pages full screen through a photo list from the item at "index". The list is the "list" extra
 * when there is one, else the one in SlideShowDataHolder. It plays on its own when "auto" is set
 * or play is pressed. Transition, interval, music and the count/arrows/date/progress extras are
 * the slideshow settings in com_photo_prefs; the settings sheet applies them here at once.
 */
public class SlideShowScreen extends AppCompatActivity implements SlidesShowSettingsFragment.SlideShowSettingListner {
    /**
     * The list the pager shows; index, count text and date text all refer to it.
     */
    ArrayList<PhotoObject> photoObjects;
    ViewPager viewPager;
    TextView slide_number_txt, show_date_time, play_pause_btn, prevBtn, nextBtn;
    ProgressBar timer_progress_bar;
    SharedPreferences sharedPreferences;
    MediaPlayer mediaPlayer;
    /**
     * The path the current MediaPlayer was built from; "" means no music. applySettings compares
     * it with the stored path.
     */
    String music_file = "";
    /**
     * Runs tick on the main thread, so tick, the listeners and the views touch this state from a
     * single thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    boolean playing = false;
    /**
     * Seconds per slide, kept at 1 or more by applySettings.
     */
    int timer = 4;
    /**
     * Milliseconds since the current slide was shown. A page change resets it, so a manual move
     * restarts the count.
     */
    int elapsed = 0;
    /**
     * Every 100 ms while playing: fills the progress bar and, once the interval is over, moves on.
     * The first slide follows the last.
     */
    Runnable tick = new Runnable() {
        @Override
        public void run() {
            elapsed += 100;
            if (elapsed >= timer * 1000) {
                // Wraps to the first page: with 5 photos, page 4 becomes (4 + 1) % 5 = 0.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % photoObjects.size());
                elapsed = 0;
            }
            timer_progress_bar.setProgress(elapsed);
            // Reposts itself, so the tick runs until setPlaying or onDestroy removes it.
            handler.postDelayed(this, 100);
        }
    };

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slide_show_screen);
        sharedPreferences = getSharedPreferences("com_photo_prefs", MODE_PRIVATE);
        // A "list" extra takes priority; otherwise a copy of the holder's data is used, so later
        // changes to the holder don't affect this screen.
        if (getIntent().hasExtra("list")) {
            photoObjects = (ArrayList<PhotoObject>) getIntent().getSerializableExtra("list");
        } else {
            photoObjects = new ArrayList<>(SlideShowDataHolder.getData());
        }
        viewPager = findViewById(R.id.viewpager);
        slide_number_txt = findViewById(R.id.slide_number_txt);
        show_date_time = findViewById(R.id.show_date_time);
        play_pause_btn = findViewById(R.id.play_pause_btn);
        prevBtn = findViewById(R.id.prevBtn);
        nextBtn = findViewById(R.id.nextBtn);
        timer_progress_bar = findViewById(R.id.timer_progress_bar);

        // SliderAdapter loads each page from its baseUrl.
        String[] paths = new String[photoObjects.size()];
        // The adapter receives the paths in the same order as photoObjects, so a page index
        // matches a list index.
        for (int i = 0; i < paths.length; i++) {
            paths[i] = photoObjects.get(i).getPath();
        }
        SliderAdapter sliderAdapter = new SliderAdapter(this, paths, photoObjects);
        sliderAdapter.setOnVideoDownloadRequest(this::downloadVideo);
        viewPager.setAdapter(sliderAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                elapsed = 0;
                showSlideInfo(position);
            }
        });
        // No animation for the first jump. An index outside the list is clamped by ViewPager.
        viewPager.setCurrentItem(getIntent().getIntExtra("index", 0), false);
        // The arrows do not wrap, unlike tick; at either end ViewPager clamps the request and
        // nothing moves.
        prevBtn.setOnClickListener(v -> viewPager.setCurrentItem(viewPager.getCurrentItem() - 1));
        nextBtn.setOnClickListener(v -> viewPager.setCurrentItem(viewPager.getCurrentItem() + 1));
        play_pause_btn.setOnClickListener(v -> setPlaying(!playing));
        findViewById(R.id.settings_btn).setOnClickListener(v ->
                new SlidesShowSettingsFragment().show(getSupportFragmentManager(), SlidesShowSettingsFragment.TAG));
        // Settings come before setPlaying so the MediaPlayer already exists and starts along with
        // the slides.
        applySettings();
        // onPageSelected may not fire for the starting page, so its count and date are shown here.
        showSlideInfo(viewPager.getCurrentItem());
        setPlaying(getIntent().getBooleanExtra("auto", false));
    }

    @Override
    public void onSettingUpdated(int animation_index, int timer_index, String music_file) {
        applySettings();
    }

    private void applySettings() {
        viewPager.setPageTransformer(false, new SlideTransformer(sharedPreferences.getInt("animation", 0)));
        // The "1 sec" choice is stored as 0.
        timer = Math.max(1, sharedPreferences.getInt("timer", 4));
        timer_progress_bar.setMax(timer * 1000);
        timer_progress_bar.setVisibility(sharedPreferences.getBoolean("progress_show", true) ? View.VISIBLE : View.GONE);
        slide_number_txt.setVisibility(sharedPreferences.getBoolean("count_show", false) ? View.VISIBLE : View.GONE);
        show_date_time.setVisibility(sharedPreferences.getBoolean("date_show", true) ? View.VISIBLE : View.GONE);
        int arrows = sharedPreferences.getBoolean("arrow_show", true) ? View.VISIBLE : View.GONE;
        prevBtn.setVisibility(arrows);
        nextBtn.setVisibility(arrows);
        String music = sharedPreferences.getString("music_file", "");
        // Music is rebuilt only when the path changes, so reapplying other settings doesn't
        // restart the track.
        if (!music.equals(music_file)) {
            releaseMusic();
            music_file = music;
            if (!music.isEmpty()) {
                try {
                    // prepare() loads the track synchronously. If any step fails, the player is
                    // released and music_file keeps the new path, so the same path is not tried
                    // again until it changes.
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(music);
                    mediaPlayer.setLooping(true);
                    mediaPlayer.prepare();
                    if (playing) {
                        mediaPlayer.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    releaseMusic();
                }
            }
        }
    }

    private void showSlideInfo(int position) {
        // Position is zero-based, so page 0 of 12 reads "1 / 12".
        slide_number_txt.setText((position + 1) + " / " + photoObjects.size());
        show_date_time.setText(photoObjects.get(position).getDate());
    }

    /**
     * The music plays only while the slides do.
     */
    private void setPlaying(boolean play) {
        playing = play;
        // Removing the pending tick first keeps one tick chain at most; without it, pressing Play
        // twice would advance slides twice as fast.
        handler.removeCallbacks(tick);
        play_pause_btn.setText(play ? "Pause" : "Play");
        if (play) {
            // The first tick comes 100 ms later, and elapsed continues from its current value.
            handler.postDelayed(tick, 100);
        }
        if (mediaPlayer != null) {
            if (play) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }
    }

    private void releaseMusic() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * A video page not yet on the device: its "=dv" download goes to the file the adapter names,
     * in the folder Constants plays downloaded videos from, and then plays.
     */
    private void downloadVideo(String path, String fileName) {
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES), fileName);
        Toast.makeText(this, "Downloading video...", Toast.LENGTH_SHORT).show();
        AsyncHttpClient client = new AsyncHttpClient();
        Constants.enableSSL(client);
        client.addHeader("Authorization", "Bearer " + sharedPreferences.getString("access_token", ""));
        // "=dv" is added to the page's baseUrl, and the request carries the stored token as a
        // Bearer header. The response is written straight to file.
        client.get(path + "=dv", new FileAsyncHttpResponseHandler(file) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File response) {
                Constants.playDownloadedVideo(SlideShowScreen.this, response.getAbsolutePath());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File response) {
                // Removes the partial file so that a file-existence check such as
                // isVideoDownloaded does not treat it as a finished download.
                file.delete();
                Toast.makeText(SlideShowScreen.this, "Could not download the video", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops slides and music. Coming back does not restart them; the user
        // has to press Play.
        setPlaying(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the tick so it cannot run against a destroyed activity, and frees the media
        // player.
        handler.removeCallbacks(tick);
        releaseMusic();
    }

    /**
     * The transitions of the "animation" setting: 0 zoom, 1 depth page, 2 tablet page, 3 cube in,
     * 4 cube out, 5 flip, 6 rotate. position is -1 for the page left of the shown one, 0 for the
     * shown one and 1 for the one to its right.
     */
    static class SlideTransformer implements ViewPager.PageTransformer {
        final int animation;

        SlideTransformer(int animation) {
            this.animation = animation;
        }

        @Override
        public void transformPage(View page, float position) {
            // Values beyond one page are clamped, so pages further away get the same pose as a
            // neighbour.
            float p = Math.max(-1, Math.min(1, position));
            float w = page.getWidth(), h = page.getHeight();
            // Every property is reset before each transform, because the transition can change at
            // runtime and values set by the previous choice would otherwise stay on reused pages.
            page.setTranslationX(0);
            page.setScaleX(1);
            page.setScaleY(1);
            page.setAlpha(1);
            page.setRotation(0);
            page.setRotationY(0);
            page.setPivotX(w / 2);
            page.setPivotY(h / 2);
            switch (animation) {
                case 0:
                    // At p = 0.5 the page is scaled to 0.925 and faded to 0.75.
                    page.setScaleX(1 - 0.15f * Math.abs(p));
                    page.setScaleY(1 - 0.15f * Math.abs(p));
                    page.setAlpha(1 - 0.5f * Math.abs(p));
                    break;
                case 1:
                    // The next page waits behind the shown one, smaller and faded.
                    if (p > 0) {
                        // The translation cancels the pager's own slide, so the next page stays in
                        // place underneath. At p = 0.5 it is at 0.875 scale and 0.5 alpha.
                        page.setTranslationX(-w * p);
                        page.setScaleX(1 - 0.25f * p);
                        page.setScaleY(1 - 0.25f * p);
                        page.setAlpha(1 - p);
                    }
                    break;
                case 2:
                    page.setRotationY(-30 * p);
                    break;
                case 3:
                    // The right page turns on its left edge and the left page on its right edge,
                    // so they meet at the shared edge like the faces of a cube.
                    page.setPivotX(p > 0 ? 0 : w);
                    page.setRotationY(-90 * p);
                    break;
                case 4:
                    // The pivots are the same as in case 3, but the rotation sign is flipped, so
                    // the cube turns the other way.
                    page.setPivotX(p < 0 ? w : 0);
                    page.setRotationY(90 * p);
                    break;
                case 5:
                    // The page is held centred and turned up to 180°; it is hidden after a quarter
                    // turn, so only the face toward the viewer shows.
                    page.setTranslationX(-w * p);
                    page.setRotationY(180 * p);
                    page.setAlpha(Math.abs(p) < 0.5f ? 1 : 0);
                    break;
                case 6:
                    // The pivot is the bottom edge, so pages swing in an arc of up to 15° per
                    // page.
                    page.setPivotY(h);
                    page.setRotation(15 * p);
                    break;
            }
        }
    }
}
