package com.meizu.media.common.drawable;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

/**
 * Clips each edge of the wrapped drawable by a fraction of the bounds, scaled by a global ratio.
 */
public class ClipDrawable extends DrawableWrapper {
    private int mLeft, mTop, mRight, mBottom;
    private float mGlobalRatio = 1f;
    private float mLeftRatio;
    private float mTopRatio;
    private float mRightRatio;
    private float mBottomRatio;

    public ClipDrawable(Drawable drawable) {
        super(drawable);
    }

    /**
     * Constructor.
     *
     * @param drawable original drawable to be clipped
     * @param leftRatio Ratio of left edge to clip, should be in [0, 1]
     * @param topRatio Ratio of top edge, should be in [0, 1]
     * @param rightRatio Ratio of right edge, should be in [0, 1]
     * @param bottomRatio Ratio of bottom edge, should be in[0,1]
     */
    public ClipDrawable(Drawable drawable, float leftRatio, float topRatio, float rightRatio,
            float bottomRatio) {
        super(drawable);
        mLeftRatio = leftRatio;
        mTopRatio = topRatio;
        mRightRatio = rightRatio;
        mBottomRatio = bottomRatio;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // Clip insets are pixel values, so they must follow every bounds change.
        updateClip(left, top, right, bottom);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Save and restore keep the clip from affecting later drawing on the canvas.
        int saveCount = canvas.save(Canvas.CLIP_SAVE_FLAG);
        canvas.clipRect(bounds.left + mLeft, bounds.top + mTop, bounds.right - mRight,
                bounds.bottom - mBottom);

        super.draw(canvas);

        canvas.restoreToCount(saveCount);
    }

    public void updateClip(int left, int top, int right, int bottom) {
        // Example: width 200, leftRatio 0.25, global ratio 1 gives mLeft 50; global ratio 0.5
        // gives 25.
        mLeft = Math.round(mLeftRatio * mGlobalRatio * (right - left));
        mTop = Math.round(mTopRatio * mGlobalRatio * (bottom - top));
        mRight = Math.round(mRightRatio * mGlobalRatio * (right - left));
        mBottom = Math.round(mBottomRatio * mGlobalRatio * (bottom - top));
    }

    public float getGlobalRatio() {
        return mGlobalRatio;
    }

    public void setGlobalRatio(float ratio) {
        mGlobalRatio = ratio;
        Rect bounds = getBounds();
        // Recomputed from the current bounds, then redrawn, since setBounds may not be called
        // again.
        updateClip(bounds.left, bounds.top, bounds.right, bounds.bottom);
        invalidateSelf();
    }
}
