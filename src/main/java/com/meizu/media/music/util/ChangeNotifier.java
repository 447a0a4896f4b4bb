/*
 * Fans an (id, percent) change out to listeners held by weak reference, so being in the list never
 * keeps a listener alive.
 */
package com.meizu.media.music.util;

import java.lang.ref.WeakReference;
import java.util.List;

public class ChangeNotifier {
    private static List<WeakReference<ChangeListener>> listeners;

    public static void notifyListeners(int id, float percent) {
        // The field is read once; null wrappers and listeners that have been collected are
        // skipped.
        List<WeakReference<ChangeListener>> list = listeners;
        if (list != null) {
            for (WeakReference<ChangeListener> listenerWrapper : list) {
                ChangeListener listener = listenerWrapper != null ? listenerWrapper.get() : null;
                if (listener != null) {
                    listener.onValueChanged(id, percent);
                }
            }
        }
    }

    public static interface ChangeListener {
        public void onValueChanged(int i, float f);
    }
}
