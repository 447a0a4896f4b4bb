/*
 * Grid view that keeps a header and a footer as siblings in its parent FrameLayout rather than as
 * grid items, and reserves their measured heights as extra top and bottom padding. On each scroll
 * it translates the header to end at the first visible child's top and the footer to start at the
 * last child's bottom, clamped to the bottom edge. While a header is set, touches are split by
 * direction: vertical drags go to the grid, horizontal ones to the header, and the losing side
 * gets a cancel. The add methods must run after the grid is attached to a FrameLayout.
 */
package com.meizu.media.common.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.common.util.reflect.ReflectInvoker;
import com.meizu.media.common.R;

/**
 * HeaderGridView在父FrameLayout中放置头部和底部视图，并让其跟随GridView滑动
 */
public class HeaderGridView extends GridView{
    private View mHeaderView = null;
    /**
     * Header height currently inside the top padding; removal and re-measure subtract exactly this
     * value, so it must match what was added.
     */
    private int mHeaderHeight = 0;
    /**
     * Last translation given to the header, used by onTouchEvent to move touch coordinates into
     * the header's frame.
     */
    private float mHeaderPostionOffset = 0;
    /**
     * 滑动过程中设置footer的translationY，让其跟随列表底部滑动
     */
    private View mFooterView = null;
    /**
     * Footer height currently inside the bottom padding, kept in step like mHeaderHeight.
     */
    private int mFooterHeight = 0;
    private int mTouchSlop = 0;


    // 头部文字居中时向上偏移的距离
    private int mHoderTextOffset = 0;

    public HeaderGridView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mHoderTextOffset =  context.getResources().getDimensionPixelOffset(R.dimen.header_grid_view_holder_text_paddingtop);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mHoderTextOffset = context.getResources().getDimensionPixelOffset(R.dimen.header_grid_view_holder_text_paddingtop);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mHoderTextOffset = context.getResources().getDimensionPixelOffset(R.dimen.header_grid_view_holder_text_paddingtop);
    }

    public void addHeaderView(View headerView) {
        if (headerView == null) {
            return;
        }
        // Only one header is kept; the old one is removed first, which also takes its height out
        // of the top padding.
        if (mHeaderView != null) {
            removeHeaderView();
        }

        ViewParent parent = getParent();
        if (parent instanceof FrameLayout) {
            mHeaderView = headerView;
            ((FrameLayout) parent).addView(mHeaderView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            resetHeaderHeight();
        } else {
            throw new IllegalStateException("ParentView must be FrameLayout");
        }
    }

    public void removeHeaderView() {
        if (mHeaderView == null) {
            return;
        }
        ViewParent parent = getParent();
        if (parent instanceof FrameLayout) {
            ((FrameLayout) parent).removeView(mHeaderView);
        }
        // Calls super directly so the overridden setPadding does not add the header height back
        // in.
        super.setPadding(getPaddingLeft(), getPaddingTop() - mHeaderHeight, getPaddingRight(), getPaddingBottom());
        mHeaderHeight = 0;
        mHeaderView = null;
    }

    public void resetHeaderHeight() {
        if (mHeaderView != null) {
            int orgin = mHeaderHeight;
            // measure(0, 0) passes UNSPECIFIED specs, so the header reports its unconstrained
            // height.
            mHeaderView.measure(0, 0);
            mHeaderHeight = mHeaderView.getMeasuredHeight();
            // Swaps the old height for the new one; top padding 130 with old height 100 and new
            // height 120 becomes 150.
            super.setPadding(getPaddingLeft(), getPaddingTop() - orgin + mHeaderHeight,
                    getPaddingRight(), getPaddingBottom());
            setHoldTextLocation();
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Callers pass padding without header and footer; with header 120 and footer 60,
        // setPadding(0, 10, 0, 0) gives top 130 and bottom 60.
        super.setPadding(left, top + mHeaderHeight, right, bottom + mFooterHeight);
    }

    public void addFooterView(View footerView) {
        if (footerView == null) {
            return;
        }
        if (mFooterView != null) {
            removeFooterView();
        }

        ViewParent parent = getParent();
        if (parent instanceof FrameLayout) {
            mFooterView = footerView;
            ((FrameLayout) parent).addView(mFooterView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            resetFooterHeight();
        } else {
            throw new IllegalStateException("ParentView must be FrameLayout");
        }
    }

    public void resetFooterHeight() {
        if (mFooterView != null) {
            int orgin = mFooterHeight;
            mFooterView.measure(0, 0);
            mFooterHeight = mFooterView.getMeasuredHeight();
            super.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(),
                    getPaddingBottom() - orgin + mFooterHeight);
        }
    }

    public void removeFooterView() {
        if (mFooterView == null) {
            return;
        }
        ViewParent parent = getParent();
        if (parent instanceof FrameLayout) {
            ((FrameLayout) parent).removeView(mFooterView);
        }
        // Uses super so the footer height is removed without being added back.
        super.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() - mFooterHeight);
        mFooterHeight = 0;
        mFooterView = null;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mHeaderView != null) {
            float translationY = getTranslationY();
            int count = getChildCount();
            if (count > 0) {
                // With header 120 and the first child's top at 120 the header offset is 0; after
                // scrolling 50 pixels the top is 70 and the header moves up 50.
                translationY += getChildAt(0).getTop() - mHeaderHeight;
            }
            mHeaderView.setTranslationY(translationY);
            mHeaderPostionOffset = translationY;
       }
       if (mFooterView != null) {
           float translationY = getTranslationY();
           int count = getChildCount();
           if (count > 0) {
               count = count - 1;
               translationY += getChildAt(count).getBottom();
           }
           // Keeps the footer from rising above the bottom padding edge: height 1000 and bottom
           // padding 60 with the last row ending at 400 still puts the footer at 940.
           translationY = Math.max(getHeight() - getPaddingBottom(), translationY);
           mFooterView.setTranslationY(translationY);
       }
    }

    /**
     * GridView只能上下滑动，横向滑动交给headerView处理，
     * 故给两者添加scroll标记，确定滑动方向后，向另一者发送CANCEL事件
     */
    private static final int STATE_ORI = 0;
    private static final int STATE_HEADER = 1;
    private static final int STATE_GRID = 2;

    /**
     * Owner of the current gesture: STATE_ORI until a direction is chosen, then STATE_HEADER or
     * STATE_GRID.
     */
    private int receiveState = 0;
    private PointF downPoint = new PointF();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mHeaderView != null) {
            final MotionEvent head = MotionEvent.obtain(event);
            // The copy is shifted by the header's last translation so it matches where the header
            // is drawn; the original keeps grid coordinates.
            head.offsetLocation(0, -mHeaderPostionOffset);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    receiveState = STATE_ORI;
                    downPoint.x = event.getX();
                    downPoint.y = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = Math.abs(event.getX() - downPoint.x);
                    float dy = Math.abs(event.getY() - downPoint.y);
                    // Only an undecided gesture can pick an owner, so the choice holds until the
                    // gesture ends; dx 30, dy 5 with slop 16 selects the header.
                    if (dy > dx && dy > mTouchSlop && receiveState == STATE_ORI) {
                        receiveState = STATE_GRID;
                        head.setAction(MotionEvent.ACTION_CANCEL);
                        mHeaderView.dispatchTouchEvent(head);
                    }
                    if (dx > dy && dx > mTouchSlop && receiveState == STATE_ORI) {
                        receiveState = STATE_HEADER;
                        // The incoming event itself becomes a cancel so the grid abandons its
                        // press or scroll.
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(event);
                    }
                    break;
                default:
                    // Up, cancel and other actions reset ownership, so both the header and the
                    // grid receive the ending event.
                    receiveState = STATE_ORI;
                    break;
            }
            if ((receiveState == STATE_ORI || receiveState == STATE_HEADER)) {
                mHeaderView.dispatchTouchEvent(head);
            }
        }
        // When the header owns the gesture the grid skips the event but still reports it handled,
        // so later events keep arriving here.
        boolean value = true;
        if (receiveState == STATE_ORI || receiveState == STATE_GRID) {
            value = super.onTouchEvent(event);
        }
        return value;
    }

   //头部holder文字居中时需要其向上偏移一段距离
    private void setHoldTextLocation() {
        // Runs after each header re-measure; the AbsListView method is reached by reflection, and
        // any exception is only logged so the grid keeps working without it.
        try{
            new ReflectInvoker(AbsListView.class, this).invoke("setDelayTopOverScrollOffset",new Object[]{Integer.TYPE, mHoderTextOffset});
        }catch(Exception e){
            Log.e("HeaderGridView","setHoldTextLocation: "+ e);
        }
    }
}
