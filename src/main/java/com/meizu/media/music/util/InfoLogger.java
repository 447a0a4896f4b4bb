/*
 * Writes an info-level Logcat message, but only while the debug configuration flag is set.
 */
package com.meizu.media.music.util;

import android.util.Log;

public class InfoLogger {
    public static void info(String tag,String msg){
        if(DebugConfig.debugMode){
            Log.i(tag,msg);
        }
    }
}
