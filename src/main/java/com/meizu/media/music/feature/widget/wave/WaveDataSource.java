/*
 * Holds listeners with no duplicates, locking the list for each add and remove; listeners must be
 * assigned before either runs, since synchronizing on null throws NullPointerException.
 */
package com.meizu.media.music.feature.widget.wave;

import java.util.List;

public abstract class  WaveDataSource {

    public static interface  WaveListener {
    }
    protected List<WaveListener> listeners;

    public void addListener(WaveListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(WaveListener listener) {
        synchronized (listeners) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }
}
