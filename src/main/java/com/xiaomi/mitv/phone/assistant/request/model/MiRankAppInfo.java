/*
 * Wraps the ordered apps array; the server's order is kept, since nothing here sorts it.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

/**
 * A list of apps in the store's order (newest or ranked).
 */
public class MiRankAppInfo {
    public MiAppInfo[] apps;

    public MiAppInfo[] getMiAppInfos() {
        return apps;
    }
}
