/*
 * Small static helpers for text views and touch handling: marquee setup, typed view lookup, a
 * dimmed disabled state, an enlarged tap area, and a text color that folds in the view's alpha.
 */
package com.meizu.media.music.feature.playing_interface.helpers;

import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.TextView;

public class ViewUtils {

    public static void setTextMarquee(TextView view, boolean forceMarquee) {
        if (view == null) return;
        view.setSingleLine();
        // -1 makes the marquee repeat without end; focus is set because TextView scrolls a marquee
        // only while it is focused or selected.
        view.setMarqueeRepeatLimit(-1);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        if (forceMarquee) {
            view.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            view.requestFocus();
        } else {
            view.setEllipsize(TextUtils.TruncateAt.END);
            view.clearFocus();
        }
    }

    public static <T extends View> T findView(View parent, @IdRes int id) {
        // Unchecked cast: a mismatched target type fails with ClassCastException at the caller's
        // assignment.
        return (T) parent.findViewById(id);
    }

    public static void setEnabledWithAlpha(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
            view.setAlpha(enabled ? 1.0f : 0.5f);
        }
    }

    public static void expandTouchArea(final View view) {
        if (view == null) return;
        // Posted so the hit rect is read after layout; each side grows by 60 pixels. A parent
        // holds only one TouchDelegate, so a later call for a sibling replaces this one.
        view.post(new Runnable() {
            @Override
            public void run() {
                if (view.getParent() instanceof View) {
                    Rect rect = new Rect();
                    view.getHitRect(rect);
                    rect.left -= 60;
                    rect.top -= 60;
                    rect.right += 60;
                    rect.bottom += 60;
                    ((View) view.getParent()).setTouchDelegate(new TouchDelegate(rect, view));
                }
            }
        });
    }

    @ColorInt
    public static int getTextColorWithAlpha(TextView textView) {
        if (textView == null) {
            return 0;
        }
        final int argb = textView.getCurrentTextColor();
        // Example: an opaque color (alpha 255) in a view with alpha 0.5 gives alpha 127 after
        // truncation.
        return Color.argb((int) (Color.alpha(argb) * textView.getAlpha()), Color.red(argb), Color.green(argb), Color.blue(argb));
    }
}
