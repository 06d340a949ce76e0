package com.norrelin.googlephotostv.backup;

/** Placeholder so the app compiles; issue 13 writes this class. */
public class BackupScreen extends androidx.appcompat.app.AppCompatActivity {
}
