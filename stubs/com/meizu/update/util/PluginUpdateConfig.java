package com.meizu.update.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's update SDK class com.meizu.update.util.PluginUpdateConfig: the plugins
 * to check, the check interval and the text sent with the check's statistics.
 */
public class PluginUpdateConfig {
    private final List<PluginConfigItem> items;
    private final long checkInterval;
    private final String reportInfo;

    public PluginUpdateConfig(List<PluginConfigItem> items, long checkInterval, String reportInfo) {
        this.items = items;
        this.checkInterval = checkInterval;
        this.reportInfo = reportInfo;
    }

    public List<PluginConfigItem> getPluginItems() {
        return items;
    }

    public long getCheckInterval() {
        return checkInterval;
    }

    public String getReportInfo() {
        return reportInfo;
    }

    /** The plugins' package names joined with commas, in the configured order. */
    public String getPluginPackageNames() {
        List<String> names = new ArrayList<String>();
        if (items != null) {
            for (PluginConfigItem item : items) {
                names.add(item.getPackageName());
            }
        }
        return TextUtils.join(",", names);
    }
}
