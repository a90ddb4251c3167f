/*
 * Shared helpers for the screen tests, in three groups. Pictures are built in memory, saved as PNG
 * to external storage and read back through a file URI string, so they survive the round trip
 * unchanged. Time moves only by running the paused main looper for a given span. Touches are built
 * from flat lists of x, y values and sent straight to a view's dispatchTouchEvent.
 */
package com.dalladex.sunsetphotoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/** Pictures, touches and time for the screen tests. */
final class TestSupport {
    /** A second finger coming down, and going up. */
    static final int POINTER_1_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    /**
     * The pointer index sits in the bits above the action: ACTION_POINTER_DOWN is 5 and the shift
     * is 8, so POINTER_1_DOWN is 5 | 256 = 261, meaning the second finger of a touch event.
     */
    static final int POINTER_1_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    private TestSupport() {
    }

    /** A picture of equal vertical stripes, one for each colour, left to right. */
    static Bitmap stripes(int width, int height, int... colors) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Integer division picks the stripe. For width 200 and three colours, x from 0 to
                // 66 gives colour 0, 67 to 133 colour 1, and 134 to 199 colour 2. An empty colour
                // list throws ArrayIndexOutOfBoundsException.
                bitmap.setPixel(x, y, colors[x * colors.length / width]);
            }
        }
        return bitmap;
    }

    static File save(Bitmap bitmap, String name) throws IOException {
        // Writes to the root of external storage; FileOutputStream replaces any file already there
        // with the same name.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Makes every save fail: a plain file stands where the SunsetPhotoEditor folder goes. */
    static void blockSaving() throws IOException {
        // createNewFile gives false when anything of that name exists, even a folder. The block
        // can't be made then, so the method throws instead of going on silently.
        if (!new File(Environment.getExternalStorageDirectory(), "SunsetPhotoEditor").createNewFile()) {
            throw new IOException("SunsetPhotoEditor is there already");
        }
    }

    static String uriOf(File file) {
        return Uri.fromFile(file).toString();
    }

    static Bitmap load(String uri) throws IOException {
        // Only the URI's path is read, so this works for file URIs only; decodeStream gives null
        // for bytes it can't decode.
        try (FileInputStream in = new FileInputStream(Uri.parse(uri).getPath())) {
            return BitmapFactory.decodeStream(in);
        }
    }

    static void idle(long millis) {
        // No real waiting: the looper's clock moves forward by millis, and every task due in that
        // span runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Sends one touch event with a finger at each given (x, y) pair. */
    static void touch(View view, int action, float... xy) {
        // Values come in x, y pairs; an odd last value is dropped by the integer halving, so 5
        // values make 2 fingers.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids follow the order of the pairs, so the finger at the second pair is id 1 at index
            // 1, the one that POINTER_1_DOWN and POINTER_1_UP name.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now. After the coordinates come meta state 0, button
        // state 0, x and y precision 1, device id 0, edge flags 0, source 0 and flags 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool after dispatch, so a view must not keep it.
        event.recycle();
    }

    /** A one-finger drag through the given (x, y) points, from down to up. */
    static void drag(View view, float... xy) {
        // Needs at least one pair. Every pair after the first is sent as a move, and the last pair
        // is sent again as the up. For example, drag(v, 0, 0, 10, 10) sends down at (0, 0), a move
        // to (10, 10) and up at (10, 10); a single pair gives down and up at the same point.
        touch(view, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            touch(view, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
        touch(view, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }
}
