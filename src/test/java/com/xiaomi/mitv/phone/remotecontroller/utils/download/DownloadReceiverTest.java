package com.xiaomi.mitv.phone.remotecontroller.utils.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void downloadComplete(long id) {
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(app.getPackageName())
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void finishedUpgradeDownloadStartsTheInstaller() {
        app.getSharedPreferences("download_temp", 0).edit().putLong("key_upgrade_download_id", 42).commit();
        downloadComplete(41);
        assertNull(shadowOf(app).getNextStartedActivity());

        downloadComplete(42);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://valdezo.valdezo.fileprovider/apk/upgrade.apk", install.getData().toString());
        downloadComplete(42);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
