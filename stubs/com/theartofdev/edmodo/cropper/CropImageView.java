// Stand-in for the Android Image Cropper library's CropImageView, which is not served here: it shows
// the picture with a crop window that dragging an edge or a corner resizes, and crops to it.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {
    private static final float MIN_SIZE = 20f;
    private static final float TOUCH_SLOP = 24f;

    private Bitmap bitmap;
    // The crop window, in the picture's pixels.
    private final RectF window = new RectF();
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private boolean fixedAspectRatio;
    private boolean dragLeft, dragTop, dragRight, dragBottom;

    private final Paint shadePaint = new Paint();
    private final Paint borderPaint = new Paint();

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadePaint.setColor(Color.argb(150, 0, 0, 0));
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetWindow();
        requestLayout();
    }

    /**
     * The ratio is only stored, and the window is reset only when the ratio is already fixed. The
     * library's setAspectRatio also turns the fixed ratio on.
     */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        if (fixedAspectRatio) {
            resetWindow();
        }
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
        if (fixedAspectRatio) {
            resetWindow();
        }
    }

    public void rotateImage(int degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        resetWindow();
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        int left = Math.round(window.left);
        int top = Math.round(window.top);
        int width = Math.min(Math.round(window.right), bitmap.getWidth()) - left;
        int height = Math.min(Math.round(window.bottom), bitmap.getHeight()) - top;
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    /** The whole picture, or its largest centred part of the fixed ratio. */
    private void resetWindow() {
        if (bitmap == null) {
            return;
        }
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        if (fixedAspectRatio) {
            float ratio = (float) aspectRatioX / aspectRatioY;
            if (width / height > ratio) {
                width = height * ratio;
            } else {
                height = width / ratio;
            }
        }
        float left = (bitmap.getWidth() - width) / 2;
        float top = (bitmap.getHeight() - height) / 2;
        window.set(left, top, left + width, top + height);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = bitmap == null ? 0 : bitmap.getWidth();
        int height = bitmap == null ? 0 : bitmap.getHeight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /** Scale of the picture fitted and centred in the view. */
    private float scale() {
        return Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
    }

    private float offsetX() {
        return (getWidth() - bitmap.getWidth() * scale()) / 2;
    }

    private float offsetY() {
        return (getHeight() - bitmap.getHeight() * scale()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = scale();
        canvas.save();
        canvas.translate(offsetX(), offsetY());
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.drawRect(0, 0, bitmap.getWidth(), window.top, shadePaint);
        canvas.drawRect(0, window.bottom, bitmap.getWidth(), bitmap.getHeight(), shadePaint);
        canvas.drawRect(0, window.top, window.left, window.bottom, shadePaint);
        canvas.drawRect(window.right, window.top, bitmap.getWidth(), window.bottom, shadePaint);
        canvas.drawRect(window, borderPaint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        float scale = scale();
        float x = (event.getX() - offsetX()) / scale;
        float y = (event.getY() - offsetY()) / scale;
        float slop = TOUCH_SLOP / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                boolean withinY = y > window.top - slop && y < window.bottom + slop;
                boolean withinX = x > window.left - slop && x < window.right + slop;
                dragLeft = withinY && Math.abs(x - window.left) < slop;
                dragRight = withinY && !dragLeft && Math.abs(x - window.right) < slop;
                dragTop = withinX && Math.abs(y - window.top) < slop;
                dragBottom = withinX && !dragTop && Math.abs(y - window.bottom) < slop;
                // A press inside the window but away from its edges is not taken, so this stub
                // never moves the window. The library moves the window when it is dragged from the
                // inside.
                return dragLeft || dragRight || dragTop || dragBottom;
            case MotionEvent.ACTION_MOVE:
                resize(x, y);
                return true;
            default:
                return true;
        }
    }

    private void resize(float x, float y) {
        RectF r = new RectF(window);
        if (dragLeft) {
            r.left = Math.max(0, Math.min(x, r.right - MIN_SIZE));
        }
        if (dragRight) {
            r.right = Math.min(bitmap.getWidth(), Math.max(x, r.left + MIN_SIZE));
        }
        if (dragTop) {
            r.top = Math.max(0, Math.min(y, r.bottom - MIN_SIZE));
        }
        if (dragBottom) {
            r.bottom = Math.min(bitmap.getHeight(), Math.max(y, r.top + MIN_SIZE));
        }
        if (fixedAspectRatio) {
            float ratio = (float) aspectRatioX / aspectRatioY;
            if (dragLeft || dragRight) {
                float height = r.width() / ratio;
                if (dragTop) {
                    r.top = r.bottom - height;
                } else if (dragBottom) {
                    r.bottom = r.top + height;
                } else {
                    float centerY = r.centerY();
                    r.top = centerY - height / 2;
                    r.bottom = centerY + height / 2;
                }
            } else {
                float width = r.height() * ratio;
                float centerX = r.centerX();
                r.left = centerX - width / 2;
                r.right = centerX + width / 2;
            }
            // A window of this ratio that leaves the picture is not taken; the last one stays.
            if (r.left < 0 || r.top < 0 || r.right > bitmap.getWidth() || r.bottom > bitmap.getHeight()) {
                return;
            }
        }
        window.set(r);
        invalidate();
    }
}
