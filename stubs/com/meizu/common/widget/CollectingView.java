package com.meizu.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stands in for the maker's UI library: the favourite ("collect") button. It shows the collected
 * or the normal drawable for its state, with a short pop when it becomes collected and animation
 * is on.
 */
public class CollectingView extends ImageView {
    public enum b_2 { COLLECTED, CANCEL }

    private Drawable collected;
    private Drawable normal;
    private b_2 state = b_2.CANCEL;
    private boolean animation;

    public CollectingView(Context context) {
        super(context);
    }

    public CollectingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a(Drawable collected, Drawable normal) {
        this.collected = collected;
        this.normal = normal;
        setImageDrawable(state == b_2.COLLECTED ? collected : normal);
    }

    public void setAnimationPerform(boolean animation) {
        this.animation = animation;
    }

    public void setState(b_2 state) {
        boolean pop = animation && state == b_2.COLLECTED && this.state != state;
        this.state = state;
        setImageDrawable(state == b_2.COLLECTED ? collected : normal);
        if (pop) {
            setScaleX(1.3f);
            setScaleY(1.3f);
            animate().scaleX(1f).scaleY(1f).setDuration(200).start();
        }
    }
}
