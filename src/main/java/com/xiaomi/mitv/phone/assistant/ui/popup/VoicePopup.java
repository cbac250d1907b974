/*
 * The constructor only inflates the layout; show places it relative to the anchor.
 */
package com.xiaomi.mitv.phone.assistant.ui.popup;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import valdezo.valdezo.R;

/**
 * Shown while the voice button is held: tells the user the TV is listening, just above the button.
 */
public class VoicePopup extends PopupWindow {
    public VoicePopup(Activity activity, View voiceButton) {
        super(activity.getLayoutInflater().inflate(R.layout.popup_voice, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void show(View parent, View anchor) {
        int[] pos = new int[2];
        anchor.getLocationInWindow(pos);
        // pos[1] is the anchor's top in the window, so this offset from the bottom puts the
        // popup's bottom edge at that top, e.g. height 1920 and top 1700 give 220.
        showAtLocation(parent, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0,
                parent.getHeight() - pos[1]);
    }
}
