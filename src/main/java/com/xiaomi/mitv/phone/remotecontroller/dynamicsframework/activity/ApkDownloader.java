package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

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
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url)).setTitle(title).setDescription(des)
                .setMimeType("application/vnd.android.package-archive")
                .setDestinationInExternalFilesDir(context, null, Uri.parse(url).getLastPathSegment())
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        long id = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        context.getSharedPreferences("download_temp", Context.MODE_PRIVATE).edit()
                .putLong("key_tvassistant_download_id", id).apply();
        return id;
    }
}
