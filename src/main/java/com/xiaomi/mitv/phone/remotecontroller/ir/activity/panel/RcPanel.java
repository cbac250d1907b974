/*
 * Wraps a RemoteControlView layout and looks up its panel buttons by id, wiring the gesture pad to
 * the inherited key senders. Capture goes only to the click listener given at creation; the flags
 * voiceSupported and captureEnabled record what the panel offers. create is the only way in, since
 * the constructor is private.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.panel;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.mitv.phone.remotecontroller.common.ui.GesturePad;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.RemoteControlView;

import valdezo.valdezo.R;

/**
 * The Wi-Fi remote's panel: besides the keys of {@link RemoteControlView}, the TV-power button
 * (tvPowerButton, the phone's IR), mute (muteButton), volume, voice, capture and apps buttons, the
 * d-pad and gesture pad (whose gestures it sends as keys). The listener hears what the panel
 * cannot do itself (the capture).
 */
public class RcPanel extends RemoteControlView {
    private final View.OnClickListener listener;
    public final View captureButton;
    public final View voiceButton;
    public final View tvPowerButton;
    public final View muteButton;
    public final View volumeUpButton;
    public final View volumeDownButton;
    public final View settingsButton;
    public final View directionPad;
    public final View gesturePad;
    /**
     * Kept in step with the voice button's visibility only by setAudioEnabled.
     */
    public boolean voiceSupported = true;
    /**
     * When false, captureScreen does nothing.
     */
    public boolean captureEnabled = true;

    private RcPanel(Activity activity, View.OnClickListener listener, int layoutId) {
        super(activity, layoutId);
        this.listener = listener;
        captureButton = contentView.findViewById(R.id.rc_capture);
        voiceButton = contentView.findViewById(R.id.rc_voice);
        tvPowerButton = contentView.findViewById(R.id.rc_tv_power);
        muteButton = contentView.findViewById(R.id.rc_mute);
        volumeUpButton = contentView.findViewById(R.id.rc_volume_up);
        volumeDownButton = contentView.findViewById(R.id.rc_volume_down);
        settingsButton = contentView.findViewById(R.id.rc_settings);
        directionPad = contentView.findViewById(R.id.rc_direction_pad);
        gesturePad = contentView.findViewById(R.id.rc_gesture_pad);
        // Wiring depends on the view type, so a layout without a GesturePad under that id just
        // skips gestures.
        if (gesturePad instanceof GesturePad) {
            ((GesturePad) gesturePad).setOnGestureEventListener(new GesturePad.GestureListener() {
                @Override
                public void onGestureKey(int keyCode) {
                    // A gesture becomes an ordinary key press through the superclass.
                    sendKey(keyCode);
                }

                @Override
                public void onKeyLongPress(int keyCode) {
                    sendLongPressKey(keyCode);
                }
            });
        }
    }

    /**
     * Each call makes a new panel that inflates the given layout.
     */
    public static RcPanel create(Activity activity, View.OnClickListener listener, int layoutId) {
        return new RcPanel(activity, listener, layoutId);
    }

    public void captureScreen() {
        // The listener receives captureButton as the clicked view, so one listener can tell
        // capture apart from its other clicks; a null listener silently drops it.
        if (captureEnabled && listener != null) {
            listener.onClick(captureButton);
        }
    }

    /** The mute button shows this icon (muted or not). */
    public void setMuteIcon(int resId) {
        // Only TextView buttons can show a compound drawable; the icon goes in the top slot and
        // the other three are cleared.
        if (muteButton instanceof TextView) {
            ((TextView) muteButton).setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
        }
    }

    public void setAudioEnabled(boolean enabled) {
        voiceSupported = enabled;
        // GONE also frees the button's space in the layout, unlike INVISIBLE.
        voiceButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }
}
