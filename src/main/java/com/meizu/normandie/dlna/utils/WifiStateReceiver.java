/*
 * Listens for Wi-Fi network-state broadcasts and stops the DLNA service from a background thread
 * on each change into CONNECTED or into DISCONNECTED. The last seen state is kept in a static
 * field, so repeated broadcasts of the same state are ignored across receiver instances. The
 * switch thread is static too, so each new switch interrupts the one before it.
 */
package com.meizu.normandie.dlna.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.annotation.Keep;
import android.util.Log;

import com.meizu.normandie.dlna.service.DlnaService;
import com.meizu.normandie.dlna.service.IDlnaService;

@Keep
public class WifiStateReceiver extends BroadcastReceiver {
    private static final String TAG = "dlna_wifi";

    /**
     * Starts at IDLE, so the first CONNECTED or DISCONNECTED broadcast always acts.
     */
    private static NetworkInfo.DetailedState mLastState = NetworkInfo.DetailedState.IDLE;

    private static Thread sSwitchThread;

    private void switchDlnaService(final boolean isStart) {
        // Runs on its own thread because it polls DlnaService.getService() every 500 ms until it
        // is non-null, which may never happen. A later switch interrupts the earlier thread.
        if (sSwitchThread != null) {
            sSwitchThread.interrupt();
        }
        sSwitchThread = new Thread() {
            @Override
            public void run() {
                // If this first lookup fails, each pass looks again and then sleeps 500 ms even
                // when that lookup succeeded, so a newly found service is used up to 500 ms late.
                IDlnaService service = DlnaService.getService();
                while (service == null) {
                    service = DlnaService.getService();

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException ex) {
                        return;
                    } catch (Exception ex) {

                    }
                }

                try {
                    // Only a stop is ever sent; with isStart true the thread just logs.
                    if (!isStart) {
                        service.stop();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                Log.d(TAG, "DLNA Service switch " + (isStart ? "on" : "off"));
            }
        };

        sSwitchThread.start();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            NetworkInfo network = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            NetworkInfo.DetailedState state = network.getDetailedState();

            Log.d(TAG, "wifi last state " + mLastState + " now state " + state);
            // Requiring mLastState != state turns repeated CONNECTED broadcasts into a single
            // stop; states other than these two neither act nor update mLastState.
            if ((NetworkInfo.DetailedState.CONNECTED == state) && mLastState != state) {
                mLastState = state;
                Log.d(TAG, "wifi connected, stop service .................");
                switchDlnaService(false);
            } else if ((NetworkInfo.DetailedState.DISCONNECTED == state) && mLastState != state) {
                mLastState = state;
                Log.d(TAG, "wifi disconnected, stop service .................");
                switchDlnaService(false);
            }
        }

    }
}
