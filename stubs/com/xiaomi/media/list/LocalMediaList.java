package com.xiaomi.media.list;

import com.xiaomi.media.MediaItem;
import com.xiaomi.media.MediaSyncManager;

import java.io.File;
import java.util.List;

/**
 * Stands for the MIUI media library's list of video folders: one entry per folder that holds
 * videos found by the sync.
 */
public class LocalMediaList extends MediaList<MediaEntry> {
    public LocalMediaList(MediaSyncManager manager) {
        super(manager);
    }

    /** Fills the list from the last sync. */
    public void load() {
        rows.clear();
        build(manager.getItems());
    }

    @Override
    void build(List<MediaItem> items) {
        for (MediaItem item : items) {
            File dir = new File(item.getPath()).getParentFile();
            boolean known = false;
            for (MediaEntry e : rows) {
                known |= e.path.equals(dir.getPath());
            }
            if (!known) {
                rows.add(new MediaEntry(dir.getPath(), dir.getName()));
            }
        }
    }
}
