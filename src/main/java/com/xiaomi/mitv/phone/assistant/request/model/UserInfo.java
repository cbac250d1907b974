/*
 * A plain holder of the server's id, name and icon strings; each getter returns its field
 * unchanged.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

/**
 * A user of the screenshot show, as the server gives it.
 */
public class UserInfo {
    public String id;
    public String name;
    public String icon;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
