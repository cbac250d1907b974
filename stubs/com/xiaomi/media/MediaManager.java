package com.xiaomi.media;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands for the MIUI media library's manager (com.xiaomi.media, served by no registry): one sync
 * manager per storage folder, each scanning that folder for the phone's video files.
 */
public class MediaManager {
    private static MediaManager instance;
    private final Context context;
    private final Map<String, MediaSyncManager> managers = new HashMap<>();

    private MediaManager(Context context) {
        this.context = context;
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new MediaManager(context);
        }
    }

    public static MediaManager getInstance() {
        return instance;
    }

    /** Makes the library's cache folder: 0, or -1 when it cannot be made. */
    public int createCache() {
        File dir = new File(context.getCacheDir(), "media");
        return dir.isDirectory() || dir.mkdirs() ? 0 : -1;
    }

    /** The phone's shared storage. */
    public static String getDefaultPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public synchronized MediaSyncManager getSyncManager(String path) {
        MediaSyncManager manager = managers.get(path);
        if (manager == null) {
            manager = new MediaSyncManager(path);
            managers.put(path, manager);
        }
        return manager;
    }
}
