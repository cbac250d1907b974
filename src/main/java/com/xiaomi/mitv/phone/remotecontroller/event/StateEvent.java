/*
 * Mutable holder of one flag; connected is public and can be changed after construction.
 */
package com.xiaomi.mitv.phone.remotecontroller.event;

/** A Bluetooth remote state change (true while connected). */
public class StateEvent {
    public boolean connected;

    public StateEvent(boolean connected) {
        this.connected = connected;
    }
}
