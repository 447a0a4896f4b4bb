package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the maker's push SDK class com.meizu.cloud.pushsdk.PushManager. There is no push
 * server here: the check registers nothing and is only logged.
 */
public class PushManager {
    public static void checkPush(Context context, String appId, String appKey, String authority) {
        Log.i("PushManager", "checkPush " + authority + ": no push service");
    }
}
