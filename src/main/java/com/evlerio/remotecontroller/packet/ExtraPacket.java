/*
 * Stores a TextPacket's comma-joined text as UTF-8 through Packet.put; a null payload returns -1.
 */
package com.evlerio.remotecontroller.packet;

/**
 * A text packet (tag 9): text typed for the TV's input field.
 */
public class ExtraPacket extends Packet {
    public int encode(TextPacket payload) {
        return put(payload);
    }
}
