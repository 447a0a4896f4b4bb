package com.meizu.media.common.imageproc;

/**
 * C struct point; the native face library fills x and y.
 */
public class GTPoint {
    public int x = 0;
    public int y = 0;
}
