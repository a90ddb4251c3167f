/*
 * Drives the free-crop screen under Robolectric. A green striped picture is saved and CropView is
 * started with its Uri in "image_Uri". An outline is dragged on freeCropView and Done is pressed,
 * then the test follows the started Imageselection intent and loads the file it names. The tests
 * check that a closed outline keeps its inside, an open one keeps its outside, and no outline
 * passes the original Uri on unchanged. Reset, rotate and the hint panel act on static state,
 * FreeCropView.points and CropView.sourceBitmap, so those checks read the classes rather than the
 * activity.
 */
package com.dalladex.sunsetphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CropViewTest {

    /** A 160x205 picture, which CropView fits to the 320x410 above its button bar. */
    private static Bitmap picture() {
        // Fitting doubles each side, 160 to 320 and 205 to 410, so the screen coordinates used
        // below are twice the picture's own.
        return TestSupport.stripes(160, 205, Color.GREEN);
    }

    private CropView start(String uri) {
        // setup() runs the activity through create, start and resume, so the views exist before
        // any touch or click.
        return Robolectric.buildActivity(CropView.class, new Intent().putExtra("image_Uri", uri)).setup().get();
    }

    private CropView start() throws Exception {
        return start(TestSupport.uriOf(TestSupport.save(picture(), "cut.png")));
    }

    /** Done, then the saved file that Imageselection is started with. */
    private Bitmap done(CropView activity) throws Exception {
        activity.findViewById(R.id.done).performClick();
        // Idles before reading the next started activity, so that work Done posts for later has
        // run.
        TestSupport.idle(1100);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Imageselection.class.getName(), next.getComponent().getClassName());
        return TestSupport.load(next.getStringExtra("image_Uri"));
    }

    /** Alpha of the saved file at a point of the picture; the saved capture is scaled by 0.9. */
    private static int alphaAt(Bitmap saved, int x, int y) {
        // For example, screen point (175,175) is read at pixel (157,157) of the saved file.
        return Color.alpha(saved.getPixel((int) (x * 0.9), (int) (y * 0.9)));
    }

    @Test
    public void closedOutlineKeepsItsInside() throws Exception {
        CropView activity = start();
        // The path traces a 150-wide square and ends at (102,104), 2 and 4 away from its start at
        // (100,100), so FreeCropView.GetValue() reports the outline as closed.
        TestSupport.drag(activity.freeCropView, 100, 100, 250, 100, 250, 250, 100, 250, 100, 150, 102, 104);
        assertTrue(FreeCropView.GetValue());

        Bitmap saved = done(activity);
        // (175,175) is the square's centre and keeps the green picture; (40,380) and (300,40) lie
        // outside the square and are cleared to alpha 0.
        assertEquals(Color.GREEN, saved.getPixel((int) (175 * 0.9), (int) (175 * 0.9)));
        assertEquals(0, alphaAt(saved, 40, 380));
        assertEquals(0, alphaAt(saved, 300, 40));
    }

    @Test
    public void openOutlineKeepsItsOutside() throws Exception {
        CropView activity = start();
        // Three sides of a square that end at (200,300), 200 below the start, so the outline is
        // left open and GetValue() is false.
        TestSupport.drag(activity.freeCropView, 200, 100, 300, 100, 300, 300, 200, 300);
        assertTrue(!FreeCropView.GetValue());

        Bitmap saved = done(activity);
        // (250,200) lies within the three sides and is cleared, while (60,340), far to the left,
        // is kept opaque.
        assertEquals(0, alphaAt(saved, 250, 200));
        assertEquals(255, alphaAt(saved, 60, 340));
        // Between the corner and the outline: the kept shape must not reach to (0,0).
        assertEquals(255, alphaAt(saved, 140, 150));
    }

    @Test
    public void doneWithoutOutlinePassesThePictureOn() throws Exception {
        // A content Uri, too, is passed on as it is.
        Uri content = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture().compress(Bitmap.CompressFormat.PNG, 100, png);
        // Registers the PNG bytes for the content Uri, so the shadow ContentResolver can open it
        // when the screens read it.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(content, () -> new ByteArrayInputStream(png.toByteArray()));
        CropView activity = start(content.toString());
        activity.findViewById(R.id.done).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Imageselection.class.getName(), next.getComponent().getClassName());
        // The same Uri string is handed on, not a saved copy of the picture.
        assertEquals(content.toString(), next.getStringExtra("image_Uri"));
        // Starting Imageselection from that intent shows that the content Uri can really be read;
        // the 160x205 picture comes back fitted to 320x410, give or take one pixel.
        Bitmap passedOn = Robolectric.buildActivity(Imageselection.class, next).setup().get().originalBitmap;
        assertEquals(320, passedOn.getWidth(), 1);
        assertEquals(410, passedOn.getHeight(), 1);
        assertEquals(Color.GREEN, passedOn.getPixel(160, 200));
    }

    @Test
    public void resetRotateAndHintPanel() throws Exception {
        CropView activity = start();
        TestSupport.drag(activity.freeCropView, 100, 100, 250, 100, 250, 250);
        activity.findViewById(R.id.reset).performClick();
        // Reset empties the static point list that the outline was drawn into.
        assertEquals(0, FreeCropView.points.size());

        // Turned to 410x320, the picture is fitted to the screen again.
        activity.findViewById(R.id.rotate).performClick();
        TestSupport.idle(200);
        // Turned, the fitted picture is 410x320; fitting its width to 320 scales it by 320/410, so
        // the height becomes 320*320/410 ≈ 249.8, and the delta of 1 accepts 249 or 250.
        assertEquals(320, CropView.sourceBitmap.getWidth(), 1);
        assertEquals(249, CropView.sourceBitmap.getHeight(), 1);

        // CloseView is the button and closeView the panel it hides; the two ids differ only in
        // case.
        activity.findViewById(R.id.CloseView).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.closeView).getVisibility());
        activity.findViewById(R.id.drawOnImage).performClick();
        assertEquals("Draw On Image", ShadowToast.getTextOfLatestToast());
    }
}
