/*
 * Turns a booked-programme alarm broadcast into a system notification. onReceive accepts only the
 * booking alarm action that carries a message. It takes a fresh request code from the booking
 * manager and uses it as both the notification id and the pending-intent request code. A tap opens
 * the programme detail screen when a programme id came with the alarm, and the main screen
 * otherwise. builder supplies the platform builder and creates the bookings channel on API 26 and
 * up, and showNotification repeats the same steps for an intent passed in.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;

import com.xiaomi.mitv.phone.remotecontroller.HoriWidgetMainActivityV2;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgDetail.EPGDetailActivityV53;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

import valdezo.valdezo.R;

public class EPGBookAlarmReceiver extends BroadcastReceiver {

    private final String logTag = EPGBookAlarmReceiver.class.getCanonicalName();
    /**
     * Channel id shared by every booking notification; builder creates it with default importance
     * and names it after the resource title.
     */
    private static final String CHANNEL = "epg_book";

    /** A builder on the bookings' channel, made when missing; channels exist from API 26. */
    private static Notification.Builder builder(Context context, NotificationManager nm, String name) {
        if (Build.VERSION.SDK_INT < 26) {
            return new Notification.Builder(context);
        }
        // Creating a channel whose id already exists adds no second channel, so running this on
        // every alarm leaves one bookings channel.
        nm.createNotificationChannel(new NotificationChannel(CHANNEL, name, NotificationManager.IMPORTANCE_DEFAULT));
        return new Notification.Builder(context, CHANNEL);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action, or an alarm without EXTRA_MESSAGE, posts nothing; the message later
        // becomes the notification's body text.
        if (action.equalsIgnoreCase(EpgBookingManager.ACTION_BOOK_ALARM)) {
            if (intent.hasExtra(EpgBookingManager.EXTRA_MESSAGE)) {
                String logMsg = "receive book alarm msg: ";
                logMsg += intent.getStringExtra(EpgBookingManager.EXTRA_MESSAGE);
                LogUtil.flush();

                // One code per alarm serves two purposes. As the PendingIntent request code it
                // keeps each notification's intent separate, because intents differing only in
                // extras would be merged by FLAG_UPDATE_CURRENT. As the notification id it stops a
                // new alarm from replacing an earlier one.
                int notifyId = EpgBookingManager.getInstance().nextRequestCode();
                Resources resources = context.getResources();
                String contentTitle = resources.getString(R.string.notification_title);

                android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                Intent jumpIntent = new Intent();

                // The alarm's extra keys are the same strings as the detail activity's EXTRA_
                // constants, and that activity closes itself without PROGRAM_ID, so an alarm
                // lacking the id opens the main screen instead.
                if (intent.hasExtra("PROGRAM_ID")) {
                    jumpIntent.setClass(context, EPGDetailActivityV53.class);
                    jumpIntent.putExtra(EPGDetailActivityV53.EXTRA_PROGRAM_ID, intent.getStringExtra("PROGRAM_ID"));
                    jumpIntent.putExtra(EPGDetailActivityV53.EXTRA_PROGRAM_NAME, intent.getStringExtra("PROGRAM_NAME"));
                    jumpIntent.putExtra(EPGDetailActivityV53.EXTRA_PROGRAM_POSTER, intent.getStringExtra("PROGRAM_POSTER"));
                    jumpIntent.putExtra(EPGDetailActivityV53.EXTRA_CHANNEL_NUMBER, intent.getStringExtra("CHANNEL_NUMBER"));
                    jumpIntent.putExtra(EPGDetailActivityV53.EXTRA_CHANNEL_NAME, intent.getStringExtra("CHANNEL_NAME"));
                    // An activity launched from a PendingIntent starts outside any existing
                    // activity, which needs FLAG_ACTIVITY_NEW_TASK.
                    jumpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                } else {
                    jumpIntent.setClass(context, HoriWidgetMainActivityV2.class);
                    jumpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }


                String contentText = intent.getStringExtra(EpgBookingManager.EXTRA_MESSAGE);

                // FLAG_IMMUTABLE keeps the extras fixed; recent platform versions reject a
                // PendingIntent created without a mutability flag.
                PendingIntent contentIntent = PendingIntent.getActivity(
                        context, notifyId, jumpIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                // Notification.Builder.build exists from API 16, so older devices get no
                // notification at all.
                if (Build.VERSION.SDK_INT >= 16) {
                    Notification.Builder b = builder(context, notificationManager, contentTitle).setAutoCancel(true).setContentTitle(contentTitle)
                            .setContentText(contentText).setContentIntent(contentIntent)
                            .setSmallIcon(R.mipmap.ic_launcher).setWhen(System.currentTimeMillis());
                    Notification n = b.build();
                    // Sound and vibration are added after build; from API 26 the channel's own
                    // settings decide these instead.
                    n.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND;

                    notificationManager.notify(notifyId, n);
                }

            }
        }
    }

    /**
     * Posts the same notification as onReceive from the given intent's extras, without checking
     * its action or that a message is present; a missing message leaves the body text empty.
     */
    private static void showNotification(Context context, Intent extra)
    {
        int notifyId = EpgBookingManager.getInstance().nextRequestCode();
        Resources resources = context.getResources();
        String contentTitle = resources.getString(R.string.notification_title);
        String contentText =extra.getStringExtra(EpgBookingManager.EXTRA_MESSAGE);

        android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent jumpIntent = new Intent();
        if (extra.hasExtra("PROGRAM_ID")) {
            jumpIntent.setClass(context, EPGDetailActivityV53.class);
            jumpIntent.putExtra(EPGDetailActivityV53.EXTRA_PROGRAM_ID, extra.getStringExtra("PROGRAM_ID"));
            jumpIntent.putExtra(EPGDetailActivityV53.EXTRA_PROGRAM_NAME, extra.getStringExtra("PROGRAM_NAME"));
            jumpIntent.putExtra(EPGDetailActivityV53.EXTRA_PROGRAM_POSTER, extra.getStringExtra("PROGRAM_POSTER"));
            jumpIntent.putExtra(EPGDetailActivityV53.EXTRA_CHANNEL_NUMBER, extra.getStringExtra("CHANNEL_NUMBER"));
            jumpIntent.putExtra(EPGDetailActivityV53.EXTRA_CHANNEL_NAME, extra.getStringExtra("CHANNEL_NAME"));
            jumpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        } else {
            jumpIntent.setClass(context, HoriWidgetMainActivityV2.class);
            jumpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        PendingIntent contentIntent = PendingIntent.getActivity(
                context, notifyId, jumpIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if (Build.VERSION.SDK_INT >= 16) {
            Notification.Builder b = builder(context, notificationManager, contentTitle).setAutoCancel(true).setContentTitle(contentTitle)
                    .setContentText(contentText).setContentIntent(contentIntent)
                    .setSmallIcon(R.mipmap.ic_launcher).setWhen(System.currentTimeMillis());
            Notification n = b.build();
            n.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND ;

            notificationManager.notify(notifyId, n);
        }
    }

}
