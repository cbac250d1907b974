/*
 * Follows an app upgrade from the launcher prompt to the install screen. A loopback HTTP server
 * serves the new package, the app's prefs announce version 2 and its URL, and the home shows an
 * upgrade popup whose confirm button queues a DownloadManager request. The test then does the
 * download manager's part, copying the served bytes to the request's destination and marking the
 * request successful. Completion broadcasts follow for another id, the saved id, and the saved id
 * again, and only the middle one may start an install activity.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.xiaomi.mitv.phone.remotecontroller.ProgramStart;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.HoriWidgetMainActivityV2;
import com.xiaomi.mitv.phone.remotecontroller.utils.ConnectionUtil;
import com.xiaomi.mitv.standin.LoopbackHttp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import valdezo.valdezo.R;

@RunWith(RobolectricTestRunner.class)
public class DownloadReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The broadcast is addressed to this package, and idling the main looper delivers it to the
     * receiver before the method returns.
     */
    private void downloadComplete(long id) {
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(app.getPackageName())
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void upgradeFromTheLauncherDownloadsTheNewVersionAndInstallsItWhenDone() throws Exception {
        // Port 0 lets the system pick a free port, read back with getLocalPort to build the
        // upgrade URL below.
        ServerSocket server = LoopbackHttp.start(0, "upgrade", (uri, posted) -> "apk 2");
        AppConfig.prefs(app).edit().putInt("latest_version_code", 2)
                .putString("upgrade_url", "http://127.0.0.1:" + server.getLocalPort() + "/app-2.apk").commit();
        ConnectionUtil.setPrivacyState(app, 1);
        ProgramStart.registerServices(app);
        HoriWidgetMainActivityV2 home = Robolectric.buildActivity(HoriWidgetMainActivityV2.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the check runs 0.8 s after start
        home.popupWindow.getContentView().findViewById(R.id.btn_right).performClick();

        // The system's download manager fetches the file, then tells its end.
        long id = app.getSharedPreferences("download_temp", 0).getLong("key_upgrade_download_id", -1);
        DownloadManager.Request request = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
        ShadowDownloadManager.ShadowRequest fetch = shadowOf(request);
        // The served body goes to the request's destination, which is why the file checked later
        // holds exactly those bytes.
        try (InputStream in = new URL(fetch.getUri().toString()).openStream()) {
            Files.copy(in, new File(fetch.getDestination().getPath()).toPath());
        }
        fetch.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        server.close();
        shadowOf(app).clearNextStartedActivities(); // the launcher's permission requests
        // An id other than the saved one starts nothing, so the receiver acts only on its own
        // download.
        downloadComplete(id + 1);
        assertNull(shadowOf(app).getNextStartedActivity());

        downloadComplete(id);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Install goes through a content URI from the app's file provider with the package-archive
        // MIME type, not through a raw file path.
        assertEquals("content://valdezo.valdezo.fileprovider/apk/upgrade.apk", install.getData().toString());
        assertEquals("apk 2", new String(Files.readAllBytes(new File(app.getExternalFilesDir(null), "upgrade.apk").toPath())));
        // A second completion for the same id starts nothing, so one finished download leads to a
        // single install prompt.
        downloadComplete(id);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
