/*
 * Reacts to DownloadManager completion broadcasts for two download ids that other code stores in
 * the "download_temp" preferences. An id is cleared from those preferences once its broadcast
 * arrives, so it is handled only once. For the upgrade id, the file is passed to ApkInstaller only
 * if DownloadManager reports success: by fixed path on Android N and later, by the download's
 * content Uri before that. For either id, "installflag" is then set to "1" through the upgrade
 * content provider.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.xiaomi.mitv.phone.remotecontroller.upgrade.UpgradeConstants;
import com.xiaomi.mitv.phone.remotecontroller.upgrade.UpgradeContract;
import com.xiaomi.mitv.phone.remotecontroller.utils.ApkInstaller;

public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null)
            return;
        if (intent.getAction() == null)
            return;
        if (!intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            return;
        }
        // Both ids default to -1 when nothing has been stored.
        SharedPreferences sp = context.getSharedPreferences("download_temp", Context.MODE_PRIVATE);
        long mUpgradeDownloadId = sp.getLong("key_upgrade_download_id", -1);
        long mAppDownloadId = sp.getLong("key_tvassistant_download_id", -1);

        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        // Broadcasts for downloads this app did not record are ignored.
        if (mUpgradeDownloadId != downloadId && mAppDownloadId != downloadId) {
            return;
        }

        if (mUpgradeDownloadId == downloadId) {
            // The id is cleared before the status check, so a failed download is also forgotten
            // and a repeated broadcast with the same id returns at the check above.
            sp.edit().putLong("key_upgrade_download_id", -1).apply();
            if (!isDownloadSuccessful(context, downloadId)) {
                return;
            }
            // On N and later the APK is installed from the known file path; older releases use the
            // Uri that DownloadManager gives for the finished download.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ApkInstaller.installApkFile(context, UpgradeConstants.APK_FILE);
            } else {
                DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                Uri uri = dm.getUriForDownloadedFile(downloadId);
                ApkInstaller.installApkUri(context, uri);
            }
        } else if (mAppDownloadId == downloadId) {
            sp.edit().putLong("key_tvassistant_download_id", -1).apply();
        }

        // Reached after a successful upgrade download, and after any app download whether or not
        // it succeeded.
        ContentValues values = new ContentValues();
        values.put("installflag", "1");
        context.getContentResolver().update(UpgradeContract.UpgradeUris.CONTENT_URI, values, null, null);

        return;
    }

    /**
     * Queries DownloadManager for this one id and returns true only if a row exists with
     * STATUS_SUCCESSFUL; a null cursor or no row gives false, and the cursor is closed in every
     * case.
     */
    private static boolean isDownloadSuccessful(Context context, long id) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor c = dm.query(new DownloadManager.Query().setFilterById(id));
        if (c == null) {
            return false;
        }
        try {
            return c.moveToFirst() && c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                    == DownloadManager.STATUS_SUCCESSFUL;
        } finally {
            c.close();
        }
    }
}
