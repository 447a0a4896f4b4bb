package com.android.dingtalk.share.ddsharemodule.message;

/**
 * Stand-in for the DingTalk share SDK class
 * com.android.dingtalk.share.ddsharemodule.message.DDMediaMessage: a shared message and its
 * content object.
 */
public class DDMediaMessage {
    public IMediaObject mMediaObject;

    /** The content of a message (text, link, image, ...). */
    public interface IMediaObject {
    }
}
