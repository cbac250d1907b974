/*
 * Presents a store or APK app through AppInfoItem by returning its Gson-filled fields unchanged,
 * with versionName serving as getAppVersion.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

/**
 * Common fields of an app of the store or of an APK file; the field names are the JSON keys.
 */
public class AppInfo2 implements AppInfoItem {
    public String appName;
    public String packageName;
    public String versionName;
    public int versionCode;
    public String icon;
    public String size;

    @Override
    public String getSourceName() {
        // No source is kept for these apps, so the source name is always empty.
        return "";
    }

    @Override
    public String getAppVersion() {
        return versionName;
    }

    @Override
    public String getAppName() {
        return appName;
    }

    @Override
    public String getAppPkgName() {
        return packageName;
    }

    @Override
    public String getAppIcon() {
        return icon;
    }

    @Override
    public String getAppSize() {
        return size;
    }

    @Override
    public int getAppVerCode() {
        return versionCode;
    }
}
