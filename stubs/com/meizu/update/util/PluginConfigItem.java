package com.meizu.update.util;

/**
 * Stand-in for the maker's update SDK class com.meizu.update.util.PluginConfigItem: one plugin
 * package whose updates are checked.
 */
public class PluginConfigItem {
    private final String packageName;

    public PluginConfigItem(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
