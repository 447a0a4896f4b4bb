package com.android.dingtalk.share.ddsharemodule.message;

/**
 * Stand-in for the DingTalk share SDK class
 * com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD: the request that sends a
 * message to DingTalk.
 */
public class SendMessageToDD {
    public static class Req {
        public DDMediaMessage mMediaMessage;
    }
}
