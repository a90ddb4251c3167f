/*
 * Records the finger's path as points clamped into the bitmap and draws them as a line over the
 * bitmap. The view is sized to the bitmap, so touch coordinates are picture pixels. The outline
 * closes once the finger, after moving more than CLOSE_DISTANCE from the first point, comes back
 * within it; after that, touches are ignored. The points and the closed flag are static, so other
 * code can read them, and each constructor resets them.
 */
package com.dalladex.sunsetphotoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the picture at its own size and the outline that the finger traces on it. The traced
 * points, in the picture's pixels, are shared with CropView through the static list; each new view
 * starts a new outline.
 */
public class FreeCropView extends View {
    /**
     * Picture-pixel points in the order they were traced; touches add to it and onDraw reads it.
     */
    public static final List<Point> points = new ArrayList<>();
    /**
     * Static so that GetValue can answer without an instance.
     */
    private static boolean closed = false;
    // How near the first point the finger must come back to close the outline.
    private static final int CLOSE_DISTANCE = 25;

    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Per view; stops the outline from closing at once while the first moves are still near the
     * start.
     */
    private boolean leftFirstPoint = false;

    public FreeCropView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
        points.clear();
        closed = false;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        paint.setColor(Color.parseColor("#18FFFF"));
    }

    /** True when the outline is closed, so that its inside is kept; false keeps the outside. */
    public static boolean GetValue() {
        return closed;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs, so one view pixel is one picture pixel and touches
        // need no mapping.
        setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, null);
        if (points.isEmpty()) {
            return;
        }
        Path path = new Path();
        path.moveTo(points.get(0).x, points.get(0).y);
        for (int i = 1; i < points.size(); i++) {
            path.lineTo(points.get(i).x, points.get(i).y);
        }
        // Closing adds the segment from the last point back to the first.
        if (closed) {
            path.close();
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Only down and move add points; lifting does not end the outline, so the next touch
        // carries on from the last point.
        if (closed || (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE)) {
            return true;
        }
        // Clamps into the bitmap: for a width of 300, x = 320 becomes 299 and x = −5 becomes 0.
        int x = Math.max(0, Math.min((int) event.getX(), bitmap.getWidth() - 1));
        int y = Math.max(0, Math.min((int) event.getY(), bitmap.getHeight() - 1));
        if (!points.isEmpty()) {
            Point first = points.get(0);
            double distance = Math.hypot(x - first.x, y - first.y);
            if (distance > CLOSE_DISTANCE) {
                leftFirstPoint = true;
            } else if (leftFirstPoint) {
                closed = true;
                invalidate();
                return true;
            }
        }
        points.add(new Point(x, y));
        invalidate();
        return true;
    }
}
