/*
 * A StatEvent subclass that adds nothing; the name given goes straight to StatEvent.
 */
package com.xiaomi.mitv.phone.remotecontroller.statistics.event;

import com.xiaomi.mitv.phone.remotecontroller.stats.StatEvent;

/** The programme detail page sent the user to the set-top box remote. */
public class ProgramDetailGotoStb extends StatEvent {
    public ProgramDetailGotoStb(String name) {
        super(name);
    }
}
