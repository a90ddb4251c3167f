/*
 * Keeps two ARGB_8888 copies of the picture: an original that never changes and an edited one that
 * onDraw shows through matrix. Each touch is moved up by offset and mapped through the inverse of
 * matrix into picture pixels. In modes 0 and 1, ACTION_DOWN saves an undo copy and starts a path,
 * and each ACTION_MOVE rebuilds edited from that copy plus the whole path. Mode 2 floods on
 * ACTION_UP instead. onSizeChanged sets the fitting matrix, which pinch and drag then change. Undo
 * and redo swap whole bitmaps between the two lists and edited.
 */
package com.dalladex.sunsetphotoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;

/**
 * The eraser canvas of EraseImage. It shows the picture fitted in the view, over the screen's
 * background, and edits a copy of it: mode 0 erases along the brush's path, mode 1 puts the
 * original pixels back, mode 2 clears the area of like colour around the target; in zoom mode a
 * pinch zooms and a drag pans. The brush sits OffsetDistance pixels above the finger.
 */
public class EraserView extends View {
    // The picture before each step; a new step empties RedoArray.
    public ArrayList<Bitmap> UndoArray = new ArrayList<>();
    /**
     * Undone pictures, with the latest at the end; redo moves the last one back into edited and
     * pushes edited onto UndoArray.
     */
    public ArrayList<Bitmap> RedoArray = new ArrayList<>();

    /**
     * Immutable copy that repair strokes paint back through a BitmapShader; no code here writes to
     * it.
     */
    private final Bitmap original;
    /**
     * Mutable, because Canvas(edited) and setPixels write into it; undo and redo replace this
     * reference rather than its pixels.
     */
    private Bitmap edited;
    // Maps the picture's pixels to the view's.
    private final Matrix matrix = new Matrix();
    /**
     * Fed only in zoom mode; its listener scales matrix about the pinch focus.
     */
    private final ScaleGestureDetector scaleDetector;

    /**
     * 0 erases and 2 fills; any other value brushes with the repair paint, because brushPaint only
     * tests for 0 and onTouchEvent only tests for 2.
     */
    private int mode = 0;
    /**
     * Brush diameter in screen pixels; brushPaint converts it to picture pixels when a stroke
     * starts.
     */
    private int strokeWidth = 38;
    /**
     * Screen pixels between the finger and the brush, read on every touch event.
     */
    private int offset = 100;
    /**
     * Largest difference, per channel on the 0–255 scale, that alike still accepts.
     */
    private int threshold = 20;
    /**
     * Blur width in screen pixels; half of it becomes the blur radius of an erase stroke.
     */
    private int smoothness = 17;
    private boolean showBrush, showTarget;
    /**
     * Brush marker position in view coordinates, not picture pixels.
     */
    private float brushX, brushY;
    /**
     * Finger position at the previous zoom-mode event; the pan delta is measured from it.
     */
    private float lastX, lastY;
    /**
     * Current stroke in picture pixels; it stays null until the first ACTION_DOWN, so earlier
     * moves are ignored.
     */
    private Path stroke;
    private Paint strokePaint;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EraserView(Context context, Bitmap bitmap) {
        super(context);
        // The original is copied immutable, while edited must be mutable for drawing and
        // setPixels.
        original = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        edited = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(3);
        markPaint.setColor(Color.RED);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // getScaleFactor is the change since the previous scale event, so posting it
                // compounds: two steps of 1.1 give 1.21. Scaling about the focus keeps the point
                // between the fingers fixed on screen.
                float factor = detector.getScaleFactor();
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                invalidate();
                return true;
            }
        });
    }

    /**
     * Does not redraw; the new mode applies from the next touch, and a stroke already under way
     * keeps its paint.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void UpdateCategoryBrush(boolean brush, boolean target) {
        showBrush = brush;
        showTarget = target;
        invalidate();
    }

    public void setPaintStrokeWidth(int width) {
        strokeWidth = width;
        invalidate();
    }

    /**
     * Read on the next touch event, so the marker moves only when the finger does.
     */
    public void OffsetDistance(int distance) {
        offset = distance;
    }

    public void sethresoldSize(int size) {
        threshold = size;
    }

    /**
     * Read only when a stroke starts, in brushPaint.
     */
    public void setSmoothness(int smoothness) {
        this.smoothness = smoothness;
    }

    /**
     * Returns a copy, so later strokes, undo or redo do not change what the caller got.
     */
    public Bitmap getBitmap() {
        return edited.copy(Bitmap.Config.ARGB_8888, false);
    }

    /**
     * The current bitmap goes to RedoArray as it is, without a copy, and the last saved one
     * becomes edited; with an empty list nothing changes.
     */
    public void undo() {
        if (!UndoArray.isEmpty()) {
            RedoArray.add(edited);
            edited = UndoArray.remove(UndoArray.size() - 1);
            invalidate();
        }
    }

    /**
     * Mirrors undo: the current bitmap goes back onto UndoArray and the last undone one is shown
     * again.
     */
    public void redo() {
        if (!RedoArray.isEmpty()) {
            UndoArray.add(edited);
            edited = RedoArray.remove(RedoArray.size() - 1);
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Fits the picture inside the view and keeps its aspect ratio. For example, 1000x500 in a
        // 500x800 view gives min(0.5, 1.6) = 0.5, so it shows at 500x250 and is moved down (800 −
        // 250) / 2 = 275 to centre it.
        float scale = Math.min((float) w / edited.getWidth(), (float) h / edited.getHeight());
        // setScale replaces the whole matrix, so a resize discards any earlier zoom and pan.
        matrix.setScale(scale, scale);
        matrix.postTranslate((w - edited.getWidth() * scale) / 2, (h - edited.getHeight() * scale) / 2);
        brushX = w / 2f;
        brushY = h / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Zoom and pan change only matrix, never the pixels of edited.
        canvas.drawBitmap(edited, matrix, bitmapPaint);
        // The circle's diameter is strokeWidth on screen, which matches the stroke width that
        // brushPaint maps into picture pixels. The crosshair shows only while the brush circle is
        // off.
        if (showBrush) {
            canvas.drawCircle(brushX, brushY, strokeWidth / 2f, markPaint);
        } else if (showTarget) {
            canvas.drawCircle(brushX, brushY, 12, markPaint);
            canvas.drawLine(brushX - 20, brushY, brushX + 20, brushY, markPaint);
            canvas.drawLine(brushX, brushY - 20, brushX, brushY + 20, markPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Zoom mode takes precedence over the tools; with no flag set, touches are consumed and
        // ignored.
        if (EraseImage.ZoomEnabled) {
            zoom(event);
        } else if (EraseImage.EraserEnabled || EraseImage.RepairEnabled || EraseImage.AutoEraser) {
            brushX = event.getX();
            brushY = event.getY() - offset;
            float[] point = {brushX, brushY};
            // The inverse is rebuilt on every event because zoom may have changed matrix. With
            // scale 0.5 and translation (0, 275), view point (100, 375) maps to picture pixel
            // (200, 200).
            Matrix inverse = new Matrix();
            matrix.invert(inverse);
            inverse.mapPoints(point);
            // Fills only on release, so one tap makes exactly one undo step.
            if (mode == 2) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    newStep();
                    fill((int) point[0], (int) point[1]);
                }
            } else {
                brush(event.getActionMasked(), point[0], point[1], inverse);
            }
            invalidate();
        }
        // Always true, so the view keeps receiving the rest of each gesture.
        return true;
    }

    private void zoom(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // Pans by the finger's move since the last event, and only with one finger and no pinch
        // under way.
        if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            invalidate();
        }
        // A finger that comes or goes starts the drag again from the first finger that stays.
        int index = action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        // Stored on every event, ACTION_DOWN included, so the first move's delta starts at the
        // touch point.
        lastX = event.getX(index);
        lastY = event.getY(index);
    }

    /**
     * Saves a mutable copy of the picture before a change and drops the redo history, which no
     * longer follows from the new picture.
     */
    private void newStep() {
        UndoArray.add(edited.copy(Bitmap.Config.ARGB_8888, true));
        RedoArray.clear();
    }

    /** Draws the stroke so far over the picture as it was before the stroke. */
    private void brush(int action, float x, float y, Matrix inverse) {
        if (action == MotionEvent.ACTION_DOWN) {
            newStep();
            stroke = new Path();
            stroke.moveTo(x, y);
            strokePaint = brushPaint(inverse);
        } else if (stroke == null || action != MotionEvent.ACTION_MOVE) {
            return;
        }
        // On ACTION_DOWN this joins the point to itself, which the round cap draws as a dot.
        stroke.lineTo(x, y);
        Canvas canvas = new Canvas(edited);
        // Clearing, redrawing the saved step and then the whole path means each part of the stroke
        // is applied once, however often the path is redrawn; drawing only new segments onto
        // edited would apply the blurred overlaps again.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(UndoArray.get(UndoArray.size() - 1), 0, 0, null);
        canvas.drawPath(stroke, strokePaint);
    }

    /** The brush of a stroke; its width, smoothness, mode and zoom stay as they are until it ends. */
    private Paint brushPaint(Matrix inverse) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // The brush is strokeWidth wide on the screen, whatever the zoom.
        paint.setStrokeWidth(inverse.mapRadius(strokeWidth));
        // DST_OUT removes alpha from edited wherever the stroke covers, and the blur softens that
        // edge.
        if (mode == 0) {
            // The mask filter is created only for a positive smoothness; 0 gives a hard edge.
            if (smoothness > 0) {
                paint.setMaskFilter(new BlurMaskFilter(inverse.mapRadius(smoothness / 2f), BlurMaskFilter.Blur.NORMAL));
            }
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        } else {
            // Both bitmaps have the same size, so the shader puts each original pixel back at its
            // own place; SRC replaces the pixel, alpha included.
            paint.setShader(new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        }
        return paint;
    }

    /** Clears the connected pixels whose channels all lie within threshold of the touched one. */
    private void fill(int x, int y) {
        int width = edited.getWidth();
        int height = edited.getHeight();
        // Taps outside the picture change nothing.
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return;
        }
        int[] pixels = new int[width * height];
        edited.getPixels(pixels, 0, width, 0, 0, width, height);
        // Every pixel is compared with this touched colour, not with its neighbour, so the fill
        // cannot drift across a gradual change of colour.
        int target = pixels[y * width + x];
        // Each index is marked when it is pushed, so it is pushed at most once and a stack of
        // pixels.length entries cannot overflow.
        boolean[] seen = new boolean[pixels.length];
        int[] stack = new int[pixels.length];
        int size = 0;
        stack[size++] = y * width + x;
        seen[y * width + x] = true;
        while (size > 0) {
            int index = stack[--size];
            // A pixel that is not alike is neither cleared nor expanded, so only the 4-connected
            // region of alike pixels is cleared.
            if (!alike(pixels[index], target)) {
                continue;
            }
            pixels[index] = Color.TRANSPARENT;
            int px = index % width;
            int py = index / width;
            // At an edge the neighbour is −1, so the fill never wraps to the next row: in a
            // 200-wide picture, index 199 has no right neighbour, although 200 would be the next
            // row's first pixel.
            int[] next = {px > 0 ? index - 1 : -1, px < width - 1 ? index + 1 : -1,
                    py > 0 ? index - width : -1, py < height - 1 ? index + width : -1};
            for (int n : next) {
                if (n >= 0 && !seen[n]) {
                    seen[n] = true;
                    stack[size++] = n;
                }
            }
        }
        // Writes the whole array back in one call.
        edited.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Alpha counts too. With threshold 20, red 200 is alike to 215 but not to 221. Pixels that are
     * already cleared differ from an opaque target by 255 in alpha, so they stop the fill unless
     * threshold is at least 255.
     */
    private boolean alike(int a, int b) {
        return Math.abs(Color.alpha(a) - Color.alpha(b)) <= threshold
                && Math.abs(Color.red(a) - Color.red(b)) <= threshold
                && Math.abs(Color.green(a) - Color.green(b)) <= threshold
                && Math.abs(Color.blue(a) - Color.blue(b)) <= threshold;
    }
}
