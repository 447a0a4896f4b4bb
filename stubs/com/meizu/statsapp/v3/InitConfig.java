package com.meizu.statsapp.v3;

/**
 * Stand-in for the maker's usage-statistics SDK class com.meizu.statsapp.v3.InitConfig: how the
 * statistics start (offline, with or without location).
 */
public class InitConfig {
    boolean offline;
    boolean reportLocation = true;

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public void setReportLocation(boolean reportLocation) {
        this.reportLocation = reportLocation;
    }
}
