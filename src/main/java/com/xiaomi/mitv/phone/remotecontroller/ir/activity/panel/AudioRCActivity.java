/*
 * Audio device remote panel. When the database listener reports the device loaded,
 * registerKeyButtons binds ten button ids to key names through bindKey. btnClick forwards a view's
 * id to sendKey and prints any exception. While ConnectionUtil reports a connection, the hardware
 * volume keys are taken over: key-down is consumed, and key-up sends "vol+" or "vol-" through
 * deviceModel. Without a connection, those keys fall through to the base class.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.panel;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;

import com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseListener;
import com.xiaomi.mitv.phone.remotecontroller.utils.ConnectionUtil;

import valdezo.valdezo.R;

public class AudioRCActivity extends LightBaseIRRCActivity {

	private int ringerMode;
	private DatabaseListener remoteListener = new DatabaseListener() {
		@Override
		public final void onLoaded() {
			registerKeyButtons();
		}

		@Override
		public final void onLoadFailed() {
		}
	};

	@Override
	protected final int getLayoutId() {
		return R.layout.ir_panel_activity_audio;
	}

	public void btnClick(View v) {
		try {
			sendKey(v.getId());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called from onLoaded, so buttons are bound only once the device is ready. Each KeyBinding
	 * pairs a button id with the key name it stands for.
	 */
	private void registerKeyButtons() {
		bindKey(new BaseIRRCActivity.KeyBinding(R.id.btn_power, "power"));
		bindKey(new BaseIRRCActivity.KeyBinding(R.id.btn_menu, "menu"));
		bindKey(new BaseIRRCActivity.KeyBinding(R.id.btn_mute, "mute"));
		bindKey(new BaseIRRCActivity.KeyBinding(R.id.btn_volume_up, "vol+"));
		bindKey(new BaseIRRCActivity.KeyBinding(R.id.btn_volume_down, "vol-"));
		bindKey(new BaseIRRCActivity.KeyBinding(R.id.btn_dpad_up, "up"));
		bindKey(new BaseIRRCActivity.KeyBinding(R.id.btn_dpad_down, "down"));
		bindKey(new BaseIRRCActivity.KeyBinding(R.id.btn_dpad_left, "left"));
		bindKey(new BaseIRRCActivity.KeyBinding(R.id.btn_dpad_right, "right"));
		bindKey(new BaseIRRCActivity.KeyBinding(R.id.btn_ok, "ok"));
	}

	@Override
	protected final DatabaseListener getDatabaseListener() {
		return remoteListener;
	}

	@Override
	protected final void initViews() {
		super.initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Down events, including auto-repeats from holding the key, are consumed and send nothing,
		// so a long press still sends one key at release. ringerMode is read only on the first
		// down event, when the repeat count is 0.
		if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN && ConnectionUtil.isConnected(this)) {
			AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			if (event.getRepeatCount() == 0) {
				ringerMode = audio.getRingerMode();
			}
			return true;
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP && ConnectionUtil.isConnected(this)) {
			AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			if (event.getRepeatCount() == 0) {
				ringerMode = audio.getRingerMode();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Every path returns true. In the fallback the base class still handles the event, but its
		// return value is dropped.
		if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN && ConnectionUtil.isConnected(this)) {
			getSystemService(Context.AUDIO_SERVICE);
			deviceModel.sendKey("vol-");
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP && ConnectionUtil.isConnected(this)) {
			getSystemService(Context.AUDIO_SERVICE);
			deviceModel.sendKey("vol+");
		} else {
			super.onKeyUp(keyCode, event);
		}
		return true;
	}

}
