/*
 * Watches Wi-Fi network state broadcasts and, when the detailed state changes to connected or to
 * disconnected, starts a background thread that waits for the DLNA service and stops it. The last
 * state seen is kept statically across receiver instances, and only those two states update it.
 * For example, connected, then connecting, then connected triggers only once.
 */
package com.meizu.media.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.meizu.normandie.dlna.service.DlnaService;
import com.meizu.normandie.dlna.service.IDlnaService;

public class WifiStateReceiver extends BroadcastReceiver{
   private static final String TAG = "dlna_wifi"; 
   private static DetailedState mLastState = DetailedState.IDLE;

   private static Thread sSwitchThread;

   /**
    * Interrupting the previous thread only ends it while it is sleeping in the polling loop; a
    * thread already past the loop still runs to completion.
    */
   private void switchDlnaService(final boolean on){
       if (sSwitchThread != null) {
           sSwitchThread.interrupt();
       }
       sSwitchThread = new Thread(){
           @Override
           public void run(){
               IDlnaService dlnaService = DlnaService.getService();
               // Polls every 500 ms until the service exists, sleeping once more even after it is
               // found.
               while(dlnaService == null){
                   dlnaService = DlnaService.getService();
                   try {
                       Thread.sleep(500);
                    } catch (InterruptedException e) {
                       return;
                    } catch (Exception e) {
                    }
               }
               try {
                  // Only the off request calls stop; an on request just logs.
                  if(!on){
                      dlnaService.stop();
                  }
                } catch (Exception e) {
                   e.printStackTrace();
                }
               Log.d(TAG, "DLNA Service switch "+(on?"on":"off"));
           }
       };
       sSwitchThread.start();
   }

   @Override
   public void onReceive(Context context, Intent intent) {
       if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
           NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
           DetailedState currentState = info.getDetailedState();
           Log.d(TAG, "wifi last state " + mLastState + " now state " + currentState);
           // Both transitions stop the service.
           if (DetailedState.CONNECTED == currentState && (mLastState != currentState)) {
               mLastState = currentState;
               Log.d(TAG, "wifi connected, stop service .................");
               switchDlnaService(false);
           } else if (DetailedState.DISCONNECTED == currentState && (mLastState != currentState)) {
               mLastState = currentState;
               Log.d(TAG, "wifi disconnected, stop service .................");
               switchDlnaService(false);
           }
       }
     
    }
}
