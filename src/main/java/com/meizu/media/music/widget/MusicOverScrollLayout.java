/*
 * Over-scroll layout that passes each over-scroll position to at most one listener. The listener
 * lives in a ListenerInfo holder that setOnOverScrolledListener or onOverScrolled creates on first
 * use, so a listener set before any scrolling is kept, and setting another replaces it. The
 * $app_release accessors read or swap the whole holder directly.
 */
package com.meizu.media.music.widget;

import android.content.Context;
import android.util.AttributeSet;

import flyme.support.v7.widget.OverScrollLayout;

public final class MusicOverScrollLayout extends OverScrollLayout {
    public static final class ListenerInfo {
        private OnOverScrolledListener mOverScrolledListener;

        public final OnOverScrolledListener getMOverScrolledListener() {
            return mOverScrolledListener;
        }

        public final void setMOverScrolledListener(OnOverScrolledListener listener) {
            mOverScrolledListener = listener;
        }
    }

    /**
     * Null until first used; swapping it through the setter also drops the stored listener.
     */
    private MusicOverScrollLayout.ListenerInfo mListenerInfo;

    public final MusicOverScrollLayout.ListenerInfo getMListenerInfo$app_release() {
        return mListenerInfo;
    }

    public final void setMListenerInfo$app_release(MusicOverScrollLayout.ListenerInfo listenerInfo) {
        mListenerInfo = listenerInfo;
    }

    public MusicOverScrollLayout(Context context) {
        super(context);
    }

    public MusicOverScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicOverScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // The superclass handles the scroll first; only the x and y offsets are forwarded, and the
        // clamp flags are not.
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        OnOverScrolledListener listener = getListenerInfo().getMOverScrolledListener();
        if (listener != null) {
            listener.onOverScrolled(scrollX, scrollY);
        }
    }

    public final void setOnOverScrolledListener(OnOverScrolledListener listener) {
        this.getListenerInfo().setMOverScrolledListener(listener);
    }

    // lazily creates the listener holder
    private final MusicOverScrollLayout.ListenerInfo getListenerInfo() {
        if (mListenerInfo != null) {
            return mListenerInfo;
        }else {
            mListenerInfo = new MusicOverScrollLayout.ListenerInfo();
            return mListenerInfo;
        }
    }

    public interface OnOverScrolledListener {
        void onOverScrolled(int scrollX, int scrollY);
    }
}
