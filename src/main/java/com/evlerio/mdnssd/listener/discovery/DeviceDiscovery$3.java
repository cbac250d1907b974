package com.evlerio.mdnssd.listener.discovery;

/**
 * Stops the search.
 */
public class DeviceDiscovery$3 implements Runnable {
    private final DeviceDiscovery discovery;

    public DeviceDiscovery$3(DeviceDiscovery discovery) {
        this.discovery = discovery;
    }

    @Override
    public void run() {
        discovery.stop();
    }
}
