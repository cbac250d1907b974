/*
 * Adds only the path field, with no getter, to AppInfo2's fields.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

/**
 * An APK file on the phone, installed on the TV by uploading the file at path.
 */
public class LocalApkInfo extends AppInfo2 {
    public String path;
}
