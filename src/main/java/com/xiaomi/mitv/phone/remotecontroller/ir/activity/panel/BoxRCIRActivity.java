/*
 * Shows a box remote panel that can present either a direction pad or a gesture pad, and sends
 * named keys through the base activity. The pad mode is kept in RcSettings: toggleDpadMode writes
 * the opposite value, updateModeButton re-reads it into dpadMode and sets the action button's
 * icon, and updateDpadVisibility shows the matching pad. Direction events and Enter on the gesture
 * pad become clicks on the direction and OK buttons through btnClick. The key buttons are bound
 * only after the key database reports loaded. With volume key control on, hardware volume keys are
 * consumed on press and sent as vol- or vol+ on release.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.panel;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;

import com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseListener;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.GesturePad;
import com.xiaomi.mitv.phone.remotecontroller.stats.tracker.EventTracker;
import com.xiaomi.mitv.phone.remotecontroller.utils.RcSettings;

import valdezo.valdezo.R;

public class BoxRCIRActivity extends LightBaseIRRCActivity {
    private static final String logTag = "BoxRCIRActivity";
    public GesturePad gesturePad;
    /**
     * Cached copy of the stored pad mode, refreshed by updateModeButton and read by toggleDpadMode
     * to pick the next value to store.
     */
    private int dpadMode;
    private View directionPad;
    private int ringerMode;
    /**
     * Single listener handed out by getDatabaseListener; a failed load leaves the key buttons
     * unbound, while every successful load calls addKeyButtons again.
     */
    private DatabaseListener dbCallback = new DatabaseListener() {
        public final void onLoadFailed() {
        }

        public final void onLoaded() {
            addKeyButtons();
        }
    };

    /**
     * Pairs each of the eleven button ids with the key name to send for it; only onLoaded calls
     * this, so the buttons have no bindings until the key data has loaded.
     */
    private void addKeyButtons() {
        this.bindKey(new KeyBinding(R.id.btn_power, "power"));
        this.bindKey(new KeyBinding(R.id.btn_menu, "menu"));
        this.bindKey(new KeyBinding(R.id.btn_home, "home"));
        this.bindKey(new KeyBinding(R.id.btn_back, "back"));
        this.bindKey(new KeyBinding(R.id.btn_volume_up, "vol+"));
        this.bindKey(new KeyBinding(R.id.btn_volume_down, "vol-"));
        this.bindKey(new KeyBinding(R.id.btn_dpad_up, "up"));
        this.bindKey(new KeyBinding(R.id.btn_dpad_down, "down"));
        this.bindKey(new KeyBinding(R.id.btn_dpad_left, "left"));
        this.bindKey(new KeyBinding(R.id.btn_dpad_right, "right"));
        this.bindKey(new KeyBinding(R.id.btn_ok, "ok"));
    }

    /**
     * Flips between 0 and 1 based on the cached dpadMode, so any stored value other than 0 becomes
     * 0. Example: dpadMode 0 stores 1, then updateModeButton re-reads 1 into dpadMode and shows
     * the remote-mode icon, and updateDpadVisibility hides the direction pad and shows the gesture
     * pad.
     */
    final void toggleDpadMode() {
        if (dpadMode == 0) {
            RcSettings.setDpadMode(getBaseContext(), 1);
            updateModeButton();
            updateDpadVisibility();
        } else {
            RcSettings.setDpadMode(getBaseContext(), 0);
            updateModeButton();
            updateDpadVisibility();
        }
    }

    private void updateModeButton() {
        // Re-reading here keeps dpadMode in step with the stored value, which the next
        // toggleDpadMode relies on.
        this.dpadMode = RcSettings.getDpadMode(getBaseContext());
        if (this.dpadMode == 0) {
            // Both icons' actions end in toggleDpadMode, so tapping the action button always
            // switches to the other pad.
            this.setAction2(R.string.ctrl_mode_setting, R.drawable.ir_panel_btn_touch_mode, view -> onResumeMode());
        } else {
            this.setAction2(R.string.ctrl_mode_setting, R.drawable.ir_panel_btn_remote_mode, view -> onStartMode());
        }
    }

    /**
     * Mode 0 shows the direction pad and any other value shows the gesture pad. The value goes to
     * stats on every call, including the first one from initViews.
     */
    private void updateDpadVisibility() {
        int value = RcSettings.getDpadMode(this.getBaseContext());
        if (value == 0) {
            this.directionPad.setVisibility(View.VISIBLE);
            this.gesturePad.setVisibility(View.GONE);
        } else {
            this.directionPad.setVisibility(View.GONE);
            this.gesturePad.setVisibility(View.VISIBLE);
        }
        EventTracker.recordValue("wifi_rc", "dpad_mode", value);
    }

    private void onResumeMode() {
        this.toggleDpadMode();
    }

    private void onStartMode() {
        this.toggleDpadMode();
    }

    @Override
    protected final DatabaseListener getDatabaseListener() {
        return this.dbCallback;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.ir_panel_activity_rc_gesture_mibox;
    }

    /**
     * The try also covers v.getId(), so a null view or a failing send is printed and swallowed
     * instead of escaping into the gesture listener.
     */
    public void btnClick(View v) {
        try {
            sendKey(v.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final void initViews() {
        super.initViews();
        // Only sets the action button, so it can run before the pad views are looked up.
        this.updateModeButton();
        this.directionPad = findViewById(R.id.rc_direction_pad);
        this.gesturePad = (GesturePad) findViewById(R.id.rc_gesture_gesturepad);
        this.gesturePad.setOnGestureEventListener(new GesturePad.GestureListener() {
            @Override
            public final void onGestureStart() {
            }

            @Override
            public final void onDirection(int direction) {
                // Values 19 to 22 become clicks on the up, down, left and right buttons; any other
                // value is ignored.
                switch (direction) {
                    case 19:
                        btnClick(findViewById(R.id.btn_dpad_up));
                        break;
                    case 20:
                        btnClick(findViewById(R.id.btn_dpad_down));
                        break;
                    case 21:
                        btnClick(findViewById(R.id.btn_dpad_left));
                        break;
                    case 22:
                        btnClick(findViewById(R.id.btn_dpad_right));
                        break;
                }
            }

            @Override
            public final void onGestureEnd() {
            }

            @Override
            public final void onKeyEvent(int keyCode) {
                // Only Enter is forwarded, as a click on the OK button.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    btnClick(findViewById(R.id.btn_ok));
                }
            }
        });
        // Must follow the two findViewById calls, since it calls setVisibility on both pads.
        updateDpadVisibility();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // With volume key control on, both volume keys are consumed here and never passed to
        // super, so the key-up handler can send the remote command instead; the ringer mode is
        // read only on the first event of a press.
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN && RcSettings.isVolumeKeyControl(this)) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (event.getRepeatCount() == 0) {
                this.ringerMode = audioManager.getRingerMode();
            }
            result = true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP && RcSettings.isVolumeKeyControl( this)) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (event.getRepeatCount() == 0) {
                this.ringerMode = audioManager.getRingerMode();
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    // Hardware volume keys drive the remote's volume when that setting is on
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN && RcSettings.isVolumeKeyControl(this)) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            this.deviceModel.sendKey("vol-");
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP && RcSettings.isVolumeKeyControl(this)) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            this.deviceModel.sendKey("vol+");
        } else {
            // Returns true in every branch, whatever super.onKeyUp reports.
            super.onKeyUp(keyCode, event);
        }
        return true;
    }
}
