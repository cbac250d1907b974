package com.xiaomi.milink.udt.api;

/**
 * Stand-in for the UDT transport SDK's peer: a device address (IPv4 as an int, first octet
 * highest) with its TCP and UDP ports, or just the local port.
 */
public class UDTClient {
    final int ip;
    final int tcpPort;
    final int udpPort;

    public UDTClient(int ip, int tcpPort, int udpPort) {
        this.ip = ip;
        this.tcpPort = tcpPort;
        this.udpPort = udpPort;
    }

    public UDTClient(int localPort) {
        this(0, localPort, 0);
    }

    String host() {
        return (ip >>> 24) + "." + (ip >> 16 & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip & 0xff);
    }
}
