package com.evlerio.mdnssd.listener.discovery;

/**
 * A TV that answered the search: its address and remote-control port.
 */
public class Device {
    public final String host;
    public final int port;

    public Device(String host, int port) {
        this.host = host;
        this.port = port;
    }
}
