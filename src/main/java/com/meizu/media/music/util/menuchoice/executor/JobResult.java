/*
 * Holds what a menu job produced: the result object, the item id it applies to, and extra data in
 * a bundle. Fields are plain mutable values.
 */
package com.meizu.media.music.util.menuchoice.executor;

import android.os.Bundle;

public final class JobResult {
    private Bundle extras;
    /**
     * Stays 0 until setItemId is called, and the extras and result stay null until set.
     */
    private long itemId;
    private Object result;

    public JobResult() {
        super();
    }

    public final Bundle getExtras() {
        return this.extras;
    }

    public final void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public final void setResult(Object result) {
        this.result = result;
    }

    public final Object getResult() {
        return this.result;
    }

    public final void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public final long getItemId() {
        return this.itemId;
    }
}
