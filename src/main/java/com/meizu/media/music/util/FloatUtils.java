/*
 * Compares floats by absolute difference below one millionth, through a single shared instance.
 */
package com.meizu.media.music.util;

public final class FloatUtils {
    public static final FloatUtils instance = new FloatUtils();

    private FloatUtils() {
    }

    public final boolean isNearlyEqual(float a, float b) {
        return Math.abs(a - b) < 0.000001;
    }
}
