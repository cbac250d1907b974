/*
 * Queues an APK download with the system DownloadManager into the app's external files directory
 * and records the returned download id in SharedPreferences under a caller-chosen key.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Downloads an APK a card offers through the system's download manager; its id is kept (prefs
 * "download_temp", key_tvassistant_download_id) for the download receiver.
 */
public class ApkDownloader {
    private final Context context;

    public ApkDownloader(Context context) {
        this.context = context;
    }

    public long download(String url, String title, String des) {
        // Names the file after the URL's last path segment, so a URL ending in /app.apk saves as
        // app.apk, and keeps the id under key_tvassistant_download_id.
        return download(url, title, des, new File(Uri.parse(url).getLastPathSegment()).getName(), "key_tvassistant_download_id");
    }

    /**
     * Downloads to the named file of the app's external files, in place of an older one, and keeps
     * the id under the key.
     */
    public long download(String url, String title, String des, String file, String key) {
        // Removes any earlier file of that name before the request is queued.
        new File(context.getExternalFilesDir(null), file).delete();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url)).setTitle(title).setDescription(des)
                .setMimeType("application/vnd.android.package-archive")
                .setDestinationInExternalFilesDir(context, null, file)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        long id = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        // apply writes the id in the background; the same id is also returned to the caller.
        context.getSharedPreferences("download_temp", Context.MODE_PRIVATE).edit()
                .putLong(key, id).apply();
        return id;
    }
}
