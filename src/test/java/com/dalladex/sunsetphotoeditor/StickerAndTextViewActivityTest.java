/*
 * Tests StickerAndTextViewActivity's text and share buttons under Robolectric. Each test saves a
 * 200 × 200 dark grey PNG to external storage and opens the activity on that file's URI. The tests
 * then compare the activity's picture field pixel by pixel with an earlier copy or with the file
 * that was shared.
 */
package com.dalladex.sunsetphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StickerAndTextViewActivityTest {

    private StickerAndTextViewActivity start() throws Exception {
        File saved = TestSupport.save(TestSupport.stripes(200, 200, Color.DKGRAY), "composition.png");
        // The extra holds the URI as a string built by TestSupport.uriOf, not as a Uri object.
        Intent intent = new Intent().putExtra("imageToShare-uri", TestSupport.uriOf(saved));
        return Robolectric.buildActivity(StickerAndTextViewActivity.class, intent).setup().get();
    }

    @Test
    public void typedTextGoesOnThePictureAndEmptyTextIsRefused() throws Exception {
        StickerAndTextViewActivity activity = start();
        EditText text = activity.findViewById(R.id.text_input);
        // An immutable copy taken now, so sameAs later shows any change to activity.picture,
        // whether it was drawn on or replaced.
        Bitmap before = activity.picture.copy(Bitmap.Config.ARGB_8888, false);

        // Only spaces: the test expects this to count as empty, so a toast appears and the picture
        // stays pixel for pixel as it was.
        text.setText("   ");
        activity.findViewById(R.id.add_text).performClick();
        assertEquals("Type a text first", ShadowToast.getTextOfLatestToast());
        assertTrue(before.sameAs(activity.picture));

        text.setText("Sunset");
        activity.findViewById(R.id.add_text).performClick();
        assertFalse(before.sameAs(activity.picture));
    }

    @Test
    public void shareSavesThePictureAndOffersIt() throws Exception {
        StickerAndTextViewActivity activity = start();
        ((EditText) activity.findViewById(R.id.text_input)).setText("Sunset");
        activity.findViewById(R.id.add_text).performClick();
        activity.findViewById(R.id.share).performClick();

        // Returns the first intent the activity started that no earlier call took, here the
        // chooser that wraps the send intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is taken to be a file URI, so its path names the saved file. That file must
        // sit in the SunsetPhotoEditor folder at the root of external storage, and a lossless PNG
        // lets it decode to exactly the shown picture.
        File file = new File(stream.getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "SunsetPhotoEditor"), file.getParentFile());
        assertTrue(activity.picture.sameAs(TestSupport.load(stream.toString())));
    }
}
