/*
 * Exercises the eraser screen. A 160x170 striped picture is saved, EraseImage is started with its
 * Uri, and touches are sent to its EraserView. The tests cover erase and repair along a stroke,
 * the auto eraser's colour threshold, the undo and redo stacks, pinch zoom and pan in the mode the
 * screen opens in, and the Done result with code 3 and its saved file. They also cover a save that
 * fails, the background toggle, the back confirmation and the ad button's network check. alpha()
 * reads the canvas bitmap directly, while drawn() renders the view as it is shown, with zoom and
 * pan applied.
 */
package com.dalladex.sunsetphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EraseImageTest {

    /**
     * Set by start(), which every test calls first.
     */
    private EraseImage activity;
    private EraserView canvas;

    /** The picture is 160x170, shown at 320x340, the whole canvas above the tool bar. */
    private void start(int... stripes) throws Exception {
        // The stripes run side by side: with two colours, red covers shown x 0 to 160 and blue
        // covers 160 to 320.
        Bitmap picture = TestSupport.stripes(160, 170, stripes);
        Intent intent = new Intent().putExtra("image_Uri", TestSupport.uriOf(TestSupport.save(picture, "cut.png")));
        activity = Robolectric.buildActivity(EraseImage.class, intent).setup().get();
        canvas = activity.eraserView;
    }

    /** A horizontal stroke whose brush, 100 above the finger, runs along y = 170. */
    private void stroke() {
        // Three points along y = 270 from x 60 to 260, so the brush runs y = 170 from x 60 to 260.
        // Checks at x 80 and 240 lie on it, x 20 and 300 lie beyond its ends, and (160,220) lies
        // 50 below it.
        TestSupport.drag(canvas, 60, 270, 160, 270, 260, 270);
    }

    private int alpha(int x, int y) {
        return Color.alpha(canvas.getBitmap().getPixel(x, y));
    }

    private Bitmap drawn() {
        Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void eraserClearsAlongTheStrokeAndRepairBringsItBack() throws Exception {
        start(Color.RED, Color.BLUE);
        activity.findViewById(R.id.eraser).performClick();
        stroke();
        // Points on the stroke are transparent, and points off it stay opaque.
        assertEquals(0, alpha(80, 170));
        assertEquals(0, alpha(240, 170));
        assertEquals(255, alpha(160, 220));
        assertEquals(255, alpha(20, 170));
        assertEquals(255, alpha(300, 170));

        // Repair paints the stroke back from the original picture, so each point regains the
        // stripe colour beneath it: red on the left, blue on the right.
        activity.findViewById(R.id.repair).performClick();
        stroke();
        assertEquals(Color.RED, canvas.getBitmap().getPixel(80, 170));
        assertEquals(Color.BLUE, canvas.getBitmap().getPixel(240, 170));
    }

    @Test
    public void autoEraserClearsTheTouchedColourAreaWithinTheThreshold() throws Exception {
        // Within the threshold of 20 of red, then beyond it.
        start(Color.rgb(255, 0, 0), Color.rgb(240, 0, 0), Color.rgb(200, 0, 0));
        activity.findViewById(R.id.auto_eraser).performClick();
        TestSupport.touch(canvas, MotionEvent.ACTION_DOWN, 50, 270);
        TestSupport.touch(canvas, MotionEvent.ACTION_UP, 50, 270);
        // (10,10) lies in the touched red stripe and (160,330) in the 240 stripe, so both are
        // cleared; (300,170), in the 200 stripe, is kept.
        assertEquals(0, alpha(10, 10));
        assertEquals(0, alpha(160, 330));
        assertEquals(255, alpha(300, 170));
    }

    @Test
    public void undoAndRedoStepBackAndForth() throws Exception {
        start(Color.RED, Color.BLUE);
        activity.findViewById(R.id.eraser).performClick();
        stroke();
        // Undo restores the pixels erased by the stroke, and redo erases them again.
        activity.findViewById(R.id.undo).performClick();
        assertEquals(255, alpha(80, 170));
        activity.findViewById(R.id.redo).performClick();
        assertEquals(0, alpha(80, 170));

        activity.findViewById(R.id.undo).performClick();
        // A new stroke made after an undo, with its brush at y = 50, empties the redo stack. The
        // redo that follows therefore changes nothing: (80,170) stays opaque and only the new
        // stroke's (80,50) is cleared.
        TestSupport.drag(canvas, 60, 150, 260, 150);
        assertEquals(0, canvas.RedoArray.size());
        activity.findViewById(R.id.redo).performClick();
        assertEquals(255, alpha(80, 170));
        assertEquals(0, alpha(80, 50));
    }

    @Test
    public void zoomedCanvasErasesWhereTheBrushIs() throws Exception {
        start(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        // It opens in zoom mode: a pinch about the centre enlarges the picture.
        assertEquals(Color.RED, drawn().getPixel(60, 170));
        // The fingers start 180 apart around x 160 and end 300 apart, at 10 and 310. That is about
        // 1.67 times larger, so screen x 60 now shows picture x 160 - 100/1.67 = 100, which lies
        // in the green stripe.
        TestSupport.touch(canvas, MotionEvent.ACTION_DOWN, 70, 170);
        TestSupport.touch(canvas, TestSupport.POINTER_1_DOWN, 70, 170, 250, 170);
        for (int step = 1; step <= 10; step++) {
            TestSupport.touch(canvas, MotionEvent.ACTION_MOVE, 70 - 6 * step, 170, 250 + 6 * step, 170);
        }
        TestSupport.touch(canvas, TestSupport.POINTER_1_UP, 10, 170, 310, 170);
        TestSupport.touch(canvas, MotionEvent.ACTION_UP, 10, 170);
        Bitmap zoomed = drawn();
        assertEquals(Color.GREEN, zoomed.getPixel(60, 170));

        // A drag pans it.
        TestSupport.drag(canvas, 100, 300, 120, 300, 140, 300);
        Bitmap panned = drawn();
        // Stops before 280, so that x + 40 stays within the 320-wide view.
        for (int x = 0; x < 280; x += 20) {
            assertEquals(zoomed.getPixel(x, 170), panned.getPixel(x + 40, 170));
        }

        activity.findViewById(R.id.eraser).performClick();
        // With the view zoomed and panned, the brush at screen y 170 must clear what is shown
        // there. (105,170) is cleared, while points 60 below and 60 to the right stay opaque.
        TestSupport.drag(canvas, 100, 270, 110, 270);
        Bitmap erased = drawn();
        assertEquals(0, Color.alpha(erased.getPixel(105, 170)));
        assertEquals(255, Color.alpha(erased.getPixel(105, 230)));
        assertEquals(255, Color.alpha(erased.getPixel(165, 170)));
    }

    @Test
    public void doneReturnsTheEditedPicture() throws Exception {
        start(Color.RED, Color.BLUE);
        activity.findViewById(R.id.eraser).performClick();
        stroke();
        activity.findViewById(R.id.done_eraser).performClick();
        // Idles so the save started by Done can finish before the result is read.
        TestSupport.idle(600);

        assertTrue(activity.isFinishing());
        // 3 is the result code that Imageselection's test also passes back when the eraser
        // returns.
        assertEquals(3, shadowOf(activity).getResultCode());
        Bitmap saved = TestSupport.load(shadowOf(activity).getResultIntent().getStringExtra("image_Uri"));
        // The saved file is as wide as the shown canvas, 320, not the 160 of the picture, so
        // canvas coordinates can be read from it directly.
        assertEquals(320, saved.getWidth());
        assertEquals(0, Color.alpha(saved.getPixel(80, 170)));
        // (300,300) is off the stroke in the blue half, so it keeps its colour.
        assertEquals(Color.BLUE, saved.getPixel(300, 300));
    }

    @Test
    public void doneThatCannotSaveStaysWithTheEdits() throws Exception {
        start(Color.RED, Color.BLUE);
        // Saving is blocked before editing, so Done must show a toast, leave the screen open and
        // keep the erased pixels on the canvas.
        TestSupport.blockSaving();
        activity.findViewById(R.id.eraser).performClick();
        stroke();
        activity.findViewById(R.id.done_eraser).performClick();
        TestSupport.idle(600);

        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
        assertEquals(0, alpha(80, 170));
    }

    @Test
    public void backgroundButtonSwapsTheBackground() throws Exception {
        start(Color.RED);
        View main = activity.findViewById(R.id.main_layout);
        activity.findViewById(R.id.bg_color).performClick();
        // Each click swaps between the two transparent backgrounds, starting with transparent_2.
        assertEquals(R.drawable.transparent_2, shadowOf(main.getBackground()).getCreatedFromResId());
        activity.findViewById(R.id.bg_color).performClick();
        assertEquals(R.drawable.transparent, shadowOf(main.getBackground()).getCreatedFromResId());
    }

    @Test
    public void backAsksAndOnlyYesLeaves() throws Exception {
        start(Color.RED);
        View exit = activity.findViewById(R.id.exit_layout);
        // Back only shows the exit panel. "No" hides it and stays, and only "yes" finishes the
        // screen.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, exit.getVisibility());
        activity.findViewById(R.id.no).performClick();
        assertEquals(View.INVISIBLE, exit.getVisibility());
        assertTrue(!activity.isFinishing());

        activity.onBackPressed();
        activity.findViewById(R.id.yes).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adButtonNeedsTheInternetAndNoAdComes() throws Exception {
        start(Color.RED);
        // With the network connected by default no toast is shown, and no ad loads, so ad_layout
        // stays invisible.
        activity.findViewById(R.id.ad).performClick();
        TestSupport.idle(100);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ad_layout).getVisibility());
        assertNotEquals("Please connect to internet", ShadowToast.getTextOfLatestToast());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks every known network as disconnected, so the same click must now show the connect
        // toast.
        for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
            shadowOf(connectivity).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, info.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
        }
        activity.findViewById(R.id.ad).performClick();
        assertEquals("Please connect to internet", ShadowToast.getTextOfLatestToast());
    }
}
