/*
 * Links a throttling cursor loader to content observers: one UriObserver for each uri passed in,
 * or a single MediaStoreObserver when none are given. Each observer calls onContentChanged when it
 * fires. The observers are created once in the constructor, registered from onStartLoading and
 * unregistered in onReset, and the list is reused across these cycles.
 */
package com.meizu.media.music.loader.library;

import android.content.Context;
import android.net.Uri;

import com.meizu.media.music.loader.base.ThrottlingCursorLoader;
import com.meizu.media.music.util.MediaStoreObserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ContentObserverLoader extends ThrottlingCursorLoader {
    private final List<MediaStoreObserver> observers = new ArrayList<MediaStoreObserver>();

    public ContentObserverLoader(Context context, Uri... uris) {
        super(context);

        // Empty varargs choose the fallback observer, which is built from the context alone and so
        // has no uri of its own.
        if (!(uris.length == 0 ? true : false)) {
            for (Uri uri : uris) {
                observers.add(new UriObserver(uri, context, uri, this, context));
            }
        } else {
            observers.add(new MediaStoreObserver(context) {
                @Override
                public void onChange(boolean selfChange) {
                    ContentObserverLoader.this.onContentChanged();
                }
            });
        }
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // This runs on every start, so register is called on each observer again whenever loading
        // restarts.
        notifyContentChanged();
    }

    @Override
    protected void onReset() {
        super.onReset();
        unregisterObservers();
    }

    /**
     * Calls register on each observer in list order.
     */
    private final void notifyContentChanged() {
        Iterator<MediaStoreObserver> iterator = observers.iterator();
        while (iterator.hasNext()) {
            iterator.next().register();
        }
    }

    private final void unregisterObservers() {
        Iterator<MediaStoreObserver> iterator = observers.iterator();
        while (iterator.hasNext()) {
            iterator.next().unregister();
        }
    }
}
