package com.meizu.update.component;

import com.meizu.update.util.PluginUpdateInfo;

import java.util.List;

/**
 * Stand-in for the maker's update SDK interface com.meizu.update.component.PluginUpdateCallback:
 * the result of a plugin update check (see com.meizu.update.check.UpdateChecker).
 */
public interface PluginUpdateCallback {
    void onPluginCheckEnd(int result, List<PluginUpdateInfo> infos);
}
