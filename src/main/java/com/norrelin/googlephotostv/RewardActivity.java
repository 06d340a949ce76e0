package com.norrelin.googlephotostv;

/** Placeholder so the app compiles; issue 9 writes this class. */
public class RewardActivity extends androidx.appcompat.app.AppCompatActivity {
}
