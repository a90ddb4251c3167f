/*
 * Robolectric tests of the ChooseOption screen. They drive it through its buttons and shadowed
 * activity results, then check the crop panel's visibility, the saved temp file and the next
 * activity started. start grants storage permissions before the activity is built. pick answers
 * the gallery's chooser with a file Uri, as a gallery would. TestSupport supplies the striped
 * pictures, files and Uris.
 */
package com.dalladex.sunsetphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ChooseOptionTest {
    /**
     * The stripe colours used in every picture; the rotate test relies on red being the left
     * stripe and yellow the right one.
     */
    private static final int[] STRIPES = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    /**
     * Permissions are granted before setup so that the activity finds them when it is created;
     * without them, the gallery button asks first.
     */
    private ChooseOption start(boolean storageGranted) {
        if (storageGranted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return Robolectric.buildActivity(ChooseOption.class).setup().get();
    }

    /** Picks the file in the gallery that the gallery button opens. */
    private void pick(ChooseOption activity, File file) {
        // The button starts a chooser that wraps a GET_CONTENT request; the result is delivered to
        // the chooser intent, which is what the activity waited on.
        activity.findViewById(R.id.gallery).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent request = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static File tempFile() {
        // The file the crop is expected to be saved to.
        return new File(Environment.getExternalStorageDirectory(), "SunsetPhotoEditor/Temp/Temp_100.png");
    }

    @Test
    public void launcherEntryOpensHomeScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        assertTrue(activity instanceof ChooseOption);
        assertTrue(activity.findViewById(R.id.camera).isShown());
        assertTrue(activity.findViewById(R.id.gallery).isShown());
        // The crop panel stays hidden until a picture has been chosen.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.Crop_Activity).getVisibility());
    }

    /**
     * Collects threads whose names start with "Timer-", as java.util.Timer names its threads by
     * default.
     */
    private static Set<Thread> timerThreads() {
        Set<Thread> timers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-")) {
                timers.add(thread);
            }
        }
        return timers;
    }

    @Test
    public void orientationTimerStopsWhenTheScreenPauses() throws Exception {
        // Timers that already exist are removed later, so threads from other tests are not
        // counted.
        Set<Thread> before = timerThreads();
        ActivityController<ChooseOption> home = Robolectric.buildActivity(ChooseOption.class).setup();
        home.pause().resume();
        Set<Thread> timers = timerThreads();
        timers.removeAll(before);
        assertTrue(!timers.isEmpty());

        home.pause().stop().destroy();
        // Waits up to 2 s for each new timer thread to end; one still alive means its timer
        // outlived the screen.
        for (Thread timer : timers) {
            timer.join(2000);
            assertTrue(!timer.isAlive());
        }
    }

    /** Picks a 200x100 picture, presses the given panel button, then done; returns the saved file. */
    private Bitmap cropWith(ChooseOption activity, int button) throws Exception {
        // A 200x100 picture of four stripes, 50 pixels each.
        pick(activity, TestSupport.save(TestSupport.stripes(200, 100, STRIPES), "pick.png"));
        assertTrue(activity.findViewById(R.id.Crop_Activity).isShown());
        activity.findViewById(button).performClick();
        activity.findViewById(R.id.done).performClick();
        TestSupport.idle(200);
        return TestSupport.load(TestSupport.uriOf(tempFile()));
    }

    @Test
    public void squareCropOfGalleryPictureIsSavedAndOpensFreeCrop() throws Exception {
        ChooseOption activity = start(true);
        // The picture fits the screen at 320x160; the square window is its middle 160x160.
        Bitmap saved = cropWith(activity, R.id.square);
        assertEquals(160, saved.getWidth());
        assertEquals(160, saved.getHeight());
        // At 320 wide each stripe is 80 pixels, and the square spans 80 to 240. Pixel 20 sits at
        // 100 in the fitted picture, which is green; pixel 140 sits at 220, which is blue.
        assertEquals(Color.GREEN, saved.getPixel(20, 80));
        assertEquals(Color.BLUE, saved.getPixel(140, 80));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropView.class.getName(), next.getComponent().getClassName());
        // The extra carries the temp file's Uri as a string.
        assertEquals(TestSupport.uriOf(tempFile().getAbsoluteFile()), next.getStringExtra("image_Uri"));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.Crop_Activity).getVisibility());
    }

    @Test
    public void rotateTurnsThePictureAQuarterEachPress() throws Exception {
        // Turned clockwise, the left stripe is on top.
        Bitmap saved = cropWith(start(true), R.id.rotate);
        // The 320x160 fitted picture turned a quarter becomes 160x320, with each stripe 80 high: y
        // = 10 falls in red and y = 310 in yellow.
        assertEquals(160, saved.getWidth());
        assertEquals(320, saved.getHeight());
        assertEquals(Color.RED, saved.getPixel(80, 10));
        assertEquals(Color.YELLOW, saved.getPixel(80, 310));
    }

    /** The device's media scanner, as far as a camera request needs it: the file keeps its Uri. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void cameraPhotoOpensInCropPanelAndBackHidesIt() throws Exception {
        // Registered under the MediaStore authority, so the activity's calls to that provider
        // reach this stub.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        ChooseOption activity = start(true);
        activity.findViewById(R.id.camera).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());

        // The camera app writes its photo where EXTRA_OUTPUT says.
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // output is a file Uri, because MediaScanner builds one, so its path is a real file that
        // can be written.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            TestSupport.stripes(100, 200, STRIPES).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A null answer is enough here, because with EXTRA_OUTPUT the photo is read from the file.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);

        assertTrue(activity.findViewById(R.id.Crop_Activity).isShown());
        Bitmap shown = activity.cropImageView.getCroppedImage();
        // The tolerance of one pixel allows for rounding in the fitted size.
        assertEquals(210, shown.getWidth(), 1);
        assertEquals(420, shown.getHeight(), 1);

        // Back hides the panel but does not finish the screen.
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.Crop_Activity).getVisibility());
        assertTrue(!activity.isFinishing());

        // Below SDK 20 the camera is asked without EXTRA_OUTPUT: an empty answer shows nothing,
        // and the thumbnail that it may send opens in the panel.
        activity.sdkVersion = 19;
        activity.findViewById(R.id.camera).performClick();
        request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.Crop_Activity).getVisibility());
        activity.findViewById(R.id.camera).performClick();
        request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", TestSupport.stripes(100, 200, STRIPES)));
        assertTrue(activity.findViewById(R.id.Crop_Activity).isShown());
        assertEquals(420, activity.cropImageView.getCroppedImage().getHeight(), 1);
    }

    @Test
    public void undecodableOrTinyPictureIsRefused() throws Exception {
        ChooseOption activity = start(true);
        File text = new File(Environment.getExternalStorageDirectory(), "notes.png");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a picture".getBytes());
        }
        pick(activity, text);
        assertEquals("Incompatible image", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.Crop_Activity).getVisibility());

        // Cleared so that the next assertion sees the toast from the second pick and not the one
        // left from the first.
        ShadowToast.reset();
        pick(activity, TestSupport.save(TestSupport.stripes(10, 50, STRIPES), "tiny.png"));
        assertEquals("Incompatible image", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.Crop_Activity).getVisibility());
    }

    @Test
    public void refusedStoragePermissionOffersTheSettingsPage() {
        ChooseOption activity = start(false);
        activity.findViewById(R.id.gallery).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The gallery button asks for write permission first when it has not been granted.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // The denial is passed straight to the callback, as the system would pass it.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        TestSupport.idle(100);

        View bar = activity.snackbar.getView();
        assertTrue(bar.isShown());
        assertEquals("App Requires Storage Permissions Please Enable it",
                ((TextView) bar.findViewById(R.id.snackbar_text)).getText().toString());
        // The snackbar's action opens this app's details page in the system settings.
        bar.findViewById(R.id.snackbar_action).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertNotNull(settings);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.dalladex.sunsetphotoeditor", settings.getDataString());
    }
}
