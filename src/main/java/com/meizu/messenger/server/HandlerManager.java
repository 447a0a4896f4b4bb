package com.meizu.messenger.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Name to handler table. Handlers are registered on the main thread and looked up on binder and
 * pool threads, so the map is concurrent. Registering a name again replaces its handler.
 */
public class HandlerManager {
    private static final HandlerManager INSTANCE = new HandlerManager();

    private final Map<String, RequestHandler> handlers = new ConcurrentHashMap<>();

    public static HandlerManager getInstance() {
        return INSTANCE;
    }

    public void register(String requestName, RequestHandler handler) {
        handlers.put(requestName, handler);
    }

    public RequestHandler getHandler(String requestName) {
        return requestName == null ? null : handlers.get(requestName);
    }
}
