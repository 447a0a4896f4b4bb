/*
 * Text view that remembers its text color and the latest requested text, and shows new text only
 * while no textLocker is set; showing it also cancels any queued pendingCallback.
 */
package com.meizu.media.music.feature.widget;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CustomTextView extends AppCompatTextView {
    private int textColor;
    private String currentText;
    private Runnable pendingCallback;
    private Runnable textLocker;

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Captures the color already resolved from the XML attributes and style.
        textColor = getCurrentTextColor();
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textColor = getCurrentTextColor();
    }

    @Override
    public void setTextColor(@ColorInt int color) {
        textColor = color;
        super.setTextColor(textColor);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Recorded before the lock check, so the most recent request is known even when it is not
        // shown.
        currentText = text == null ? null : text.toString();
        // text changes are ignored while a locker is set
        if (textLocker == null) {
            if (pendingCallback != null) {
                removeCallbacks(pendingCallback);
                pendingCallback = null;
            }
            super.setText(text, type);
        }
    }
}
