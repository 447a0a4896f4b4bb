package com.meizu.update.util;

import com.meizu.update.UpdateInfo;

/**
 * Stand-in for the maker's update SDK class com.meizu.update.util.PluginUpdateInfo: the update
 * check result for one plugin package.
 */
public class PluginUpdateInfo extends UpdateInfo {
    public String mPluginName;
}
