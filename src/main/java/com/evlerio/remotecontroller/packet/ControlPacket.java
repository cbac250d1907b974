/*
 * Stores a ControlPayload's text as UTF-8 through Packet.put; a null payload returns -1.
 */
package com.evlerio.remotecontroller.packet;

/**
 * A control packet (tag 8): a command of the app.
 */
public class ControlPacket extends Packet {
    public int encode(ControlPayload payload) {
        return put(payload);
    }
}
