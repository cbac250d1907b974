/*
 * Inflates the button layout as a wrap-content popup whose content view is its own click listener;
 * showAt pins it to the parent window's bottom-right corner, and a tap starts the Wi-Fi remote
 * screen for whichever device DeviceManager reports as connected.
 */
package com.xiaomi.mitv.phone.assistant.ui.popup;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.xiaomi.mitv.phone.assistant.DeviceManager;
import com.xiaomi.mitv.phone.remotecontroller.milink.activity.MiWifiRCActivity;

import valdezo.valdezo.R;

/**
 * A small floating button over an assistant screen that opens the Wi-Fi remote of the connected
 * TV.
 */
public class FloatingWindow extends PopupWindow implements View.OnClickListener {
    private final Activity activity;

    public FloatingWindow(Activity activity) {
        super(activity.getLayoutInflater().inflate(R.layout.popup_floating_window, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.activity = activity;
        getContentView().setOnClickListener(this);
    }

    public void showAt(View parent) {
        showAtLocation(parent, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
    }

    @Override
    public void onClick(View v) {
        ParcelDeviceData device = DeviceManager.getConnectedDevice();
        Intent intent = new Intent(activity, MiWifiRCActivity.class);
        // SINGLE_TOP reuses the remote screen when it is already on top instead of stacking
        // another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // With no connected device the mac extra is an empty string, never null.
        intent.putExtra("mac", device != null ? device.mac : "");
        activity.startActivity(intent);
    }
}
