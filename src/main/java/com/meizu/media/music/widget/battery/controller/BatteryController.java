/*
 * Describes a battery state source that can read and set power-save mode, write diagnostics
 * through dump, and keep registered callbacks. Those callbacks are told about level, plug and
 * charging changes and about power-save changes.
 */
package com.meizu.media.music.widget.battery.controller;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public interface BatteryController {
    public boolean isPowerSave();

    public void setPowerSaveMode(boolean savaMode);

    /**
     * Listeners registered with addStateChangedCallback and dropped with
     * removeStateChangedCallback.
     */
    public interface BatteryStateChangeCallback {
        public void onBatteryLevelChanged(int level, boolean pluggedIn, boolean charging);

        public void onPowerSaveChanged(boolean isPowerSave);
    }

    public void dump(FileDescriptor fd, PrintWriter pw, String[] args);

    public void addStateChangedCallback(BatteryStateChangeCallback cb);

    public void removeStateChangedCallback(BatteryStateChangeCallback cb);
}
