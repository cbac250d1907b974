package com.xiaomi.media;

import android.os.Handler;
import android.os.Looper;

import com.xiaomi.media.list.MediaListListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands for the MIUI media library's sync of one folder: startSync scans the folder and its
 * subfolders (not hidden ones, nor ones holding a .nomedia file) for video files in the
 * background, then tells the lists built on it and the caller (result 0) on the main thread.
 */
public class MediaSyncManager {
    private static final String[] VIDEO = {".mp4", ".mkv", ".avi", ".3gp", ".mov", ".ts", ".flv", ".rmvb",
            ".wmv", ".m4v", ".webm", ".mpg"};

    public interface SyncCallback {
        void onSyncDone(MediaSyncManager manager, int result);
    }

    private final String root;
    private final List<MediaListListener> lists = new ArrayList<>();
    private List<MediaItem> items = new ArrayList<>();

    MediaSyncManager(String root) {
        this.root = root;
    }

    public String[] getRoots() {
        return new String[]{root};
    }

    public String getFolderName() {
        return new File(root).getName();
    }

    /** The videos found by the last sync. */
    public List<MediaItem> getItems() {
        return items;
    }

    public void addListener(MediaListListener list) {
        lists.add(list);
    }

    public void startSync(final SyncCallback callback) {
        for (MediaListListener l : new ArrayList<>(lists)) {
            l.onSyncStart();
        }
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<MediaItem> found = new ArrayList<>();
                scan(new File(root), found);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        items = found;
                        for (MediaListListener l : new ArrayList<>(lists)) {
                            l.onSyncComplete();
                        }
                        callback.onSyncDone(MediaSyncManager.this, 0);
                    }
                });
            }
        }).start();
    }

    private static void scan(File dir, List<MediaItem> found) {
        File[] files = dir.listFiles();
        if (files == null || new File(dir, ".nomedia").exists()) {
            return;
        }
        for (File f : files) {
            String name = f.getName().toLowerCase();
            if (f.isDirectory() && !name.startsWith(".")) {
                scan(f, found);
            } else if (f.isFile()) {
                for (String ext : VIDEO) {
                    if (name.endsWith(ext)) {
                        found.add(new MediaItem(f.getAbsolutePath()));
                        break;
                    }
                }
            }
        }
    }
}
