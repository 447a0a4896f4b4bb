/*
 * A ListView that copies each touch to a separate event view, shifted to that view's vertical
 * position, and may swallow the touch so the list never handles it. It also reports scroll offset
 * changes to an OnListScrolledlListener. setEventView must be called before any copying happens;
 * with no event view, touches go straight to the list.
 */
package com.meizu.media.music.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

public class ScrollEventListView extends ListView {
    private OnListScrolledlListener mOnScrollProxy;
    private View mEventView = null;
    private int mTouchSlop = 0;
    private int mTitleHeight = 0;
    private PointF downPoint = new PointF();

    public interface OnListScrolledlListener {
        void onListScrolled(AbsListView absList, int firstVisibleItem,
                int visibleItemCount, int listTop);
    }

    public ScrollEventListView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public ScrollEventListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public ScrollEventListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public void setEventView(View view, int titleHeight) {
        mEventView = view;
        mTitleHeight = titleHeight;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mEventView != null) {
            // A copy is sent so the offset and any changed action do not alter the event the list
            // itself may receive; the copy is shifted up by the event view's Y.
            MotionEvent event = MotionEvent.obtain(ev);
            event.offsetLocation(0, 0 - mEventView.getY());
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downPoint.x = ev.getX();
                    downPoint.y = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = Math.abs(ev.getX() - downPoint.x);
                    float dy = Math.abs(ev.getY() - downPoint.y);
                    // Once the finger moves beyond the touch slop on either axis from the down
                    // point, the copy becomes ACTION_CANCEL so the event view drops its press
                    // while the list scrolls.
                    if (dy > mTouchSlop || dx > mTouchSlop) {
                        event.setAction(MotionEvent.ACTION_CANCEL);
                    }
                    break;
                default:
                    break;
            }
            mEventView.dispatchTouchEvent(event);
            int[] position = new int[2];
            mEventView.getLocationInWindow(position);
            // The touch is consumed when the down y lies between the event view's window top and
            // bottom and that visible view sits at or above mTitleHeight; e.g. top 100, height
            // 200, down y 150 and title height 120 returns true. Each branch recycles the copy
            // obtained above.
            if (downPoint.y >= position[1] && downPoint.y <= position[1] + mEventView.getHeight()) {
                if (mEventView.getVisibility() == View.VISIBLE && position[1] <= mTitleHeight) {
                    event.recycle();
                    return true;
                } else {
                    event.recycle();
                }
            } else {
                event.recycle();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollProxy != null) {
            // t is the new vertical scroll offset, passed on as listTop.
            mOnScrollProxy.onListScrolled(this, getFirstVisiblePosition(),
                    getChildCount(), t);
        }
    }

    public void setOnListScrolledlListener(OnListScrolledlListener listener) {
        mOnScrollProxy = listener;
    }
}
