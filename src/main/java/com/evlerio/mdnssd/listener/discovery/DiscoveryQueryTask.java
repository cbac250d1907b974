/*
 * Calls DeviceDiscovery.query where it runs, which returns at once if a search is already going.
 */
package com.evlerio.mdnssd.listener.discovery;

/**
 * Searches again.
 */
public class DiscoveryQueryTask implements Runnable {
    private final DeviceDiscovery discovery;

    public DiscoveryQueryTask(DeviceDiscovery discovery) {
        this.discovery = discovery;
    }

    @Override
    public void run() {
        discovery.query();
    }
}
