/*
 * Base of the stat events: success starts false until a caller sets it, and Gson writes both
 * fields.
 */
package com.xiaomi.mitv.phone.remotecontroller.stats;

/** A named entry (e.g. the weather app) and whether opening it worked. */
public class StatEvent {
    public String name;
    public boolean success;

    public StatEvent(String name) {
        this.name = name;
    }
}
