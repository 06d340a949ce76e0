package com.norrelin.googlephotostv.safevault;

/** Placeholder so the app compiles; issue 14 writes this class. */
public class DisplayImageViewScreen extends androidx.appcompat.app.AppCompatActivity {
}
