/*
 * Plain holder of three counters, each 0 until a caller sets it; no total is computed here.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.def;

/**
 * The counts of the user's unread notifications on the comment server.
 */
public class UserNotification {
    public int new_agree_count;
    public int new_reply_comment_count;
    public int new_sys_notification_count;
}
