package com.norrelin.googlephotostv;

/** Placeholder so the app compiles; issue 7 writes this class. */
public class MainActivity extends androidx.appcompat.app.AppCompatActivity {
}
