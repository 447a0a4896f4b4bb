/*
 * Image view that always lays out as a square whose side is its measured height, whatever width
 * the parent offers.
 */
package com.meizu.media.music.feature.playing_interface.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class CoverImageView extends AppCompatImageView {

    public CoverImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoverImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the height spec for both dimensions ignores the width; a 300px exact height
        // gives 300x300.
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);

        int size = getMeasuredHeight();
        setMeasuredDimension(size, size);
    }
}
