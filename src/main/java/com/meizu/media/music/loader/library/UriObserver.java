/*
 * Forwards each change notification for one uri to the owning ContentObserverLoader by calling its
 * onContentChanged.
 */
package com.meizu.media.music.loader.library;

import android.content.Context;
import android.net.Uri;

import com.meizu.media.music.util.MediaStoreObserver;

public final class UriObserver extends MediaStoreObserver {
    final Uri uri;
    final ContentObserverLoader loader;
    final Context context;

    /**
     * The superclass receives observerContext and u, while uri and context are kept only as
     * fields.
     */
    UriObserver(Uri uri, Context observerContext, Uri u, ContentObserverLoader loader, Context context) {
        super(observerContext, u);
        this.uri = uri;
        this.loader = loader;
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        loader.onContentChanged();
    }
}
