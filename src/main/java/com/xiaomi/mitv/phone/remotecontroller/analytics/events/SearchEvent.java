/*
 * Only a name is passed to StatEvent; this class keeps no other field of its own.
 */
package com.xiaomi.mitv.phone.remotecontroller.analytics.events;

import com.xiaomi.mitv.phone.remotecontroller.stats.StatEvent;

/** A channel search with its text. */
public class SearchEvent extends StatEvent {
    public SearchEvent(String name) {
        super(name);
    }
}
