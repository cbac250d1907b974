/*
 * query points SDPFindDevice's static listener at this object's listener and starts a search, so
 * the last instance to query receives every answer; stop closes the search socket and calls
 * onStopped at once, without waiting for the search thread.
 */
package com.evlerio.mdnssd.listener.discovery;

import android.content.Context;
import android.os.Handler;

import com.evlerio.mdnssd.listener.SDPFindDevice;

/**
 * A TV search whose results go to a listener. The tasks posted to its handler are the named
 * classes DiscoveryQueryTask and DiscoveryStopTask.
 */
public class DeviceDiscovery {
    public final String tag = "DeviceDiscovery";
    public Handler handler;
    private final Context context;
    private final DeviceListener listener;

    public DeviceDiscovery(Context context, DeviceListener listener) {
        this.context = context;
        this.listener = listener;
        // new Handler() binds to the constructing thread's looper, so construct this on a thread
        // that has one.
        this.handler = new Handler();
    }

    void query() {
        SDPFindDevice.listener = listener;
        SDPFindDevice.askForDevice(context);
    }

    void stop() {
        SDPFindDevice.stopClient();
        listener.onStopped();
    }
}
