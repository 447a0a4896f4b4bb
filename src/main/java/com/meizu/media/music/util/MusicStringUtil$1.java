/*
 * ClickableSpan that forwards clicks to its optional clickListener, doing nothing if the listener
 * is null. It draws the span in the paint's link color without an underline.
 */
package com.meizu.media.music.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

final class MusicStringUtil$1 extends ClickableSpan {
    View.OnClickListener clickListener;

    @Override
    public void onClick(View view) {
        if (this.clickListener != null) {
            this.clickListener.onClick(view);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
        ds.setColor(ds.linkColor);
    }
}
