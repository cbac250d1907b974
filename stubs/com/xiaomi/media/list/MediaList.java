package com.xiaomi.media.list;

import com.xiaomi.media.MediaItem;
import com.xiaomi.media.MediaSyncManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands for the MIUI media library's list base: rows built from its sync manager's videos after
 * each sync; while paused, the end of a sync is told on resume.
 */
abstract class MediaList<T> implements MediaListListener {
    final MediaSyncManager manager;
    final List<T> rows = new ArrayList<>();
    private MediaListListener listener;
    private boolean paused;
    private boolean changed;

    MediaList(MediaSyncManager manager) {
        this.manager = manager;
        manager.addListener(this);
    }

    abstract void build(List<MediaItem> items);

    public void setListener(MediaListListener listener) {
        this.listener = listener;
    }

    public int size() {
        return rows.size();
    }

    public T get(int i) {
        return rows.get(i);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        if (changed) {
            onSyncComplete();
        }
    }

    @Override
    public void onSyncStart() {
        if (listener != null) {
            listener.onSyncStart();
        }
    }

    @Override
    public void onSyncComplete() {
        rows.clear();
        build(manager.getItems());
        changed = paused;
        if (!paused && listener != null) {
            listener.onSyncComplete();
        }
    }
}
