/*
 * Keeps one Volley RequestQueue per process, built on the first getQueue call and started at once.
 * It uses a disk cache in a "volley" folder under the app cache directory and a
 * HttpURLConnection-based network; getRequestQueue returns the same queue.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils.volley;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;

import java.io.File;

/**
 * The app's one Volley request queue.
 */
public final class RequestQueueHolder {
    private static RequestQueue queue;

    private RequestQueueHolder() {
    }

    /**
     * Synchronized so that two first callers cannot build and start two queues; every later call
     * returns the same started queue.
     */
    public static synchronized RequestQueue getQueue() {
        if (queue == null) {
            // built by hand: Volley.newRequestQueue names the Apache HTTP client, which Android 15 lacks
            queue = new RequestQueue(new DiskBasedCache(new File(XMRCApplication.getInstance().getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()));
            queue.start();
        }
        return queue;
    }

    public static RequestQueue getRequestQueue() {
        return getQueue();
    }
}
