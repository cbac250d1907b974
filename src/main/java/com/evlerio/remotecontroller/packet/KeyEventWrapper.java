/*
 * Builds the text once, at construction, from the event's action and key code, e.g. action 0, code
 * 24 and param "x" give "0,24,x".
 */
package com.evlerio.remotecontroller.packet;

import android.view.KeyEvent;

/**
 * The payload of a key packet: action, key code, parameter.
 */
public class KeyEventWrapper {
    private final String text;

    public KeyEventWrapper(KeyEvent event, String param) {
        this.text = event.getAction() + "," + event.getKeyCode() + "," + param;
    }

    @Override
    public String toString() {
        return text;
    }
}
