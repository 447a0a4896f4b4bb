/*
 * ContentObserver whose notifications are delivered on the context's main thread, through a
 * Handler on its main looper. By default it watches external audio media in MediaStore, and
 * register and unregister attach and detach it from the content resolver.
 */
package com.meizu.media.music.util;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

public class MediaStoreObserver extends ContentObserver{
    private Context context;
    private Uri uri;
    public MediaStoreObserver(Context context){
        this(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
    }

    public MediaStoreObserver(Context context, Uri uri) {
        super(new Handler(context.getMainLooper()));
        this.context = context;
        this.uri = uri;
    }

    public void register(){
        // Passing true also delivers changes to descendant URIs, such as individual rows under the
        // watched URI.
        context.getContentResolver().registerContentObserver(uri, true, this);
    }

    public void unregister(){
        context.getContentResolver().unregisterContentObserver(this);
    }

}
