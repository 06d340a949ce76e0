/*
 * Shows a screen with a standard navigation drawer and a toolbar titled PHOTOS whose toggle opens
 * and closes the drawer. onCreate registers the toggle as a drawer listener and syncs its icon.
 * onOptionsItemSelected then offers each toolbar click to the toggle first. Selecting a navigation
 * item returns true, which marks it handled, and takes no other action.
 */
package com.norrelin.googlephotostv.mobile;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.norrelin.googlephotostv.R;

public class SimpleMobileHomeScreen extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener
{
    private static final String TAG = "SimpleMobileHomeScreen";
    public DrawerLayout drawerLayout;
    public ActionBarDrawerToggle actionBarDrawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_mobile_home_screen);
        drawerLayout = findViewById(R.id.my_drawer_layout);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.nav_open,
                R.string.nav_close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        // syncState makes the toggle icon match the drawer's current open or closed state.
        actionBarDrawerToggle.syncState();
        NavigationView navigationView = findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Shows the home button, whose clicks the drawer toggle handles in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("PHOTOS");
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        item.getItemId();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (actionBarDrawerToggle.onOptionsItemSelected(item)) {
            //the drawer toggle handled the item
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
