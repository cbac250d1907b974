/*
 * A singleton front for the home screens over DeviceManager's shared state: its context, service
 * connection, bound flag and client. startService binds the service with autoconnect off,
 * startDiscovery asks the bound client to refresh its list, and stopService unbinds and drops the
 * client. The device getters only read DeviceManager's current device.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink;

import android.content.Intent;
import android.os.Bundle;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.phone.remotecontroller.airkan.AirkanService;

/**
 * Starts and stops the TV-link service and its discovery, for the home screens.
 */
public class MilinkManager {
    private static final MilinkManager INSTANCE = new MilinkManager();

    public static MilinkManager getInstance() {
        return INSTANCE;
    }

    public ParcelDeviceData getConnectedDevice() {
        return DeviceManager.getInstance().getCurrentDevice();
    }

    public String getCurrentDeviceIp() {
        ParcelDeviceData device = getConnectedDevice();
        // Null when no device is current.
        return device != null ? device.ip : null;
    }

    /** Asks the service for the TVs on the network again. */
    public void startDiscovery() {
        DeviceManager manager = DeviceManager.getInstance();
        // client is null before a binding is made and after stopService, and then the refresh is
        // silently skipped.
        if (manager.client != null) {
            manager.client.refreshDeviceList();
        }
    }

    /** Binds the TV-link service, without connecting a TV by itself. */
    public void startService() {
        DeviceManager manager = DeviceManager.getInstance();
        // Checking bound avoids a second bind; the bind also needs a context set earlier on
        // DeviceManager.
        if (!manager.bound.get() && manager.context != null) {
            Intent intent = new Intent(manager.context, AirkanService.class);
            Bundle extras = new Bundle();
            extras.putBoolean("support_binder", false);
            extras.putBoolean("autoconnect", false);
            intent.putExtras(extras);
            manager.context.bindService(intent, manager.connection, android.content.Context.BIND_AUTO_CREATE);
        }
    }

    public void stopService() {
        DeviceManager manager = DeviceManager.getInstance();
        // getAndSet lets only one caller unbind, so a repeated stopService does nothing.
        if (manager.bound.getAndSet(false)) {
            manager.context.unbindService(manager.connection);
            manager.client = null;
        }
    }
}
