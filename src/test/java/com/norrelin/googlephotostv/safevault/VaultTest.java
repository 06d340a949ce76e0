/*
 * Drives the vault screens through AppHost under Robolectric, checking setup, unlocking and the
 * copying of device media into the app's private safeVault folder. Each test writes or reads the
 * pattern and PIN in the com_app_prefs file that the screens share, so seeding both keys starts a
 * test at the locked vault rather than at setup. Patterns are entered by draw, which turns dot
 * numbers into touch events on the laid-out pattern view. chooser opens the picker and waits for
 * its loading view to hide before any item is chosen, and the vault is unlocked before any of its
 * buttons are clicked.
 */
package com.norrelin.googlephotostv.safevault;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.norrelin.googlephotostv.AppHost;
import com.norrelin.googlephotostv.DeviceMedia;
import com.norrelin.googlephotostv.ExoPlayerScreen;
import com.norrelin.googlephotostv.R;
import com.norrelin.googlephotostv.UtilityScreen;
import com.norrelin.googlephotostv.VideoScreen;
import com.norrelin.googlephotostv.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/** The private vault (jobs V1-V10): set up, unlock, lock device media in, open them. */
@RunWith(RobolectricTestRunner.class)
public class VaultTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    /**
     * The same preferences file the screens use for pattern_code and pin_code: tests read it to
     * check what setup stored, and write it to skip setup.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("com_app_prefs", Context.MODE_PRIVATE);

    /** V1, V4, V8, V2: the vault's first open leads to setup, which stores both and reopens it; a wrong pattern keeps it shut. */
    @Test
    public void firstOpenSetsUpPatternAndPinThenPatternUnlocks() {
        host.launch(UtilityScreen.class);
        host.click(R.id.photo_vault_btn);
        SetupSecurityScreen setup = host.top(SetupSecurityScreen.class); // no PIN yet
        assertEquals(1, host.activities().size()); // UtilityScreen and the first vault finished
        // Dots 0, 3, 6, 7 run down the left column and end at the bottom middle, which setup
        // stores as the string 0367.
        draw(setup.findViewById(R.id.pattern_lock_view), 0, 3, 6, 7);
        host.click(R.id.savePinBtn); // no PIN typed: nothing saved
        assertSame(setup, host.top());
        ((EditText) setup.findViewById(R.id.pinTxtView)).setText("2468");
        host.click(R.id.savePinBtn);
        assertEquals("0367", prefs.getString("pattern_code", null));
        assertEquals("2468", prefs.getString("pin_code", null));

        // Saving both finishes setup and reopens the vault, locked behind its security layout.
        SafeValutScreen vault = host.top(SafeValutScreen.class);
        assertEquals(View.VISIBLE, vault.findViewById(R.id.security_lay).getVisibility());
        draw(vault.findViewById(R.id.pattern_lock_view), 0, 3, 6); // wrong pattern: stays shut
        assertEquals(View.GONE, vault.findViewById(R.id.privategridview).getVisibility());
        draw(vault.findViewById(R.id.pattern_lock_view), 0, 3, 6, 7);
        assertUnlocked(vault);
    }

    /** V3, V5: a wrong PIN keeps the vault shut; Update security replaces pattern and PIN. */
    @Test
    public void pinUnlocksAndUpdateSecurityReplacesBoth() {
        // Seeding both keys makes the vault skip setup and open locked.
        prefs.edit().putString("pin_code", "2468").putString("pattern_code", "0367").commit();
        SafeValutScreen vault = host.launch(SafeValutScreen.class);
        // Switches the lock from the pattern view to the PIN entry.
        host.click(R.id.open_security_pin_lay);
        EditText pin = vault.findViewById(R.id.pinTxtView);
        pin.setText("1111");
        host.click(R.id.savePinBtn);
        // A wrong PIN clears the field and vibrates for 500 ms, read back from Robolectric's
        // vibrator shadow.
        assertEquals("", pin.getText().toString());
        assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(View.VISIBLE, vault.findViewById(R.id.security_lay).getVisibility());
        ((CheckBox) vault.findViewById(R.id.showPinBtn)).setChecked(true);
        // Checking Show PIN removes the transformation method, so the digits show in plain text.
        assertNull(pin.getTransformationMethod());
        pin.setText("2468");
        host.click(R.id.savePinBtn);
        assertUnlocked(vault);

        // Update security finishes the vault and opens setup, where a new pattern and PIN
        // overwrite the stored ones.
        host.click(R.id.update_btn);
        SetupSecurityScreen setup = host.top(SetupSecurityScreen.class);
        assertTrue(vault.isDestroyed());
        draw(setup.findViewById(R.id.pattern_lock_view), 2, 4, 6);
        ((EditText) setup.findViewById(R.id.pinTxtView)).setText("9753");
        host.click(R.id.savePinBtn);
        // Dots 2, 4, 6 form the diagonal from top right to bottom left and are stored as 246.
        assertEquals("246", prefs.getString("pattern_code", null));
        assertEquals("9753", prefs.getString("pin_code", null));
        host.top(SafeValutScreen.class);
    }

    /** V9, V6, V7, V10: chosen device media are copied into the private folder and open from the grid. */
    @Test
    public void lockDeviceMediaIntoVaultAndOpenThem() throws Exception {
        prefs.edit().putString("pin_code", "2468").putString("pattern_code", "0367").commit();
        // The three names added here are the media the picker lists, and copied files are compared
        // by bytes with those under stubs/data/media.
        DeviceMedia media = DeviceMedia.install();
        for (String name : new String[]{"red.png", "video.mp4", "blue.png"}) media.add(name, 1700000000);
        SafeValutScreen vault = host.launch(SafeValutScreen.class);
        draw(vault.findViewById(R.id.pattern_lock_view), 0, 3, 6, 7);
        File dir = app.getDir("safeVault", Context.MODE_PRIVATE);

        // Nothing chosen: nothing copied. One chosen: copied at once.
        chooser();
        host.click(R.id.done_btn);
        assertEquals(0, dir.list().length);
        ChooosePhotosSafeVault chooser = chooser();
        // All three device media are listed before any is chosen.
        assertEquals(3, ((GridView) chooser.findViewById(R.id.gallery_list)).getCount());
        ((GridView) chooser.findViewById(R.id.gallery_list)).performItemClick(null, 1, 1);
        host.click(R.id.done_btn);
        // With a single choice the copy is done by the time Done returns, so the bytes are
        // compared at once without waiting.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/media/blue.png")), Files.readAllBytes(new File(dir, "blue.png").toPath()));

        // The first item of a vault that was empty opens (the grid's click listener).
        GridView grid = vault.findViewById(R.id.privategridview);
        // Position 0 is blue.png, the only file in the vault so far.
        grid.performItemClick(null, 0, 0);
        host.settle();
        DisplayImageViewScreen shown = host.top(DisplayImageViewScreen.class);
        assertEquals(new File(dir, "blue.png").getAbsolutePath(), shown.getIntent().getStringExtra("path"));
        ImageView image = shown.findViewById(R.id.displayImageView);
        // The bitmap is set after the screen opens, so the test polls until a BitmapDrawable
        // appears; its width of 320 comes from the decoded blue.png.
        host.await(() -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        host.back();

        // Several: copied by the task, then listed.
        chooser();
        // Select all marks all three listed media, including blue.png, which is already in the
        // folder; the folder still ends up with three files.
        host.click(R.id.selectAllBtn);
        host.click(R.id.done_btn);
        // The copy runs after the click returns, so the test waits until the grid lists three
        // entries before reading the folder.
        host.await(() -> grid.getCount() == 3);
        assertEquals(Arrays.asList("blue.png", "red.png", "video.mp4"), Arrays.asList(sorted(dir.list())));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/media/video.mp4")), Files.readAllBytes(new File(dir, "video.mp4").toPath()));
        // Grid order follows vault.list, not the sorted names, so the video's position is looked
        // up there.
        int videoAt = Arrays.asList(vault.list).indexOf(new File(dir, "video.mp4"));
        grid.performItemClick(null, videoAt, videoAt);
        host.settle();
        // Off a TV device a video opens in ExoPlayerScreen with its path.
        assertEquals(new File(dir, "video.mp4").getAbsolutePath(), host.top(ExoPlayerScreen.class).getIntent().getStringExtra("path"));
        host.back();
        // The flag is static and shared by all tests, so finally restores it; with it set, the
        // same click opens VideoScreen instead.
        Constants.is_tv_device = true;
        try {
            grid.performItemClick(null, videoAt, videoAt);
            host.settle();
            assertEquals(new File(dir, "video.mp4").getAbsolutePath(), host.top(VideoScreen.class).getIntent().getStringExtra("path"));
        } finally {
            Constants.is_tv_device = false;
        }
    }

    /**
     * Unlocked means the security layout is gone and the add button, grid and update button are
     * shown.
     */
    private static void assertUnlocked(SafeValutScreen vault) {
        assertEquals(View.GONE, vault.findViewById(R.id.security_lay).getVisibility());
        for (int id : new int[]{R.id.add_photo_btn, R.id.privategridview, R.id.update_btn}) {
            assertEquals(View.VISIBLE, vault.findViewById(id).getVisibility());
        }
    }

    /** Drags a finger over the dots (row * 3 + column) of the pattern view. */
    private void draw(View view, int... dots) {
        // A view that is not laid out has zero size, and every touch would land at 0,0.
        assertTrue(view.getWidth() > 0);
        // Runs from -1 to dots.length so one DOWN and one UP wrap a MOVE on each dot; with the
        // index clamped, 0, 3, 6, 7 gives DOWN at 0, MOVE at 0, 3, 6, 7 and UP at 7.
        for (int i = -1; i <= dots.length; i++) {
            int dot = dots[Math.max(0, Math.min(i, dots.length - 1))];
            int action = i < 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Each dot is hit at the centre of its cell: dot 7 is column 1, row 2, so x is 1.5
            // thirds of the width and y is 2.5 thirds of the height.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                    (dot % 3 + .5f) * view.getWidth() / 3, (dot / 3 + .5f) * view.getHeight() / 3, 0));
        }
        // Lets the pattern callback and any screen it starts run before the caller checks.
        host.settle();
    }

    /** Opens the picker from the vault and waits for the device's media. */
    private ChooosePhotosSafeVault chooser() {
        host.click(R.id.add_photo_btn);
        ChooosePhotosSafeVault chooser = host.top(ChooosePhotosSafeVault.class);
        // Waiting for the loading view to hide keeps counts and clicks from running before the
        // device media are listed.
        host.await(() -> chooser.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        return chooser;
    }

    /**
     * Sorts in place and returns the same array, since File.list gives no fixed order.
     */
    private static String[] sorted(String[] names) {
        Arrays.sort(names);
        return names;
    }
}
