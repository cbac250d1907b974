/*
 * Shows the selector as the dialog's list; a tap hands the device at the same index to the
 * selector's listener.
 */
package com.xiaomi.mitv.phone.assistant.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ListView;

import com.xiaomi.mitv.phone.assistant.adapter.DeviceSelector;

/** A dialog listing the devices of a {@link DeviceSelector}. */
public class DeviceDialog extends Dialog {
    public DeviceDialog(Context context, DeviceSelector selector) {
        super(context);
        ListView list = new ListView(context);
        list.setAdapter(selector);
        // Row i maps to selector.devices.get(i), so that list must follow the adapter's row order;
        // the dialog stays open after the pick.
        list.setOnItemClickListener((p, v, i, id) -> selector.listener.onDeviceSelected(selector.devices.get(i)));
        setContentView(list);
    }

    public void showDialog() {
        show();
    }
}
