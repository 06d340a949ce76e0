package com.norrelin.googlephotostv;

/**
 * The phone player: VideoScreen's player and extras ("path", optional "list") in its own layout.
 */
public class ExoPlayerScreen extends VideoScreen {

    @Override
    int getLayout() {
        return R.layout.activity_exo_player_screen;
    }
}
