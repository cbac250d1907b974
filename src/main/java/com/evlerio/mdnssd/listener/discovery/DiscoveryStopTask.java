/*
 * Calls DeviceDiscovery.stop, which closes the search socket and tells the listener onStopped
 * straight away.
 */
package com.evlerio.mdnssd.listener.discovery;

/**
 * Stops the search.
 */
public class DiscoveryStopTask implements Runnable {
    private final DeviceDiscovery discovery;

    public DiscoveryStopTask(DeviceDiscovery discovery) {
        this.discovery = discovery;
    }

    @Override
    public void run() {
        discovery.stop();
    }
}
