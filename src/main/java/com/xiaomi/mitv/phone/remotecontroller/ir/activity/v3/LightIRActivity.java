/*
 * Shows the simple IR panel from BaseSimpleIRActivity, with the light picture set as its big image
 * after the base views are built.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3;

import com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5.BaseSimpleIRActivity;

import valdezo.valdezo.R;

public class LightIRActivity extends BaseSimpleIRActivity {

    private final String TAG = "LightIRActivity";

    @Override
    protected final void initViews() {
        super.initViews();
        this.bigImage.setImageResource(R.drawable.pic_light);
    }
}
