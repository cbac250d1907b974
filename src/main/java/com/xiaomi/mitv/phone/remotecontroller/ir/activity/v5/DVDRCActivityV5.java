/*
 * Builds a DVD remote in initViews by giving each layout widget a click handler that sends one
 * fixed key name through deviceModel, so every control needs deviceModel to be set. The d-pad
 * turns direction codes into arrow and ok keys, and the volume widget sends vol- and vol+. The
 * hardware volume keys are taken over when volume-key control is enabled. In that case key down
 * only swallows the event and key up sends one IR volume command; when it is disabled, both events
 * go to the base activity.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseListener;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.LPImageView;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.TextButtonWidget;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3.LightBaseIRRCActivityV3;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.IRDPadV5;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.IRDownUpWidget;
import com.xiaomi.mitv.phone.remotecontroller.utils.ConnectionUtil;

import valdezo.valdezo.R;

/**
 * IR remote screen for a DVD device. Each control sends a named key through deviceModel.
 */
public class DVDRCActivityV5 extends LightBaseIRRCActivityV3 {
    private static final String TAG = "DVDRCActivity";
    /**
     * Ringer mode read when a volume key first goes down; auto-repeat events from the same press
     * do not overwrite it.
     */
    private int savedRingerMode;
    private boolean volumeKeysEnabled = true;
    /**
     * Returned by getDatabaseListener; onLoaded does nothing.
     */
    private DatabaseListener callbacks = new DatabaseListener() {
        @Override
        public final void onLoaded() {
        }
    };

    /**
     * Hands back the same listener instance on every call.
     */
    @Override
    protected final DatabaseListener getDatabaseListener() {
        return callbacks;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_rc_dvd_ir_v5;
    }

    @Override
    protected final void initViews() {
        super.initViews();

        // Power and eject are TextButtonWidgets, so their handler is set on the icon rather than
        // on the whole widget.
        TextButtonWidget powerButton = (TextButtonWidget) findViewById(R.id.rc_dvd_v5_power_textbuttonwidget);
        powerButton.setIconResId(R.drawable.btn_ir_power_v5);
        powerButton.setText(R.string.power);
        // deviceModel is read when the button is tapped, not when the handler is attached, so each
        // tap uses whichever device is set at that moment.
        powerButton.setIconOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                deviceModel.sendKey("power");
            }
        });

        TextButtonWidget ejectButton = (TextButtonWidget) findViewById(R.id.rc_dvd_v5_eject_textbuttonwidget);
        ejectButton.setText(R.string.eject);
        ejectButton.setIconResId(R.drawable.btn_ir_dvd_eject_v5);
        ejectButton.setIconOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                deviceModel.sendKey("eject");
            }
        });

        // Each transport button sends a single fixed key string per tap; nothing here repeats the
        // key while it is held.
        LPImageView rewButton = (LPImageView) findViewById(R.id.rc_dvd_v5_rew_imageview);
        rewButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                deviceModel.sendKey("REW");
            }
        });

        LPImageView preButton = (LPImageView) findViewById(R.id.rc_dvd_v5_pre_imageview);
        preButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                deviceModel.sendKey("previous");
            }
        });

        LPImageView stopButton = (LPImageView) findViewById(R.id.rc_dvd_v5_stop_imageview);
        stopButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                deviceModel.sendKey("stop");
            }
        });

        LPImageView nextButton = (LPImageView) findViewById(R.id.rc_dvd_v5_next_imageview);
        nextButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                deviceModel.sendKey("next");
            }
        });

        LPImageView ffButton = (LPImageView) findViewById(R.id.rc_dvd_v5_ff_imageview);
        ffButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                deviceModel.sendKey("FF");
            }
        });

        LPImageView playButton = (LPImageView) findViewById(R.id.rc_dvd_v5_play_imageview);
        playButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                deviceModel.sendKey("play");
            }
        });

        LPImageView pauseButton = (LPImageView) findViewById(R.id.rc_dvd_v5_pause_imageview);
        pauseButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                deviceModel.sendKey("pause");
            }
        });

        IRDPadV5 irDPadV5 = (IRDPadV5) findViewById(R.id.ir_dpad_v5);
        // Drawables are given in the order up, right, down, left, the same order the listener
        // below uses for codes 0 to 3.
        irDPadV5.setOrientationImageViews(new int[]{
                R.drawable.btn_ir_dpad_up_v5,
                R.drawable.btn_ir_dpad_right_v5,
                R.drawable.btn_ir_dpad_down_v5,
                R.drawable.btn_ir_dpad_left_v5
        });

        // Codes 0 to 3 map to up, right, down and left, and 4 maps to ok; any other code sends
        // nothing. At most one branch matches, since each tests a different value.
        irDPadV5.setIRDpadListener(new IRDPadV5.IRDpadListener() {
            @Override
            public final void onDpadClick(int direction) {
                if (direction == 3) {
                    deviceModel.sendKey("left");
                }
                if (direction == 1) {
                    deviceModel.sendKey("right");
                }
                if (direction == 0) {
                    deviceModel.sendKey("up");
                }
                if (direction == 2) {
                    deviceModel.sendKey("down");
                }
                if (direction == 4) {
                    deviceModel.sendKey("ok");
                }
            }
        });

        // Volume widget: the down half sends vol- and the up half sends vol+, one key per tap, set
        // up after init and the title.
        IRDownUpWidget volumeWidget = (IRDownUpWidget) findViewById(R.id.dvd_vol_irdownupwidget);
        volumeWidget.init();
        volumeWidget.setTitle(R.string.volume);
        volumeWidget.setOnDownClickListener(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                deviceModel.sendKey("vol-");
            }
        });

        volumeWidget.setOnUpClickListener(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                deviceModel.sendKey("vol+");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // Volume keys are consumed here and sent as IR commands on key up
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int eventKeyCode = event.getKeyCode();
        boolean handled;

        // Both volume branches return true without changing the system volume, including for
        // auto-repeat events while the key is held. Holding a key therefore sends nothing until it
        // is released. Only the first event of a press (repeat count 0) records the ringer mode.
        if (eventKeyCode == KeyEvent.KEYCODE_VOLUME_DOWN && ConnectionUtil.isVolumeKeyControlEnabled(this)) {
            AudioManager audioManager = (AudioManager) getSystemService("audio");
            int repeatCount = event.getRepeatCount();
            if (repeatCount == 0) {
                savedRingerMode = audioManager.getRingerMode();
            }
            handled = true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP && ConnectionUtil.isVolumeKeyControlEnabled(this)) {
            AudioManager audioManager = (AudioManager) getSystemService("audio");
            int repeatCount = event.getRepeatCount();
            if (repeatCount == 0) {
                savedRingerMode = audioManager.getRingerMode();
            }
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Each release sends exactly one vol- or vol+, however long the key was held.
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN && ConnectionUtil.isVolumeKeyControlEnabled(this)) {
            getSystemService("audio");
            deviceModel.sendKey("vol-");
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP && ConnectionUtil.isVolumeKeyControlEnabled(this)) {
            getSystemService("audio");
            deviceModel.sendKey("vol+");
        } else {
            super.onKeyUp(keyCode, event);
        }

        // Returns true for other keys too, whatever the base activity reports for them.
        return true;
    }
}
