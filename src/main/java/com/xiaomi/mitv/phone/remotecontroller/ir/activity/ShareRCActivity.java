/*
 * Builds a share link for one IR device and shows it with a button that offers it to any app
 * accepting plain text. The device id comes from the "device_model_id" extra; the screen closes
 * itself when that device is missing or is not backed by a DeviceRecord.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceModel;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceRecord;

import org.json.JSONArray;

import valdezo.valdezo.R;

/**
 * Shares an IR device ("device_model_id") as a link whose "si" parameter is
 * [vendor, device type, code id, name, device id], the form the home's scan reads back.
 */
public class ShareRCActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.share_controller);
        // A missing extra becomes -1, which is then looked up like any other id.
        DeviceModel device = DeviceRegistry.DeviceManager.getInstance().getDevice(getIntent().getIntExtra("device_model_id", -1));
        if (device == null || !(device.deviceInfo instanceof DeviceRecord)) {
            // finish() does not end onCreate, so the return is needed before the cast below.
            finish();
            return;
        }
        DeviceRecord record = (DeviceRecord) device.deviceInfo;
        // Five values go into a JSON array in a fixed order and the array text is URI-encoded into
        // "si"; with vendor 3, type 1, code 42, name "TV" and id 7 the array reads [3,1,42,"TV",7]
        // before encoding.
        final String link = "https://share.remote/rc?v=1&si=" + Uri.encode(new JSONArray().put(record.getVendorId())
                .put(record.getDeviceType()).put(record.getMatchedId()).put(device.name).put(device.id).toString());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText(link);
        Button send = new Button(this);
        send.setText(R.string.share_controller);
        // A chooser with a null title wraps an ACTION_SEND intent, so the user picks the receiving
        // app each time.
        send.setOnClickListener(v -> startActivity(Intent.createChooser(
                new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link), null)));
        layout.addView(text);
        layout.addView(send);
        setContentView(layout);
    }
}
