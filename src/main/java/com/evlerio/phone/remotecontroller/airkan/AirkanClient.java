/*
 * Declares the TV-connection operations that screens call and the listener types they register,
 * plus default methods that forward alternate names to the abstract ones. LocalBinder carries an
 * implementation to callers in the same process, which reach it through getClient.
 */
package com.evlerio.phone.remotecontroller.airkan;

import android.os.Binder;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.phone.remotecontroller.api.RCManager;
import com.evlerio.phone.remotecontroller.api.RCManager.ControlCallback;
import com.evlerio.phone.remotecontroller.api.RemoteClient;

import java.util.List;
import java.util.Map;

/**
 * The TV connection as the screens see it: the TVs found, the one connected, and the way to send
 * it keys. {@link AirkanService} is the implementation; the screens get it through
 * {@link LocalBinder}. The short names the screens use delegate to the service's names.
 */
public interface AirkanClient {

    void setAutoConnect(boolean auto);

    int getDeviceStatus();

    String getConnectedMac();

    String getConnectedMacMd5();

    List<ParcelDeviceData> queryAirkanDevices();

    List<ParcelDeviceData> getDiscoveredDevices();

    Map<String, ParcelDeviceData> getDiscoveredMap();

    boolean isConnected();

    boolean isManagerReady();

    void refreshDeviceList();

    List<ParcelDeviceData> queryBinderDevices();

    void addDeviceChangeListener(DeviceChangeListener listener);

    void removeDeviceChangeListener(DeviceChangeListener listener);

    void addBinderChangeListener(StatusListener listener);

    void removeBinderChangeListener(StatusListener listener);

    void addReadyListener(ReadyListener listener);

    void removeReadyListener(ReadyListener listener);

    void addLocalBinderListener(LocalBinderListener listener);

    void removeLocalBinderListener(LocalBinderListener listener);

    void addRcEventListener(ControlCallback listener);

    void removeRcEventListener(ControlCallback listener);

    void addConnectListener(ConnectListener listener);

    void removeConnectListener(ConnectListener listener);

    RemoteClient getRemoteClient();

    void connectByMac(String mac, boolean reconnect);

    void connectByName(String name, boolean reconnect);

    void connectByIp(String ip, boolean reconnect);

    void connectByIpDirect(String ip, boolean reconnect);

    void disconnect();

    void sendKey(int action, int keyCode);

    void sendRemoteCommand(String action, long id, int step, int timeStamp, String info);

    ParcelDeviceData getConnectedDevice();

    int getLastError();

    RCManager getRemoteController();

    /**
     * Same as selectDevice: both connect by MAC with the given reconnect flag.
     */
    default void connect(String mac, boolean reconnect) {
        connectByMac(mac, reconnect);
    }

    default void selectDevice(String mac, boolean reconnect) {
        connectByMac(mac, reconnect);
    }

    /**
     * Returns exactly what getDiscoveredDevices returns, not queryAirkanDevices.
     */
    default List<ParcelDeviceData> getDeviceList() {
        return getDiscoveredDevices();
    }

    /** Named so, as Context.getDeviceId() of API 34 takes the plain name. */
    default String getTvDeviceId() {
        // Returns the value of getConnectedMacMd5, not the raw MAC that getCurrentMac gives.
        return getConnectedMacMd5();
    }

    default String getCurrentMac() {
        return getConnectedMac();
    }

    default ParcelDeviceData getCurrentDevice() {
        return getConnectedDevice();
    }

    default RCManager getControlManager() {
        return getRemoteController();
    }

    default void addStatusListener(StatusListener listener) {
        addBinderChangeListener(listener);
    }

    /**
     * Adds rather than replaces, like addStatusListener, so calling it twice leaves both listeners
     * registered.
     */
    default void setStatusListener(StatusListener listener) {
        addBinderChangeListener(listener);
    }

    default void removeStatusListener(StatusListener listener) {
        removeBinderChangeListener(listener);
    }

    /**
     * refreshStatus and requestStatus both only refresh the device list.
     */
    default void refreshStatus() {
        refreshDeviceList();
    }

    default void requestStatus() {
        refreshDeviceList();
    }

    /**
     * Same call as addRcEventListener, so a callback added under one name can be removed under the
     * other.
     */
    default void addControlCallback(ControlCallback callback) {
        addRcEventListener(callback);
    }

    default void removeControlCallback(ControlCallback callback) {
        removeRcEventListener(callback);
    }

    default boolean isReady() {
        return isManagerReady();
    }

    /**
     * Adds rather than replaces, so earlier ready listeners stay registered.
     */
    default void setReadyListener(ReadyListener listener) {
        addReadyListener(listener);
    }

    /**
     * The arguments pass through to sendRemoteCommand unchanged.
     */
    default void sendEvent(String action, long id, int step, int timeStamp, String info) {
        sendRemoteCommand(action, id, step, timeStamp, info);
    }

    /** The binder the service hands to screens in this process. */
    class LocalBinder extends Binder {
        /**
         * getClient hands back this same object.
         */
        private final AirkanClient client;

        public LocalBinder(AirkanClient client) {
            this.client = client;
        }

        public AirkanClient getClient() {
            return client;
        }
    }

    /** Told when a TV's state (alias, binder info) changes. */
    interface StatusListener {
        void onStatusReset();

        void onDeviceUpdated(ParcelDeviceData device);

        /**
         * Binder changes arrive as plain device updates unless an implementer overrides this to
         * tell them apart.
         */
        default void onBinderChanged(ParcelDeviceData device) {
            onDeviceUpdated(device);
        }
    }

    interface ReadyListener {
        void onReady();
    }

    interface DeviceChangeListener {
        void onDevicesChanged(List<ParcelDeviceData> devices);
    }

    /**
     * Has no methods, as ConnectListener below has none; it only marks an object for the add and
     * remove calls above.
     */
    interface LocalBinderListener {
    }

    interface ConnectListener {
    }
}
