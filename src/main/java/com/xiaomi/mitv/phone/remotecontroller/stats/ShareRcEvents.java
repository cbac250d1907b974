/*
 * Two event types for the shared-remote check and its notification; each passes the caller's
 * source string to StatEvent unchanged as its name.
 */
package com.xiaomi.mitv.phone.remotecontroller.stats;

/** Events of the shared-remote check and its notification. */
public final class ShareRcEvents {
    private ShareRcEvents() {
    }

    public static class NotifyEvent extends StatEvent {
        public NotifyEvent(String from) {
            super(from);
        }
    }

    public static class CheckEvent extends StatEvent {
        public CheckEvent(String from) {
            super(from);
        }
    }
}
