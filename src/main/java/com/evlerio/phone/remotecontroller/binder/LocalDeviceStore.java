/*
 * A list of ParcelDeviceData, locked on itself, that is searched by MAC and appended to.
 */
package com.evlerio.phone.remotecontroller.binder;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;

import java.util.ArrayList;
import java.util.List;

/**
 * The TVs bound to this phone (local binders), by MAC.
 */
public class LocalDeviceStore {
    public final List<ParcelDeviceData> devices = new ArrayList<>();
    public Context context;
    public BroadcastReceiver receiver;
    public boolean receiverRegistered;

    /**
     * Scans under the list lock. mac must be non-null because equals is called on it, and entries
     * whose mac is null never match.
     */
    public boolean contains(String mac) {
        synchronized (devices) {
            for (ParcelDeviceData d : devices) {
                if (mac.equals(d.mac)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Appends with no duplicate check. contains and add each take the lock separately, so a check
     * followed by an add is two steps, not one.
     */
    public void add(ParcelDeviceData device) {
        synchronized (devices) {
            devices.add(device);
        }
    }
}
