/*
 * Keeps one lazily created AppSession and a static package-to-icon-name map. getInstance and
 * release are both synchronized on the AppSession class, so they never interleave. After release,
 * the next getInstance builds a new session and the map starts empty.
 */
package com.xiaomi.mitv.phone.assistant.app;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the assistant's app session: the icon names known for packages (package -> icon name),
 * kept until the session is released.
 */
public final class AppSessionHolder {
    public static final Map<String, String> ICON_NAMES = new HashMap<String, String>();

    private AppSessionHolder() {
    }

    public static final class AppSession {
        private static AppSession instance;

        public static synchronized AppSession getInstance() {
            if (instance == null) {
                instance = new AppSession();
            }
            return instance;
        }

        /** Ends the session: drops it and the icon names. */
        public static synchronized void release() {
            instance = null;
            ICON_NAMES.clear();
        }
    }
}
