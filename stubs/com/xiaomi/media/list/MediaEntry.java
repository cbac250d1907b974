package com.xiaomi.media.list;

/**
 * Stands for the MIUI media library's folder entry: a folder holding videos, with its name.
 */
public class MediaEntry {
    public String path;
    public String title;

    public MediaEntry(String path, String title) {
        this.path = path;
        this.title = title;
    }
}
