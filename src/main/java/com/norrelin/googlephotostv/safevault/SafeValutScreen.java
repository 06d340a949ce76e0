/*
 * Gates a private media vault behind either a drawn pattern or a PIN stored in shared preferences,
 * then lists the files kept in the app's private "safeVault" directory and opens each one in a
 * video or image screen. Unlocking hides the security layout and reveals the grid plus the add and
 * update buttons. Items returned by the chooser screen are copied into the vault, either one
 * directly or several at once on a background task with a progress dialog, and the grid is then
 * rebuilt from the directory. Resources are wrapped in a locale read from preferences before the
 * activity is created.
 */
package com.norrelin.googlephotostv.safevault;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.norrelin.googlephotostv.ExoPlayerScreen;
import com.norrelin.googlephotostv.R;
import com.norrelin.googlephotostv.VideoScreen;
import com.norrelin.googlephotostv.adapter.PrivateVaultAdapter;
import com.norrelin.googlephotostv.utils.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class SafeValutScreen extends AppCompatActivity {

    private static final String TAG = "SafeValutScreen";
    TextView update_security;
    LinearLayout security_lay;
    TextView title;
    /**
     * Holds the "com_photo_prefs" store while the locale is applied in attachBaseContext, which
     * runs before onCreate, and is then replaced in onCreate by the "com_app_prefs" store that the
     * pattern and PIN checks read.
     */
    SharedPreferences sharedPreferences;
    PatternLockViewListener patternLockViewListener = new PatternLockViewListener() {
        @Override
        public void onStarted() {
        }

        @Override
        public void onProgress(List<PatternLockView.Dot> progressPattern) {

        }

        @Override
        public void onComplete(List<PatternLockView.Dot> pattern) {
            // Turns the drawn dots into the library's string form and compares it with the saved
            // "pattern_code", ignoring case; a mismatch leaves the lock screen unchanged.
            if (sharedPreferences.getString("pattern_code", "").equalsIgnoreCase(PatternLockUtils.patternToString(mPatternLockView, pattern))) {
                // These four visibility changes are the same ones the PIN path makes, so both
                // unlock routes end in an identical screen state.
                security_lay.setVisibility(View.GONE);
                add_photo_btn.setVisibility(View.VISIBLE);
                privateGridView.setVisibility(View.VISIBLE);
                update_security.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onCleared() {

        }
    };
    TextView open_security_pin_lay;
    PatternLockView mPatternLockView;

    EditText pinViewTxt;
    CheckBox showPinBtn;
    Button savepinBtn;

    TextView add_photo_btn;
    GridView privateGridView;
    /**
     * Request code for the chooser screen; onActivityResult does not check it, so any successful
     * result that has data is handled as a chooser result.
     */
    private static int PICK_IMAGE_MULTIPLE = 9;
    String imageEncoded;
    /**
     * Filled by onActivityResult and read by SaveVaultTask on its worker thread, so it has to be
     * assigned before the task is executed.
     */
    String[] paths = null;
    PrivateVaultAdapter privateVaultAdapter;
    /**
     * Backs both the adapter and the item click handler; refreshList replaces it, so a click
     * position is always looked up in the array the current adapter was built from.
     */
    File[] list;
    ProgressDialog progressDialog;
    Vibrator vibrator = null;

    private void vibratePhone() {
        // VibrationEffect exists only from API 26, so older devices fall back to the millisecond
        // overload; either way the pulse lasts 500 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(500);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_valut_screen);
        sharedPreferences = getSharedPreferences("com_app_prefs", Context.MODE_PRIVATE);
        vibrator = ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE));
        title = findViewById(R.id.title);
        title.setText("Security Pattern");
        security_lay = findViewById(R.id.security_lay);
        update_security = findViewById(R.id.update_btn);
        update_security.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SafeValutScreen.this, SetupSecurityScreen.class));
                finish();
            }
        });

        open_security_pin_lay = findViewById(R.id.open_security_pin_lay);
        // Switches between the two unlock modes based on whether the pattern view is visible right
        // now, swapping the title and the link text to match.
        open_security_pin_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPatternLockView.getVisibility() == View.VISIBLE) {
                    findViewById(R.id.pin_lay).setVisibility(View.VISIBLE);
                    mPatternLockView.setVisibility(View.GONE);
                    title.setText("Enter PIN Code");
                    open_security_pin_lay.setText("Unlock using Pattern");
                } else {
                    findViewById(R.id.pin_lay).setVisibility(View.GONE);
                    mPatternLockView.setVisibility(View.VISIBLE);
                    title.setText("Security Pattern");
                    open_security_pin_lay.setText("Unlock using PIN Code");
                }
            }
        });
        // The listener above only reads this field when clicked, so assigning it after the click
        // handler is set still works.
        mPatternLockView = findViewById(R.id.pattern_lock_view);
        mPatternLockView.addPatternLockListener(patternLockViewListener);


        pinViewTxt = findViewById(R.id.pinTxtView);
        savepinBtn = findViewById(R.id.savePinBtn);
        showPinBtn = findViewById(R.id.showPinBtn);

        // An empty or missing "pin_code" is treated as no security set up yet, so the user is sent
        // to the setup screen and this activity finishes.
        if (sharedPreferences.getString("pin_code", "").equalsIgnoreCase("")) {
            startActivity(new Intent(this, SetupSecurityScreen.class));
            finish();
        } else {
            security_lay.setVisibility(View.VISIBLE);
        }

        showPinBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecked masks the PIN with dots; a null transformation shows it as plain text.
                if (!isChecked) {
                    pinViewTxt.setTransformationMethod(new PasswordTransformationMethod());
                } else {
                    pinViewTxt.setTransformationMethod(null);
                }
            }
        });
        savepinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is ignored. Otherwise the text must equal the stored PIN exactly; a
                // wrong entry vibrates and clears the field for another try.
                if (!pinViewTxt.getText().toString().equalsIgnoreCase("")) {
                    if (sharedPreferences.getString("pin_code", "").equals(pinViewTxt.getText().toString())) {
                        security_lay.setVisibility(View.GONE);
                        add_photo_btn.setVisibility(View.VISIBLE);
                        privateGridView.setVisibility(View.VISIBLE);
                        update_security.setVisibility(View.VISIBLE);
                    } else {
                        vibratePhone();
                        pinViewTxt.setText("");
                    }
                }
            }
        });


        add_photo_btn = findViewById(R.id.add_photo_btn);
        privateGridView = findViewById(R.id.privategridview);
        add_photo_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser only opens once both storage permissions are granted; otherwise both
                // are requested with request code 1.
                if (ContextCompat.checkSelfPermission(SafeValutScreen.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(SafeValutScreen.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(SafeValutScreen.this, ChooosePhotosSafeVault.class);
                    startActivityForResult(intent, PICK_IMAGE_MULTIPLE);
                } else {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            }
        });

        // listFiles returns null when the directory cannot be listed, and in that case no adapter
        // or click handler is attached.
        list = new ContextWrapper(this.getApplicationContext()).getDir("safeVault", Context.MODE_PRIVATE).listFiles();

        if (list != null) {
            privateVaultAdapter = new PrivateVaultAdapter(list, this);
            privateGridView.setAdapter(privateVaultAdapter);

            privateGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.e(TAG, "onItemClick: " + list[position]);
                    Intent intent;
                    // Files with a known video suffix go to the TV player or ExoPlayer screen
                    // depending on the device flag, and everything else goes to the image viewer;
                    // every route passes the absolute path as "path".
                    if (isVideo(list[position].getAbsolutePath())) {
                        if (Constants.is_tv_device) {
                            intent = new Intent(SafeValutScreen.this, VideoScreen.class);
                            intent.putExtra("path", list[position].getAbsolutePath());
                        } else {
                            intent = new Intent(SafeValutScreen.this, ExoPlayerScreen.class);
                            intent.putExtra("path", list[position].getAbsolutePath());
                        }
                        startActivity(intent);
                    } else {
                        intent = new Intent(SafeValutScreen.this, DisplayImageViewScreen.class);
                        intent.putExtra("path", list[position].getAbsolutePath());
                        startActivity(intent);
                    }
                }
            });
        }
    }

    private boolean isVideo(String path) {
        // The suffix check is case sensitive, so "clip.MP4" fails it and opens in the image
        // viewer.
        return path.endsWith(".mp4") || path.endsWith(".wav") || path.endsWith(".vob") || path.endsWith(".avi") || path.endsWith(".mov") || path.endsWith(".mkv");
    }

    void showProgress() {
        // One dialog is created lazily and then reused, so running the task again shows the same
        // instance.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setTitle("Copying items...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();
    }

    void hideDialoge() {
        progressDialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK && data != null) {
            try {
                // The chooser returns its selection as a single comma-joined string in the data
                // URI; "/a/x.jpg,/b/y.mp4" becomes two paths and is copied in the background,
                // while a single path is copied on the main thread before the grid refreshes.
                if (data.getData().toString().contains(",")) {
                    paths = data.getData().toString().split(Pattern.quote(","));
                    new SaveVaultTask().execute();
                } else {
                    if (!data.getData().toString().equalsIgnoreCase("")) {
                        saveToInternalStorage(data.getData().toString());
                        refreshList();
                    } else {
                        Log.e(TAG, "onActivityResult: NO Items chosen");
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "onActivityResult: " + e.getMessage());
                Toast.makeText(this, "Something went wrong " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    void refreshList() {
        // Lists the directory again and builds a new adapter rather than updating the old one, so
        // newly copied files appear.
        list = new ContextWrapper(this.getApplicationContext()).getDir("safeVault", Context.MODE_PRIVATE).listFiles();
        privateVaultAdapter = new PrivateVaultAdapter(list, this);
        privateGridView.setAdapter(privateVaultAdapter);
    }

    private void saveToInternalStorage(String imagesPath) {
        // copies the file into the app's private "safeVault" directory
        File directory = new ContextWrapper(getApplicationContext()).getDir("safeVault", Context.MODE_PRIVATE);

        // The file name is whatever follows the last "/"; for "/sdcard/DCIM/a.jpg" that is
        // "a.jpg", and a path with no slash keeps its whole text because lastIndexOf gives -1 and
        // the substring starts at 0.
        String name_ = imagesPath.toString().substring(imagesPath.toString().lastIndexOf("/") + 1);
        File mypath = new File(directory, name_);

        try {
            InputStream in = new FileInputStream(imagesPath);
            // FileOutputStream truncates an existing file, so a file with the same name already in
            // the vault is overwritten.
            OutputStream out = new FileOutputStream(mypath.getAbsolutePath());

            byte[] buffer = new byte[1024];
            int read;
            // Copies in 1024-byte chunks until read returns -1 at end of stream, writing only the
            // bytes actually read in each pass.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();

            out.flush();
            out.close();

        } catch (FileNotFoundException fnfe1) {
            Log.e("tag", fnfe1.getMessage());
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
    }

    class SaveVaultTask extends AsyncTask<Boolean, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Boolean... booleans) {
            // Copies the paths in order and reports each zero-based index, which onProgressUpdate
            // sets on the bar whose maximum is the path count.
            for (int i = 0; i < paths.length; i++) {
                saveToInternalStorage(paths[i]);
                publishProgress(i);
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread before doInBackground, so the dialog exists and
            // has its maximum before any progress arrives.
            showProgress();
            progressDialog.setMax(paths.length);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Runs on the main thread after all copies finish, closing the dialog and rebuilding
            // the grid so the new files show.
            hideDialoge();
            refreshList();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressDialog.setProgress(values[0]);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    private Context updateBaseContextLocale(Context context) {
        // Runs before onCreate; an unset "language" falls back to the current default locale's
        // language.
        sharedPreferences = context.getSharedPreferences("com_photo_prefs", Context.MODE_PRIVATE);
        String language = sharedPreferences.getString("language", Locale.getDefault().getLanguage());
        Locale locale = new Locale(language);
        // Also changes the JVM-wide default locale, which affects anything formatted later through
        // Locale.getDefault.
        Locale.setDefault(locale);
        // VERSION_CODES.N is API 24, so only API 25 and above use a new configuration context,
        // while API 24 and below take the legacy path.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            return updateResourcesLocale(context, locale);
        }
        return updateResourcesLocaleLegacy(context, locale);
    }

    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // The legacy path edits the Resources configuration in place and hands back the original
        // context instead of creating a new one.
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // On API 25 and below a configuration context is created from the override and discarded
        // before the override is passed to the superclass.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            createConfigurationContext(overrideConfiguration);
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

}
