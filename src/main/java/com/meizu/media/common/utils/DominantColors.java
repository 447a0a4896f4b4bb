/*
 * Wraps native routines from the DominantColors library that analyse or change a bitmap's pixels.
 * process picks a single colour with the routine chosen by processType and returns it fully
 * opaque. The other methods check for null and then pass the bitmap and its size straight to
 * native code.
 */
package com.meizu.media.common.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

public class DominantColors {
    public static final int PROCESS_TPYE_MUSIC = 0;
    public static final int PROCESS_TPYE_WEBKIT = 1; // ICO
    
    static {
        // The library loads when the class initialises, before any native method can be called.
        System.loadLibrary("DominantColors");
    }

    protected static native int nativeProcess(Bitmap bitmap, int width, int height);
    protected static native int nativeProcessICO(Bitmap bitmap, int width, int height);
    protected static native void nativeFillColor(Bitmap bitmap, int width, int height, int color);
    protected static native void nativeTopEdge(Bitmap bitmap, int width, int height);
    protected static native void nativeGetDarkenLightColorRatio(Bitmap bitmap,int width, int height,int[] darkenColer, int[] lightColer);

    private static int getColor(int color) {
        // Keeps the red, green and blue bytes and forces alpha to 0xFF, so 0x00123456 becomes
        // 0xFF123456.
        return Color.argb(0xFF, ((color >> 16) & 0xff), ((color >> 8) & 0xff), (color & 0xff));
    }

    public static boolean process(Bitmap bitmap, int[] color, int processType) {
        if (bitmap == null || color == null) return false;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (processType == PROCESS_TPYE_MUSIC) {
            color[0] = nativeProcess(bitmap, width, height);
        } else if (processType == PROCESS_TPYE_WEBKIT) {
            color[0] = nativeProcessICO(bitmap, width, height);
        }
        // With a processType other than the two constants, no native call runs and the caller's
        // existing color[0] is just made opaque.
        color[0] = getColor(color[0]);
        return true;
    }

    public static void fillColor(Bitmap bitmap, int color) {
        if (bitmap == null) return;
        nativeFillColor(bitmap, bitmap.getWidth(), bitmap.getHeight(), color);
    }
    
    public static void topEdge(Bitmap bitmap) {
        if (bitmap == null) return;
        nativeTopEdge(bitmap, bitmap.getWidth(), bitmap.getHeight());
    }
    
    //暗色和亮色的比率。
    public static void getDarkenLightColorRatio(Bitmap bitmap, int[] darkenRatio, int[] lightRatio) {
        // Native code fills both arrays. A null bitmap or a null array skips the call and leaves
        // the arrays untouched.
        if (bitmap == null || darkenRatio == null || lightRatio == null){
            return;
        }
        nativeGetDarkenLightColorRatio(bitmap, bitmap.getWidth(), bitmap.getHeight(), darkenRatio, lightRatio);
    }
}
