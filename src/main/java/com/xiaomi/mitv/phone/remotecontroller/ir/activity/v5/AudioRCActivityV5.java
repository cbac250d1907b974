/*
 * Runs an audio device IR remote screen. initViews binds each widget to a fixed key name that it
 * sends through deviceModel. When ConnectionUtil reports volume key control enabled, the hardware
 * volume keys are taken over: onKeyDown consumes the press, and onKeyUp sends "vol-" or "vol+".
 * The database listener ignores both a load and a failure.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;

import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.TextButtonWidget;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3.LightBaseIRRCActivityV3;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.IRDPadV5;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.IRDownUpWidget;
import com.xiaomi.mitv.phone.remotecontroller.utils.ConnectionUtil;

import valdezo.valdezo.R;

/**
 * Audio deviceModel remote with power, menu, mute, a d-pad and volume. While connected, the phone's
 * hardware volume keys are redirected to the deviceModel.
 */
public class AudioRCActivityV5 extends LightBaseIRRCActivityV3 {


    /**
     * Ringer mode read at the first, non-repeat down event of either volume key.
     */
    private int ringerMode;

    @Override
    protected final int getLayoutId() {
	    return R.layout.activity_audio_ir_v5;
    }

    @Override
    protected final void initViews() {
        super.initViews();
        TextButtonWidget power = (TextButtonWidget) findViewById(R.id.rc_audio_v3_open_textbuttonwidget);
        power.setIconResId(R.drawable.btn_ir_power_v5);
        power.setText(R.string.power);
        power.setTextAppearance(R.style.v5_ir_pad_button_text_textstyle);
        // Power is bound through the icon listener, while menu and mute below use
        // setOnClickListener on the whole widget.
        power.setIconOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deviceModel.sendKey("power");
            }
        });
        TextButtonWidget menu = (TextButtonWidget) findViewById(R.id.rc_audio_v3_menu_textbuttonwidget);
        menu.setText(R.string.menu);
        menu.setTextAppearance(R.style.v5_ir_pad_button_text_textstyle);
        menu.setIconResId(R.drawable.btn_ir_menu_v5);
        menu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deviceModel.sendKey("menu");
            }
        });
        TextButtonWidget mute = (TextButtonWidget) findViewById(R.id.rc_audio_v3_mute_textbuttonwidget);
        mute.setText(R.string.mute);
        mute.setTextAppearance(R.style.v5_ir_pad_button_text_textstyle);
        mute.setIconResId(R.drawable.btn_ir_mute_v5);
        mute.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deviceModel.sendKey("mute");
            }
        });
        IRDPadV5 irdPad = (IRDPadV5) findViewById(R.id.ir_dpad_v5);
        // The drawables are listed as up, right, down, left, the same order as direction values 0
        // to 3 in the listener.
        irdPad.setOrientationImageViews(new int[] {
                R.drawable.btn_ir_dpad_up_v5,
                R.drawable.btn_ir_dpad_right_v5,
                R.drawable.btn_ir_dpad_down_v5,
                R.drawable.btn_ir_dpad_left_v5 });
        irdPad.setIRDpadListener(new IRDPadV5.IRDpadListener() {

            // 0 up, 1 right, 2 down, 3 left, 4 ok
            @Override
            public void onDpadClick(int value) {
                // A value outside 0 to 4 sends nothing.
                if (value == 3)
                    deviceModel.sendKey("left");
                if (value == 1)
                    deviceModel.sendKey("right");
                if (value == 0)
                    deviceModel.sendKey("up");
                if (value == 2)
                    deviceModel.sendKey("down");
                if (value == 4)
                    deviceModel.sendKey("ok");
            }
        });
        IRDownUpWidget loudSpeaker = (IRDownUpWidget) findViewById(R.id.audio_function_vol_irdownupwidget);
        loudSpeaker.setTitle(R.string.volume);
        loudSpeaker.setOnDownClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deviceModel.sendKey("vol-");
            }
        });
        loudSpeaker.setOnUpClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deviceModel.sendKey("vol+");
            }
        });
    }

    /**
     * Both callbacks are empty, so the screen looks the same whether or not the database load
     * succeeds.
     */
    private com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseListener callback = new com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseListener() {

        @Override
        public final void onLoaded() {

        }

        @Override
        public final void onLoadFailed() {

        }
    };

    @Override
    protected final com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseListener getDatabaseListener() {
        return callback;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Returning true for these keys keeps the event from super.onKeyDown, so the default
        // volume handling is skipped.
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
                && ConnectionUtil.isVolumeKeyControlEnabled(this)) {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            // Repeat count 0 marks the first event of a press. Holding the key produces repeats,
            // which leave ringerMode unchanged.
            if (event.getRepeatCount() == 0) {
                ringerMode = am.getRingerMode();
            }
            result = true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
                && ConnectionUtil.isVolumeKeyControlEnabled(this)) {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            if (event.getRepeatCount() == 0) {
                ringerMode = am.getRingerMode();
            }
            result = true;
        }
        // Any other key, or a volume key while control is off, goes to the base class.
        if (!result)
            result = super.onKeyDown(keyCode, event);
        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returns true for every key; for keys that are not handled here, the value from
        // super.onKeyUp is not used.
        boolean result = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
                && ConnectionUtil.isVolumeKeyControlEnabled(this)) {
            getSystemService(Context.AUDIO_SERVICE);
            // The key is sent on release, so a press sends one "vol-" however long it is held;
            // down repeats send nothing.
            deviceModel.sendKey("vol-");

        } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
                && ConnectionUtil.isVolumeKeyControlEnabled(this)) {
            getSystemService(Context.AUDIO_SERVICE);
            deviceModel.sendKey("vol+");
        } else
            super.onKeyUp(keyCode, event);
        result = true;
        return result;
    }

}
