/*
 * Two recorders for the home tabs. The stay recorder sends its eventName and bucket to
 * EventTracker as one "name=bucket" line, and the click recorder sends a fixed tab_click line.
 */
package com.xiaomi.mitv.phone.remotecontroller.stats;

import com.xiaomi.mitv.phone.remotecontroller.stats.tracker.EventTracker;

/** Time spent on and clicks on the home screen's tabs. */
public final class TabStatistics {
    private TabStatistics() {
    }

    public static class TabStayRecorder {
        public String eventName;
        public String bucket;

        public void report() {
            EventTracker.track(eventName, bucket);
        }
    }

    public static class TabClickRecorder {
        public void record() {
            EventTracker.trackEvent("tab_click");
        }
    }
}
