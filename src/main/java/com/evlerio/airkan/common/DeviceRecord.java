/*
 * One known TV service, built either from a discovery result (name, type, address, port and
 * announced text) or from a scan's addresses, name, type, model and MAC. The registry compares
 * records by name, type, first address and port.
 */
package com.evlerio.airkan.common;

import com.evlerio.airkan.common.aidl.ParcelService;

/**
 * A TV service in the client's registry: as discovery reported it, or as a subnet scan found it.
 */
public class DeviceRecord {
    public String name;
    public String serviceName;
    public String type;
    public String model;
    public String text;
    public String mac;
    public String[] addresses;
    public int port;
    public int servicePort;

    public DeviceRecord(ParcelService service) {
        name = serviceName = service.name;
        type = service.type;
        text = service.text;
        addresses = service.ip == null ? null : new String[] {service.ip};
        port = servicePort = service.port;
    }

    public DeviceRecord(String[] ips, String name, String type, String model, String mac) {
        this.addresses = ips;
        this.name = this.serviceName = name;
        this.type = type;
        this.model = model;
        this.mac = mac;
    }

    public String getIp() {
        return addresses == null || addresses.length == 0 ? "0.0.0.0" : addresses[0];
    }

    public String getExtra() {
        return text;
    }

    /**
     * Compares first addresses only, so two records without addresses count as having the same IP.
     */
    boolean sameIp(DeviceRecord r) {
        return getIp().equals(r.getIp());
    }
}
