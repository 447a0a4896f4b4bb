/*
 * Wraps the default EventBus so that registering an already registered subscriber, or
 * unregistering one that is not registered, does nothing.
 */
package com.meizu.media.music.util;

import org.greenrobot.eventbus.EventBus;

/**
 * 事件总线注册辅助类
 */
public class EventBusHelper {

    public static void register(Object subscribe) {
        if (!EventBus.getDefault().isRegistered(subscribe)) {
            EventBus.getDefault().register(subscribe);
        }
    }

    public static void unregister(Object subscribe) {
        if (EventBus.getDefault().isRegistered(subscribe)) {
            EventBus.getDefault().unregister(subscribe);
        }
    }
}
