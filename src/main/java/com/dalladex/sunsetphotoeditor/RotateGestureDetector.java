/*
 * Starts a rotation when a second finger comes down and ends it when any finger lifts. It turns
 * the angle change of the line from pointer 0 to pointer 1 into begin, rotate and end callbacks.
 * prevEvent is the baseline and moves forward only when onRotate returns true, so after a false
 * the next delta counts from the last accepted event.
 */
package com.dalladex.sunsetphotoeditor;

import android.content.Context;
import android.view.MotionEvent;

/**
 * A rotation runs while two fingers are down. getRotationDegreesDelta is how far the line through
 * the two fingers turned since the previous event, positive when it turned anticlockwise on the
 * screen.
 */
public class RotateGestureDetector extends BaseGestureDetector {

    public interface OnRotateGestureListener {
        boolean onRotateBegin(RotateGestureDetector detector);

        boolean onRotate(RotateGestureDetector detector);

        void onRotateEnd(RotateGestureDetector detector);
    }

    public static class SimpleOnRotateGestureListener implements OnRotateGestureListener {
        public boolean onRotateBegin(RotateGestureDetector detector) {
            return true;
        }

        public boolean onRotate(RotateGestureDetector detector) {
            return false;
        }

        public void onRotateEnd(RotateGestureDetector detector) {
        }
    }

    private final OnRotateGestureListener listener;
    /**
     * Overwritten on every move; it is a step, not a running total.
     */
    private float rotationDegreesDelta;

    public RotateGestureDetector(Context context, OnRotateGestureListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void handleStartEvent(int actionCode, MotionEvent event) {
        // Needs two pointers because angle reads pointer index 1.
        if (actionCode == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() >= 2) {
            reset();
            prevEvent = MotionEvent.obtain(event);
            updateStateByEvent(event);
            inProgress = listener.onRotateBegin(this);
        }
    }

    @Override
    protected void handleInProgressEvent(int actionCode, MotionEvent event) {
        switch (actionCode) {
            // Any finger lifting ends the rotation, even if two or more remain.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.onRotateEnd(this);
                reset();
                break;
            case MotionEvent.ACTION_MOVE:
                updateStateByEvent(event);
                if (listener.onRotate(this)) {
                    prevEvent.recycle();
                    prevEvent = MotionEvent.obtain(event);
                }
                break;
        }
    }

    @Override
    protected void updateStateByEvent(MotionEvent curr) {
        super.updateStateByEvent(curr);
        // Screen y grows downward, so atan2 here grows clockwise; taking current from previous
        // makes anticlockwise positive. For example, going from 10° to 5° gives +5.
        double delta = Math.toDegrees(angle(prevEvent) - angle(curr));
        // The shorter way round, so that crossing the horizontal gives no jump of 360 degrees.
        if (delta > 180) {
            delta -= 360;
        } else if (delta < -180) {
            delta += 360;
        }
        rotationDegreesDelta = (float) delta;
    }

    /** Angle of the line from the first finger to the second, in screen coordinates. */
    private static double angle(MotionEvent event) {
        return Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0));
    }

    public float getRotationDegreesDelta() {
        return rotationDegreesDelta;
    }
}
