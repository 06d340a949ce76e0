/*
 * Shows a bottom sheet, opened fully expanded, where the user picks a page transition, a slide
 * interval, an .mp3 track and four yes/no display toggles. onCreateView reads the saved values
 * from the "com_photo_prefs" preferences. bindViews then wires the buttons, highlights the stored
 * choices and fills the toggle labels, while an AsyncTask scans external storage for music and
 * fills the list when it finishes. The toggles are written to preferences as soon as they are
 * tapped. Transition, interval and track are stored and handed to the host activity's listener
 * only when Apply is pressed, and Discard just closes the sheet.
 */
package com.norrelin.googlephotostv.frames;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.norrelin.googlephotostv.R;
import com.norrelin.googlephotostv.adapter.MusicAdapter;

import java.io.File;
import java.util.ArrayList;

public class SlidesShowSettingsFragment extends BottomSheetDialogFragment {
    public static final String TAG = "SlidesShowSettingsFragment";
    MusicAdapter musicAdapter;
    SharedPreferences sharedPreferences;
    boolean show_arrow = true;
    boolean show_progress = true;
    boolean show_counter = true;
    boolean show_date;
    /**
     * Absolute paths of found .mp3 files, appended on a background thread by getPlayList and read
     * by the adapter and the item clicks; a list position is used directly as an index into it.
     */
    ArrayList<String> audio_files;
    String music_file = "";
    ListView music_list;
    /**
     * Index of the chosen transition, 0 to 6, set by transformListner and saved under "animation"
     * only on Apply.
     */
    int animation_index = 0;
    /**
     * Holds the interval in seconds (3, 5, 7, 10, 15, 30 or 60) for every timer button except the
     * one-second button, which stores 0.
     */
    int timer_index = 0;
    TextView applyBtn, discardBtn, arrow_yes_no, progress_yes_no, count_yes_no,date_yes_no;
    TextView zoomBtn, depthPageBtn, tabletpageBtn, cubeInBtn, cubeOutBtn, rotateBtn, flipBtn;
    TextView onesecBtn, threesecBtn, fivesecBtn, sevensecBtn, tensecBtn, fiftinsecBtn, thirtysecBtn, oneminuteBtn;
    /**
     * Shared by all seven transition buttons: it maps the clicked view's id to its index (for
     * example flipBtn gives 5 and rotateBtn gives 6), then greys that button. An id outside the
     * seven leaves the index unchanged but still recolours the view.
     */
    View.OnClickListener transformListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.zoomBtn) {
                animation_index = 0;
            } else if (v.getId() == R.id.depthPageBtn) {
                animation_index = 1;
            } else if (v.getId() == R.id.tabletPageBtn) {
                animation_index = 2;
            } else if (v.getId() == R.id.cubeInBtn) {
                animation_index = 3;
            } else if (v.getId() == R.id.cubeOutBtn) {
                animation_index = 4;
            } else if (v.getId() == R.id.flipBtn) {
                animation_index = 5;
            } else if (v.getId() == R.id.rotateBtn) {
                animation_index = 6;
            }
            updateTransformButtonColor(v);
        }
    };
    /**
     * Shared by all eight timer buttons: it maps the clicked id to the stored value (for example
     * tensecBtn gives 10 and oneminutesecBtn gives 60) and then greys the clicked button.
     */
    View.OnClickListener timeListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.onesecBtn) {
                timer_index = 0;
            } else if (v.getId() == R.id.threesecBtn) {
                timer_index = 3;
            } else if (v.getId() == R.id.fivesecBtn) {
                timer_index = 5;
            } else if (v.getId() == R.id.sevensecBtn) {
                timer_index = 7;
            } else if (v.getId() == R.id.tensecBtn) {
                timer_index = 10;
            } else if (v.getId() == R.id.fiftensecBtn) {
                timer_index = 15;
            } else if (v.getId() == R.id.thirtysecBtn) {
                timer_index = 30;
            } else if (v.getId() == R.id.oneminutesecBtn) {
                timer_index = 60;
            }
            updateTimerButtonColor(v);
        }
    };
    /**
     * Set from the host activity in onAttach and called only from the Apply handler.
     */
    SlideShowSettingListner slideShowSettingListner;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        BottomSheetBehavior behavior = dialog.getBehavior();
        // Opening expanded shows the whole sheet at once instead of stopping at the peek height.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.slideshow_settings, container, false);

        // Preferences are read before bindViews because bindViews uses these fields to highlight
        // the stored choices and set the labels.
        sharedPreferences = getActivity().getSharedPreferences("com_photo_prefs", Context.MODE_PRIVATE);
        animation_index = sharedPreferences.getInt("animation", 0);
        // With the fallback 4, no branch in restorePreviousValues matches, so no timer button is
        // highlighted until the user taps one.
        timer_index = sharedPreferences.getInt("timer", 4);
        music_file = sharedPreferences.getString("music_file", "");
        show_progress = sharedPreferences.getBoolean("progress_show", true);
        // count_show falls back to false here, which replaces the field's initial true.
        show_counter = sharedPreferences.getBoolean("count_show", false);
        show_arrow = sharedPreferences.getBoolean("arrow_show", true);
        show_date = sharedPreferences.getBoolean("date_show", true);


        bindViews(rootView);
        // The list must exist before the task starts, because getPlayList appends to it from the
        // background thread.
        audio_files = new ArrayList<>();
        new LoadFilesAsync().execute();
        return rootView;
    }

    /**
     * Greys the buttons that match the loaded timer_index and animation_index. A timer of 0 or of
     * any value not listed, or an animation outside 0 to 6, leaves every button in its layout
     * colour.
     */
    private void restorePreviousValues() {
        if (timer_index == 3) {
            updateTimerButtonColor(threesecBtn);
        } else if (timer_index == 5) {
            updateTimerButtonColor(fivesecBtn);
        } else if (timer_index == 7) {
            updateTimerButtonColor(sevensecBtn);
        } else if (timer_index == 10) {
            updateTimerButtonColor(tensecBtn);
        } else if (timer_index == 15) {
            updateTimerButtonColor(fiftinsecBtn);
        } else if (timer_index == 30) {
            updateTimerButtonColor(thirtysecBtn);
        } else if (timer_index == 60) {
            updateTimerButtonColor(oneminuteBtn);
        }

        if (animation_index == 0) {
            animation_index = 0;
            updateTransformButtonColor(zoomBtn);
        } else if (animation_index == 1) {
            animation_index = 1;
            updateTransformButtonColor(depthPageBtn);
        } else if (animation_index == 2) {
            animation_index = 2;
            updateTransformButtonColor(tabletpageBtn);
        } else if (animation_index == 3) {
            animation_index = 3;
            updateTransformButtonColor(cubeInBtn);
        } else if (animation_index == 4) {
            animation_index = 4;
            updateTransformButtonColor(cubeOutBtn);
        } else if (animation_index == 5) {
            animation_index = 5;
            updateTransformButtonColor(flipBtn);
        } else if (animation_index == 6) {
            updateTransformButtonColor(rotateBtn);
        }

    }

    /**
     * Finds the views and attaches the listeners. restorePreviousValues runs only after all
     * transition and timer buttons are found, because the colour helpers set the colour on every
     * one of them.
     */
    private void bindViews(View rootView) {
        zoomBtn = rootView.findViewById(R.id.zoomBtn);
        depthPageBtn = rootView.findViewById(R.id.depthPageBtn);
        tabletpageBtn = rootView.findViewById(R.id.tabletPageBtn);
        cubeInBtn = rootView.findViewById(R.id.cubeInBtn);
        cubeOutBtn = rootView.findViewById(R.id.cubeOutBtn);
        flipBtn = rootView.findViewById(R.id.flipBtn);
        rotateBtn = rootView.findViewById(R.id.rotateBtn);
        music_list = rootView.findViewById(R.id.music_list);
        arrow_yes_no = rootView.findViewById(R.id.arrow_yes_no);
        progress_yes_no = rootView.findViewById(R.id.progress_yes_no);
        count_yes_no = rootView.findViewById(R.id.count_yes_no);
        date_yes_no = rootView.findViewById(R.id.date_yes_no);
        // Each yes/no toggle flips its flag, saves it at once with an asynchronous apply() and
        // refreshes the labels. These toggles do not wait for Apply and are not undone by Discard.
        arrow_yes_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_arrow = !show_arrow;
                sharedPreferences.edit().putBoolean("arrow_show", show_arrow).apply();
                updateUIValues();
            }
        });
        date_yes_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_date = !show_date;
                sharedPreferences.edit().putBoolean("date_show", show_date).apply();
                updateUIValues();
            }
        });
        progress_yes_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_progress = !show_progress;
                sharedPreferences.edit().putBoolean("progress_show", show_progress).apply();
                updateUIValues();
            }
        });
        count_yes_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_counter = !show_counter;
                sharedPreferences.edit().putBoolean("count_show", show_counter).apply();
                updateUIValues();
            }
        });
        zoomBtn.setOnClickListener(transformListner);
        depthPageBtn.setOnClickListener(transformListner);
        tabletpageBtn.setOnClickListener(transformListner);
        cubeInBtn.setOnClickListener(transformListner);
        cubeOutBtn.setOnClickListener(transformListner);
        rotateBtn.setOnClickListener(transformListner);
        flipBtn.setOnClickListener(transformListner);
        onesecBtn = rootView.findViewById(R.id.onesecBtn);
        threesecBtn = rootView.findViewById(R.id.threesecBtn);
        fivesecBtn = rootView.findViewById(R.id.fivesecBtn);
        sevensecBtn = rootView.findViewById(R.id.sevensecBtn);
        tensecBtn = rootView.findViewById(R.id.tensecBtn);
        fiftinsecBtn = rootView.findViewById(R.id.fiftensecBtn);
        thirtysecBtn = rootView.findViewById(R.id.thirtysecBtn);
        oneminuteBtn = rootView.findViewById(R.id.oneminutesecBtn);
        restorePreviousValues();
        onesecBtn.setOnClickListener(timeListner);
        threesecBtn.setOnClickListener(timeListner);
        fivesecBtn.setOnClickListener(timeListner);
        sevensecBtn.setOnClickListener(timeListner);
        tensecBtn.setOnClickListener(timeListner);
        fiftinsecBtn.setOnClickListener(timeListner);
        thirtysecBtn.setOnClickListener(timeListner);
        oneminuteBtn.setOnClickListener(timeListner);
        applyBtn = rootView.findViewById(R.id.apply_btn);
        discardBtn = rootView.findViewById(R.id.discard_btn);
        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each key is written with its own apply(), and the listener is then called with
                // the same three values that were just written.
                sharedPreferences.edit().putInt("animation", animation_index).apply();
                sharedPreferences.edit().putInt("timer", timer_index).apply();
                sharedPreferences.edit().putString("music_file", music_file).apply();
                slideShowSettingListner.onSettingUpdated(animation_index, timer_index, music_file);
                dismiss();
            }
        });
        discardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        updateUIValues();
    }

    /**
     * Rewrites all four labels from the flags, so each toggle can call it after changing only its
     * own flag.
     */
    private void updateUIValues() {
        if (show_arrow) {
            arrow_yes_no.setText(getString(R.string.yes));
        } else {
            arrow_yes_no.setText(getString(R.string.no));
        }
        if (show_counter) {
            count_yes_no.setText(getString(R.string.yes));
        } else {
            count_yes_no.setText(getString(R.string.no));
        }
        if (show_progress) {
            progress_yes_no.setText(getString(R.string.yes));
        } else {
            progress_yes_no.setText(getString(R.string.no));
        }
        if (show_date) {
            date_yes_no.setText(getString(R.string.yes));
        } else {
            date_yes_no.setText(getString(R.string.no));
        }
    }

    /**
     * Runs the storage scan off the main thread and attaches the adapter back on it; the Boolean
     * argument is not read.
     */
    class LoadFilesAsync extends AsyncTask<Boolean, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Boolean... booleans) {
            try {
                // The scan starts at the root of external storage. getPlayList catches its own
                // exceptions, so this path normally returns true.
                getPlayList(Environment.getExternalStorageDirectory().getPath());
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // When no tracks are found, the list gets no adapter and no click handler, so
            // music_file keeps its loaded value.
            if (aBoolean && audio_files.size() > 0) {
                musicAdapter = new MusicAdapter(audio_files, getActivity());
                music_list.setAdapter(musicAdapter);
                music_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Picking a row only updates the field and the highlighted row; nothing is
                        // saved until Apply.
                        music_file = audio_files.get(position);
                        musicAdapter.setSelected(position);
                        musicAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    // Recursively collects every .mp3 file below rootPath into audio_files.
    void getPlayList(String rootPath) {
        // An exception is caught here and ends the scan of this folder only, while the caller's
        // loop goes on with the next sibling. This includes iterating the null array that
        // listFiles returns for a folder it cannot list.
        try {
            File rootFolder = new File(rootPath);
            File[] files = rootFolder.listFiles();
            for (File file : files) {
                if (file.isDirectory()) {
                    getPlayList(file.getAbsolutePath());
                } else {
                    String name = file.getName();

                    // The suffix check is case-sensitive, so a file named "song.MP3" is not
                    // collected.
                    if (name.endsWith(".mp3")) {
                        audio_files.add(file.getAbsolutePath());
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets all seven transition buttons to white and then greys the target, so exactly one
     * appears selected; the target must be a TextView for the cast.
     */
    private void updateTransformButtonColor(View targetv) {
        TextView target = (TextView) targetv;
        zoomBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        depthPageBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        tabletpageBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        cubeInBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        cubeOutBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        flipBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        rotateBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        target.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey));
    }

    /**
     * Resets all eight timer buttons to white and then greys the target, so only the last chosen
     * interval stays highlighted.
     */
    private void updateTimerButtonColor(View targetv) {
        TextView target = (TextView) targetv;
        onesecBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        threesecBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        fivesecBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        sevensecBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        tensecBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        fiftinsecBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        thirtysecBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        oneminuteBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        target.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey));
    }

    /**
     * Implemented by the host activity to receive the transition index, the timer value and the
     * track path chosen on Apply.
     */
    public interface SlideShowSettingListner {
        void onSettingUpdated(int animation_index, int timer_index, String music_file);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A failed cast is printed and swallowed, which leaves slideShowSettingListner null.
        try {
            slideShowSettingListner = (SlideShowSettingListner) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
