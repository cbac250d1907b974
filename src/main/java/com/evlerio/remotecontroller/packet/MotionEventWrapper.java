/*
 * Joins action, x and y at construction. x and y are floats, so 120 and 48.5 appear as "120.0" and
 * "48.5".
 */
package com.evlerio.remotecontroller.packet;

import android.view.MotionEvent;

/**
 * The payload of a touch packet: action, x, y, parameter.
 */
public class MotionEventWrapper {
    private final String text;

    public MotionEventWrapper(MotionEvent event, String param) {
        this.text = event.getAction() + "," + event.getX() + "," + event.getY() + "," + param;
    }

    @Override
    public String toString() {
        return text;
    }
}
