/*
 * Adds nothing to StatEvent beyond its type and the given name.
 */
package com.xiaomi.mitv.phone.remotecontroller.analytics.events;

import com.xiaomi.mitv.phone.remotecontroller.stats.StatEvent;

/** A channel-list tab was shown. */
public class PageEvent extends StatEvent {
    public PageEvent(String name) {
        super(name);
    }
}
