/*
 * Runs each screenshot request on a new thread and hands the outcome back through the callback on
 * the main thread, so the callback may touch views. The request goes to the given address. On
 * status 200 the body is streamed into a new file in the DCIM Screenshots folder, which both
 * prepare and the worker create. An exception before any status arrives, such as no route or a
 * timeout, leaves the code at -1.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.net.NetSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Takes a picture of a TV's screen: asks the TV's HTTP service (GET /screenshot on the port of the
 * setting "tv_http_port", 6095) and stores the picture as DCIM/Screenshots/mitvscreenshot_time.png.
 * The callback gets, on the main thread, 0 and the file's path, 10001 when the TV refuses (403:
 * a private screen), or the failure's HTTP status (-1 without an answer).
 */
public final class ScreenShotHelper {
    public interface ScreenShotCallback {
        void onResult(int code, String path);
    }

    private ScreenShotHelper() {
    }

    /** Makes the screenshot folder. */
    public static void prepare(Activity activity) {
        folder().mkdirs();
    }

    public static void takeScreenShot(final Activity activity, final String address, ParcelDeviceData device,
            final ScreenShotCallback callback) {
        // Created on the calling thread but bound to the main looper, so the result reaches the
        // main thread whichever thread calls this.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                String path = null;
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL("http://" + address + ":"
                            + NetSettings.getInt(activity, "tv_http_port", 6095) + "/screenshot").openConnection();
                    // Connect and read are each capped at 5 seconds, so a TV that does not answer
                    // ends the attempt with an exception instead of leaving the thread blocked.
                    c.setConnectTimeout(5000);
                    c.setReadTimeout(5000);
                    code = c.getResponseCode();
                    if (code == 200) {
                        // The millisecond timestamp gives shots taken at different moments
                        // different names, so earlier pictures are not overwritten.
                        File file = new File(folder(), "mitvscreenshot_" + System.currentTimeMillis() + ".png");
                        folder().mkdirs();
                        InputStream in = c.getInputStream();
                        OutputStream out = new FileOutputStream(file);
                        byte[] buf = new byte[8192];
                        // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                        out.close();
                        in.close();
                        code = 0;
                        path = file.getPath();
                    } else if (code == 403) {
                        // 403 becomes 10001 so callers can tell a refused screen from other HTTP
                        // failures, which pass through as their own status.
                        code = 10001;
                    }
                } catch (Exception e) {
                    LogUtil.log("ScreenShotHelper", "screenshot failed: " + e);
                }
                // Copied into final locals because the posted Runnable can only capture
                // effectively final variables.
                final int result = code;
                final String file = path;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result, file);
                    }
                });
            }
        }).start();
    }

    private static File folder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Screenshots");
    }
}
