package com.android.dingtalk.share.ddsharemodule;

import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;

/**
 * Stand-in for the DingTalk share SDK interface
 * com.android.dingtalk.share.ddsharemodule.IDDShareApi: sends a share request to the DingTalk app;
 * false when it was not sent.
 */
public interface IDDShareApi {
    boolean sendReq(SendMessageToDD.Req req);
}
