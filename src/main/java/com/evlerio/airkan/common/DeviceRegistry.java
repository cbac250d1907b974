/*
 * Keeps the known TV services in one synchronized list shared by all callers, along with the
 * address last chosen as target. Single adds, removes and clears rely on the list's own lock. The
 * lookups and getDeviceData hold that lock for their whole walk, so a concurrent add cannot break
 * the iteration. Every lookup returns the first match in insertion order.
 */
package com.evlerio.airkan.common;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The TV services the remote-control client knows, and the address it was last asked to connect.
 */
public class DeviceRegistry {
    private final List<DeviceRecord> devices = Collections.synchronizedList(new ArrayList<DeviceRecord>());
    public String target;

    /** The live list; callers lock it while they walk it. */
    public List<DeviceRecord> getDevices() {
        return devices;
    }

    public void add(DeviceRecord r) {
        devices.add(r);
    }

    public void remove(DeviceRecord r) {
        devices.remove(r);
    }

    public void clear() {
        devices.clear();
    }

    /** The record of the same service (name, type, address and port). */
    public DeviceRecord find(DeviceRecord r) {
        // Compares the type without case and the address by first entry only; a record with a
        // different port is missed here, but findSimilar can still find it.
        synchronized (devices) {
            for (DeviceRecord d : devices) {
                if (d.name.equals(r.name) && d.type.equalsIgnoreCase(r.type) && d.sameIp(r) && d.port == r.port) {
                    return d;
                }
            }
        }
        return null;
    }

    /** A record of the same service name and type (another address or port). */
    public DeviceRecord findSimilar(DeviceRecord r) {
        return findByName(r.name, r.type);
    }

    public DeviceRecord findByIp(DeviceRecord r) {
        // Returns the first record with the same first address, whatever its name or port.
        synchronized (devices) {
            for (DeviceRecord d : devices) {
                if (d.sameIp(r)) {
                    return d;
                }
            }
        }
        return null;
    }

    public DeviceRecord findByName(String name, String type) {
        synchronized (devices) {
            for (DeviceRecord d : devices) {
                if (d.name.equals(name) && d.type.equalsIgnoreCase(type)) {
                    return d;
                }
            }
        }
        return null;
    }

    public ParcelDeviceData[] getDeviceData() {
        synchronized (devices) {
            // The array is sized and filled under the lock, so its length matches the list at that
            // moment.
            ParcelDeviceData[] all = new ParcelDeviceData[devices.size()];
            for (int i = 0; i < all.length; i++) {
                DeviceRecord d = devices.get(i);
                DeviceMetadata meta = new DeviceMetadata();
                // The announced text is parsed for the id and platform; a missing or unparsable
                // text gives a null id and platform 0.
                meta.parse(d.text);
                all[i] = new ParcelDeviceData(d.name, d.type, d.getIp(), d.text, meta.deviceId, meta.platform,
                        meta.version);
                // The MAC comes from the announced text first; a scanned record's own mac field is
                // used only when the text has none.
                if (all[i].mac == null) {
                    all[i].mac = d.mac;
                }
            }
            return all;
        }
    }

    public void setTarget(String ip) {
        target = ip;
    }
}
