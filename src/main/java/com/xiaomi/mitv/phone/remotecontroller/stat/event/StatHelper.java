package com.xiaomi.mitv.phone.remotecontroller.stat.event;

import com.xiaomi.mitv.phone.remotecontroller.stats.tracker.EventTracker;

/** The EventTracker under the name the box remote uses. */
public class StatHelper extends EventTracker {
}
