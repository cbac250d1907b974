package com.xiaomi.mitv.phone.remotecontroller.stats.analytics;

import com.xiaomi.mitv.phone.remotecontroller.stats.tracker.EventTracker;

/** The EventTracker under the name the AC panel uses. */
public class StatReporter extends EventTracker {
}
