/*
 * A device-type popup with the same window and mask setup as DeviceTypePopup. The list stays empty
 * until refresh fills it from DKDeviceType.ALL_DEVICE_TYPES. A tapped position is looked up in
 * that same array, so the rows and the array must stay in the same order. open dismisses the
 * popup, builds a BrandInfo for the type and starts the screen the type calls for.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.xiaomi.mitv.phone.remotecontroller.ir.activity.BrandListActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.EditDeviceActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.LineupSelectActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.DKNameHelper;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.DKDeviceType;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.VendorCommon;
import com.xiaomi.mitv.phone.remotecontroller.ir.model.BrandInfo;

/**
 * A bottom popup over a dimming mask offering the device types to add; a tap goes on to the
 * carrier (set-top box) or brand list of that type (the vendor's own device: straight to naming it).
 */
public class TipPanel {
    public final Activity activity;
    public final PopupWindow popupWindow;
    public final View maskView;
    private final ArrayAdapter<String> adapter;

    public TipPanel(Activity activity) {
        this.activity = activity;
        adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1);
        ListView list = new ListView(activity);
        list.setBackgroundColor(Color.WHITE);
        list.setAdapter(adapter);
        // Depends on refresh having added one name per entry of ALL_DEVICE_TYPES, in order.
        // Without a refresh there are no rows to tap.
        list.setOnItemClickListener((parent, view, position, id) -> open(DKDeviceType.ALL_DEVICE_TYPES[position]));
        popupWindow = new PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        maskView = new View(activity);
        maskView.setBackgroundColor(0x66000000);
        // Only removes the mask. Unlike DeviceTypePopup, this panel has no dismiss listener of its
        // own.
        popupWindow.setOnDismissListener(() -> {
            if (maskView.getParent() instanceof ViewGroup) {
                ((ViewGroup) maskView.getParent()).removeView(maskView);
            }
        });
    }

    /** Fills the list with the names of the types. */
    public void refresh() {
        // Clearing first lets refresh be called again without duplicating rows.
        adapter.clear();
        for (int type : DKDeviceType.ALL_DEVICE_TYPES) {
            adapter.add(DKNameHelper.getDeviceTypeName(activity, type));
        }
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    private void open(int type) {
        dismiss();
        BrandInfo info = new BrandInfo();
        info.deviceType = type;
        info.name = DKNameHelper.getDeviceTypeName(activity, type);
        // Only type 10001 gets a vendor id. All other types keep vendorId at 0.
        if (type == 10001) {
            info.vendorId = VendorCommon.MI_YELLOW_ID;
        }
        // Type 2 goes to LineupSelectActivity, type 10001 to EditDeviceActivity, and any other
        // type, such as 1, to BrandListActivity.
        Intent intent = new Intent(activity, type == 2 ? LineupSelectActivity.class
                : type == 10001 ? EditDeviceActivity.class : BrandListActivity.class);
        // Passed as a Serializable extra, the BrandInfo reaches the next screen as a copy.
        intent.putExtra("type_info", info);
        activity.startActivity(intent);
    }
}
