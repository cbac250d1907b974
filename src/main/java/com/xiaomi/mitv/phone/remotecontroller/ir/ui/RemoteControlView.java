/*
 * Wraps the Wi-Fi remote layout. The constructor inflates it and wires the five d-pad ids to their
 * key codes through sendKey. Each send asks the activity for its key sender at the time of the
 * call. When the activity is not a MilinkActivity, or has no sender, every send and vibration does
 * nothing. The other buttons are handed to the activity, and each getter returns null when the
 * layout lacks that id.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.xiaomi.mitv.phone.remotecontroller.key.RemoteKeySender;
import com.xiaomi.mitv.phone.remotecontroller.milink.activity.MilinkActivity;

import valdezo.valdezo.R;

/**
 * The Wi-Fi remote's screen: its layout, the buttons the activity binds, and the sending of keys
 * to the TV through the activity's key sender. The d-pad keys (rc_up ... rc_ok) send by themselves.
 */
public class RemoteControlView {
    protected final Activity activity;
    protected final View contentView;
    private final ConnectionIndicator indicator;

    /** Shows whether the TV is connected (in the screen's title). */
    public class ConnectionIndicator {
        public void setConnected(boolean connected) {
            // Changes the opacity of the whole inflated content view, fully opaque when connected
            // and half transparent when not.
            contentView.setAlpha(connected ? 1f : 0.5f);
        }
    }

    public RemoteControlView(Activity activity, int layoutId) {
        this.activity = activity;
        this.contentView = View.inflate(activity, layoutId, null);
        this.indicator = new ConnectionIndicator();
        // Each pair is {view id, KeyEvent code}. For example, rc_ok sends KEYCODE_DPAD_CENTER.
        int[][] keys = {{R.id.rc_up, KeyEvent.KEYCODE_DPAD_UP}, {R.id.rc_down, KeyEvent.KEYCODE_DPAD_DOWN},
                {R.id.rc_left, KeyEvent.KEYCODE_DPAD_LEFT}, {R.id.rc_right, KeyEvent.KEYCODE_DPAD_RIGHT},
                {R.id.rc_ok, KeyEvent.KEYCODE_DPAD_CENTER}};
        for (final int[] key : keys) {
            View v = contentView.findViewById(key[0]);
            // Ids missing from the given layout are skipped, so layouts without a d-pad still
            // inflate.
            if (v != null) {
                v.setOnClickListener(view -> sendKey(key[1]));
            }
        }
    }

    public View getContentView() {
        return contentView;
    }

    public ConnectionIndicator getConnectionIndicator() {
        return indicator;
    }

    public void setTitle(String title) {
        activity.setTitle(title);
    }

    private RemoteKeySender sender() {
        // Read on every call rather than cached, so whatever sender the activity holds at that
        // moment is used.
        return activity instanceof MilinkActivity ? ((MilinkActivity) activity).remoteController : null;
    }

    /** The feedback of a key sent another way (the phone's IR). */
    public void notifyKeySent() {
        if (sender() != null) {
            sender().vibrate();
        }
    }

    public void sendKey(int keyCode) {
        if (sender() != null) {
            sender().sendKey(keyCode);
        }
    }

    /**
     * Only forwards to the sender's long-press send. RemoteKeySender sends no up event and no
     * vibration for it.
     */
    public void sendLongPressKey(int keyCode) {
        if (sender() != null) {
            sender().sendLongPressKey(keyCode);
        }
    }

    public View getExtraButton() {
        return contentView.findViewById(R.id.rc_settings);
    }

    public View getHomeButton() {
        return contentView.findViewById(R.id.rc_home);
    }

    public View getPowerButton() {
        return contentView.findViewById(R.id.rc_power);
    }

    public View getBackButton() {
        return contentView.findViewById(R.id.rc_back);
    }

    public View getMenuButton() {
        return contentView.findViewById(R.id.rc_menu);
    }

}
