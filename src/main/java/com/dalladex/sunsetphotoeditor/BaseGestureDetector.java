/*
 * Tracks the touch events of one gesture for subclasses. onTouchEvent masks the action code and
 * passes it to handleStartEvent while inProgress is false, and to handleInProgressEvent once it is
 * true. Subclasses keep private copies of events in currEvent and prevEvent; updateStateByEvent
 * refreshes the current copy and reset recycles both.
 */
package com.dalladex.sunsetphotoeditor;

import android.content.Context;
import android.view.MotionEvent;

public abstract class BaseGestureDetector {

    protected final Context context;
    /**
     * Picks which abstract handler onTouchEvent calls; within this class only reset writes it,
     * setting it false.
     */
    protected boolean inProgress;

    protected MotionEvent currEvent;
    protected MotionEvent prevEvent;
    protected float currPressure;
    protected float prevPressure;
    protected long timeDelta;

    public BaseGestureDetector(Context context) {
        this.context = context;
    }

    protected abstract void handleInProgressEvent(int actionCode, MotionEvent event);

    protected abstract void handleStartEvent(int actionCode, MotionEvent event);

    protected void reset() {
        if (prevEvent != null) {
            prevEvent.recycle();
            prevEvent = null;
        }
        if (currEvent != null) {
            currEvent.recycle();
            currEvent = null;
        }
        inProgress = false;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    /**
     * Reads currEvent directly, so it must not be called before a copy has been stored or after
     * reset.
     */
    public long getEventTime() {
        return currEvent.getEventTime();
    }

    public long getTimeDelta() {
        return timeDelta;
    }

    /**
     * prevEvent must already be set, because its time and pressure are read without a null check;
     * this method leaves prevEvent unchanged.
     */
    protected void updateStateByEvent(MotionEvent curr) {
        final MotionEvent prev = prevEvent;

        // Reset currEvent
        if (currEvent != null) {
            currEvent.recycle();
            currEvent = null;
        }
        // obtain makes a copy, since the system may recycle the passed event once dispatch ends.
        currEvent = MotionEvent.obtain(curr);

        // Delta time
        timeDelta = curr.getEventTime() - prev.getEventTime();

        // Pressure
        currPressure = curr.getPressure(curr.getActionIndex());
        prevPressure = prev.getPressure(prev.getActionIndex());
    }

    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction() & MotionEvent.ACTION_MASK;

        if (!inProgress) {
            handleStartEvent(action, event);
        } else {
            handleInProgressEvent(action, event);
        }

        return true;
    }
}
