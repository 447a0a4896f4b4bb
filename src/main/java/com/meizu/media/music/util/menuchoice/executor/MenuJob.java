/*
 * Runs one menu action on a thread-pool thread. The listener update is posted first, then the
 * executor's doExecuteAction runs. The outcome is sent back to the executor as a message with the
 * result code, mode, key, extras and listener.
 */
package com.meizu.media.music.util.menuchoice.executor;

import android.os.Bundle;

import com.meizu.media.common.utils.ThreadPool;

public final class MenuJob implements ThreadPool.Job {
    private final int position;
    private final int mode;
    private final long itemKey;
    private final ChoiceCallback listener;
    private final Bundle args;
    private final AbsMenuExecutor executor;

    public MenuJob(int position, int mode, long itemKey, ChoiceCallback listener, Bundle args, AbsMenuExecutor executor) {
        super();
        this.position = position;
        this.mode = mode;
        this.itemKey = itemKey;
        this.listener = listener;
        this.args = args;
        this.executor = executor;
    }

    public Integer execute(ThreadPool.JobContext jc) {
        // The action fills this bundle, and the same bundle is sent whether or not the action
        // throws.
        Bundle resultExtras = new Bundle();
        int resultCode;
        try {
            this.executor.postListenerUpdate(this.listener);
            resultCode = this.executor.doExecuteAction(jc, this.position, this.mode, this.itemKey, this.args, resultExtras);
        }
        catch(Throwable e) {
            this.executor.sendExecutorMessage(1, this.mode, this.itemKey, resultExtras, this.listener);
            return 1;
        }

        this.executor.sendExecutorMessage(resultCode, this.mode, this.itemKey, resultExtras, this.listener);
        return Integer.valueOf(resultCode);
    }

    @Override
    public Object run(ThreadPool.JobContext jc) {
        return this.execute(jc);
    }
}
