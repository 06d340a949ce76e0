/*
 * Robolectric tests drive two phone home screens through a shared AppHost: the drawer home with
 * its sections, Exit row and sign-off footer, and the plain screen whose drawer is toggled from
 * the action bar. Each test writes sign-in state into "com_photo_prefs" before launching, because
 * the screens read it when they start. The helpers reach drawer rows by child position, so they
 * depend on the menu layout keeping its header, option group and footer in that order.
 */
package com.norrelin.googlephotostv.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.norrelin.googlephotostv.AppHost;
import com.norrelin.googlephotostv.MainActivity;
import com.norrelin.googlephotostv.ProfileScreen;
import com.norrelin.googlephotostv.R;
import com.norrelin.googlephotostv.frames.ExploreFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs X9-X11: the phone homes (Duo drawer sections and sign-off; the plain drawer with its action bar). */
@RunWith(RobolectricTestRunner.class)
public class PhoneHomeTest {
    /**
     * JUnit builds a new instance for every test, so each test gets its own AppHost for launching
     * screens and settling their queued work.
     */
    private final AppHost host = new AppHost();
    /**
     * This is the preference file the app reads; tests write it with commit so the values are
     * stored before the screen launches.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com_photo_prefs", 0);

    private MobileHomePage home;

    private View menu() {
        return home.findViewById(R.id.menu);
    }

    /** The option rows sit between the menu's header and footer. */
    private View option(int pos) {
        // Child 0 of the menu is the header, child 1 the option group and child 2 the footer that
        // signOffFromTheDrawerFooter clicks. Within the group the tests use row 0 as the first
        // section, 4 as My Profile, 5 as Explore and 6 as Exit.
        return ((ViewGroup) ((ViewGroup) menu()).getChildAt(1)).getChildAt(pos);
    }

    private int colour(int pos) {
        // The section that is selected draws its label in colorAccent and the others in black, so
        // comparing text colours shows which section is current.
        return ((TextView) option(pos).findViewById(R.id.menu_item_name)).getCurrentTextColor();
    }

    @Test
    public void drawerSections() {
        prefs.edit().putBoolean("loggedIn", true).putString("user_id", "100000000000000000042").commit();
        home = host.launch(MobileHomePage.class); // its own intent: nothing in the app starts it
        assertEquals("Google Photos", home.getTitle().toString());
        assertEquals(home.getColor(R.color.colorAccent), colour(0));
        // The drawer menu starts hidden and only shows after the navigation button is pressed.
        assertEquals(View.INVISIBLE, menu().getVisibility());
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The navigation button has no id here, so the loop clicks every ImageButton child of
            // the toolbar to reach it.
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick(); // the menu button
        }
        assertEquals(View.VISIBLE, menu().getVisibility());

        option(5).performClick(); // Explore
        // Settling runs the fragment swap and the drawer close before the title and colours are
        // checked.
        host.settle();
        assertEquals("Explore", home.getTitle().toString());
        assertEquals(home.getColor(R.color.colorAccent), colour(5));
        assertEquals(home.getColor(R.color.black), colour(0));
        assertEquals(View.INVISIBLE, menu().getVisibility());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ExploreFrame);

        option(4).performClick(); // My Profile
        host.settle();
        assertEquals(ProfileScreen.class.getName(), host.lastStarted().getComponent().getClassName());
        // Going back closes ProfileScreen so the home screen and its drawer are on top again
        // before Exit is tapped.
        host.back();
        option(6).performClick(); // Exit
        assertTrue(home.isFinishing());
    }

    @Test
    public void signOffFromTheDrawerFooter() {
        prefs.edit().putBoolean("loggedIn", true).putString("access_token", "t").commit();
        home = host.launch(MobileHomePage.class);
        ((ViewGroup) menu()).getChildAt(2).performClick();
        host.settle();
        assertEquals(MainActivity.class.getName(), host.lastStarted().getComponent().getClassName());
        // Signing off clears loggedIn and removes the access token rather than leaving an empty
        // value behind.
        assertFalse(prefs.getBoolean("loggedIn", false));
        assertFalse(prefs.contains("access_token"));
        assertTrue(home.isFinishing());
    }

    @Test
    public void plainDrawerOpensFromTheActionBar() {
        SimpleMobileHomeScreen screen = host.launch(SimpleMobileHomeScreen.class); // its own intent
        assertEquals("PHOTOS", screen.getSupportActionBar().getTitle().toString());
        DrawerLayout drawer = screen.findViewById(R.id.my_drawer_layout);
        // The action bar reports its navigation button as android.R.id.home, so this call acts
        // like a tap on the drawer toggle.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        frames(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        shadowOf(screen).clickMenuItem(android.R.id.home);
        frames(drawer);
        // isDrawerVisible is false only once the drawer has slid fully off-screen, which is a
        // stricter check than isDrawerOpen being false.
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));
    }

    /** A device's frames move the drawer (Robolectric draws none). */
    private void frames(DrawerLayout drawer) {
        // Forty steps of 16 ms advance the clock about 640 ms. Each computeScroll moves the
        // drawer's slide one step further, so the open or close animation can finish.
        for (int i = 0; i < 40; i++) {
            host.idleFor(16);
            drawer.computeScroll();
        }
    }
}
