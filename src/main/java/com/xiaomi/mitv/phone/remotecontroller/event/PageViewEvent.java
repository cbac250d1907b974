/*
 * Carries only the page name, handed straight to StatEvent, and adds no fields of its own.
 */
package com.xiaomi.mitv.phone.remotecontroller.event;

import com.xiaomi.mitv.phone.remotecontroller.stats.StatEvent;

/** A screen was shown; name is the activity's class name. */
public class PageViewEvent extends StatEvent {
    public PageViewEvent(String page) {
        super(page);
    }
}
