/*
 * Immutable value built from one search answer: the sender's host address, and the port and
 * service type the answer named.
 */
package com.evlerio.mdnssd.listener.discovery;

/**
 * A TV that answered the search: its address, and the port and type of the service found.
 */
public class Device {
    public final String host;
    public final int port;
    public final String type;

    public Device(String host, int port, String type) {
        this.host = host;
        this.port = port;
        this.type = type;
    }
}
