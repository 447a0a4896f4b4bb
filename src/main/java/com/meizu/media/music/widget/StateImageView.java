/*
 * An image view whose alpha follows its pressed state: 0.225 while pressed, half of the resting
 * 0.45.
 */
package com.meizu.media.music.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class StateImageView extends AppCompatImageView {
    public StateImageView(Context context) {
        super(context);
    }

    public StateImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StateImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // drawableStateChanged runs whenever the drawable state changes, so the alpha is reapplied
        // on each press and release.
        if (isPressed()) {
            setAlpha(0.225f);
        } else {
            setAlpha(0.45f);
        }
    }
}
