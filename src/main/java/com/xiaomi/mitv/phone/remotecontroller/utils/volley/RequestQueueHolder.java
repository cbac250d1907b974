package com.xiaomi.mitv.phone.remotecontroller.utils.volley;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;

/**
 * The app's one Volley request queue.
 */
public final class RequestQueueHolder {
    private static RequestQueue queue;

    private RequestQueueHolder() {
    }

    public static synchronized RequestQueue getQueue() {
        if (queue == null) {
            queue = Volley.newRequestQueue(XMRCApplication.getInstance());
        }
        return queue;
    }

    public static RequestQueue getRequestQueue() {
        return getQueue();
    }
}
