/*
 * Implemented by the receiver of search answers; onDeviceFound runs on the search thread.
 */
package com.evlerio.mdnssd.listener.discovery;

/**
 * Told of the TVs a search finds, and when it stops.
 */
public interface DeviceListener {
    void onStopped();

    void onDeviceFound(Device device);
}
