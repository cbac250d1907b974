/*
 * Receives the push SDK callbacks for the app. Notification arrivals and clicks are passed to
 * PushMessageHandler. A pass-through message is read as JSON, and the check_shared_devices action
 * schedules a shared-device check after a random delay. Command and register results are only
 * traced.
 */
package com.xiaomi.mitv.phone.remotecontroller.push;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

import java.util.Random;

import org.json.JSONObject;

public class RcPushMessageReceiver extends PushMessageReceiver
{
    private static final String TAG = "RcPushMessageReceiver";
    
    /**
     * Any parse or scheduling exception is printed and the message is dropped.
     */
    private void parsePassThroughMessage(final Context context, final String s) {
        try {
            final JSONObject jsonObject = new JSONObject(s);
            final String optString = jsonObject.optString("action", null);
            if (optString != null && optString.equals("check_shared_devices")) {
                final boolean optBoolean = jsonObject.optBoolean("isForce", false);
                // The delay is random in [0, maxDelay), 15 minutes by default; a maxDelay of 60000
                // gives 0 to 59999 ms. A maxDelay of 0 or less makes nextInt throw, the catch
                // takes it, and nothing is scheduled.
                final int optInt = jsonObject.optInt("maxDelay", 900000);
                // Tagged "push"; the privacy and six-hour gates still apply unless isForce is
                // true.
                BackgroundService.scheduleSharedDeviceCheck(context, "push", optBoolean, new Random().nextInt(optInt));
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    @Override
    public void onCommandResult(final Context context, final MiPushCommandMessage message) {
        final StringBuilder sb = new StringBuilder("onCommandResult is called. ");
        sb.append(message.toString());
        LogUtil.trace();
    }
    
    @Override
    public void onNotificationMessageArrived(final Context context, final MiPushMessage message) {
        final StringBuilder sb = new StringBuilder("onNotificationMessageArrived is called. ");
        sb.append(message.toString());
        LogUtil.trace();
        PushMessageHandler.onMessageArrived(message);
    }
    
    @Override
    public void onNotificationMessageClicked(final Context context, final MiPushMessage message) {
        final StringBuilder sb = new StringBuilder("onNotificationMessageClicked is called. ");
        sb.append(message.toString());
        LogUtil.trace();
        // A click the handler declines is only traced.
        if (!PushMessageHandler.handleClick(context, message)) {
            LogUtil.trace();
        }
    }
    
    @Override
    public void onReceivePassThroughMessage(final Context context, final MiPushMessage message) {
        final StringBuilder sb = new StringBuilder("onReceivePassThroughMessage is called. ");
        sb.append(message.toString());
        LogUtil.trace();
        // Passes message.g as the JSON text to parse.
        this.parsePassThroughMessage(context, message.g);
    }
    
    @Override
    public void onReceiveRegisterResult(final Context context, final MiPushCommandMessage message) {
        final StringBuilder sb = new StringBuilder("onReceiveRegisterResult is called. ");
        sb.append(message.toString());
        LogUtil.trace();
    }
}
