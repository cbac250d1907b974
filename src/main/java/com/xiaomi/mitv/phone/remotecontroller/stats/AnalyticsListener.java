/*
 * A mutable holder with public fields: targetId starts at -1, actionType at 0 and source at null
 * until set.
 */
package com.xiaomi.mitv.phone.remotecontroller.stats;

/**
 * Where a launch came from (deep link ref, call_from, push) and what it opened; the tracker
 * records it with {@code Recorder.trackLaunch} and keeps the session's one for startSession.
 */
public class AnalyticsListener {
    public String source;
    public int targetId = -1;
    public int actionType;

    public void setSource(String source) {
        this.source = source;
    }
}
