/*
 * Linear layout that still passes each touch event on to its children but always reports it as
 * unhandled, so its parent goes on to offer the event to other views.
 */
package com.meizu.media.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class HeaderFooterContainer extends LinearLayout {

    public HeaderFooterContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HeaderFooterContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderFooterContainer(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        super.dispatchTouchEvent(event);
        // Because the result is always false, this view is not sent the rest of a gesture after
        // ACTION_DOWN.
        return false;
    }
}
