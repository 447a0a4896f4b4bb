/*
 * Battery policy with a fixed full level of 100: the charging animation flag is supplied at
 * construction, and protection applies only while charging over USB below full.
 */
package com.meizu.media.music.widget.battery.helper;

import android.os.BatteryManager;

public final class FlymeBatteryHelper implements IBatteryHelper {

    private final int FULL_LEVEL;
    private final boolean mShowAnimation;

    public FlymeBatteryHelper(final boolean showAnimation) {
        mShowAnimation = showAnimation;
        FULL_LEVEL = 100;
    }

    @Override
    public final boolean showChargingAnimation() {
        return mShowAnimation;
    }

    @Override
    public final boolean isPlugForProtection(boolean powerSaveMode, int chargingSource, int batteryLevel) {
        // powerSaveMode is ignored. USB at level 99 gives true; USB at 100 or above gives false;
        // any other source gives false at any level.
        return chargingSource == BatteryManager.BATTERY_PLUGGED_USB
                && !isBatteryFull(batteryLevel);
    }

    private final boolean isBatteryFull(int level) {
        return level >= FULL_LEVEL;
    }

}
