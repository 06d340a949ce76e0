package com.norrelin.googlephotostv.frames;

/** Placeholder so the app compiles; issue 10 writes this class. */
public class ChoosePhotoFragment extends androidx.fragment.app.DialogFragment {
}
