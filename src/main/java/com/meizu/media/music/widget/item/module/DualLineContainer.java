/*
 * Lays out a ListAdapter's views in one row when they fit, otherwise in two rows, inside a
 * horizontal scroll view. The outer view stores its width minus padding, then its superclass
 * measures the inner ViewGroup, which reads that width through getParent to pick a layout mode.
 * The inner group rebuilds its children on every data change, and its onLayout only reads the
 * offsets, mode and split left by the last measure.
 */
package com.meizu.media.music.widget.item.module;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.ListAdapter;

import com.ruiwei.media.music.R;

import java.util.ArrayList;

/**
 * 双行容器，{@link ListAdapter}的元素，先水平填充，排满一行后再填充新的一行
 */
public class DualLineContainer extends HorizontalScrollView {

    /**
     * Width offered to the inner group; it is refreshed at the start of each measure pass of this
     * view.
     */
    private int suggestedWidth;
    private DualLineContainerInner inner;
    public DualLineContainer(Context context) {
        this(context, null);
    }

    public DualLineContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DualLineContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Styleable index 0 is read as the horizontal divider size and index 1 as the vertical
        // one, both defaulting to 0.
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.DualLineContainer, defStyleAttr, 0);
        int horizontalDividerSize = a.getDimensionPixelSize(0, 0);
        int verticalDividerSize = a.getDimensionPixelSize(1, 0);
        a.recycle();
        inner = new DualLineContainerInner(context);
        inner.horizontalDividerSize = horizontalDividerSize;
        inner.verticalDividerSize = verticalDividerSize;
        addView(inner);
        setHorizontalScrollBarEnabled(false);
    }

    public void setAdapter(ListAdapter adapter) {
        inner.setAdapter(adapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Must run before super.onMeasure, because that call measures the inner group, which reads
        // suggestedWidth; otherwise it would see the previous pass's width.
        suggestedWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Holds one child per adapter position; measure fills every layout field and onLayout only
     * reads them.
     */
    private static class DualLineContainerInner extends ViewGroup {

        private static final int LAYOUT_MODE_SINGLE_LINE = 0;
        private static final int LAYOUT_MODE_DUAL_LINE = 1;
        private static final int LAYOUT_MODE_DUAL_LINE_SCROLL = 2;

        private int horizontalDividerSize;
        private int verticalDividerSize;
        /**
         * Right edge of each child, relative to the left padding, as if all sat in one row: widths
         * 100, 100, 100 with divider 10 give 100, 210, 320.
         */
        private ArrayList<Integer> childLengthHolder = new ArrayList<>();
        private ArrayList<Integer> childHeightHolder = new ArrayList<>();
        private int mLayoutMode;
        /**
         * Index of the last child in the upper row; later children go to the lower row.
         */
        private int divideIndex;
        /**
         * Running length at divideIndex, which is the upper row's width; onLayout shifts the lower
         * row left by it plus one divider.
         */
        private int upperWidth;
        private int upperHeight;
        private int lowerHeight;
        private ListAdapter adapter;
        private DataSetObserver dataSetObserver;
        /**
         * Set while children are swapped, so measure and layout passes during the swap return at
         * once.
         */
        private boolean blockLayout;

        public DualLineContainerInner(Context context) {
            this(context, null);
        }

        public DualLineContainerInner(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public DualLineContainerInner(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        /**
         * adapter must not be null, since it is read and registered right away; the old adapter's
         * observer is removed so its changes no longer rebuild this view.
         */
        public void setAdapter(ListAdapter adapter) {
            if (this.adapter!=null && dataSetObserver!=null) {
                this.adapter.unregisterDataSetObserver(dataSetObserver);
            }
            this.adapter = adapter;
            updateChildViews();
            adapter.registerDataSetObserver(dataSetObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    updateChildViews();
                }

                @Override
                public void onInvalidated() {
                    updateChildViews();
                }
            });
        }

        /**
         * Discards all children and asks the adapter for a new view at each position, offering
         * none for reuse, then requests a single layout.
         */
        private void updateChildViews() {
            blockLayout = true;
            removeAllViews();
            int count = adapter.getCount();
            for (int i=0;i<count;i++) {
                addView(adapter.getView(i, null, this));
            }
            blockLayout = false;
            requestLayout();
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            if (blockLayout) {
                return;
            }
            final int childCount = getChildCount();
            if (childCount == 0) {
                return;
            }
            switch (mLayoutMode) {
                default:
                // Unknown modes fall through to one row; each child's right edge is its running
                // length and its left edge that minus its width.
                case LAYOUT_MODE_SINGLE_LINE: {
                    for (int i=0;i<childCount;i++) {
                        final View child =  getChildAt(i);
                        child.layout(
                                getPaddingLeft() + childLengthHolder.get(i) - child.getMeasuredWidth(),
                                getPaddingTop(),
                                getPaddingLeft() + childLengthHolder.get(i),
                                getPaddingTop() + child.getMeasuredHeight());
                    }
                    break;
                }
                case LAYOUT_MODE_DUAL_LINE_SCROLL:
                case LAYOUT_MODE_DUAL_LINE: {
                    for (int i=0;i<=divideIndex;i++) {
                        final View upperChild = getChildAt(i);
                        upperChild.layout(
                                getPaddingLeft() + childLengthHolder.get(i) - upperChild.getMeasuredWidth(),
                                getPaddingTop(),
                                getPaddingLeft() + childLengthHolder.get(i),
                                getPaddingTop() + upperChild.getMeasuredHeight());
                    }
                    int bottomTop = getPaddingTop() + upperHeight + verticalDividerSize;
                    // Rebases lower running lengths to the row start: with lengths 100, 210, 320,
                    // divider 10 and divideIndex 0, the second child's right edge is 210 - 110 =
                    // 100.
                    int hOffset = getPaddingLeft() - (upperWidth + horizontalDividerSize);
                    for (int i=divideIndex+1;i<getChildCount();i++) {
                        final View lowerChild = getChildAt(i);
                        lowerChild.layout(
                                hOffset + childLengthHolder.get(i) - lowerChild.getMeasuredWidth(),
                                bottomTop,
                                hOffset + childLengthHolder.get(i),
                                bottomTop + lowerChild.getMeasuredHeight());
                    }
                    break;
                }

            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (blockLayout) {
                return;
            }
            // Without a DualLineContainer parent suggestWidth stays 0, so any content wider than 0
            // is split into two rows.
            int suggestWidth = 0;
            final ViewParent parent = getParent();
            if (parent instanceof DualLineContainer) {
                suggestWidth = ((DualLineContainer) parent).suggestedWidth;
                final ViewGroup.LayoutParams layoutParams = getLayoutParams();
                if (layoutParams instanceof MarginLayoutParams) {
                    final MarginLayoutParams mp = (MarginLayoutParams) layoutParams;
                    suggestWidth -= mp.leftMargin + mp.rightMargin;
                }
            }
            final int childCount = getChildCount();
            if (childCount == 0) {
                setMeasuredDimension(0, 0);
                return;
            }
            // 先计算每个只有一行时的个子View位置
            childLengthHolder.clear();
            childHeightHolder.clear();
            // Starting at minus one divider counts dividers only between children: n children give
            // their widths plus n - 1 dividers.
            int totalWidth = -horizontalDividerSize;
            for (int i=0;i<childCount;i++) {
                final View child =  getChildAt(i);
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                totalWidth += horizontalDividerSize + child.getMeasuredWidth();
                childLengthHolder.add(totalWidth);
                childHeightHolder.add(child.getMeasuredHeight());
            }
            if (totalWidth <= suggestWidth) { // 只需要一行
                mLayoutMode = LAYOUT_MODE_SINGLE_LINE;
            } else { // 需要两行
                int index;
                // Scans back for the last child whose running length fits; if none fits, index
                // ends at -1 and the first child sits alone in the upper row.
                for(index =  childCount - 1; index >= 0; index--){
                    if (childLengthHolder.get(index) > suggestWidth) continue;
                    else break;
                }
                // The remainder after the upper row and one divider then decides: with
                // suggestWidth 250 and lengths 100, 210, 320, divideIndex is 1 and the remaining
                // 100 fits, giving two fixed rows.
                divideIndex = index < 0 ? 0 : index;
                // 刚好可以放双行，则放双行
                if (totalWidth - childLengthHolder.get(divideIndex) - horizontalDividerSize <= suggestWidth) {
                    mLayoutMode = LAYOUT_MODE_DUAL_LINE;
                } else { // 则放两行，但是其中一行可以滑动
                    mLayoutMode = LAYOUT_MODE_DUAL_LINE_SCROLL;
                }
            }
            if (mLayoutMode == LAYOUT_MODE_DUAL_LINE_SCROLL) {
                // The split moves to the running length nearest half the content, ties keeping the
                // earlier index: with lengths 100, 210, 320 the half is 155, both 100 and 210 are
                // 55 away, so divideIndex is 0 and the rows are 100 and 210 wide.
                int averageWidth = (totalWidth - horizontalDividerSize) / 2;
                int offset = Integer.MAX_VALUE;
                for (int i = 0;i<childCount;i++) {
                    int tmp = Math.abs(childLengthHolder.get(i) - averageWidth);
                    if (tmp < offset) {
                        offset = tmp;
                        divideIndex = i;
                    }
                }
                // The measured width is the wider row, without padding; in scroll mode it can
                // exceed suggestWidth, letting the outer scroll view scroll across it.
                upperWidth = childLengthHolder.get(divideIndex);
                int bottomLineTotalWidth = totalWidth - upperWidth - horizontalDividerSize;
                if (upperWidth > bottomLineTotalWidth) { // 上行的宽度大
                    totalWidth = upperWidth;
                } else { // 下行的宽度大
                    totalWidth = bottomLineTotalWidth;
                }
            } else if (mLayoutMode == LAYOUT_MODE_DUAL_LINE) {
                upperWidth = childLengthHolder.get(divideIndex);
                int bottomLineTotalWidth = totalWidth - upperWidth - horizontalDividerSize;
                if (upperWidth > bottomLineTotalWidth) { // 上行的宽度大
                    totalWidth = upperWidth;
                } else { // 下行的宽度大
                    totalWidth = bottomLineTotalWidth;
                }
            }

            int zMode = MeasureSpec.getMode(heightMeasureSpec);
            int zSize = MeasureSpec.getSize(heightMeasureSpec);
            int height = 0;
            // Without an exact height, content decides: tallest child plus padding for one row, or
            // both rows' tallest children plus the vertical divider and padding for two; AT_MOST
            // then clamps it.
            if (zMode != MeasureSpec.EXACTLY) {
                switch (mLayoutMode) {
                    default:
                    case LAYOUT_MODE_SINGLE_LINE: {
                        for (int i=0;i<childCount;i++) {
                            if (childHeightHolder.get(i) > height) {
                                height = childHeightHolder.get(i);
                            }
                        }
                        height += getPaddingTop() + getPaddingBottom();
                        break;
                    }
                    case LAYOUT_MODE_DUAL_LINE_SCROLL:
                    case LAYOUT_MODE_DUAL_LINE: {
                        upperHeight = 0;
                        lowerHeight = 0;
                        for (int i=0;i<=divideIndex;i++) {
                            if (childHeightHolder.get(i) > upperHeight) {
                                upperHeight = childHeightHolder.get(i);
                            }
                        }
                        for (int i=divideIndex+1;i<childCount;i++) {
                            if (childHeightHolder.get(i) > lowerHeight) {
                                lowerHeight = childHeightHolder.get(i);
                            }
                        }
                        height = getPaddingTop() + upperHeight + verticalDividerSize + lowerHeight + getPaddingBottom();
                        break;
                    }
                }
                if (zMode == MeasureSpec.AT_MOST) {
                    height = height < zSize ? height : zSize;
                }
            } else {
                // An exact height is taken as given, but upperHeight is still recomputed because
                // onLayout needs it to place the lower row.
                height = zSize;
                if (mLayoutMode != LAYOUT_MODE_SINGLE_LINE) {
                    upperHeight = 0;
                    for (int i=0;i<=divideIndex;i++) {
                        upperHeight = Math.max(upperHeight, childHeightHolder.get(i));
                    }
                }
            }
            setMeasuredDimension(totalWidth, height);
        }


    }

}
