/*
 * A StatEvent with the fixed name epg_search; success stays false unless a caller sets it.
 */
package com.xiaomi.mitv.phone.remotecontroller.stats.events;

import com.xiaomi.mitv.phone.remotecontroller.stats.StatEvent;

/** The TV guide's search box was clicked. */
public class SearchClickEvent extends StatEvent {
    public SearchClickEvent() {
        super("epg_search");
    }
}
