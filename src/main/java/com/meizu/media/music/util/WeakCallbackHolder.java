/*
 * Keeps a single static, weakly held Releasable and calls its onRelease on demand. Once the
 * listener is garbage collected, or cleared by passing null, notifyListener does nothing.
 */
package com.meizu.media.music.util;

import java.lang.ref.WeakReference;

public class WeakCallbackHolder {
    public interface Releasable {
        void onRelease();
    }

    private static WeakReference<Releasable> listenerRef;

    public static void notifyListener() {
        Releasable listener = listenerRef != null ? listenerRef.get() : null;
        if (listener != null) {
            listener.onRelease();
        }
    }

    /**
     * Passing null clears the existing reference instead of replacing it, so notifyListener then
     * finds no listener.
     */
    public static void setListener(Releasable listener) {
        if (listener != null) {
            listenerRef = new WeakReference<>(listener);
        } else if (listenerRef != null) {
            listenerRef.clear();
        }
    }
}
