package com.norrelin.googlephotostv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric, its host here: the manifest's launcher activity, or the activity named
 * by -Dstart.activity (a class name, relative to the app's package when it starts with a dot). Every
 * screen the app then shows is written to target/screens/ as a PNG and printed with its visible texts.
 * Run it with: mvn -q test -Dtest=StartApp [-Dstart.activity=.SplashScreen]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class StartApp {
    private int shown;
    private Activity last;

    @Test
    public void start() throws Exception {
        standin.HttpsStandIn.start();
        File dir = new File("target/screens");
        dir.mkdirs();
        AppHost host = new AppHost();
        DeviceMedia media = DeviceMedia.install();
        String[] files = {"red.png", "blue.png", "amber.jpg", "video.mp4"};
        for (int i = 0; i < files.length; i++) media.add(files[i], 1700000000L + i);
        host.onShown = this::capture;
        String name = System.getProperty("start.activity", "");
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent;
        if (name.isEmpty()) {
            intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
            if (intent == null) {
                intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER).setPackage(pkg);
                intent.setComponent(intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
            }
        } else {
            intent = new Intent().setClassName(pkg, name.startsWith(".") ? pkg + name : name);
        }
        host.launch(intent, Activity.class);
        host.idleFor(3000);
        if (host.top() != null && host.top() != last) capture(host.top());
    }

    private void capture(Activity activity) {
        last = activity;
        View root = activity.getWindow().getDecorView();
        String title = String.format("%02d-%s", ++shown, activity.getClass().getSimpleName());
        System.out.println("== " + title + " " + AppHost.texts(root));
        if (root.getWidth() == 0 || root.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target/screens", title + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
