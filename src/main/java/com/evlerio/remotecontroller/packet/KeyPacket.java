/*
 * Stores a KeyEventWrapper's text as UTF-8 through Packet.put; a null payload returns -1.
 */
package com.evlerio.remotecontroller.packet;

/**
 * A key packet (tag 4).
 */
public class KeyPacket extends Packet {
    public int encode(KeyEventWrapper payload) {
        return put(payload);
    }
}
