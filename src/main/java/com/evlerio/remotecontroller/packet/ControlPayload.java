/*
 * Joins cmd and param with a comma, e.g. 5 and "on" give "5,on"; a null param becomes "null".
 */
package com.evlerio.remotecontroller.packet;

/**
 * The payload of a control packet: command, parameter.
 */
public class ControlPayload {
    private final String text;

    public ControlPayload(int cmd, String param) {
        this.text = cmd + "," + param;
    }

    @Override
    public String toString() {
        return text;
    }
}
