package com.meizu.media.common.imageproc;

/**
 * C struct rectangle (left, top, width, height); the native face library fills it.
 */
public class GTRect {
    public int left = 0;
    public int top = 0;
    public int width = 0;
    public int height = 0;
}
