/*
 * Two static maps keyed by address string, one for services still resolving and one for resolved
 * ones; each clear() locks only its own class, so the two are emptied independently.
 */
package com.evlerio.mdnssd.listener;

import java.util.HashMap;
import java.util.Map;

/**
 * Services being resolved and resolved ones, by address.
 */
public final class ServiceCache {
    private ServiceCache() {
    }

    public static final class Resolved {
        static final Map<String, Object> map = new HashMap<>();

        public static synchronized void clear() {
            map.clear();
        }
    }

    public static final class Pending {
        static final Map<String, Object> map = new HashMap<>();

        public static synchronized void clear() {
            map.clear();
        }
    }
}
