/*
 * Plain holder read by CallbackRegistry: name is the key that replaces an earlier entry, and a
 * null types list means the entry adds no types and gets no notifications.
 */
package com.evlerio.mdnssd.listener;

import com.evlerio.mdnssd.listener.aidl.IServiceDNSCallback;

import java.util.List;

/**
 * A client's discovery callback, under its name, with the service types it wants.
 */
public class CallbackEntry {
    final String name;
    final IServiceDNSCallback callback;
    final List<String> types;

    public CallbackEntry(String name, IServiceDNSCallback callback, List<String> types) {
        this.name = name;
        this.callback = callback;
        this.types = types;
    }
}
