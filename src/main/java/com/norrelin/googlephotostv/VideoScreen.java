package com.norrelin.googlephotostv;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.norrelin.googlephotostv.model.PhotoObject;

import java.util.ArrayList;

/**
 * Plays the video at the "path" extra, a URL or a file path. When the optional "list" extra (the
 * grid's videos as PhotoObjects) holds that path, the list is the playlist: prevBtn and nextBtn
 * move through it and each video goes on to the next one when it ends.
 */
public class VideoScreen extends AppCompatActivity {
    VideoView videoView;
    ArrayList<String> paths = new ArrayList<>();
    int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(getLayout());
        videoView = findViewById(R.id.exoplayerView);
        videoView.setMediaController(new MediaController(this));
        String path = getIntent().getStringExtra("path");
        ArrayList<PhotoObject> list = (ArrayList<PhotoObject>) getIntent().getSerializableExtra("list");
        if (list != null) {
            for (PhotoObject photoObject : list) {
                paths.add(photoObject.getPath());
            }
        }
        index = paths.indexOf(path);
        if (index < 0) {
            paths.clear();
            paths.add(path);
            index = 0;
        }
        View prevBtn = findViewById(R.id.prevBtn);
        View nextBtn = findViewById(R.id.nextBtn);
        prevBtn.setVisibility(paths.size() > 1 ? View.VISIBLE : View.GONE);
        nextBtn.setVisibility(paths.size() > 1 ? View.VISIBLE : View.GONE);
        prevBtn.setOnClickListener(v -> play(index - 1));
        nextBtn.setOnClickListener(v -> play(index + 1));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (index < paths.size() - 1) {
                    play(index + 1);
                }
            }
        });
        play(index);
    }

    /**
     * The layout of this screen; both player screens hold the same views.
     */
    int getLayout() {
        return R.layout.activity_video_screen;
    }

    /**
     * Plays the playlist entry at i, wrapping around at both ends.
     */
    void play(int i) {
        index = (i + paths.size()) % paths.size();
        videoView.setVideoPath(paths.get(index));
        videoView.start();
    }
}
