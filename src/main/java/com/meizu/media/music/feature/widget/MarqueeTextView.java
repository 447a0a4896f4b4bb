/*
 * Single-line text that scrolls as a marquee only while it can actually be seen. TextView runs its
 * marquee for a focused view, and isFocused here reports a flag set through
 * WindowVisibilityMonitor. The attach, detach, view visibility and window visibility callbacks
 * each forward to the monitor, which recomputes visibility and calls onVisibilityChanged2 only
 * when it flips.
 */
package com.meizu.media.music.feature.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

public class MarqueeTextView extends CustomTextView implements WindowVisibilityMonitor.VisibilityListener {
    private final WindowVisibilityMonitor visibilityMonitor;
    private boolean focused;

    public MarqueeTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        visibilityMonitor = new WindowVisibilityMonitor(this, this);
        focused = false;
        initMarquee();
    }

    public MarqueeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        visibilityMonitor = new WindowVisibilityMonitor(this, this);
        focused = false;
        initMarquee();
    }

    /**
     * Reports on-screen visibility rather than input focus, so the marquee can run without the
     * view owning focus.
     */
    @Override
    public boolean isFocused() {
        return focused;
    }

    private void initMarquee() {
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setSingleLine();
        // -1 repeats the scroll without limit.
        setMarqueeRepeatLimit(-1);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        visibilityMonitor.onAttached();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        visibilityMonitor.onDetached();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        visibilityMonitor.onViewVisibilityChanged(changedView, visibility);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        visibilityMonitor.onWindowVisibilityChanged(visibility);
    }

    /**
     * Called by the monitor only when the combined visibility changes.
     */
    @Override
    public void onVisibilityChanged2(boolean visible) {
        focused = visible;
    }
}
