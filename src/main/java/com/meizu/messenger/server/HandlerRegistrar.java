package com.meizu.messenger.server;

/**
 * 消息通知管理类（注册）
 */
public class HandlerRegistrar {
    /**
     * 消息注册
     * @param requestName 请求名称
     * @param handler 处理类
     */
    public static void register(String requestName, RequestHandler handler) {
        // Names are resolved at request time, so a name that was never registered makes
        // sendRequest throw.
        HandlerManager.getInstance().register(requestName, handler);
    }
}
