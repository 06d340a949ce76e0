package com.norrelin.googlephotostv.safevault;

/** Placeholder so the app compiles; issue 14 writes this class. */
public class ChooosePhotosSafeVault extends androidx.appcompat.app.AppCompatActivity {
}
