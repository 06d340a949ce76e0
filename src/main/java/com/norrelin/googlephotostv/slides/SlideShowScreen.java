package com.norrelin.googlephotostv.slides;

/** Placeholder so the app compiles; issue 8 writes this class. */
public class SlideShowScreen extends androidx.appcompat.app.AppCompatActivity {
}
