/*
 * Loads the "imageproc" native library when the class loads and passes bitmaps with their size and
 * three values to its native routine.
 */
package com.meizu.media.render;

import android.graphics.Bitmap;

public class BlurRender {
    static {
        System.loadLibrary("imageproc");
    }

    public static void blur(Bitmap bitmap, int i, int i2, int i3) {
        // Null or recycled bitmaps are skipped.
        if (bitmap != null && !bitmap.isRecycled()) {
            nativeProcess(bitmap, bitmap.getWidth(), bitmap.getHeight(), i, i2, i3);
        }
    }

    private static native void nativeProcess(Bitmap bitmap, int i, int i2, int i3, int i4, int i5);
}
