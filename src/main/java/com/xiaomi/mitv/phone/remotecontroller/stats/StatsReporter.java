package com.xiaomi.mitv.phone.remotecontroller.stats;

/** The EventTracker under the names some screens use ({@code StatsReporter.EventTracker}). */
public class StatsReporter extends com.xiaomi.mitv.phone.remotecontroller.stats.tracker.EventTracker {
    public static class EventTracker extends com.xiaomi.mitv.phone.remotecontroller.stats.tracker.EventTracker {
    }
}
