/*
 * Joins type and param with a comma, e.g. 1 and "hi" give "1,hi".
 */
package com.evlerio.remotecontroller.packet;

/**
 * The payload of a text packet: type, text.
 */
public class TextPacket {
    private final String text;

    public TextPacket(int type, String param) {
        this.text = type + "," + param;
    }

    @Override
    public String toString() {
        return text;
    }
}
