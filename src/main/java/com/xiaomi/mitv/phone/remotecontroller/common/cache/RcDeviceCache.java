package com.xiaomi.mitv.phone.remotecontroller.common.cache;

/**
 * What the Wi-Fi remote keeps of its TV between screens (the registry holds it: see
 * DeviceRegistry.getDeviceInfo).
 */
public class RcDeviceCache {
}
