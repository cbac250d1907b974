/*
 * Builds the settings screen in code, with no layout file. A vertical LinearLayout gets one Switch
 * per entry of the parallel arrays KEYS, DEFAULTS and TITLES, each read from and written straight
 * back to ConnectionUtil. The device is then looked up in DeviceRegistry, by the mac extra when
 * present and otherwise by the id extra. Only when it is found are the delete button, the name
 * field with its rename button, and one fix button per stored key name added; each fix button
 * opens MatchIRActivityV52 for that one key.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceModel;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.MatchIRActivityV52;
import com.xiaomi.mitv.phone.remotecontroller.utils.ConnectionUtil;

import valdezo.valdezo.R;

/**
 * The remote's settings: the switches kept by ConnectionUtil, and for the device
 * ("device_model_id", or "device_model_mac" for a Wi-Fi TV) deleting it, which answers RESULT_OK
 * so the remote closes, renaming it, and fixing one of its keys by matching it again.
 */
public class SettingsActivityV50 extends BaseActivity {
    /**
     * KEYS, DEFAULTS and TITLES are parallel: entry i of each describes the same switch, so all
     * three must keep the same length and order, or the loop below indexes past the end of a
     * shorter array.
     */
    private static final String[] KEYS = {"volume_key_control", "vibrate", "keep_screen_on", "show_on_lock_screen",
            "full_screen"};
    private static final boolean[] DEFAULTS = {true, true, false, false, false};
    private static final int[] TITLES = {R.string.core1_volume_keys, R.string.core1_vibrate,
            R.string.core1_keep_screen_on, R.string.core1_show_on_lock_screen, R.string.core1_full_screen};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < KEYS.length; i++) {
            final String key = KEYS[i];
            Switch item = new Switch(this);
            item.setText(TITLES[i]);
            item.setChecked(ConnectionUtil.getBoolean(this, key, DEFAULTS[i]));
            // Each change is stored at once, so the screen has no save step; key is copied to a
            // final local so the lambda captures this switch's key.
            item.setOnCheckedChangeListener((v, on) -> ConnectionUtil.putBoolean(this, key, on));
            layout.addView(item);
        }
        DeviceRegistry registry = DeviceRegistry.DeviceManager.getInstance();
        String mac = getIntent().getStringExtra("device_model_mac");
        // The mac extra wins when both extras are sent; with neither, id -1 is looked up, and a
        // null result leaves a screen with the switches only.
        final DeviceModel device = mac != null ? registry.getDeviceByMac(mac)
                : registry.getDeviceById(getIntent().getIntExtra("device_model_id", -1));
        if (device != null) {
            Button delete = new Button(this);
            delete.setText(R.string.core1_delete_device);
            delete.setOnClickListener(v -> {
                registry.deleteDevice(device, true);
                setResult(RESULT_OK);
                finish();
            });
            layout.addView(delete);
            EditText name = new EditText(this);
            name.setText(device.name);
            layout.addView(name);
            Button rename = new Button(this);
            rename.setText(R.string.irpanel_rename);
            rename.setOnClickListener(v -> {
                // Rename writes whatever the field holds, an empty text included, and saves
                // through the registry at once.
                device.name = name.getText().toString();
                registry.saveDevice(device);
            });
            layout.addView(rename);
            for (String key : device.getKeySet().getKeyNames()) {
                Button fix = new Button(this);
                fix.setText(getString(R.string.irpanel_fix_key, key));
                fix.setOnClickListener(v -> startActivity(new Intent(this, MatchIRActivityV52.class)
                        .putExtra(MatchIRActivityV52.KEY_DEVICE_MODEL_ID, device.id)
                        .putExtra(MatchIRActivityV52.KEY_FIX_KEY, true).putExtra(MatchIRActivityV52.KEY_NAME, key)));
                layout.addView(fix);
            }
        }
        setContentView(layout);
        setTitle(R.string.core1_settings);
    }
}
