/*
 * A MzRecyclerView whose measured height is capped at a fixed size, while its width is measured as
 * usual.
 */
package com.meizu.media.music.widget.item.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.meizu.media.music.util.MusicTools;

import flyme.support.v7.widget.MzRecyclerView;

public final class MaxHeightRecyclerView extends MzRecyclerView {

    public MaxHeightRecyclerView(Context context) {
        super(context);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The incoming height spec is replaced, not combined, so the list wraps its content up to
        // the dipToPx(260) value whatever height the parent offered.
        int maxHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                MusicTools.dipToPx(260), View.MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, maxHeightMeasureSpec);
    }
}
