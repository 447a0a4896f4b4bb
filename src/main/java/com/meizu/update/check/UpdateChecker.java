/*
 * Checks plugins for updates on the server, gated by a per-plugin-set interval and network
 * availability, and reports results to a PluginUpdateCallback. checkUpdate clears each configured
 * plugin's cache. It returns an empty list when the interval has not elapsed and null when there
 * is no network. Otherwise it reports stats, queries ServerManager, records the check time and
 * returns the server list. checkUpdateAsync runs it on a new thread and maps null to failure.
 */
package com.meizu.update.check;

import android.content.Context;

import com.meizu.update.ServerManager;
import com.meizu.update.cache.FileCacheHelper;
import com.meizu.update.component.PluginUpdateCallback;
import com.meizu.update.stats.UpdateStatsReporter;
import com.meizu.update.util.Logger;
import com.meizu.update.util.PluginConfigItem;
import com.meizu.update.util.PluginUpdateConfig;
import com.meizu.update.util.PluginUpdateInfo;
import com.meizu.update.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class UpdateChecker {
    private PluginUpdateCallback listener2;
    private Context context;
    private PluginUpdateConfig config;

    public UpdateChecker(Context context, PluginUpdateCallback listener2,
            PluginUpdateConfig pluginUpdateConfig) {
        // All three arguments are required; a null one throws NullPointerException before any
        // field is set.
        if (context == null || listener2 == null || pluginUpdateConfig == null) {
            throw new NullPointerException("Listener context or pluginUpdateConfig cant be null!");
        }

        this.listener2 = listener2;
        this.context = context;
        this.config = pluginUpdateConfig;
    }

    public List<PluginUpdateInfo> checkUpdate() {
        // 清除插件缓存文件
        clearPluginCaches();

        // Caches are cleared before this gate, so they are emptied even when the check is skipped.
        if (!CheckTimeStore.isPluginIntervalElapsed(context, config.getCheckInterval(),
                config.getPluginPackageNames())) {
            Logger.debug("check interval interrupt");
            // An empty list, not null, signals a skipped check, so checkUpdateAsync reports it as
            // a success with no plugins rather than a failure.
            return new ArrayList<PluginUpdateInfo>();
        }

        if (!Utility.isNetworkAvailable(context)) {
            Logger.warn("request check no network!");
            return null;
        }

        UpdateStatsReporter.getInstance(context).reportPluginCheck(context.getPackageName(),
                config.getReportInfo(), String.valueOf(config.getCheckInterval()));

        Logger.trace(context, "start check update for :" + config.getPluginPackageNames());
        List<PluginUpdateInfo> results = ServerManager.checkUpdateForPlugin(
                context, config);

        // The time is recorded after any server reply, including null, so a failed request still
        // postpones the next check by the interval, at least three days.
        CheckTimeStore.markPluginCheckTime(context, config);
        if (results != null && results.size() > 0) {
            PluginUpdateInfo plugin = null;
            for (int i = 0; i < results.size(); i++) {
                plugin = results.get(i);
                Logger.info(context, plugin.mPluginName
                        + ":check plugin update result : "
                        + plugin.mExistsUpdate + "," + plugin.mVersionName);
            }
        } else {
            Logger.trace(context, "check plugin update return null!");
        }

        return results;
    }

    private void clearPluginCaches() {
        if (config == null || config.getPluginItems() == null
                || config.getPluginItems().size() == 0) {
            return;
        }
        List<PluginConfigItem> items = config.getPluginItems();
        for (int i = 0; i < items.size(); i++) {
            PluginConfigItem item = items.get(i);
            FileCacheHelper.clearPluginCache(context, item.getPackageName());
        }
    }

    public void checkUpdateAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<PluginUpdateInfo> result = checkUpdate();
                // Null, returned for no network or a null server reply, becomes code 2; any list,
                // even an empty one, becomes code 0.
                if (result != null) {
                    notifyResult(result);
                } else {
                    notifyFailure();
                }
            }
        }).start();
    }

    private void notifyResult(List<PluginUpdateInfo> infos) {
        if (listener2 != null) {
            listener2.onPluginCheckEnd(0, infos);
        }
    }

    private void notifyFailure() {
        if (listener2 != null) {
            listener2.onPluginCheckEnd(2,
                    null);
        }
    }
}
