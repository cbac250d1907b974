/*
 * Adds nothing to StatEvent; only its type and the given name set it apart.
 */
package com.xiaomi.mitv.phone.remotecontroller.analytics.events;

import com.xiaomi.mitv.phone.remotecontroller.stats.StatEvent;

/** A user action on the channel list. */
public class ActionEvent extends StatEvent {
    public ActionEvent(String name) {
        super(name);
    }
}
