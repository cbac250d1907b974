/*
 * Turns every tracking call into one text line and sends it through record, which keeps the newest
 * 200 lines in one shared in-memory list and writes each line to the debug log. Object events
 * become their simple class name followed by their Gson JSON. String events are joined with "=",
 * ":" or a space, depending on the method, and most methods are aliases of a few forms. Both
 * instance fields and every getter return one object, and the history and listener are static, so
 * instance and static calls write to the same list.
 */
package com.xiaomi.mitv.phone.remotecontroller.stats.tracker;

import android.util.Log;

import com.google.gson.Gson;
import com.xiaomi.mitv.phone.remotecontroller.stats.AnalyticsListener;
import com.xiaomi.mitv.phone.remotecontroller.stats.DeviceRecord;
import com.xiaomi.mitv.phone.remotecontroller.stats.ShareInfo;
import com.xiaomi.mitv.phone.remotecontroller.stats.ShareState;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The app's statistics tracker: every page view, click and state event goes through here.
 * Stand-in for the statistics upload: events are kept in memory (the last {@link #MAX_EVENTS})
 * and written to the log; nothing leaves the device, and upload/flush only log.
 */
public class EventTracker {
    private static final String TAG = "EventTracker";
    /**
     * Cap on kept lines: the 201st line pushes out the oldest, so the list never holds more than
     * 200.
     */
    private static final int MAX_EVENTS = 200;
    /**
     * Oldest first; it is touched only inside the synchronized record and recent, which both lock
     * on the class.
     */
    private static final LinkedList<String> events = new LinkedList<String>();
    private static final Gson gson = new Gson();

    /**
     * Both fields and both getters hand out this same object.
     */
    public static final EventTracker instance = new EventTracker();
    public static final EventTracker INSTANCE = instance;

    /**
     * Set by setListener and read only by startSession; null leaves the source out of the session
     * line.
     */
    private static AnalyticsListener listener;

    protected EventTracker() {
    }

    public static EventTracker getTracker() {
        return instance;
    }

    public static EventTracker getInstance() {
        return instance;
    }

    /** Keeps one event line (oldest dropped past MAX_EVENTS) and logs it. */
    protected static synchronized void record(String line) {
        // Appending before trimming keeps the cap: with 200 kept, one more makes 201, and
        // removeFirst drops back to 200.
        events.addLast(line);
        if (events.size() > MAX_EVENTS) {
            events.removeFirst();
        }
        Log.d(TAG, line);
    }

    /** The events kept so far, oldest first. */
    public static synchronized List<String> recent() {
        // Copies the list under the lock, so callers can read or change the result without racing
        // later records.
        return new ArrayList<String>(events);
    }

    public static void track(Object event) {
        // event must not be null, since its class is read. For example, a ShareState with accepted
        // true is kept as "ShareState {"accepted":true}".
        record(event.getClass().getSimpleName() + " " + gson.toJson(event));
    }

    /**
     * post and report give exactly the same line as track(Object).
     */
    public static void post(Object event) {
        track(event);
    }

    public static void report(Object event) {
        track(event);
    }

    public static void track(String event, String value) {
        // For example, ("tab_stay", "home") gives "tab_stay=home"; a null value is written as
        // "null" by string concatenation.
        record(event + "=" + value);
    }

    public static void trackEvent(String event) {
        record(event);
    }

    public static void trackEvent(String category, String event) {
        record(category + ":" + event);
    }

    public static void trackEvent(String category, String event, Map<String, String> params) {
        // params is written with the map's toString, which is {key=value} for the standard maps.
        record(category + ":" + event + " " + params);
    }

    /**
     * trackEventWithValue, logEvent, logEventWithValue and recordEvent(String) are aliases that
     * give the same lines as track and trackEvent.
     */
    public static void trackEventWithValue(String event, String value) {
        track(event, value);
    }

    public static void trackPage(String page) {
        record("page:" + page);
    }

    public static void logEvent(String event) {
        trackEvent(event);
    }

    public static void logEvent(String category, String event) {
        trackEvent(category, event);
    }

    public static void logEventWithValue(String event, String value) {
        track(event, value);
    }

    public static void recordEvent(String event) {
        trackEvent(event);
    }

    public static void recordEvent(String category, String key, Object value) {
        // value goes through concatenation, so any object prints through toString. For example,
        // ("tv", "volume", 5) gives "tv:volume=5". recordProperty and recordValue below give the
        // same line.
        record(category + ":" + key + "=" + value);
    }

    public static void recordProperty(String category, String key, Object value) {
        recordEvent(category, key, value);
    }

    public static void recordValue(String category, String key, Object value) {
        recordEvent(category, key, value);
    }

    public static void recordCount(String event, int count) {
        // Uses the same "name=value" form as track(String, String); for example, ("scan", 3) gives
        // "scan=3".
        record(event + "=" + count);
    }

    public static void reportError(String message, String where) {
        // The place comes before the message: ("timeout", "scan") gives "error:scan timeout".
        record("error:" + where + " " + message);
    }

    public static void trackLoadLibraryFailure() {
        record("load_library_failed");
    }

    /** The device later events belong to. */
    public static void setCurrentDevice(DeviceRecord record) {
        // The parameter named record does not hide the record method, because Java keeps method
        // and variable names apart. The argument must be non-null; a record with no device gives
        // "current_device null".
        record("current_device " + (record.device != null ? record.device.platformId : null));
    }

    public static void setListener(AnalyticsListener l) {
        // Replaces any earlier listener; passing null drops the source from later session lines.
        listener = l;
    }

    public static void startSession() {
        // With no listener the line is just "session_start"; with one, the listener's source is
        // appended after " source=".
        record("session_start" + (listener != null ? " source=" + listener.source : ""));
    }

    /**
     * init and pause are instance methods on the shared object, but they write to the same static
     * history.
     */
    public void init() {
        record("session_init");
    }

    public void pause() {
        record("session_pause");
    }

    /** Stand-in: the upload only logs how many events are kept. */
    public void upload() {
        // Reads the count through recent, so it takes the lock and copies the list. The line goes
        // only to the log and is not kept itself.
        Log.d(TAG, "upload skipped (stand-in), events kept: " + recent().size());
    }

    public void trackFavorite(boolean added, String title) {
        // For example, (false, "News") gives "favorite_remove:News".
        record((added ? "favorite_add:" : "favorite_remove:") + title);
    }

    public void trackProjection() {
        record("projection");
    }

    /**
     * Each sign-in method keeps one fixed line and carries no data.
     */
    public void trackLoginConfirmed() {
        record("login_confirmed");
    }

    public void trackMiLoginSuccess() {
        record("mi_login_success");
    }

    public void trackMiLoginFailed() {
        record("mi_login_failed");
    }

    public void trackWechatLoginSuccess() {
        record("wechat_login_success");
    }

    public void trackWechatLoginFailed() {
        record("wechat_login_failed");
    }

    /** Launch, share and tab events of the home screen. */
    public static final class Recorder {
        /**
         * The single Recorder returned by getInstance; its static methods need no instance.
         */
        private static final Recorder recorder = new Recorder();

        public static Recorder getInstance() {
            return recorder;
        }

        public void flush() {
            // Goes through the shared tracker's upload, so it only logs the kept count.
            getTracker().upload();
        }

        public static void trackLaunch(AnalyticsListener launch) {
            track(launch);
        }

        public static void trackPage(String page) {
            // The class prefix is required: without it, the call would resolve to this same method
            // and recurse. The same holds for trackEvent below.
            EventTracker.trackPage(page);
        }

        public static void trackEvent(String category, String event) {
            EventTracker.trackEvent(category, event);
        }

        public static void trackScanResult(ShareInfo.ScanResult result) {
            // Unqualified track here is the outer track(Object), because Recorder declares no
            // one-argument track; the line starts with ScanResult's simple class name.
            track(result);
        }

        public static void trackShareScan(ShareInfo info) {
            track(info);
        }

        public static void trackShareReceive(ShareState state) {
            track(state);
        }
    }

    /** Clicks on "play on TV" and their results (-1 success, else an error code). */
    public static final class CastStats {
        /**
         * The single CastStats returned by getInstance; its methods are static anyway.
         */
        private static final CastStats stats = new CastStats();

        public static CastStats getInstance() {
            return stats;
        }

        public static void onCastClick() {
            record("cast_click");
        }

        public static void onCastResult(int result) {
            // For example, onCastResult(-1) gives "cast_result=-1".
            record("cast_result=" + result);
        }
    }
}
