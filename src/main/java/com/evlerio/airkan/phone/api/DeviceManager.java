/*
 * Holds the TV list, the currently connected device and one listener for a client.
 */
package com.evlerio.airkan.phone.api;

import android.os.Handler;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;

import java.util.ArrayList;
import java.util.List;

/**
 * The TVs the media service connected to, kept from the events its {@link DeviceServiceCallback}
 * receives; the listener hears each one on this manager's handler.
 */
public class DeviceManager {
    public interface Listener {
        void onDeviceAdded(ParcelDeviceData device);
    }

    public final List<ParcelDeviceData> devices = new ArrayList<>();
    public volatile ParcelDeviceData connectedDevice;
    public Listener listener;
    /**
     * new Handler() binds to the looper of the creating thread, so the manager must be built on a
     * thread that has a looper, and listener events run there.
     */
    public final Handler handler = new Handler();

    /** Takes the callback's events from now on. */
    public DeviceManager(DeviceServiceCallback callback) {
        // Takes over the callback's manager field, so a second manager built on the same callback
        // replaces this one.
        callback.manager = this;
    }
}
