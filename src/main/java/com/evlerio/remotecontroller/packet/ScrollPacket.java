/*
 * Stores a ScrollArgs's text as UTF-8 through Packet.put; a null payload returns -1.
 */
package com.evlerio.remotecontroller.packet;

import com.evlerio.airkan.command.ScrollArgs;

/**
 * A scroll packet (tag 7).
 */
public class ScrollPacket extends Packet {
    public int encode(ScrollArgs payload) {
        return put(payload);
    }
}
