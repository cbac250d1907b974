/*
 * Light-bulb IR remote screen that, after the parent sets up its action bar, switches the
 * inherited panel image to the bulb drawable.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.panel;

import valdezo.valdezo.R;

public class LightIRActivity extends BaseSimpleIRActivity {

	private final String TAG = "LightIRActivity";
	@Override
    protected final void setupActionBar(){
        super.setupActionBar();
        panelImage.setImageResource(R.drawable.ir_panel_bg_bulb);
    }
}
