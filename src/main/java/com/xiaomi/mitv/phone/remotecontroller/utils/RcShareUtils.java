/*
 * Keeps the last received share in its own preferences file, opened through the application
 * instance so callers need no Context. Both values are written in one edit, so id and sender
 * change together. Before any share, the id reads null and the sender an empty string.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;

/**
 * The remote share last received from another user: its id and who sent it.
 */
public final class RcShareUtils {
    private RcShareUtils() {
    }

    private static SharedPreferences prefs() {
        return XMRCApplication.getInstance().getSharedPreferences("rc_share", Context.MODE_PRIVATE);
    }

    public static void setReceivedShare(String shareId, String senderName) {
        prefs().edit().putString("share_id", shareId).putString("sender_name", senderName).apply();
    }

    public static String getShareId() {
        return prefs().getString("share_id", null);
    }

    public static String getSenderName() {
        return prefs().getString("sender_name", "");
    }
}
