package com.norrelin.googlephotostv;

/** Placeholder so the app compiles; issue 10 writes this class. */
public class ExoPlayerScreen extends androidx.appcompat.app.AppCompatActivity {
}
