/*
 * Adds only the store's appId, with a getter, to the fields AppInfo2 holds.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

/**
 * An app of the app store (installed on the TV from the store, source 2).
 */
public class MiAppInfo extends AppInfo2 {
    public String appId;

    public String getAppId() {
        return appId;
    }
}
