/*
 * Turns raw touch events into one down callback and one up callback per single-finger press, and
 * tracks whether a press is still in progress.
 */
package com.meizu.media.common.utils;

import android.view.MotionEvent;

public class DownUpDetector {
    private boolean mStillDown;
    private DownUpListener mListener;

    public DownUpDetector(DownUpListener listener) {
        mListener = listener;
    }

    private void setState(boolean isDown, MotionEvent event) {
        // Repeated events in the same state are ignored, so the listener sees strictly alternating
        // onDown and onUp calls.
        if (isDown == mStillDown) {
            return;
        }
        mStillDown = isDown;
        if (mStillDown) {
            mListener.onDown(event);
        } else {
            mListener.onUp(event);
        }
    }

    public void onTouchEvent(MotionEvent event) {
        // The mask strips the pointer index bits, so multi-touch actions match the plain action
        // constants.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                setState(true, event);
                break;
            // A second pointer going down also ends the single-touch press.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setState(false, event);
                break;
        }
    }

    public boolean isDown() {
        return mStillDown;
    }

    public interface DownUpListener {
        public void onDown(MotionEvent event);
        public void onUp(MotionEvent event);
    }
}
