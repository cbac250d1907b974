/*
 * Puts the command byte before the arguments' text, e.g. cmd 2 gives "2," followed by args. Null
 * args return -1 without touching the data.
 */
package com.evlerio.remotecontroller.packet;

import com.evlerio.airkan.command.CommandArgs;

/**
 * A player packet (tag 3): the player command, then its arguments.
 */
public class VideoPacket extends Packet {
    public int encode(CommandArgs args, byte cmd) {
        return args == null ? -1 : put(cmd + "," + args);
    }
}
