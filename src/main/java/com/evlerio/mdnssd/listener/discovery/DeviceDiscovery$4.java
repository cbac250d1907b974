package com.evlerio.mdnssd.listener.discovery;

/**
 * Searches again.
 */
public class DeviceDiscovery$4 implements Runnable {
    private final DeviceDiscovery discovery;

    public DeviceDiscovery$4(DeviceDiscovery discovery) {
        this.discovery = discovery;
    }

    @Override
    public void run() {
        discovery.query();
    }
}
