/*
 * Keeps one shared instance that reports where the connected TV's controller listens and passes
 * change notices to listeners. getDeviceAddress asks MilinkManager for the connected device on
 * every call, so the result follows connects and disconnects with nothing cached. Listeners are
 * registered on the instance, and the static refreshDeviceInfo calls each of them.
 */
package com.xiaomi.mitv.phone.assistant;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.net.NetSettings;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.milink.MilinkManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The assistant's view of the connected TV: the TV that milink is connected to, whose HTTP
 * controller listens on port {@link #TV_HTTP_PORT} (setting "tv_http_port" of NetSettings).
 * currentMac is the TV a remote screen shows.
 */
public final class DeviceManager {
    /**
     * This is the port used when no "tv_http_port" setting is stored.
     */
    public static final int TV_HTTP_PORT = 6095;

    private static final DeviceManager INSTANCE = new DeviceManager();

    public String currentMac;
    private final List<ConfigListener> listeners = new ArrayList<ConfigListener>();

    public static DeviceManager getInstance() {
        return INSTANCE;
    }

    public static ParcelDeviceData getConnectedDevice() {
        return MilinkManager.getInstance().getConnectedDevice();
    }

    /** host:port of the connected TV's controller, or null without a TV. */
    public String getDeviceAddress() {
        ParcelDeviceData device = getConnectedDevice();
        // A device with an ip and no stored setting gets ":6095" appended to it, while a missing
        // device or a missing ip gives null.
        return device == null || device.ip == null ? null : device.ip + ":"
                + NetSettings.getInt(XMRCApplication.getInstance(), "tv_http_port", TV_HTTP_PORT);
    }

    public void registerConfigListener(ConfigListener listener) {
        // Nothing here removes a listener, and duplicates are kept, so a listener added twice is
        // called twice.
        listeners.add(listener);
    }

    /** Tells the listeners that the connected TV's information changed. */
    public static void refreshDeviceInfo() {
        // The loop runs over a copy, so a listener that registers another one during its call does
        // not disturb the iteration.
        for (ConfigListener l : new ArrayList<ConfigListener>(INSTANCE.listeners)) {
            l.onConfigChanged();
        }
    }

    public interface ConfigListener {
        void onConfigChanged();
    }
}
