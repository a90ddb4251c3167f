/*
 * Gets the launch activity's class from the package manager, not from a fixed name, so the test
 * follows whatever the manifest declares. The activity is created, started and resumed with the
 * same intent a launcher would send. The paused main looper is then run in short steps so queued
 * work can finish. Last, the window's decor view is drawn into a bitmap of its own size.
 */
package com.dalladex.sunsetphotoeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as the launcher does, from the manifest's MAIN/LAUNCHER entry, lays out its first
 * screen and writes a picture of it to target/home-screen.png (README: the start command).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when no activity has a MAIN/LAUNCHER entry, and
        // the next line then fails with a NullPointerException.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws a ClassCastException if the launcher entry names a class that is not
        // an Activity.
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
        // Gives the screen's downloads two seconds to come in.
        for (int i = 0; i < 40; i++) {
            // Each pass waits 50 ms of real time so other threads can deliver, then moves the main
            // looper's clock by the same 50 ms to run what they posted: 40 × 50 ms gives the two
            // seconds.
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        View decor = activity.getWindow().getDecorView();
        // createBitmap throws for a zero width or height, so this needs the layout that setup()
        // ran.
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        // A relative path, resolved from the working directory; opening the stream fails with
        // FileNotFoundException if target does not exist there.
        File file = new File("target/home-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + screen.getSimpleName() + "; home screen written to " + file.getAbsolutePath());
    }
}
