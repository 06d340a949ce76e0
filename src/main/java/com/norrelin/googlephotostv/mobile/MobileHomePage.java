/*
 * Runs the mobile home screen. A side drawer lists seven sections, and picking one sets the
 * toolbar title, marks the option selected and closes the drawer. It then shows a fragment, opens
 * the profile activity or finishes. onCreate must build the view holder before handleToolbar,
 * handleDrawer and handleMenu, because all three read its views. handleMenu must also run before
 * the first setViewSelected call, since it creates the adapter. The drawer footer signs the Google
 * account off: it revokes access, signs out, clears the stored preferences and restarts at
 * MainActivity with the task's activities closed.
 */
package com.norrelin.googlephotostv.mobile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.norrelin.googlephotostv.MainActivity;
import com.norrelin.googlephotostv.ProfileScreen;
import com.norrelin.googlephotostv.R;
import com.norrelin.googlephotostv.frames.ExploreFrame;
import com.norrelin.googlephotostv.frames.HomeFrame;

import java.util.ArrayList;

import nl.psdcompany.duonavigationdrawer.views.DuoDrawerLayout;
import nl.psdcompany.duonavigationdrawer.views.DuoMenuView;

public class MobileHomePage extends AppCompatActivity implements DuoMenuView.OnMenuClickListener {
    private static final String TAG = "MobileHomePage";
    private MenuAdapter mMenuAdapter;
    /**
     * Drawer titles in menu order. A title's index is the position onOptionClicked receives, so
     * reordering them changes which branch each entry takes.
     */
    private ArrayList<String> mTitles = new ArrayList<>();
    private ViewHolder mViewHolder;
    GoogleSignInClient googleSignInClient;
    GoogleSignInAccount googleSignInAccount;

    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_home_page);

        // Private preferences file. The footer handler writes loggedIn as false here and later
        // clears every key in it.
        sharedPreferences = getSharedPreferences("com_photo_prefs", Context.MODE_PRIVATE);
        // The same client the profile screen signs off with.
        googleSignInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .requestProfile()
                .requestServerAuthCode("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com", false)
                .requestScopes(new Scope("https://www.googleapis.com/auth/photoslibrary.readonly"))
                .build());
        // Drawer menu titles
        mTitles.add("Google Photos");
        mTitles.add("Google Albums");
        mTitles.add("Gallery");
        mTitles.add("Photo Wall");
        mTitles.add("My Profile");
        mTitles.add("Explore");
        mTitles.add("Exit");

        // Built after setContentView because its constructor looks up the drawer, menu and toolbar
        // in the inflated layout; before that, findViewById would find nothing.
        mViewHolder = new ViewHolder();

        handleToolbar();
        handleDrawer();
        handleMenu();

        // Marks the first entry, "Google Photos", as selected at start, matching the title set on
        // the next line.
        mMenuAdapter.setViewSelected(0, true);

        setTitle(mTitles.get(0));
    }


    /**
     * Created lazily by showLoader and reused by it on later calls.
     */
    ProgressDialog progressDialog;

    private void handleToolbar() {
        setSupportActionBar(mViewHolder.mToolbar);
    }

    private void handleDrawer() {
        // The toolbar's menu button opens the drawer; picking an option closes it.
        mViewHolder.mToolbar.setNavigationIcon(R.drawable.menu_icon);
        mViewHolder.mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewHolder.mDuoDrawerLayout.openDrawer();
            }
        });
    }

    private void handleMenu() {

        // The adapter is created here. onCreate and onOptionClicked both call setViewSelected on
        // it, so this must run first.
        mMenuAdapter = new MenuAdapter(mTitles);

        // This activity receives the menu's header, footer and option clicks.
        mViewHolder.mDuoMenuView.setOnMenuClickListener(this);
        mViewHolder.mDuoMenuView.setAdapter(mMenuAdapter);
    }

    @Override
    public void onFooterClicked() {

        showLoader("Signing Off...");
        // Revoking runs asynchronously, and everything below waits for it to finish. The listener
        // does not check the task result, so sign-out and clearing run whether revocation
        // succeeded or failed.
        googleSignInClient.revokeAccess()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                        hideLoader();
                        Log.e(TAG, "onComplete: DONE" );

                        googleSignInClient.signOut();
                        // Both edits use apply, so they are queued in order. After the later
                        // clear, the file holds no keys at all, including loggedIn.
                        sharedPreferences.edit()
                                .putBoolean("loggedIn",false)
                                .apply();

                        Toast.makeText(MobileHomePage.this, "Signed off",
                                Toast.LENGTH_LONG).show();

                        sharedPreferences.edit()
                                .clear()
                                .apply();
                        startActivity(new Intent(MobileHomePage.this, MainActivity.class));
                        // finishAffinity closes this activity and those below it in the task, so
                        // the back button cannot return to the signed-in screens once MainActivity
                        // starts.
                        finishAffinity();

                    }
                });


    }

    private void showLoader(String message) {
        // The message is applied only when the dialog is first created. A later call shows the
        // same dialog with its first message.
        if(progressDialog==null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);

        }
        progressDialog.show();
    }
    private void hideLoader()
    {
        // Does nothing when showLoader has never run.
        if(progressDialog!=null)
            progressDialog.dismiss();

    }

    @Override
    public void onHeaderClicked() {
    }


    /**
     * Adds the fragment on top of whatever R.id.container already holds without replacing it, so
     * picking the same section twice stacks two instances. With addToBackStack true, back pops the
     * transaction.
     */
    private void goToFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.add(R.id.container, fragment).commit();
    }

    /**
     * position indexes mTitles. For example, tapping "Explore" gives 5 and loads ExploreFrame; 3
     * (Photo Wall) loads HomeFrame, 4 opens ProfileScreen and 6 (Exit) finishes this activity.
     */
    @Override
    public void onOptionClicked(int position, Object objectClicked) {
        // Set the toolbar title
        setTitle(mTitles.get(position));

        // Set the right options selected
        mMenuAdapter.setViewSelected(position, true);

        // Close the drawer
        mViewHolder.mDuoDrawerLayout.closeDrawer();

        // Show the section; Google Photos, Google Albums and Gallery have none of their own.
        if (position == 3) {
            goToFragment(new HomeFrame(), false);
        } else if (position == 4) {
            startActivity(new Intent(this, ProfileScreen.class));
        } else if (position == 5) {
            goToFragment(new ExploreFrame(), false);
        } else if (position == 6) {
            finish();
        }
    }

    /**
     * Looks up the three views once, so the rest of the activity uses these fields instead of
     * searching again. It is an inner class so it can call the activity's findViewById.
     */
    private class ViewHolder {
        private DuoDrawerLayout mDuoDrawerLayout;
        private DuoMenuView mDuoMenuView;
        private Toolbar mToolbar;

        ViewHolder() {
            mDuoDrawerLayout = findViewById(R.id.drawer);
            mDuoMenuView = findViewById(R.id.menu);
            mToolbar = findViewById(R.id.toolbar);
        }
    }
}
