/*
 * Immutable pairing of a name with a DlnaDevice list; the caller's list reference is stored as
 * given, not copied.
 */
package com.meizu.media.music.feature.playback;

import com.meizu.normandie.dlna.utils.DlnaDevice;

import java.util.List;

public class DeviceListEvent {
    public final String name;
    public final List<DlnaDevice> devices;

    public DeviceListEvent(String name, List<DlnaDevice> devices) {
        this.name = name;
        this.devices = devices;
    }
}
