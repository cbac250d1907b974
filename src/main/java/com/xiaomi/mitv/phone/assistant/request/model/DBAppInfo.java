/*
 * Adds only the DB source's appId, with a getter, to what AppInfo2 holds.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

/**
 * An app of the DB app source (source 1).
 */
public class DBAppInfo extends AppInfo2 {
    public String appId;

    public String getAppId() {
        return appId;
    }
}
