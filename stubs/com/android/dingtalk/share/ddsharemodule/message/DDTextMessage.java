package com.android.dingtalk.share.ddsharemodule.message;

/**
 * Stand-in for the DingTalk share SDK class
 * com.android.dingtalk.share.ddsharemodule.message.DDTextMessage: a text content.
 */
public class DDTextMessage implements DDMediaMessage.IMediaObject {
    public String mText;
}
