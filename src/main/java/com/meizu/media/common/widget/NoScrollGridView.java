/*
 * Lays child views out row by row in a GridLayout, using the running count mCount to pick each
 * item's row and column and tagging each view with its position. A click turns the tag back into
 * row and column for a two-column grid and passes them to OnGridClickListener. removeAllViews
 * resets the count so the next item starts again at the top-left cell.
 */
package com.meizu.media.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;

//暂时只支持两列的情况
public class NoScrollGridView extends GridLayout implements View.OnClickListener{

    /**
     * The number of items added since the last removeAllViews, which is also the position of the
     * next item.
     */
    int mCount = 0;

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUseDefaultMargins(true);
    }

    OnGridClickListener mGridClickListener;

    public void setOnGridClickListener(OnGridClickListener onGridClickListener) {
        mGridClickListener = onGridClickListener;
    }

    public void addItem(View view) {
        // With two columns, the fifth item (mCount 4) goes to row 2, column 0.
        final int y = mCount / getColumnCount();
        final int x = mCount % getColumnCount();
        GridLayout.Spec rowSpec = GridLayout.spec(y);
        GridLayout.Spec columnSpec = GridLayout.spec(x);
        view.setEnabled(true);
        view.setOnClickListener(this);
        view.setTag(mCount++);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, columnSpec);
        // The first row has no top margin and later rows get 9 pixels; in the columns, the left
        // one gets a right margin of 8 and the other gets a left margin of 8, giving a 16-pixel
        // gap.
        if (y == 0) {
            params.topMargin = 0;
            params.bottomMargin = 10;
        } else {
            params.topMargin = 9;
            params.bottomMargin = 10;
        }
        if (x == 0){
            params.rightMargin = 8;
        } else {
            params.leftMargin = 8;
        }
        addView(view, params);
    }

    @Override
    public void onClick(View view) {
        // The tag is decoded for two columns: tag 3 gives row 1, column 1. onGridItemClick
        // receives the row first and the column second.
        int tag = (Integer) view.getTag();
        int y = tag / 2;
        int x = tag % 2;
        if (mGridClickListener != null) {
            mGridClickListener.onGridItemClick(y, x, view);
        }
    }

    @Override
    public void removeAllViews() {
        // The count is reset so that items added after clearing start again at row 0, column 0.
        mCount = 0;
        super.removeAllViews();
    }

    public interface OnGridClickListener{
        public void onGridItemClick(int x, int y, View view);
    }

}
