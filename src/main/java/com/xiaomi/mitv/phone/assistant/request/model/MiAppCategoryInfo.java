/*
 * Wraps the store's categories array; the getter returns that array itself, not a copy.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

/**
 * The app store's categories.
 */
public class MiAppCategoryInfo {
    public CategoryInfo[] categories;

    public CategoryInfo[] getCategories() {
        return categories;
    }
}
