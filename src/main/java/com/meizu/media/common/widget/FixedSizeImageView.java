/*
 * An ImageView with center-crop scaling. Once a size is set it measures to that fixed size and
 * ignores the parent's measure specs; otherwise it measures normally.
 */
package com.meizu.media.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.meizu.media.common.drawable.MeasuredAsyncDrawable;

public class FixedSizeImageView extends ImageView {

    private int mWidth;
    private int mHeight;

    public FixedSizeImageView(Context context) {
        super(context);
        init();
    }

    public FixedSizeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FixedSizeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both values must be non-zero; setSize(120, 0) leaves normal measuring in place.
        if (mWidth != 0 && mHeight != 0) {
            setMeasuredDimension(mWidth, mHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setMeasuredDrawable(MeasuredAsyncDrawable md) {
        if (md != null) {
            // A size already set takes precedence, so only the first drawable's measured size is
            // adopted; null clears the image.
            if (mWidth == 0 || mHeight == 0) {
                setSize(md.getMeasuredWidth(), md.getMeasuredHeight());
            }
            md.setToImageViewSafe(this);
        } else {
            setImageDrawable(null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = getDrawable();
        // Rebinds the drawable's callback to this view if it points elsewhere, so the drawable's
        // invalidations redraw this view.
        if (d != null && d.getCallback() != this) {
            d.setCallback(this);
        }
        super.onDraw(canvas);
    }
}
