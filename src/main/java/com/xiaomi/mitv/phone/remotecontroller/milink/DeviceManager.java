/*
 * A lazily created singleton that owns the bound AirkanClient. The ServiceConnection sets client
 * and bound when the service connects and clears them when it disconnects. Device listeners are
 * kept in a list and attached to the client as soon as one exists, either right away in
 * addDeviceListener or later in onServiceConnected. Each attached listener is first given the
 * devices found so far. The class also wakes a TV by sending the power key over a Bluetooth RFCOMM
 * socket and builds device-list models for connected TVs.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.KeyEvent;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.phone.remotecontroller.airkan.AirkanClient;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.AppCacheModel;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceModel;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;
import com.xiaomi.mitv.remote.protocol.Constants;
import com.xiaomi.mitv.remote.protocol.RemoteProtocol;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The app-wide link to the Wi-Fi TVs: holds the TV-link service (AirkanService) once the home
 * binds it through {@link #connection}, and answers which TV is connected.
 */
public class DeviceManager {
    public static final String TAG = "MilinkDeviceManager";
    /** Device type of a Wi-Fi TV in the device list. */
    public static final int TYPE_WIFI_TV = 100;

    /**
     * Created on first use inside the synchronized getInstance, so two threads cannot create two
     * instances.
     */
    private static DeviceManager instance;

    public final Context context = XMRCApplication.getInstance();
    /**
     * Mirrors the service callbacks: true between onServiceConnected and onServiceDisconnected.
     */
    public final AtomicBoolean bound = new AtomicBoolean(false);
    /**
     * Package-private so classes in this package, such as MiTvFragment, can test it. It is null
     * before the service binds and after it disconnects.
     */
    AirkanClient client;
    /**
     * At most one wake-up socket is kept. release closes it and sets it back to null.
     */
    private BluetoothSocket wakeSocket;
    /** Told of the TVs found while the TV-link service is bound. */
    private final List<AirkanClient.DeviceChangeListener> deviceListeners = new CopyOnWriteArrayList<>();

    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            client = ((AirkanClient.LocalBinder) service).getClient();
            bound.set(true);
            // Attaches the listeners that were added before the service bound. The list is
            // copy-on-write, so the loop walks a snapshot and an add or remove during it does not
            // throw.
            for (AirkanClient.DeviceChangeListener listener : deviceListeners) {
                follow(listener);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The listeners stay in deviceListeners and are attached to the client that arrives
            // with the next connection.
            client = null;
            bound.set(false);
        }
    };

    /** Told the name of the TV connected now, or null when none is. */
    public interface ConnectionListener {
        void onConnectionChanged(String deviceName);
    }

    public static synchronized DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    public void addDeviceListener(AirkanClient.DeviceChangeListener listener) {
        // The list accepts duplicates, so adding one listener twice stores it twice. Each
        // removeDeviceListener removes one occurrence.
        deviceListeners.add(listener);
        if (client != null) {
            follow(listener);
        }
    }

    /** The listener hears of the TVs found so far, then of each change. */
    private void follow(AirkanClient.DeviceChangeListener listener) {
        client.addDeviceChangeListener(listener);
        // The listener hears at once on the caller's thread, so it need not wait for the next
        // change to see the current list.
        listener.onDevicesChanged(client.getDiscoveredDevices());
    }

    public void removeDeviceListener(AirkanClient.DeviceChangeListener listener) {
        deviceListeners.remove(listener);
        if (client != null) {
            client.removeDeviceChangeListener(listener);
        }
    }

    public ParcelDeviceData getCurrentDevice() {
        // Returns null when the service is not bound, otherwise whatever the client reports.
        return client != null ? client.getConnectedDevice() : null;
    }

    /** Forgets the TVs found so far. */
    public void clearDevices() {
        if (client != null) {
            client.getDiscoveredMap().clear();
        }
    }

    /** TV software that can be powered on over Bluetooth has a numeric version, e.g. "1.3.12". */
    public boolean isVersionSupported(String version) {
        try {
            // Only the part before the first dot is parsed. "1.3.12" gives 1, which returns true.
            // "0.9" gives 0, which returns false. "beta" and "" throw NumberFormatException, which
            // returns false. version must not be null, because only that exception is caught.
            return Integer.parseInt(version.split("\\.")[0].trim()) >= 1;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Powers the TV on by sending the power key to its Bluetooth remote service. */
    public void wakeUpDevice(String btMac) {
        try {
            // Closes any socket left from an earlier attempt before a new one is opened.
            release();
            // getRemoteDevice accepts only upper-case hex addresses, hence the conversion. On a
            // device with no Bluetooth adapter the call throws, and the catch below logs it.
            BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(btMac.toUpperCase())
                    .createInsecureRfcommSocketToServiceRecord(Constants.SERVICE_UUID);
            // Stored before connect, so a call to release can close the socket while connect is
            // still blocking.
            wakeSocket = socket;
            // connect blocks until the link is made or fails, so this method belongs off the main
            // thread.
            socket.connect();
            RemoteProtocol protocol = new RemoteProtocol();
            protocol.open(socket.getInputStream(), socket.getOutputStream());
            protocol.sendCommand(KeyEvent.KEYCODE_POWER);
        } catch (Exception e) {
            // Every failure is logged and none is thrown, so the caller cannot tell whether the
            // power key was sent.
            LogUtil.log(TAG, "wake up " + btMac + " failed: " + e);
        } finally {
            // Runs on success and on failure, so the socket is open only for the length of one
            // call.
            release();
        }
    }

    /** Closes a Bluetooth wake-up link still open. */
    public synchronized void release() {
        if (wakeSocket != null) {
            try {
                wakeSocket.close();
            } catch (IOException e) {
                LogUtil.log(TAG, "close: " + e);
            }
            wakeSocket = null;
        }
    }

    /** The device-list entry for a connected Wi-Fi TV. */
    public DeviceModel toDeviceModel(ParcelDeviceData device) {
        AppCacheModel info = new AppCacheModel();
        info.mac = device.mac;
        info.ip = device.ip;
        info.name = device.name;
        // The numeric platform is stored as its decimal string. online is true because the entry
        // describes a connected TV.
        info.platformId = String.valueOf(device.platform);
        info.sourceType = device.sourceType;
        info.online = true;
        return new DeviceModel(device.name, TYPE_WIFI_TV, info);
    }
}
