/*
 * Sends key events to the TV through an AirkanClient. A normal key vibrates and then sends a down
 * event followed by an up event. A long press sends only the down event and does not vibrate.
 * Vibration happens only after setVibrateEnabled(true).
 */
package com.xiaomi.mitv.phone.remotecontroller.key;

import android.content.Context;
import android.os.Vibrator;
import android.view.KeyEvent;

import com.evlerio.phone.remotecontroller.airkan.AirkanClient;

/**
 * Sends key presses (down, then up) to the connected TV through the TV connection, with a short
 * vibration when that is on.
 */
public class RemoteKeySender {
    private final Context context;
    private final AirkanClient client;
    /**
     * false by default, so no vibration happens until it is enabled.
     */
    private boolean vibrateEnabled;

    public RemoteKeySender(Context context, AirkanClient client) {
        this.context = context;
        this.client = client;
    }

    public void setVibrateEnabled(boolean enabled) {
        vibrateEnabled = enabled;
    }

    public void sendKey(int keyCode) {
        // The vibration fires before the events are sent. With vibration off this call does
        // nothing.
        vibrate();
        client.sendKey(KeyEvent.ACTION_DOWN, keyCode);
        client.sendKey(KeyEvent.ACTION_UP, keyCode);
    }

    /** A held key: the down event alone, repeated by the caller while held. */
    public void sendLongPressKey(int keyCode) {
        client.sendKey(KeyEvent.ACTION_DOWN, keyCode);
    }

    /** The mute key. */
    public void sendMute() {
        sendKey(KeyEvent.KEYCODE_VOLUME_MUTE);
    }

    /** The user let go of a control (the game pad's joystick): the same short vibration. */
    public void onUserActivity() {
        vibrate();
    }

    public void vibrate() {
        // The vibrator service is looked up on each call. A null service, or vibration turned off,
        // means no vibration. The pulse lasts 30 milliseconds.
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrateEnabled && vibrator != null) {
            vibrator.vibrate(30);
        }
    }
}
