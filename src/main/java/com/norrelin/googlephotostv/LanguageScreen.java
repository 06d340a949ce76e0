/*
 * Shows each language pair as a row and stores the chosen language code in shared preferences. It
 * then restarts the profile screen so the new setting is read when that screen attaches its
 * context. The country part is only used for display; only the language code is saved.
 */
package com.norrelin.googlephotostv;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

/**
 * Lists the app languages. A pick saves its code under "language" in com_photo_prefs, the key
 * every screen's attachBaseContext reads, and opens a new ProfileScreen, which ProfileScreen
 * finished before starting this one.
 */
public class LanguageScreen extends AppCompatActivity {
    /**
     * Language code and the country shown under it.
     */
    String[][] languages = {{"en", "US"}, {"hi", "IN"}, {"es", "ES"}, {"fr", "FR"}, {"de", "DE"},
            {"pt", "BR"}, {"ja", "JP"}, {"ar", "SA"}};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_screen);
        ListView language_list = findViewById(R.id.language_list);
        // The adapter reads the languages array directly, and a row's position is both its item id
        // and the index the click listener uses.
        language_list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return languages.length;
            }

            @Override
            public Object getItem(int i) {
                return languages[i];
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                // A new row is inflated only when the ListView has no recycled row to reuse.
                if (view == null) {
                    view = LayoutInflater.from(LanguageScreen.this).inflate(R.layout.language_item, viewGroup, false);
                }
                // The language name is shown in that language itself, while the country is always
                // named in English, so es/ES pairs Spanish's own name for Spanish with the English
                // name of Spain.
                Locale locale = new Locale(languages[i][0], languages[i][1]);
                ((TextView) view.findViewById(R.id.language_name)).setText(locale.getDisplayLanguage(locale));
                ((TextView) view.findViewById(R.id.country_name)).setText(locale.getDisplayCountry(Locale.ENGLISH));
                return view;
            }
        });
        language_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // apply writes to disk asynchronously, but the in-memory preferences already hold
                // the new value when ProfileScreen reads them.
                getSharedPreferences("com_photo_prefs", MODE_PRIVATE).edit()
                        .putString("language", languages[position][0]).apply();
                startActivity(new Intent(LanguageScreen.this, ProfileScreen.class));
                // Finishing removes the list from the back stack, so back leaves the new profile
                // screen instead of returning here.
                finish();
            }
        });
    }
}
