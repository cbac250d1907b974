/*
 * Tells the user that matching gave no working code, titled with the brand from the "type_info"
 * extra when it has a display name.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.model.BrandInfo;

import valdezo.valdezo.R;

/** Tells that no code of the brand ("type_info") made the device answer. */
public class UnknownDeviceActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BrandInfo info = (BrandInfo) getIntent().getSerializableExtra("type_info");
        // Falls back to the match-failed text when the extra is absent or its display name is
        // null.
        setTitle(info != null && info.displayName != null ? info.displayName : getString(R.string.match_failed));
        TextView text = new TextView(this);
        text.setText(R.string.unknown_device_tip);
        setContentView(text);
    }
}
