/*
 * Lets lists and the installer treat apps of any origin alike; in AppInfo2, getAppVersion returns
 * the version name and getAppVerCode the numeric code.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

/**
 * An app as the lists and the installer see it, wherever it comes from (store, TV, phone).
 */
public interface AppInfoItem {
    String getSourceName();

    String getAppVersion();

    String getAppName();

    String getAppPkgName();

    String getAppIcon();

    String getAppSize();

    int getAppVerCode();
}
