/*
 * Drives a remote-control panel for a satellite set-top box. The base activity receives the layout
 * through getLayoutId and the load callbacks through getDatabaseListener, and initButtons binds
 * the buttons only once onLoaded fires. Button clicks reach btnClick, which opens the number pad
 * or sends the key mapped to the clicked view's id. When ConnectionUtil reports volume-key control
 * as enabled, the phone's hardware volume keys are consumed on key down and sent to deviceModel as
 * "vol-" or "vol+" on key up. numberPad is created in initViews, so btnClick needs initViews to
 * have run before btn_num is clicked.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.panel;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseListener;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.NumberPadDialog;
import com.xiaomi.mitv.phone.remotecontroller.utils.ConnectionUtil;

import valdezo.valdezo.R;

public class SatelliteSTBRCActivity extends LightBaseIRRCActivity {

    private static final String TAG = "SatelliteSTBRCActivity";

    /**
     * Created in initViews and reused for every btn_num click, so repeated clicks show the same
     * dialog instance.
     */
    private NumberPadDialog numberPad;

    private View panelView;

    @Override
    protected final DatabaseListener getDatabaseListener() {
        return listener;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.ir_panel_activity_rc_satellite;
    }

    /**
     * Key bindings wait for onLoaded so that deviceModel.loadKeys has data to read. If loading fails,
     * nothing is bound and btn_num keeps the enabled state it has in the layout.
     */
    private DatabaseListener listener = new DatabaseListener() {
        @Override
        public final void onLoaded() {
            initButtons();
        }

        @Override
        public final void onLoadFailed() {

        }
    };

    /**
     * Reached from the layout's buttons. Any exception thrown while showing the pad or sending a
     * key is printed and swallowed, so one failing key press does not end the activity.
     */
    public void btnClick(View v) {

        try {
            switch (v.getId()) {

                case R.id.btn_num:
                    numberPad.show(this);
                    break;

                default:
                    // Every id other than btn_num goes to sendKey, which relies on the view id
                    // having been bound to a key name in initButtons.
                    sendKey(v.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps each panel button's view id to the key name the device model uses. It runs from
     * onLoaded, after the database has data.
     */
    private void initButtons() {

        // hasKey below reads what loadKeys fills, so loadKeys must come before the btn_num check.
        deviceModel.loadKeys();

        bindKey(new KeyBinding(R.id.btn_power, "power"));
        bindKey(new KeyBinding(R.id.btn_menu, "menu"));
        bindKey(new KeyBinding(R.id.btn_mute, "mute"));

        bindKey(new KeyBinding(R.id.btn_back, "back"));
        bindKey(new KeyBinding(R.id.btn_exit, "exit"));
        bindKey(new KeyBinding(R.id.btn_broadcast, "broadcast"));

        bindKey(new KeyBinding(R.id.btn_channel_up, "ch+"));
        bindKey(new KeyBinding(R.id.btn_channel_down, "ch-"));
        bindKey(new KeyBinding(R.id.btn_volume_up, "vol+"));
        bindKey(new KeyBinding(R.id.btn_volume_down, "vol-"));

        bindKey(new KeyBinding(R.id.btn_dpad_up, "up"));
        bindKey(new KeyBinding(R.id.btn_dpad_down, "down"));
        bindKey(new KeyBinding(R.id.btn_dpad_left, "left"));
        bindKey(new KeyBinding(R.id.btn_dpad_right, "right"));

        bindKey(new KeyBinding(R.id.btn_ok, "ok"));
        bindKey(new KeyBinding(R.id.btn_ir_num_0, "0"));
        bindKey(new KeyBinding(R.id.btn_ir_num_1, "1"));
        bindKey(new KeyBinding(R.id.btn_ir_num_2, "2"));
        bindKey(new KeyBinding(R.id.btn_ir_num_3, "3"));
        bindKey(new KeyBinding(R.id.btn_ir_num_4, "4"));
        bindKey(new KeyBinding(R.id.btn_ir_num_5, "5"));
        bindKey(new KeyBinding(R.id.btn_ir_num_6, "6"));
        bindKey(new KeyBinding(R.id.btn_ir_num_7, "7"));
        bindKey(new KeyBinding(R.id.btn_ir_num_8, "8"));
        bindKey(new KeyBinding(R.id.btn_ir_num_9, "9"));

        // the number pad button is only usable when the device has digit keys
        if (deviceModel.hasKey("0")) {
            View view = findViewById(R.id.btn_num);
            if (view != null) {
                view.setEnabled(true);
            }
        }
    }

    /**
     * Repeats the bindings and the btn_num rule of initButtons, so a key added to one list has to
     * be added to the other as well.
     */
    private void initRemoteButtons() {

        deviceModel.loadKeys();

        bindKey(new KeyBinding(R.id.btn_power, "power"));
        bindKey(new KeyBinding(R.id.btn_menu, "menu"));
        bindKey(new KeyBinding(R.id.btn_mute, "mute"));

        bindKey(new KeyBinding(R.id.btn_back, "back"));
        bindKey(new KeyBinding(R.id.btn_exit, "exit"));
        bindKey(new KeyBinding(R.id.btn_broadcast, "broadcast"));

        bindKey(new KeyBinding(R.id.btn_channel_up, "ch+"));
        bindKey(new KeyBinding(R.id.btn_channel_down, "ch-"));
        bindKey(new KeyBinding(R.id.btn_volume_up, "vol+"));
        bindKey(new KeyBinding(R.id.btn_volume_down, "vol-"));

        bindKey(new KeyBinding(R.id.btn_dpad_up, "up"));
        bindKey(new KeyBinding(R.id.btn_dpad_down, "down"));
        bindKey(new KeyBinding(R.id.btn_dpad_left, "left"));
        bindKey(new KeyBinding(R.id.btn_dpad_right, "right"));

        bindKey(new KeyBinding(R.id.btn_ok, "ok"));
        bindKey(new KeyBinding(R.id.btn_ir_num_0, "0"));
        bindKey(new KeyBinding(R.id.btn_ir_num_1, "1"));
        bindKey(new KeyBinding(R.id.btn_ir_num_2, "2"));
        bindKey(new KeyBinding(R.id.btn_ir_num_3, "3"));
        bindKey(new KeyBinding(R.id.btn_ir_num_4, "4"));
        bindKey(new KeyBinding(R.id.btn_ir_num_5, "5"));
        bindKey(new KeyBinding(R.id.btn_ir_num_6, "6"));
        bindKey(new KeyBinding(R.id.btn_ir_num_7, "7"));
        bindKey(new KeyBinding(R.id.btn_ir_num_8, "8"));
        bindKey(new KeyBinding(R.id.btn_ir_num_9, "9"));

        if (deviceModel.hasKey("0")) {
            View view = findViewById(R.id.btn_num);
            if (view != null) {
                view.setEnabled(true);
            }
        }
    }

    @Override
    protected final void initViews() {

        super.initViews();
        // Constructed after super.initViews so that btn_num clicks have a dialog to show.
        numberPad = new NumberPadDialog(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Holds the ringer mode read at the first key down of a volume press. It is overwritten on
     * each new press.
     */
    private int ringerMode;

    // volume keys are consumed here and sent to the device on key up
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN && ConnectionUtil.isVolumeKeyControlEnabled(this)) {

            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            // A repeat count of 0 is the initial press; auto-repeat events from holding the key do
            // not read the ringer mode again.
            if (event.getRepeatCount() == 0) {
                ringerMode = audioManager.getRingerMode();
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP && ConnectionUtil.isVolumeKeyControlEnabled(this)) {

            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

            if (event.getRepeatCount() == 0) {
                ringerMode = audioManager.getRingerMode();
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        // Returning true consumes the volume key, so the phone's own volume does not change while
        // it is routed to the deviceModel.
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN && ConnectionUtil.isVolumeKeyControlEnabled(this)) {

            getSystemService(AUDIO_SERVICE);
            String k = "vol-";
            deviceModel.sendKey(k);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP && ConnectionUtil.isVolumeKeyControlEnabled(this)) {

            getSystemService(AUDIO_SERVICE);
            String k = "vol+";
            deviceModel.sendKey(k);
        } else {
            // Other keys are passed to the base class, but true is returned whatever the base
            // class returns.
            super.onKeyUp(keyCode, event);
            return true;
        }
        return true;
    }
}
