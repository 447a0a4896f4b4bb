package com.meizu.media.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Radio-button tab bar of the title view. Its scroller keeps the tab buttons and draws a line under
 * the current tab, which follows the pager while it scrolls between two tabs.
 */
public class TabRadioGroup extends RadioGroup {

    private final TabScroller mTabScroller = new TabScroller();
    private final Paint mIndicatorPaint = new Paint();
    private final int mIndicatorHeight;

    public TabRadioGroup(Context context) {
        this(context, null);
    }

    public TabRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mIndicatorPaint.setColor(0xFF1E88E5);
        mIndicatorHeight = Math.round(2 * getResources().getDisplayMetrics().density);
    }

    public TabScroller getTabScroller() {
        return mTabScroller;
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        mTabScroller.mTabs.remove(child);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        mTabScroller.drawIndicator(canvas);
    }

    public class TabScroller {
        private final List<View> mTabs = new ArrayList<View>();
        private int mPosition;
        private float mOffset;

        public void addTabView(View tab) {
            mTabs.add(tab);
            invalidate();
        }

        public void setCurrentTab(int position) {
            onTabScrolled(position, 0f);
        }

        /**
         * positionOffset (0..1) is how far the pager has moved from tab position towards the next.
         */
        public void onTabScrolled(int position, float positionOffset) {
            mPosition = position;
            mOffset = positionOffset;
            invalidate();
        }

        private void drawIndicator(Canvas canvas) {
            if (mPosition < 0 || mPosition >= mTabs.size()) {
                return;
            }
            View tab = mTabs.get(mPosition);
            float left = tab.getLeft();
            float right = tab.getRight();
            if (mOffset > 0 && mPosition + 1 < mTabs.size()) {
                View next = mTabs.get(mPosition + 1);
                left += (next.getLeft() - left) * mOffset;
                right += (next.getRight() - right) * mOffset;
            }
            canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mIndicatorPaint);
        }
    }
}
