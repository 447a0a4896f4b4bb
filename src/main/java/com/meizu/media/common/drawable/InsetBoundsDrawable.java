package com.meizu.media.common.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

/**
 * A drawable that insets the bounds of the drawable.
 */
public class InsetBoundsDrawable extends DrawableWrapper {
    private final int mInsetBounds;

    /** vertical or horizontal inset bounds, false by default */
    private boolean mVertical = false;

    /**
     * Constructor.
     *
     * @param d original drawable.
     * @param insetBounds the inset bounds.
     */
    public InsetBoundsDrawable(Drawable d, int insetBounds) {
        super(d);
        mInsetBounds = insetBounds;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // The inset is taken from both edges: width 100 with inset 10 gives 80.
        if (mVertical) {
            // Do vertical inset in this case.
            super.setBounds(left, top + mInsetBounds, right, bottom - mInsetBounds);
        } else {
            // Do horizontal inset by default.
            super.setBounds(left + mInsetBounds, top, right - mInsetBounds, bottom);
        }
    }

    /**
     * Set inset to vertical or horizontal, default to horizontal.
     *
     * @param vertical vertical or horizontal.
     */
    public void setVerticalInset(boolean vertical) {
        // Takes effect only on the next setBounds call; current bounds are not re-inset.
        mVertical = vertical;
    }
}
