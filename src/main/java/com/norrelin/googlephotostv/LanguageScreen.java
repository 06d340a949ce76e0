package com.norrelin.googlephotostv;

/** Placeholder so the app compiles; issue 12 writes this class. */
public class LanguageScreen extends androidx.appcompat.app.AppCompatActivity {
}
