package com.meizu.update.check;

import android.content.Context;

import com.meizu.update.ServerManager;
import com.meizu.update.UpdateInfo;
import com.meizu.update.component.CheckListener;
import com.meizu.update.util.Logger;
import com.meizu.update.util.Utility;

/**
 * Stand-in for the maker's update SDK class com.meizu.update.check.UpdateCheckWorker, which the
 * app's BackgroundUpdateChecker and CheckUpdateDialog drive. Unless the interval is ignored, a
 * check is skipped (no update) while CheckTimeStore's interval has not passed, and while roaming
 * only RoamingCounter's limit of checks is made (off roaming the count is reset). The check itself
 * asks ServerManager, which reads the local update description; a made check is recorded in
 * CheckTimeStore. Results go to the listener with code 0, failures (no network, unreadable
 * description) with code 1.
 */
public class UpdateCheckWorker {
    private final Context context;
    private final CheckListener listener;
    private final long checkInterval;
    private volatile boolean cancelled;

    public UpdateCheckWorker(Context context, CheckListener listener, long checkInterval) {
        this.context = context;
        this.listener = listener;
        this.checkInterval = checkInterval;
    }

    public UpdateInfo checkUpdate(boolean ignoreInterval) {
        if (!ignoreInterval) {
            if (!CheckTimeStore.isIntervalElapsed(context, checkInterval)) {
                Logger.debug("check interval interrupt");
                return new UpdateInfo();
            }
            if (Utility.isRoaming(context)) {
                if (RoamingCounter.isRoamingLimitReached(context)) {
                    Logger.debug("roaming check limit reached");
                    return new UpdateInfo();
                }
                RoamingCounter.incrementRoamingTimes(context);
            } else {
                RoamingCounter.resetRoamingTimes(context);
            }
        }
        if (!Utility.isNetworkAvailable(context)) {
            Logger.warn("request check no network!");
            return null;
        }
        UpdateInfo info = ServerManager.checkUpdate(context);
        if (info != null) {
            CheckTimeStore.markCheckTime(context);
        }
        return info;
    }

    public void notifyResult(UpdateInfo info) {
        if (!cancelled && listener != null) {
            listener.onCheckEnd(0, info);
        }
    }

    public void notifyFailure() {
        if (!cancelled && listener != null) {
            listener.onCheckEnd(1, null);
        }
    }

    public void cancel() {
        cancelled = true;
    }
}
