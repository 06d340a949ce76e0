/*
 * Menu screen whose single button opens SafeValutScreen.
 */
package com.norrelin.googlephotostv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.norrelin.googlephotostv.safevault.SafeValutScreen;

public class UtilityScreen extends AppCompatActivity {

    LinearLayout vault_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_utility_screen);
        vault_btn = findViewById(R.id.photo_vault_btn);
        vault_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UtilityScreen.this, SafeValutScreen.class));
                // Finishing here removes this screen from the back stack, so backing out of the
                // vault does not return to it.
                finish();
            }
        });
    }
}
