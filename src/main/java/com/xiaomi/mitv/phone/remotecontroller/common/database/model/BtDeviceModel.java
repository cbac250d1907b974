/*
 * Copies a BtrcDevice's name, version, platform and device id into a storable record. The mac is
 * taken from the Bluetooth device's address and stays null when the BtrcDevice has no
 * bluetoothDevice.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.database.model;

import com.xiaomi.mitv.phone.remotecontroller.bluetooth.BtrcDeviceManager;

/**
 * A TV remote-capable over Bluetooth, as stored: its name, address, platform and version.
 */
public class BtDeviceModel extends DeviceInfo {
    public String version;
    public int platform;
    public String btDeviceId;

    public BtDeviceModel(BtrcDeviceManager.BtrcDevice device) {
        name = device.name;
        version = device.version;
        platform = device.platform;
        btDeviceId = device.deviceId;
        if (device.bluetoothDevice != null) {
            mac = device.bluetoothDevice.getAddress();
        }
    }
}
