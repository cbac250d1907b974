/*
 * Wraps one binder-device notification as a Runnable so it can be posted to a handler; run passes
 * the device to the client's callback on whichever thread executes it.
 */
package com.evlerio.phone.remotecontroller.api;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;

/**
 * Tells the client's owner that a TV became a local binder device.
 */
public class BinderUpdatedTask implements Runnable {
    private final RemoteClient client;
    private final ParcelDeviceData device;

    public BinderUpdatedTask(RemoteClient client, ParcelDeviceData device) {
        this.client = client;
        this.device = device;
    }

    @Override
    public void run() {
        client.callback.onBinderUpdated(device);
    }
}
