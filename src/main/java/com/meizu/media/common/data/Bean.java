package com.meizu.media.common.data;

import com.meizu.media.common.utils.Entry;

/**
 * A row object whose @Entry.Column fields a BeanListCursor shows as columns.
 */
public abstract class Bean {
    @Entry.Column(Entry.Columns.ID)
    public long mId;

    public abstract BeanSchema getSchema();
}
