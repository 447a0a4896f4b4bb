package com.meizu.media.music.data;

import java.util.List;

/**
 * What a loader hands to its fragment: a list of items and one extra object beside them.
 */
public class DataHolder<T> {
    public List<T> items;
    public Object extra;
}
