/*
 * Pools bitmaps for reuse by exact width and height, holding them through weak references so
 * unused ones can still be collected. Three static pools are reached by index. getBitmap takes a
 * matching bitmap out of a pool, recycle puts one back, and both prune cleared references.
 */
package com.meizu.media.common.utils;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BitmapPool {
    private ArrayList<WeakReference<Bitmap>> mPool = new ArrayList<WeakReference<Bitmap>>();

    /**
     * getPool accepts indexes 0 to 2; any other index throws ArrayIndexOutOfBoundsException.
     */
    private static BitmapPool[] sPool = { new BitmapPool(), new BitmapPool(),
            new BitmapPool() };

    @Deprecated
    public static void setRecycle(boolean enable) {
    }

    public static BitmapPool getPool(int index) {
        return sPool[index];
    }

    @Deprecated
    public static void clearAll() {
        for (BitmapPool pool : sPool) {
            pool.clear();
        }
    }

    public synchronized Bitmap getBitmap(int width, int height) {
        int N = mPool.size();
        // Scanning from the end returns the most recently added match; removing at the current
        // index only shifts entries already visited.
        for (int i = N - 1; i >= 0; i--) {
            WeakReference<Bitmap> ref = mPool.get(i);
            Bitmap bitmap = ref.get();
            if (bitmap != null) {
                if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
                    mPool.remove(i);
                    return bitmap;
                }
            } else {
                mPool.remove(ref);
            }
        }
        return null;
    }

    public void recycle(Bitmap bitmap) {
        if (bitmap == null)
            return;
        synchronized (this) {
            int N = mPool.size();
            for (int i = N - 1; i >= 0; i--) {
                WeakReference<Bitmap> ref = mPool.get(i);
                if (ref.get() == null) {
                    mPool.remove(i);
                }
            }
            // No duplicate check is made, so a bitmap added twice holds two entries.
            mPool.add(new WeakReference<Bitmap>(bitmap));
        }
    }

    @Deprecated
    public synchronized void clear() {
        if (mPool != null) {
            for (WeakReference<Bitmap> bitmap : mPool) {
                Bitmap b = bitmap.get();
                if (b != null
                        && !b.isRecycled())
                    b.recycle();
            }
            mPool.clear();
        }
    }
}
