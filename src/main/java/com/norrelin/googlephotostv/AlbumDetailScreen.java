package com.norrelin.googlephotostv;

/** Placeholder so the app compiles; issue 8 writes this class. */
public class AlbumDetailScreen extends androidx.appcompat.app.AppCompatActivity {
}
