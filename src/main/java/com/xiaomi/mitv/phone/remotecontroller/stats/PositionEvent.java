/*
 * Holds only the position tag string, null until set.
 */
package com.xiaomi.mitv.phone.remotecontroller.stats;

/** A click on a dynamic-page item, with the item's position tag. */
public class PositionEvent {
    public String position;
}
