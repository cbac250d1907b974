package com.xiaomi.media;

import java.io.File;

/**
 * Stands for the MIUI media library's media item: one video file on the phone.
 */
public class MediaItem {
    private final String path;

    public MediaItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return new File(path).getName();
    }
}
