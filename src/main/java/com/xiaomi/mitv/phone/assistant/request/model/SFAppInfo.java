/*
 * Adds only the SF source's appId, with a getter, to AppInfo2's fields.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

/**
 * An app of the SF app source (source 3).
 */
public class SFAppInfo extends AppInfo2 {
    public String appId;

    public String getAppId() {
        return appId;
    }
}
