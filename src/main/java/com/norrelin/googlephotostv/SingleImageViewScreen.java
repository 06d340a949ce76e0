package com.norrelin.googlephotostv;

/** Placeholder so the app compiles; issue 10 writes this class. */
public class SingleImageViewScreen extends androidx.appcompat.app.AppCompatActivity {
}
