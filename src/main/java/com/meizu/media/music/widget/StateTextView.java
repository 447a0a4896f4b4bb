/*
 * A text view that dims to alpha 0.4 while pressed and shows 0.8 otherwise, recomputed on each
 * drawable state change.
 */
package com.meizu.media.music.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 此控件用来实现定制的点击选择行为
 */
public class StateTextView extends AppCompatTextView {
    public StateTextView(Context context) {
        // The shorter constructors chain to the three-argument one with null attributes and a zero
        // default style attribute.
        this(context, null);
    }

    public StateTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isPressed()) {
            setAlpha(0.4f);
        } else {
            setAlpha(0.8f);
        }
    }
}
