/*
 * Groups three StatEvent subclasses. ReplyEvent and DeleteCommentConfirmation pass the caller's
 * action name on to StatEvent, while NotificationPageEvent always uses "notification_page".
 */
package com.xiaomi.mitv.phone.remotecontroller.stats;

/** Events of the comment and notification pages. */
public final class AnalyticsEvents {
    private AnalyticsEvents() {
    }

    public static class ReplyEvent extends StatEvent {
        public ReplyEvent(String action) {
            super(action);
        }
    }

    public static class NotificationPageEvent extends StatEvent {
        public NotificationPageEvent() {
            super("notification_page");
        }
    }

    public static class DeleteCommentConfirmation extends StatEvent {
        public DeleteCommentConfirmation(String action) {
            super(action);
        }
    }
}
