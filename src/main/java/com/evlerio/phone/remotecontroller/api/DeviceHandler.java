/*
 * Keeps a lock-guarded list of devices, one per MAC, and posts add notifications to the main
 * thread. addDevice replaces by MAC and notifies unless quiet, and the find methods scan under the
 * same lock. The list is public, so outside readers must lock it too.
 */
package com.evlerio.phone.remotecontroller.api;

import android.os.Handler;
import android.os.Looper;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;

import java.util.ArrayList;
import java.util.List;

/**
 * The TVs the client service reported, kept for a {@link RemoteClient}; its listener hears of each
 * change on the main thread.
 */
public class DeviceHandler {
    /** Told of the changes of the list. */
    public interface Listener {
        void onDeviceAdded(ParcelDeviceData device);

        void onDeviceRemoved(ParcelDeviceData device);

        void onDeviceUpdated(ParcelDeviceData device);

        void onDeviceDeleted(ParcelDeviceData device);
    }

    public final List<ParcelDeviceData> devices = new ArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Listener listener;

    public DeviceHandler(Listener listener) {
        this.listener = listener;
    }

    /** Adds the TV (replacing the one with its MAC) and tells the listener. */
    public void addDevice(final ParcelDeviceData device, boolean quiet) {
        synchronized (devices) {
            // The lock is reentrant, so this nested lookup is allowed. A replaced device moves to
            // the end: adding a new A to [A, B] gives [B, A].
            ParcelDeviceData old = findDeviceByMac(device.mac);
            if (old != null) {
                devices.remove(old);
            }
            devices.add(device);
        }
        if (!quiet && listener != null) {
            // Posted after the list is updated, so the listener already sees the new entry.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDeviceAdded(device);
                }
            });
        }
    }

    public ParcelDeviceData findDeviceByMac(String mac) {
        synchronized (devices) {
            for (ParcelDeviceData d : devices) {
                // A device with a null MAC never matches, so such devices are always appended,
                // never replaced.
                if (d.mac != null && d.mac.equals(mac)) {
                    return d;
                }
            }
        }
        return null;
    }

    public ParcelDeviceData findDeviceByName(String name) {
        synchronized (devices) {
            for (ParcelDeviceData d : devices) {
                // Returns the first match in list order.
                if (d.name != null && d.name.equals(name)) {
                    return d;
                }
            }
        }
        return null;
    }
}
