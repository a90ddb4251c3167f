/*
 * Turns touch events into begin, move and end callbacks that carry the movement of the fingers'
 * mean position. handleStartEvent begins on the first finger down, and handleInProgressEvent ends,
 * updates or re-bases the gesture. prevEvent is the baseline for the next delta and moves forward
 * only when onMove returns true. A listener that returns false therefore gets deltas measured from
 * the last accepted event. A finger that comes or goes re-bases without a callback.
 */
package com.dalladex.sunsetphotoeditor;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * A move runs from the first finger down to the last finger up. The focus is the mean of the
 * fingers on the screen, and getFocusDelta is how far it moved since the previous event.
 */
public class MoveGestureDetector extends BaseGestureDetector {

    public interface OnMoveGestureListener {
        boolean onMoveBegin(MoveGestureDetector detector);

        boolean onMove(MoveGestureDetector detector);

        void onMoveEnd(MoveGestureDetector detector);
    }

    /**
     * onMove returns false, so the baseline never moves forward and each delta runs from the
     * gesture's start or the last finger change.
     */
    public static class SimpleOnMoveGestureListener implements OnMoveGestureListener {
        public boolean onMoveBegin(MoveGestureDetector detector) {
            return true;
        }

        public boolean onMove(MoveGestureDetector detector) {
            return false;
        }

        public void onMoveEnd(MoveGestureDetector detector) {
        }
    }

    private final OnMoveGestureListener listener;
    /**
     * One reused PointF, so the returned object changes on every move; callers who keep it must
     * copy it.
     */
    private final PointF focusDelta = new PointF();

    public MoveGestureDetector(Context context, OnMoveGestureListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void handleStartEvent(int actionCode, MotionEvent event) {
        // Only the first finger down starts a move, and a false from onMoveBegin leaves inProgress
        // false.
        if (actionCode == MotionEvent.ACTION_DOWN) {
            reset();
            // Keeps its own copy, because the event passed in belongs to the caller and may be
            // recycled after dispatch.
            prevEvent = MotionEvent.obtain(event);
            // Here prevEvent is the current event, so the first delta is (0, 0).
            updateStateByEvent(event);
            inProgress = listener.onMoveBegin(this);
        }
    }

    @Override
    protected void handleInProgressEvent(int actionCode, MotionEvent event) {
        switch (actionCode) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.onMoveEnd(this);
                reset();
                break;
            case MotionEvent.ACTION_MOVE:
                updateStateByEvent(event);
                // True takes this event as the new baseline; false keeps the old one.
                if (listener.onMove(this)) {
                    startFrom(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // The mean jumps when a finger comes or goes, so the next delta is measured from
                // the fingers that stay.
                startFrom(event);
                break;
        }
    }

    private void startFrom(MotionEvent event) {
        // Returns the old copy to the MotionEvent pool before replacing it.
        prevEvent.recycle();
        prevEvent = MotionEvent.obtain(event);
    }

    @Override
    protected void updateStateByEvent(MotionEvent curr) {
        super.updateStateByEvent(curr);
        PointF currFocus = focus(curr);
        PointF prevFocus = focus(prevEvent);
        focusDelta.set(currFocus.x - prevFocus.x, currFocus.y - prevFocus.y);
    }

    /** The mean of the fingers, leaving out one that is being lifted. */
    private static PointF focus(MotionEvent event) {
        // On ACTION_POINTER_UP the lifted pointer is still in the event. Leaving it out puts the
        // focus where the remaining fingers are: with fingers at x = 100 and 300, lifting the
        // second gives 100, not 200.
        int lifted = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sumX = 0, sumY = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != lifted) {
                sumX += event.getX(i);
                sumY += event.getY(i);
                count++;
            }
        }
        // count is at least 1, since ACTION_POINTER_UP always has two or more pointers.
        return new PointF(sumX / count, sumY / count);
    }

    public PointF getFocusDelta() {
        return focusDelta;
    }
}
