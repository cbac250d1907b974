/*
 * Base of every stored device record, holding only deviceType. getType is another name for
 * getDeviceType, which DeviceModel.getType calls on the record under a model.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.database.model;

/**
 * What a stored device is underneath its {@link DeviceModel}: an IR record, a Wi-Fi TV's cache,
 * a Bluetooth remote or a linked device. The device type (1 TV, 2 STB, 3 AC ...) is common to all.
 */
public class DeviceBase {
    public int deviceType;

    public int getDeviceType() {
        return deviceType;
    }

    public int getType() {
        return getDeviceType();
    }

    public int getDeviceId() {
        return getDeviceType();
    }
}
