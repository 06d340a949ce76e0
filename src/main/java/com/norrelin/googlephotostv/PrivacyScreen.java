package com.norrelin.googlephotostv;

/** Placeholder so the app compiles; issue 11 writes this class. */
public class PrivacyScreen extends androidx.appcompat.app.AppCompatActivity {
}
