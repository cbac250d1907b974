package com.xiaomi.mitv.phone.remotecontroller.analytics;

/** Holds the EventTracker under the name the TV guide uses ({@code Analytics.EventTracker}). */
public final class Analytics {
    private Analytics() {
    }

    public static class EventTracker extends com.xiaomi.mitv.phone.remotecontroller.stats.tracker.EventTracker {
    }
}
