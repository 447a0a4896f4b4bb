/*
 * Lays out visible children in a four-column grid with fixed 78 dp rows, centring each child in
 * its cell; hidden children are laid out empty and take no cell. onMeasure computes the cell width
 * from the available width minus padding and forces an exact height of just enough rows for the
 * visible count. onLayout reuses that cell width, so it depends on a measure pass first.
 */
package com.meizu.media.music.feature.playing_interface.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.meizu.media.music.util.MusicTools;

public class MenuGridContainer extends FrameLayout {
    private int cellWidth = 0;
    private int cellHeight = MusicTools.dipToPx(78);

    public MenuGridContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuGridContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // E.g. width 1080 with 24 px padding on each side gives cells of 258 px.
        cellWidth = (MeasureSpec.getSize(widthMeasureSpec)-getPaddingLeft()-getPaddingRight()) / 4;
        int totalCount = getVisibleChildCount();
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                (totalCount + 3) / 4 * cellHeight + getPaddingTop() + getPaddingBottom(),
                MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = 0, y = 0, count = getChildCount(), index = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) {
                // A zero rect keeps a hidden child from drawing in a stale position.
                child.layout(0, 0, 0, 0);
                continue;
            }
            int column = index % 4;
            // The row's top is computed once, at its first column, from that child's height; the
            // rest of the row reuses it.
            if (column == 0) {
                y = getPaddingTop() + index / 4 * cellHeight +
                        (cellHeight - child.getMeasuredHeight()) / 2;
            }
            x = column * cellWidth + getPaddingLeft() +
                    (cellWidth - child.getMeasuredWidth()) / 2;
            child.layout(x, y, x + child.getMeasuredWidth(),
                    y + child.getMeasuredHeight());
            index++;
        }
    }

    private int getVisibleChildCount() {
        int visibleCount = 0;
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                visibleCount++;
            }
        }
        return visibleCount;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return super.generateLayoutParams(attrs);
    }
}
