/*
 * A plain holder of the store's category fields; each getter returns its public field as it is,
 * with no default or copy.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

/**
 * A category of the app store: id, name and banner image url (the JSON keys).
 */
public class CategoryInfo {
    public String id;
    public String name;
    public String banner;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBanner() {
        return banner;
    }
}
