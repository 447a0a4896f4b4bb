package com.android.dingtalk.share.ddsharemodule;

import android.content.Context;
import android.util.Log;

import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;

/**
 * Stand-in for the DingTalk share SDK class
 * com.android.dingtalk.share.ddsharemodule.DDShareApiFactory. The DingTalk app is not installed
 * here, so the api it gives sends nothing and answers false, as the SDK does without the app.
 */
public class DDShareApiFactory {
    public static IDDShareApi createDDShareApi(Context context, String appId, boolean checkSignature) {
        return new IDDShareApi() {
            @Override
            public boolean sendReq(SendMessageToDD.Req req) {
                Log.w("DDShareApi", "DingTalk is not installed; share not sent");
                return false;
            }
        };
    }
}
