/*
 * Turns a clicked push into a launch of the home: the message payload is parsed as a JSON object
 * and each of its fields becomes an intent extra. Arrivals and successful clicks are counted with
 * EventTracker.
 */
package com.xiaomi.mitv.phone.remotecontroller.push;

import android.content.Context;
import android.content.Intent;

import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mitv.phone.remotecontroller.HoriWidgetMainActivityV2;
import com.xiaomi.mitv.phone.remotecontroller.stats.tracker.EventTracker;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Notification pushes. Their content is a JSON object of the home's intent extras
 * ({"call_from":"rc_push","share_rc_id":12}, {"call_from":"dev_push","mac":"..."}): a click opens
 * the home with them.
 */
public final class PushMessageHandler {
    private PushMessageHandler() {
    }

    public static void onMessageArrived(MiPushMessage message) {
        EventTracker.trackEvent("push", "arrived");
    }

    /** Opens the home for the message; false when the message names no target. */
    public static boolean handleClick(Context context, MiPushMessage message) {
        try {
            JSONObject json = new JSONObject(message.g);
            // A payload without call_from is not opened; false tells the caller the click was not
            // handled.
            if (!json.has("call_from")) {
                return false;
            }
            Intent intent = new Intent(context, HoriWidgetMainActivityV2.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = json.get(key);
                // Integer values stay int extras, e.g. share_rc_id 12. Any other value, including
                // a number beyond int range or a decimal, goes in as its string form.
                if (value instanceof Integer) {
                    intent.putExtra(key, (int) value);
                } else {
                    intent.putExtra(key, String.valueOf(value));
                }
            }
            context.startActivity(intent);
            EventTracker.trackEvent("push", "clicked");
            return true;
        } catch (Exception e) {
            // A payload that is not a JSON object, or a failed start, also yields false.
            return false;
        }
    }
}
