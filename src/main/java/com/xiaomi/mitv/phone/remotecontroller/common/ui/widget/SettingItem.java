/*
 * A row whose title and switch are looked up by id among its children, so setTitle and setSwitch
 * work only once the setting_item layout has been inflated into it.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import valdezo.valdezo.R;

/** A settings row (layout setting_item): a title and, once setSwitch is called, a switch. */
public class SettingItem extends LinearLayout {
    /**
     * The value last passed to setSwitch; nothing here updates it when the switch is flipped.
     */
    public boolean switchOn;

    public SettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(int resId) {
        ((TextView) findViewById(R.id.title)).setText(resId);
    }

    public void setSwitch(boolean on) {
        switchOn = on;
        CompoundButton toggle = (CompoundButton) findViewById(R.id.setting_switch);
        toggle.setVisibility(View.VISIBLE);
        toggle.setChecked(on);
    }
}
