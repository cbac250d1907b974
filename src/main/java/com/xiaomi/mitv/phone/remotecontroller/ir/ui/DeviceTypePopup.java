/*
 * A device-list popup. The constructor builds a white ListView inside a full-width, wrap-height,
 * focusable PopupWindow, plus a translucent black mask view. The caller must fill adapter.items,
 * attach maskView to its layout and show the popup. Dismissing the popup by any route removes the
 * mask from its parent and then calls dismissListener if one is set. A tap dismisses first and
 * then opens the device.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceModel;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.AddDeviceActivityV52;

import java.util.List;

import valdezo.valdezo.R;

/**
 * A bottom popup over a dimming mask listing the user's devices (the caller fills the adapter);
 * a tap opens the device's remote, the "add" entry (type 106) the add-device screen.
 */
public class DeviceTypePopup {
    public final Activity activity;
    public final PopupWindow popupWindow;
    public final View maskView;
    public final DeviceAdapter adapter;
    public boolean showAllDevices;
    public PopupWindow.OnDismissListener dismissListener;

    public DeviceTypePopup(Activity activity) {
        this.activity = activity;
        adapter = new DeviceAdapter();
        ListView list = new ListView(activity);
        list.setBackgroundColor(Color.WHITE);
        list.setAdapter(adapter);
        // position indexes adapter.items directly, so items must be the list the rows were drawn
        // from.
        list.setOnItemClickListener((parent, view, position, id) -> open(adapter.items.get(position)));
        // The final true makes the window focusable, so it takes key input such as back while it
        // is shown.
        popupWindow = new PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        maskView = new View(activity);
        // An ARGB colour: alpha 0x66 (102 of 255, about 40%) over black.
        maskView.setBackgroundColor(0x66000000);
        popupWindow.setOnDismissListener(() -> {
            // The parent is checked, so dismissing works whether or not the caller ever attached
            // the mask.
            if (maskView.getParent() instanceof ViewGroup) {
                ((ViewGroup) maskView.getParent()).removeView(maskView);
            }
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        });
    }

    private void open(DeviceModel device) {
        // Dismissing first runs the dismiss listener, which removes the mask before the next
        // screen starts.
        popupWindow.dismiss();
        // This is the same 106 test getView uses, so the row labelled with the add-control string
        // is the one that opens AddDeviceActivityV52.
        if (device.type == 106) {
            activity.startActivity(new Intent(activity, AddDeviceActivityV52.class));
        } else {
            DeviceRegistry.openDevice(activity, device, false);
        }
    }

    public class DeviceAdapter extends BaseAdapter {
        public List<DeviceModel> items;

        @Override
        public int getCount() {
            // A null list shows as empty. getItem and getView assume items is non-null, which
            // holds because the list calls them only while the count is above zero.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cast holds because this adapter has a single view type: every recycled row came
            // from simple_list_item_1, whose root is a TextView.
            TextView row = (TextView) (convertView != null ? convertView
                    : View.inflate(activity, android.R.layout.simple_list_item_1, null));
            DeviceModel device = items.get(position);
            row.setText(device.type == 106 ? activity.getString(R.string.add_control) : device.name);
            return row;
        }
    }
}
