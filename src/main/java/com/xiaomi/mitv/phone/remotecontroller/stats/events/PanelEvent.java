/*
 * A StatEvent whose name is the opened panel, passed to StatEvent unchanged.
 */
package com.xiaomi.mitv.phone.remotecontroller.stats.events;

import com.xiaomi.mitv.phone.remotecontroller.stats.StatEvent;

/** A remote panel was opened. */
public class PanelEvent extends StatEvent {
    public PanelEvent(String name) {
        super(name);
    }
}
