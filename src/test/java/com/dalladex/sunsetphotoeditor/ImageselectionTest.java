/*
 * Tests the compose screen, where a cut-out in ImageView top sits over a frame or a gallery
 * picture in bottom. A 160x120 red-and-blue cut-out is saved and passed in "image_Uri". Touches on
 * top are checked through its image matrix for drag, rotation and pinch. The tests then check the
 * frame strip, gallery picks, opacity and flip, the round trip through EraseImage, the composition
 * handed to StickerAndTextViewActivity, pictures that cannot be opened or saved, and the back
 * dialog. shown() maps cut-out coordinates to the screen, so positions can be compared however the
 * gestures built the matrix.
 */
package com.dalladex.sunsetphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageselectionTest {

    private Imageselection activity;
    private ImageView top;

    /** A 160x120 cut-out, red on the left and blue on the right, shown at 320x240. */
    private void start() throws Exception {
        // Red fills the left half and blue the right half; shown at twice the size, the cut-out's
        // centre (80,60) corresponds to (160,120).
        Bitmap cutOut = TestSupport.stripes(160, 120, Color.RED, Color.BLUE);
        Intent intent = new Intent().putExtra("image_Uri", TestSupport.uriOf(TestSupport.save(cutOut, "cut.png")));
        activity = Robolectric.buildActivity(Imageselection.class, intent).setup().get();
        top = activity.findViewById(R.id.top);
    }

    @Test
    public void pictureThatCannotBeOpenedClosesTheScreen() {
        // The file is never written, so opening it fails; the screen must show a toast and finish.
        File missing = new File(Environment.getExternalStorageDirectory(), "missing.png");
        Intent intent = new Intent().putExtra("image_Uri", TestSupport.uriOf(missing));
        assertTrue(Robolectric.buildActivity(Imageselection.class, intent).setup().get().isFinishing());
        assertEquals("InCompatible image", ShadowToast.getTextOfLatestToast());
    }

    /** Where the top view's matrix puts a point of the cut-out. */
    private float[] shown(float x, float y) {
        float[] point = {x, y};
        // mapPoints overwrites the array in place with the mapped coordinates.
        top.getImageMatrix().mapPoints(point);
        return point;
    }

    private Bitmap topBitmap() {
        // Assumes top always holds a BitmapDrawable; any other drawable would make the cast throw.
        return ((BitmapDrawable) top.getDrawable()).getBitmap();
    }

    /** Two fingers from the first four coordinates to the last four, in even steps. */
    private void twoFingers(float[] from, float[] to) {
        // The arrays hold the first finger's x and y, then the second's. Each finger goes down,
        // both move in ten equal steps, and they lift in the reverse order. For example, from 100
        // to 150 step 4 gives 120.
        TestSupport.touch(top, MotionEvent.ACTION_DOWN, from[0], from[1]);
        TestSupport.touch(top, TestSupport.POINTER_1_DOWN, from);
        float[] at = from.clone();
        for (int step = 1; step <= 10; step++) {
            for (int i = 0; i < 4; i++) {
                at[i] = from[i] + (to[i] - from[i]) * step / 10;
            }
            TestSupport.touch(top, MotionEvent.ACTION_MOVE, at);
        }
        TestSupport.touch(top, TestSupport.POINTER_1_UP, to);
        TestSupport.touch(top, MotionEvent.ACTION_UP, to[0], to[1]);
    }

    @Test
    public void oneFingerDragMovesTheCutOut() throws Exception {
        start();
        TestSupport.touch(top, MotionEvent.ACTION_DOWN, 100, 100);
        // Read after the down event, so any matrix change made on touch-down is left out of the
        // difference.
        float[] before = shown(0, 0);
        TestSupport.touch(top, MotionEvent.ACTION_MOVE, 115, 120);
        TestSupport.touch(top, MotionEvent.ACTION_MOVE, 130, 140);
        TestSupport.touch(top, MotionEvent.ACTION_UP, 130, 140);
        float[] after = shown(0, 0);
        // The finger moves 30 across and 40 down in all, and the cut-out's origin moves by exactly
        // that amount.
        assertEquals(30, after[0] - before[0], 0.01);
        assertEquals(40, after[1] - before[1], 0.01);
    }

    @Test
    public void twoFingersTurningRotateTheCutOutTheSameWay() throws Exception {
        start();
        // The line through the fingers turns a quarter clockwise on the screen.
        twoFingers(new float[] {100, 200, 200, 200}, new float[] {150, 150, 150, 250});
        float[] vector = {1, 0};
        top.getImageMatrix().mapVectors(vector);
        // The cut-out's x axis now points straight down the screen; since screen y grows
        // downwards, that is clockwise, matching the fingers.
        assertEquals(0, vector[0], 0.01);
        assertEquals(0.6, vector[1], 0.01);
    }

    @Test
    public void pinchScalesTheCutOut() throws Exception {
        start();
        // The fingers part from 180 to 300 apart, beyond the detector's least span.
        twoFingers(new float[] {70, 200, 250, 200}, new float[] {10, 200, 310, 200});
        float[] values = new float[9];
        top.getImageMatrix().getValues(values);
        // The scale must grow but stay below 1.0, and a zero y skew shows that no rotation crept
        // in.
        assertTrue("scale " + values[Matrix.MSCALE_X], values[Matrix.MSCALE_X] > 0.8 && values[Matrix.MSCALE_X] < 1.0);
        assertEquals(0, values[Matrix.MSKEW_Y], 0.01);
    }

    @Test
    public void frameStripTogglesAndATapSetsTheBackground() throws Exception {
        start();
        View strip = activity.findViewById(R.id.scrollViewImages);
        // The first click hides the frame strip, and the second shows it again.
        activity.findViewById(R.id.selectsuitbutton).performClick();
        assertEquals(View.INVISIBLE, strip.getVisibility());
        activity.findViewById(R.id.selectsuitbutton).performClick();
        assertEquals(View.VISIBLE, strip.getVisibility());

        activity.findViewById(R.id.imgButton5).performClick();
        ImageView bottom = activity.findViewById(R.id.bottom);
        assertEquals(R.drawable.frame5, shadowOf(bottom.getDrawable()).getCreatedFromResId());
        // The picked frame's button gets a background marking it, and the other buttons have none.
        assertNotNull(activity.findViewById(R.id.imgButton5).getBackground());
        assertNull(activity.findViewById(R.id.imgButton2).getBackground());
    }

    private void pickBackground(File file) {
        activity.findViewById(R.id.Gallery_ImageSe).performClick();
        // The gallery button starts an ACTION_PICK for a result; receiveResult then returns the
        // file as if it had been chosen.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void galleryBackgroundMustBeLandscapeOrSquare() throws Exception {
        start();
        ImageView bottom = activity.findViewById(R.id.bottom);
        // A 60x80 picture is taller than it is wide, so it is refused with a toast, and bottom
        // keeps frame2, the frame it starts with.
        pickBackground(TestSupport.save(TestSupport.stripes(60, 80, Color.GRAY), "portrait.png"));
        assertEquals("Width of image should be greater than height", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.frame2, shadowOf(bottom.getDrawable()).getCreatedFromResId());

        // Text under a .png name cannot be decoded as a picture, so the screen reports it as
        // incompatible.
        File text = new File(Environment.getExternalStorageDirectory(), "notes.png");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a picture".getBytes());
        }
        pickBackground(text);
        assertEquals("InCompatible image", ShadowToast.getTextOfLatestToast());

        // A square, 80x80, is accepted; bottom then holds an 80-wide bitmap, and the gallery
        // button is marked.
        pickBackground(TestSupport.save(TestSupport.stripes(80, 80, Color.GRAY), "square.png"));
        assertEquals(80, ((BitmapDrawable) bottom.getDrawable()).getBitmap().getWidth());
        assertNotNull(activity.findViewById(R.id.Gallery_ImageSe).getBackground());
    }

    @Test
    public void fadeBarSetsTheCutOutsOpacity() throws Exception {
        start();
        ((SeekBar) activity.findViewById(R.id.opacity)).setProgress(100);
        assertEquals(100, top.getImageAlpha());
    }

    @Test
    public void flipMirrorsTheCutOutAndFlipsBack() throws Exception {
        start();
        Bitmap masked = topBitmap();
        // Before flipping, x 100 lies in the red half of the shown cut-out.
        assertEquals(Color.RED, masked.getPixel(100, 120));
        activity.findViewById(R.id.flipview).performClick();
        // Mirrored, blue is now at x 100 and red at x 220; a second flip restores the first state.
        assertEquals(Color.BLUE, topBitmap().getPixel(100, 120));
        assertEquals(Color.RED, topBitmap().getPixel(220, 120));
        activity.findViewById(R.id.flipview).performClick();
        assertEquals(Color.RED, topBitmap().getPixel(100, 120));
    }

    @Test
    public void eraseOpensTheEraserAndItsResultReplacesTheCutOut() throws Exception {
        start();
        // Erase captures the screen, saves it and starts EraseImage for a result; the idle lets
        // that work finish.
        activity.findViewById(R.id.erase).performClick();
        TestSupport.idle(1600);
        ShadowActivity.IntentForResult erase = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(EraseImage.class.getName(), erase.intent.getComponent().getClassName());
        Bitmap captured = TestSupport.load(erase.intent.getStringExtra("image_Uri"));
        float[] centre = shown(160, 120);
        // The capture is in screen coordinates: 10 to the right of the cut-out's shown centre
        // falls in its blue half.
        assertEquals(Color.BLUE, captured.getPixel((int) centre[0] + 10, (int) centre[1]));

        Bitmap edited = TestSupport.stripes(100, 50, Color.GREEN);
        Intent result = new Intent().putExtra("image_Uri", TestSupport.uriOf(TestSupport.save(edited, "edited.png")));
        // A result with code 3 replaces the cut-out with the edited file. That file is 100x50, and
        // its 2:1 proportions are kept within 0.02.
        shadowOf(activity).receiveResult(erase.intent, 3, result);
        assertEquals(Color.GREEN, topBitmap().getPixel(10, 10));
        assertEquals(2.0, (double) topBitmap().getWidth() / topBitmap().getHeight(), 0.02);

        // The next touch centres the new picture where the cut-out's centre was.
        TestSupport.touch(top, MotionEvent.ACTION_DOWN, 50, 50);
        TestSupport.touch(top, MotionEvent.ACTION_UP, 50, 50);
        float[] newCentre = shown(topBitmap().getWidth() / 2f, topBitmap().getHeight() / 2f);
        // After the touch, the new picture's centre lands within half a pixel of the old cut-out's
        // shown centre.
        assertEquals(centre[0], newCentre[0], 0.5);
        assertEquals(centre[1], newCentre[1], 0.5);
    }

    @Test
    public void saveOpensTheLastScreenWithTheComposition() throws Exception {
        start();
        // The share button saves the composition and starts StickerAndTextViewActivity with the
        // file in "imageToShare-uri".
        activity.findViewById(R.id.shareimagebutton).performClick();
        TestSupport.idle(1100);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StickerAndTextViewActivity.class.getName(), next.getComponent().getClassName());

        Bitmap composition = TestSupport.load(next.getStringExtra("imageToShare-uri"));
        Bitmap frame = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.frame2)).getBitmap();
        // The composition's corner matches frame2, the background the screen starts with.
        assertEquals(frame.getPixel(0, 0), composition.getPixel(2, 2));
        float[] centre = shown(160, 120);
        // 10 to the left of the cut-out's shown centre falls in its red half, so the cut-out is
        // placed in screen coordinates.
        assertEquals(Color.RED, composition.getPixel((int) centre[0] - 10, (int) centre[1]));
    }

    @Test
    public void saveAndEraseOpenNothingWhenTheFileCannotBeWritten() throws Exception {
        start();
        TestSupport.blockSaving();
        // Clears intents started during setup, so the null check below sees only what the buttons
        // start.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.shareimagebutton).performClick();
        TestSupport.idle(1100);
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Clears the first toast, so the check after Erase cannot pass on the Share toast.
        ShadowToast.reset();
        activity.findViewById(R.id.erase).performClick();
        TestSupport.idle(1600);
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backAsksAndYesLeaves() throws Exception {
        start();
        activity.onBackPressed();
        // Back opens a dialog. "No" closes it and stays, and "yes" finishes the screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialogButton_no).performClick();
        assertTrue(!dialog.isShowing() && !activity.isFinishing());

        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonyes).performClick();
        assertTrue(activity.isFinishing());
    }
}
