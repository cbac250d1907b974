/*
 * Builds and posts the app's two notifications, each opening the home activity with the share id
 * as an extra. Both public show methods go through post, which makes sure the channel exists,
 * points the intent at the home in a new task, and posts an auto-cancelling notification. Each
 * kind has a fixed id, so a repeat of the same kind replaces the earlier one instead of stacking.
 */
package com.xiaomi.mitv.phone.remotecontroller.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.mitv.phone.remotecontroller.HoriWidgetMainActivityV2;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceModel;
import com.xiaomi.mitv.phone.remotecontroller.utils.RcShareUtils;

import valdezo.valdezo.R;

/**
 * The app's notifications: a remote shared with the user and a remote share waiting to be taken
 * in; both open the home with call_from "rc_push".
 */
public final class NotificationHelper {
    private static final String CHANNEL = "devices";

    private NotificationHelper() {
    }

    /** Sets up the notification channel. */
    public static void register(Activity activity) {
        NotificationManager nm = activity.getSystemService(NotificationManager.class);
        // Creating a channel whose id already exists does not add a second one, so this may run on
        // every start.
        nm.createNotificationChannel(new NotificationChannel(CHANNEL,
                activity.getString(R.string.core1_notify_channel), NotificationManager.IMPORTANCE_DEFAULT));
    }

    private static void post(Context context, int id, String text, Intent intent) {
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        // The channel is created here too, so posting works even if register never ran.
        nm.createNotificationChannel(new NotificationChannel(CHANNEL,
                context.getString(R.string.core1_notify_channel), NotificationManager.IMPORTANCE_DEFAULT));
        // The caller's intent only carries extras; the target class and the new-task flag are set
        // here because a notification may start the activity from outside any task.
        intent.setClass(context, HoriWidgetMainActivityV2.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        nm.notify(id, new Notification.Builder(context, CHANNEL).setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(text).setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build());
    }

    /** Tells of a remote share not yet taken in. */
    public static void showNotificationIfNeeded(Activity activity) {
        // Nothing is posted while there is no pending share id.
        if (RcShareUtils.getShareId() != null) {
            post(activity, 2, activity.getString(R.string.core1_share_received),
                    new Intent().putExtra("call_from", "rc_push").putExtra("share_rc_id", RcShareUtils.getShareId()));
        }
    }

    /** Tells of a remote shared with the user (its share id is the device's id). */
    public static void showSharedDeviceNotification(Context context, DeviceModel device) {
        // device.name fills the string's placeholder, and device.id goes out as share_rc_id.
        post(context, 1, context.getString(R.string.core1_shared_device, device.name),
                new Intent().putExtra("call_from", "rc_push").putExtra("share_rc_id", device.id));
    }
}
