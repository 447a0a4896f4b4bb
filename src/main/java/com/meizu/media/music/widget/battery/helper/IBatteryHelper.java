/*
 * Policy for whether to show charging animation and apply charge protection.
 */
package com.meizu.media.music.widget.battery.helper;

public interface IBatteryHelper {

    boolean showChargingAnimation();

    boolean isPlugForProtection(boolean powerSaveMode, int chargingSource, int batteryLevel);

}
