/*
 * Abstract base for light-styled IR remote screens. initViews restyles the inherited action bar
 * with a back icon, a left-aligned black title, larger title text and a dark immersive status bar,
 * while onCreate only defers to the parent.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.panel;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;

import valdezo.valdezo.R;

public abstract class LightBaseIRRCActivity extends BaseIRRCActivity {

	@Override
	protected void initViews() {
		disableActionDivider();
		setBackIcon(R.drawable.ir_panel_btn_back);
		setActionBarTitleGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		setTitleColor(R.color.black_100_percent);
		setTitleTextSize(R.dimen.text_size_48);
		setDarkImmerseStatusBar();
	}

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
