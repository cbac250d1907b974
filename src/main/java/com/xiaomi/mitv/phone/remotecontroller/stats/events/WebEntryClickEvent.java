/*
 * A StatEvent that names the clicked web entry by its id, passed to StatEvent unchanged.
 */
package com.xiaomi.mitv.phone.remotecontroller.stats.events;

import com.xiaomi.mitv.phone.remotecontroller.stats.StatEvent;

/** The TV guide's web entry was clicked; name is the entry's id. */
public class WebEntryClickEvent extends StatEvent {
    public WebEntryClickEvent(String id) {
        super(id);
    }
}
