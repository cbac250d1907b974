/*
 * Builds a display label from a key name. It drops Special, splits lower-to-upper camel humps,
 * turns underscores into spaces, lowercases the result and capitalises the first letter; null or
 * empty input comes back unchanged.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils;

import java.util.Locale;

/**
 * Turns an IR key name ("vol_up", "tempIncSpecial") into a label ("Vol up", "Temp inc").
 */
public final class KeyNameFormatter {
    private KeyNameFormatter() {
    }

    public static String format(String key) {
        if (key == null || key.isEmpty()) {
            return key;
        }
        String s = key.replace("Special", "").replaceAll("([a-z])([A-Z])", "$1 $2").replace('_', ' ').trim()
                .toLowerCase(Locale.ROOT);
        // If nothing remains, for example a key that is only Special, the original key is
        // returned. Example: tempIncSpecial → tempInc → temp Inc → temp inc → Temp inc.
        return s.isEmpty() ? key : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
