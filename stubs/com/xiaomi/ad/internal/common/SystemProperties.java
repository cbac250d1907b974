package com.xiaomi.ad.internal.common;

import java.lang.reflect.Method;

/**
 * Stand-in for the ad SDK's system property reader: reads android.os.SystemProperties by
 * reflection and gives "" for an unset key or when the platform class is not reachable.
 */
public final class SystemProperties {
    private SystemProperties() {
    }

    public static String get(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            Object value = get.invoke(null, key);
            return value != null ? (String) value : "";
        } catch (Exception e) {
            return "";
        }
    }
}
