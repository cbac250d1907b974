/*
 * Keeps one static list of callback entries keyed by name; PoolingThread reads the wanted types
 * from it and calls notify as services come and go, and SDPFindDevice reads every type to build
 * its search. All methods synchronize on the class, so notify runs the clients' callbacks while
 * holding that lock.
 */
package com.evlerio.mdnssd.listener;

import com.evlerio.airkan.common.aidl.ParcelService;
import com.evlerio.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The clients' discovery callbacks, one per name; tells each of the services of its types.
 */
public final class CallbackRegistry {
    private static final List<CallbackEntry> entries = new ArrayList<>();

    private CallbackRegistry() {
    }

    public static synchronized void add(CallbackEntry entry) {
        // Removing first keeps names unique: adding "rc" twice leaves only the newer entry.
        remove(entry.name);
        entries.add(entry);
    }

    public static synchronized void remove(String name) {
        // Walking backwards lets remove(i) shift later elements without skipping any.
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (entries.get(i).name.equals(name)) {
                entries.remove(i);
            }
        }
    }

    public static synchronized void clear() {
        entries.clear();
    }

    /** The service types the callback of the name wants (every callback for null), each once. */
    static synchronized List<String> types(String name) {
        List<String> types = new ArrayList<>();
        for (CallbackEntry e : entries) {
            // A null name collects every entry's types in order of first appearance, so entries
            // [a, b] and [b, c] give [a, b, c].
            if (e.types != null && (name == null || e.name.equals(name))) {
                for (String t : e.types) {
                    if (!types.contains(t)) {
                        types.add(t);
                    }
                }
            }
        }
        return types;
    }

    /** Tells the callbacks wanting the service's type that it was added (or removed). */
    static synchronized void notify(ParcelService service, boolean added) {
        for (CallbackEntry e : entries) {
            if (e.types == null || !e.types.contains(service.type)) {
                continue;
            }
            // A failing callback is logged and the loop carries on, so one broken client doesn't
            // keep the others from being told.
            try {
                if (added) {
                    e.callback.onServiceAdded(service);
                } else {
                    e.callback.onServiceRemoved(service);
                }
            } catch (Exception ex) {
                Logger.error("MDNSSDCB", "callback " + e.name + " failed: " + ex);
            }
        }
    }
}
