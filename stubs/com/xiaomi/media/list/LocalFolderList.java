package com.xiaomi.media.list;

import com.xiaomi.media.MediaItem;
import com.xiaomi.media.MediaSyncManager;

import java.util.List;

/**
 * Stands for the MIUI media library's list of one folder's videos, of which the first
 * display-count rows are shown.
 */
public class LocalFolderList extends MediaList<MediaItem> {
    private int displayCount;

    public LocalFolderList(MediaSyncManager manager) {
        super(manager);
    }

    public void setDisplayCount(int count) {
        displayCount = count;
    }

    public int getDisplayCount() {
        return Math.min(displayCount, size());
    }

    @Override
    void build(List<MediaItem> items) {
        rows.addAll(items);
    }
}
