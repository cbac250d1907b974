/*
 * total counts the whole category, not this page, so it stays above apps.length while pages remain
 * (e.g. 45 against 20).
 */
package com.xiaomi.mitv.phone.assistant.request.model;

/**
 * One page of a category's apps and the number of apps the category holds in all.
 */
public class MiCategoryAppInfo {
    public int total;
    public MiAppInfo[] apps;

    public int getTotal() {
        return total;
    }

    public MiAppInfo[] getMiAppInfos() {
        return apps;
    }
}
