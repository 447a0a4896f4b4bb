package com.meizu.media.music.data;

/**
 * A pair of ints; the playlist screen keeps its two cover colours (start, end) in it.
 */
public class IntRange {
    public int start;
    public int end;
}
