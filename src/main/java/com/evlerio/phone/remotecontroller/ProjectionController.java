/*
 * Polls a TV for screen pictures on a dedicated HandlerThread and passes each decoded bitmap to
 * the listener. start creates the thread and must come before startProjection, which uses the
 * handler without a null check. setControlManager supplies the session whose host names the TV.
 * frameTask reposts itself until stopProjection clears the flag, and release also quits the
 * thread.
 */
package com.evlerio.phone.remotecontroller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;

import com.evlerio.log.Logger;
import com.evlerio.net.NetSettings;
import com.evlerio.phone.remotecontroller.api.RCManager;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Projection of the TV screen onto the phone: while projecting, fetches the TV's screen picture
 * from its HTTP service (port 6095, or the setting "tv_http_port"; path /screenshot) and hands
 * each frame to the listener.
 */
public class ProjectionController {

    public interface ProjectionFrameListener {
        void onFrame(Bitmap bitmap);
    }

    private static final int TV_HTTP_PORT = 6095;
    private static final long FRAME_INTERVAL = 200;
    private static final int HTTP_TIMEOUT = 5000;

    private final ProjectionFrameListener listener;
    private HandlerThread thread;
    private Handler handler;
    private RCManager manager;
    /**
     * Written by the calling thread and read by frameTask on the projection thread, hence
     * volatile.
     */
    private volatile boolean projecting;

    public ProjectionController(ProjectionFrameListener listener) {
        this.listener = listener;
    }

    public void start() {
        thread = new HandlerThread("projection");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /** Ready once started and given a session that knows the TV's address. */
    public boolean isReady() {
        return handler != null && manager != null && manager.getHost() != null;
    }

    public void setControlManager(RCManager manager) {
        this.manager = manager;
    }

    public void startProjection() {
        projecting = true;
        // Dropping any queued run first keeps repeated calls from starting a second polling loop.
        handler.removeCallbacks(frameTask);
        handler.post(frameTask);
    }

    public void stopProjection() {
        projecting = false;
        if (handler != null) {
            // A run already in progress still posts again, but that next run returns at the flag
            // check, which ends the loop.
            handler.removeCallbacks(frameTask);
        }
    }

    public void release() {
        stopProjection();
        if (thread != null) {
            thread.quit();
        }
    }

    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            if (!projecting) {
                return;
            }
            try {
                HttpURLConnection c = (HttpURLConnection) new URL("http://" + manager.getHost() + ":"
                        + NetSettings.getInt(XMRCApplication.getInstance(), "tv_http_port", TV_HTTP_PORT)
                        + "/screenshot").openConnection();
                c.setConnectTimeout(HTTP_TIMEOUT);
                c.setReadTimeout(HTTP_TIMEOUT);
                try (InputStream in = c.getInputStream()) {
                    Bitmap frame = BitmapFactory.decodeStream(in);
                    if (frame != null) {
                        // Called on the projection thread, not the main thread; frames that
                        // decodeStream cannot decode come back null and are skipped.
                        listener.onFrame(frame);
                    }
                } finally {
                    c.disconnect();
                }
            } catch (Exception e) {
                Logger.warn("Projection", "frame failed: " + e);
            }
            // The next fetch is scheduled 200 ms after this one ends, failures included, so there
            // are at most five frames a second, and fewer when a fetch waits on its 5 s timeouts.
            handler.postDelayed(this, FRAME_INTERVAL);
        }
    };
}
