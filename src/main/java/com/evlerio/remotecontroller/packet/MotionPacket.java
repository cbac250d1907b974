/*
 * Stores a MotionEventWrapper's text as UTF-8 through Packet.put; a null payload returns -1.
 */
package com.evlerio.remotecontroller.packet;

/**
 * A touch packet (tag 6).
 */
public class MotionPacket extends Packet {
    public int encode(MotionEventWrapper payload) {
        return put(payload);
    }
}
