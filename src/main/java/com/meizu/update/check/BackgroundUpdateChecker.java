/*
 * Runs an update check on a new thread and hands the outcome back through the worker: a non-null
 * result goes to notifyResult, a null one to notifyFailure.
 */
package com.meizu.update.check;

import android.content.Context;

import com.meizu.update.UpdateInfo;
import com.meizu.update.component.CheckListener;

public class BackgroundUpdateChecker {
    private UpdateCheckWorker checker;

    public BackgroundUpdateChecker(Context context, CheckListener listener, long checkInterval) {
        checker = new UpdateCheckWorker(context, listener, checkInterval);
    }

    public void checkInBackground(final boolean ignoreInterval) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Runs on the spawned thread, so the notify calls below also run off the main
                // thread.
                UpdateInfo info = checker.checkUpdate(ignoreInterval);

                if (info != null) {
                    checker.notifyResult(info);
                } else {
                    checker.notifyFailure();
                }
            }
        }).start();
    }
}
