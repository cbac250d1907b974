/*
 * The nested Device holding the linked id and name is created up front, so device is never null on
 * a new record.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.database.model;

/**
 * A device that lives on another platform and is linked in, with an id "platform:number".
 */
public class LinkedDeviceInfo extends DeviceBase {
    public Device device = new Device();

    public static class Device {
        public String id;
        public String name;
    }
}
