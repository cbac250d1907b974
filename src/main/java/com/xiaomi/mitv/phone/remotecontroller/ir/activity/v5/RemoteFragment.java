/*
 * Builds a three-column grid with one button per key found in the device's IR code JSON; a tap
 * sends the key named by the button's tag. Subclasses supply the device through getDevice, which
 * every method asks again rather than caching. The host forwards key presses to handleKeyDown.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ScrollView;

import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceModel;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.IrCodeParser;
import com.xiaomi.mitv.phone.remotecontroller.utils.ConnectionUtil;

import org.json.JSONObject;

/**
 * A page of the TV + set-top box panel: one button per key of its device, each sending that
 * key's IR code (the button's tag); the phone's volume keys send vol+/vol- when so set.
 */
public abstract class RemoteFragment extends Fragment {

    /** The device this page controls. */
    protected abstract DeviceModel getDevice();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridLayout grid = new GridLayout(getContext());
        grid.setColumnCount(3);
        DeviceModel device = getDevice();
        if (device != null && device.codeData != null) {
            try {
                // The code data is parsed on every view creation; buttons follow the key map's
                // iteration order, and each tag is the key name later passed to sendKey.
                for (String key : IrCodeParser.INSTANCE.parse(new JSONObject(device.codeData)).keys.keySet()) {
                    Button button = new Button(getContext());
                    button.setText(key);
                    button.setTag(key);
                    button.setOnClickListener(this::btnClick);
                    grid.addView(button);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(grid);
        return scroll;
    }

    public void btnClick(View view) {
        DeviceModel device = getDevice();
        // The device may be gone by the time of the tap, and views without a String tag are
        // ignored.
        if (device != null && view.getTag() instanceof String) {
            device.sendKey((String) view.getTag());
        }
    }

    public boolean handleBackPressed() {
        // Always false, so the host handles back itself.
        return false;
    }

    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        DeviceModel device = getDevice();
        // Consumes only the two volume keys, and only while volume-key control is on; in every
        // other case it returns false so the system handles the key.
        if (device != null && ConnectionUtil.isVolumeKeyControlEnabled(getContext())
                && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            device.sendKey(keyCode == KeyEvent.KEYCODE_VOLUME_UP ? "vol+" : "vol-");
            return true;
        }
        return false;
    }

    public static void handleKeyUp() {
    }
}
