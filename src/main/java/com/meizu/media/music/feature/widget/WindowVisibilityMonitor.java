/*
 * Reduces three signals, attachment, window visibility and the view's own visibility, to one
 * boolean and tells the listener only when it changes. Each hook recomputes from the view's
 * current state; only attach and detach store a flag of their own.
 */
package com.meizu.media.music.feature.widget;

import android.support.annotation.NonNull;
import android.view.View;

public class WindowVisibilityMonitor {
    private final View view;
    private final VisibilityListener listener;
    private boolean attached;
    /**
     * Starts false, so a view that never becomes visible produces no callback, while its first
     * visible state does.
     */
    private boolean lastVisible;

    public interface VisibilityListener {
        void onVisibilityChanged2(boolean z);
    }

    public WindowVisibilityMonitor(@NonNull View view, @NonNull VisibilityListener listener) {
        this.view = view;
        this.listener = listener;
    }

    public void onAttached() {
        this.attached = true;
        this.updateVisibility();
    }

    public void onDetached() {
        this.attached = false;
        this.updateVisibility();
    }

    public void onViewVisibilityChanged(@NonNull View changeView, int visibility) {
        this.updateVisibility();
    }

    public void onWindowVisibilityChanged(int visibility) {
        this.updateVisibility();
    }

    private void updateVisibility() {
        // getVisibility is the view's own flag; a hidden ancestor is not checked here.
        boolean visible = this.attached && this.view.getWindowVisibility() == View.VISIBLE && this.view.getVisibility() == View.VISIBLE;
        if (visible != this.lastVisible) {
            this.lastVisible = visible;
            if (this.listener != null) {
                this.listener.onVisibilityChanged2(visible);
            }
        }
    }
}
