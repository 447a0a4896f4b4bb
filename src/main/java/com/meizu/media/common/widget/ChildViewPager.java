/*
 * A ViewPager for use inside another scrolling parent. It asks the parent not to intercept
 * touches, and it forwards each touch by hand to the child whose Integer tag equals the current
 * item. A horizontal drag past the touch slop sends that child one ACTION_CANCEL, and forwarding
 * then stops until the next ACTION_DOWN.
 */
package com.meizu.media.common.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class ChildViewPager extends ViewPager{
    private int mTouchSlop = 0;
    private PointF downPoint = new PointF();
    /**
     * True while the current page's child still receives forwarded events. It is reset on each
     * ACTION_DOWN and cleared once a horizontal drag is recognised.
     */
    private boolean touchItem = true;
    public ChildViewPager(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public ChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Called for every event, so an enclosing scroll container cannot take over a gesture that
        // starts on this pager.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.onInterceptTouchEvent(ev);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int scollX = getScrollX();
        boolean handle = super.onTouchEvent(ev);
        if(scollX != getScrollX()){
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        for(int i = 0 ; i < getChildCount() ; i++){
            View childView = getChildAt(i);
            if(childView.getTag() instanceof Integer && ((Integer)childView.getTag()) == getCurrentItem()){
                switch (ev.getAction()){
                    case MotionEvent.ACTION_MOVE:{
                        float dx  = Math.abs(ev.getX() - downPoint.x);
                        float dy = Math.abs(ev.getY() - downPoint.y);
                        // Example: with a slop of 16, a move of 30 across and 10 down cancels the
                        // child, while 30 across and 40 down does not.
                        if(dx > dy && dx > mTouchSlop && touchItem){
                            touchItem = false;
                            // The event is changed in place after super has already handled it, so
                            // the pager itself saw the original move.
                            ev.setAction(MotionEvent.ACTION_CANCEL);
                            childView.dispatchTouchEvent(ev);
                        }
                    }
                    break;
                    case MotionEvent.ACTION_DOWN: {
                        touchItem = true;
                        downPoint.x = ev.getX();
                        downPoint.y = ev.getY();
                        break;
                    }
                }

                if(touchItem)
                    childView.dispatchTouchEvent(ev);
                break;
            }
        }
        return handle;
    }
}
