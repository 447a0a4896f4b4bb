/*
 * Glide target that passes a bitmap load to a Kotlin callback. On success the callback gets the
 * loaded bitmap; on failure it gets CoverLoader's shared default cover, which is built on demand
 * from the default-cover drawable.
 */
package com.meizu.media.music.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.meizu.media.music.MusicApplication;
import com.ruiwei.media.music.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class CoverTarget extends CustomTarget {
    /**
     * May be null; each delivery path checks it before invoking.
     */
    final Function1<? super Bitmap, Unit> callback;

    CoverTarget(Function1<? super Bitmap, Unit> function1) {
        this.callback = function1;
    }

    /**
     * Nothing to release, because the target never keeps the bitmap it delivered.
     */
    @Override
    public void onLoadCleared(Drawable drawable) {
    }

    public void deliverBitmap(Bitmap bitmap, Transition<? super Bitmap> transition) {
        Intrinsics.checkParameterIsNotNull(bitmap, "resource");
        if (this.callback != null) {
            this.callback.invoke(bitmap);
        }
    }

    @Override
    public void onLoadFailed(Drawable drawable) {
        // Fall back to the default cover when nothing usable is cached
        Bitmap cachedBitmap = CoverLoader.INSTANCE.getCachedBitmap();
        // The cover is rebuilt when it was never made or has been recycled; if drawableToBitmap
        // fails, the cache stays null and the callback receives null.
        if (cachedBitmap == null || cachedBitmap.isRecycled()) {
            CoverLoader coverLoader = CoverLoader.INSTANCE;
            CoverLoader converter = CoverLoader.INSTANCE;
            MusicApplication mContext = MusicApplication.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(mContext, "MusicApplication.getContext()");
            coverLoader.setCachedBitmap(converter.drawableToBitmap(mContext.getResources().getDrawable(R.drawable.bq_default_cover)));
        }
        if (this.callback != null) {
            this.callback.invoke(CoverLoader.INSTANCE.getCachedBitmap());
        }
    }

    /**
     * The cast holds because CoverLoader only starts this target on asBitmap() requests.
     */
    @Override
    public void onResourceReady(Object obj, Transition transition) {
        deliverBitmap((Bitmap) obj, transition);
    }
}
