/*
 * Activity that only shows the activity_profile_settings layout; it sets no listeners and holds no
 * state of its own.
 */
package com.norrelin.googlephotostv.profile;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.norrelin.googlephotostv.R;

public class ProfileSettings extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_settings);
    }
}
