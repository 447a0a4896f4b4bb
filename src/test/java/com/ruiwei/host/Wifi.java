package com.ruiwei.host;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Stands in for the device's wifi: connected (and the active network) when the Java system
 * property wifi.connected is true (in the start --wifi.connected true), else disconnected.
 */
public final class Wifi {
    public static final String PROPERTY = "wifi.connected";

    private Wifi() {
    }

    public static void register() {
        boolean on = Boolean.getBoolean(PROPERTY);
        ShadowConnectivityManager connectivity = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class));
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        if (on) {
            connectivity.setActiveNetworkInfo(wifi);
        }
    }
}
