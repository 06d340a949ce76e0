/*
 * Sets the vault's pattern and PIN: a drawn pattern is held in memory until the PIN is saved, and
 * then both are written to com_app_prefs together. The PIN field can be shown in plain text with
 * the check box. Saving needs a non-empty PIN; it then reopens SafeValutScreen and closes this
 * screen.
 */
package com.norrelin.googlephotostv.safevault;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.norrelin.googlephotostv.R;

import java.util.List;

/**
 * Records the vault's pattern and PIN in com_app_prefs (pattern_code, pin_code), the keys
 * SafeValutScreen checks, then opens the vault again: the screen that started this one has finished.
 */
public class SetupSecurityScreen extends AppCompatActivity {

    PatternLockView mPatternLockView;
    EditText pinViewTxt;
    CheckBox showPinBtn;
    Button savepinBtn;
    SharedPreferences sharedPreferences;
    /**
     * Starts as the stored pattern, and each completed drawing replaces it; it is "" when no
     * pattern was ever saved or drawn.
     */
    String pattern_code;

    /**
     * Only onComplete acts; a pattern that is started and then cleared leaves pattern_code
     * unchanged.
     */
    PatternLockViewListener patternLockViewListener = new PatternLockViewListener() {
        @Override
        public void onStarted() {
        }

        @Override
        public void onProgress(List<PatternLockView.Dot> progressPattern) {
        }

        @Override
        public void onComplete(List<PatternLockView.Dot> pattern) {
            // Kept until the PIN is saved; both are saved together.
            pattern_code = PatternLockUtils.patternToString(mPatternLockView, pattern);
        }

        @Override
        public void onCleared() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_security_screen);
        sharedPreferences = getSharedPreferences("com_app_prefs", Context.MODE_PRIVATE);
        // A pattern can't be drawn with a TV remote: without a new one, the PIN alone is changed.
        pattern_code = sharedPreferences.getString("pattern_code", "");
        mPatternLockView = findViewById(R.id.pattern_lock_view);
        mPatternLockView.addPatternLockListener(patternLockViewListener);
        pinViewTxt = findViewById(R.id.pinTxtView);
        showPinBtn = findViewById(R.id.showPinBtn);
        savepinBtn = findViewById(R.id.savePinBtn);

        // Unchecked masks the PIN as dots; checked removes the transformation so the digits show.
        showPinBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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
                // An empty field does nothing: the vault keeps its old codes, and the screen stays
                // open.
                if (!pinViewTxt.getText().toString().equalsIgnoreCase("")) {
                    // Both keys are written in one edit, so the pattern and the PIN are stored as
                    // a pair.
                    sharedPreferences.edit()
                            .putString("pattern_code", pattern_code)
                            .putString("pin_code", pinViewTxt.getText().toString())
                            .apply();
                    // SafeValutScreen reads these keys on start, so it sees the new codes.
                    startActivity(new Intent(SetupSecurityScreen.this, SafeValutScreen.class));
                    finish();
                }
            }
        });
    }
}
