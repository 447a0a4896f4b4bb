package com.meizu.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * Stands in for the maker's UI library: a check box whose change is animated only when asked
 * (setIsAnimation), and which tells a listener when its state changes.
 */
public class AnimCheckBox extends CheckBox {
    public interface UpdateStateListener {
        void onStateUpdate(AnimCheckBox view, boolean checked);
    }

    private boolean animation;
    private UpdateStateListener listener;

    public AnimCheckBox(Context context) {
        super(context);
    }

    public AnimCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsAnimation(boolean animation) {
        this.animation = animation;
    }

    public void setUpdateListner(UpdateStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (!animation) {
            jumpDrawablesToCurrentState();
        }
        if (changed && listener != null) {
            listener.onStateUpdate(this, checked);
        }
    }
}
