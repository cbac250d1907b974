/*
 * Adds the network address fields to DeviceBase; getUniqueId returns the mac and never null,
 * falling back to an empty string.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.database.model;

/**
 * A TV or box reached over the network, known by its mac address.
 */
public class DeviceInfo extends DeviceBase {
    public String mac;
    public String ip;
    public String name;

    public String getMac() {
        return mac;
    }

    public String getUniqueId() {
        return mac == null ? "" : mac;
    }
}
