/*
 * Turns each media store change notification into a call to SyncDatabaseHelper.notifySyncAll.
 */
package com.meizu.media.music.util.sync;

import android.content.Context;

import com.meizu.media.music.util.MediaStoreObserver;

public class ContentWatcher {
    private MediaStoreObserver observer;

    public ContentWatcher(Context context) {
        observer = new MediaStoreObserver(context) {
            @Override
            public synchronized void onChange(boolean selfChange) {
                SyncDatabaseHelper.notifySyncAll();
            }
        };
    }

    public void register() {
        MediaStoreObserver current = this.observer;
        if (current != null) {
            current.register();
        }
    }

    public void unregister() {
        MediaStoreObserver current = this.observer;
        if (current != null) {
            current.unregister();
            // Dropping the observer makes any later register call a no-op, so an instance cannot
            // be registered again after unregister.
            this.observer = null;
        }
    }
}
