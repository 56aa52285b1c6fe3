package com.lb.webcore.jsbridge.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide registry of the JS bridge handlers, looked up by the name the page calls.
 */
public enum Bridge {
    INSTANCE;

    /**
     * A concurrent map, so handlers can be registered from any thread; one name holds one handler,
     * and registering it again replaces the old one.
     */
    private final Map<String, BridgeHandler> messageHandlers = new ConcurrentHashMap<>();

    public void registerHandler(String name, BridgeHandler handler) {
        messageHandlers.put(name, handler);
    }

    public void unregisterHandler(String name) {
        messageHandlers.remove(name);
    }

    public Map<String, BridgeHandler> getMessageHandlers() {
        return messageHandlers;
    }
}
