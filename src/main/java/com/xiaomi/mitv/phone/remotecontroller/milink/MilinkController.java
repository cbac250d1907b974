/*
 * Fetches or sets a TV's volume over HTTP on a background thread and reports read results on the
 * main thread. Both public calls go through request, which builds the URL from ip, the port read
 * once at construction and the action, reads the whole body, and parses its "volume" field. The
 * single-thread executor runs requests one at a time in call order, so a query made after a set
 * sees the set's outcome.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evlerio.net.NetSettings;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads and sets the volume of a TV through its HTTP control service (port 6095, or the setting
 * "tv_http_port"; /controller?action=getvolume | setvolume&volume=N, answer {"volume":N}).
 */
public class MilinkController {
    /**
     * The action and its arguments are appended after the format is filled in, e.g. the ip and
     * 6095, then "setvolume&volume=12".
     */
    private static final String URL_FORMAT = "http://%s:%d/controller?action=";

    public interface VolumeListener {
        void onVolume(int volume);
    }

    private final String ip;
    private final int port;
    private final String name;
    private final VolumeListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public MilinkController(Context context, String ip, String name, VolumeListener listener) {
        this.ip = ip;
        // The port setting is read only here, so a changed setting applies only to controllers
        // built later.
        this.port = NetSettings.getInt(context, "tv_http_port", 6095);
        this.name = name;
        this.listener = listener;
    }

    public void setVolume(int volume) {
        request("setvolume&volume=" + volume);
    }

    public void queryVolume() {
        request("getvolume");
    }

    /**
     * The TV answers each request with its volume now. Only a query's answer goes to the listener: a
     * set's answer would overwrite the level the screen keeps to restore after a mute.
     */
    private void request(String action) {
        executor.execute(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(String.format(URL_FORMAT, ip, port) + action).openConnection();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = c.getInputStream()) {
                    byte[] buf = new byte[1024];
                    // Stops when read returns -1; with a 1024-byte buffer, a blocking read
                    // otherwise returns at least one byte.
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    c.disconnect();
                }
                // A body without an integer "volume" field ends in the catch below, like any HTTP
                // or network error: it is logged and the listener is not called.
                int volume = new JSONObject(out.toString("UTF-8")).getInt("volume");
                if ("getvolume".equals(action)) {
                    // Posted through mainHandler so onVolume always runs on the main thread, never
                    // on the executor's thread.
                    mainHandler.post(() -> listener.onVolume(volume));
                }
            } catch (Exception e) {
                LogUtil.log("MilinkController", name + ": " + action + " failed: " + e);
            }
        });
    }
}
