/*
 * Holds the verified services in a synchronized list that callers change directly through
 * getServices, while removeAll and find lock the list themselves.
 */
package com.evlerio.mdnssd.listener;

import com.evlerio.airkan.common.aidl.ParcelService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The services discovery has found and verified.
 */
public class ServiceRegistry {
    private final List<ParcelService> services = Collections.synchronizedList(new ArrayList<ParcelService>());

    public List<ParcelService> getServices() {
        return services;
    }

    /** Forgets every service, telling the clients each one is gone. */
    public void removeAll() {
        List<ParcelService> gone;
        // Copy and clear under the lock, then notify outside it, so the clients' callbacks never
        // run with the list locked.
        synchronized (services) {
            gone = new ArrayList<>(services);
            services.clear();
        }
        for (ParcelService s : gone) {
            CallbackRegistry.notify(s, false);
        }
    }

    /** The service at the same address and port, or null. */
    ParcelService find(ParcelService s) {
        // The synchronized wrapper doesn't lock its iterators, so iteration takes the list's lock
        // here.
        synchronized (services) {
            for (ParcelService r : services) {
                if (r.getAddress().equals(s.getAddress())) {
                    return r;
                }
            }
        }
        return null;
    }
}
