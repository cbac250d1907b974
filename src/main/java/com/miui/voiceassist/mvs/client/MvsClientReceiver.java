/*
 * Listens for broadcasts and, for the register action only, forwards the token extra to the shared
 * MvsClientManager, creating that manager from this context if it does not exist yet; other
 * actions are only logged.
 */
package com.miui.voiceassist.mvs.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MvsClientReceiver extends BroadcastReceiver {
    private static final String TAG = "MvsClientReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        com.miui.voiceassist.mvs.a.e.a(TAG, "MvsClientReceiver onReceive");
        if (intent == null) {
            return;
        }
        if (MvsClientManager.ACTION_REGISTER_MVS.equals(intent.getAction())) {
            String token = intent.getStringExtra(MvsClientManager.EXTRA_REGISTER_TOKEN);
            MvsClientManager.getInstance(context).registerMvsServiceCallbackAsync(token);
        }
    }
}
