/*
 * Drives an infrared remote-control panel in which buttons, swipe gestures, on-screen direction
 * keys and the hardware volume keys are each mapped to a code in one DefaultIrCode table and
 * passed to the sender from AppConfig.getIrSender(). initViews wires the views and reads a stored
 * direction mode through ConnectionUtil. Mode 0 shows the direction pad and any other value shows
 * the gesture pad. Toggling the mode writes the new value back, then refreshes the toolbar action
 * and the visible pad. While resumed, the activity is registered with DeviceRegistry's manager for
 * device-list changes, and it unregisters on pause.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.panel;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.xiaomi.mitv.phone.assistant.adapter.DeviceSelector;
import com.xiaomi.mitv.phone.assistant.ui.dialog.DeviceDialog;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.SettingsActivityV50;
import com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseListener;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceModel;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.GesturePad;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.LPImageView;
import com.xiaomi.mitv.phone.remotecontroller.stats.tracker.EventTracker;
import com.xiaomi.mitv.phone.remotecontroller.stats.events.PanelEvent;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.DefaultIrCode;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.data.IRData;
import com.xiaomi.mitv.phone.remotecontroller.utils.ActivityNavigator;
import com.xiaomi.mitv.phone.remotecontroller.utils.ConnectionUtil;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

import java.util.List;

import valdezo.valdezo.R;

public class MiLinkRCIRActivity extends LightBaseIRRCActivity
        implements DeviceRegistry.DeviceListener {
    private static final String TAG = "MiLinkRCIRActivity";
    private LPImageView backButton;
    /**
     * Single table of IR codes that every send path in this class reads; it is created together
     * with the activity.
     */
    DefaultIrCode keyMap = new DefaultIrCode();

    private ImageView powerButton;
    private ImageView menuButton;
    private ImageView homeButton;
    private View directionPad;
    private GesturePad gesturePad;
    private LPImageView volumeUpButton;
    private LPImageView volumeDownButton;
    private String label;
    private DeviceDialog deviceDialog;
    /**
     * Ringer mode captured on the first down event of a volume-key press, and only while
     * volume-key control is enabled.
     */
    private int savedRingerMode;

    /**
     * Closes the picker before opening the chosen device; the getInstance result is discarded and
     * openDevice is called statically.
     */
    DeviceSelector.DeviceSelectListener deviceSelectedListener = new DeviceSelector.DeviceSelectListener() {
        @Override
        public final void onDeviceSelected(DeviceModel deviceModel) {
            deviceDialog.dismiss();
            DeviceRegistry.DeviceManager.getInstance();
            DeviceRegistry.openDevice(MiLinkRCIRActivity.this, deviceModel, false);
        }
    };

    @Override
    protected final int getLayoutId() {
        return R.layout.ir_panel_activity_rc_gesture_mibox;
    }

    @Override
    protected final DatabaseListener getDatabaseListener() {
        return dataChangeListener;
    }

    /**
     * onLoaded does nothing, so database loads cause no change to this panel.
     */
    private DatabaseListener dataChangeListener = new DatabaseListener() {
        @Override
        public final void onLoaded() {
        }
    };

    /**
     * Forwards the data unchanged to the shared sender.
     */
    @Override
    protected final void sendIrData(IRData data) {
        AppConfig.getIrSender().send(data);
    }


    /**
     * Translates an Android key code into the matching IR code; the checks are separate ifs, but
     * the constants differ, so at most one matches. For example, KEYCODE_ENTER from the OK button
     * sends keyMap.ok, while an unlisted code such as KEYCODE_HOME sends nothing.
     */
    protected final void sendKeyCode(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            IRData data = keyMap.left;
            AppConfig.getIrSender().send(data);
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            IRData data = keyMap.right;
            AppConfig.getIrSender().send(data);
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            IRData data = keyMap.up;
            AppConfig.getIrSender().send(data);
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            IRData data = keyMap.down;
            AppConfig.getIrSender().send(data);
        }
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            IRData data = keyMap.ok;
            AppConfig.getIrSender().send(data);
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            IRData data = keyMap.back;
            AppConfig.getIrSender().send(data);
        }
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            IRData data = keyMap.menu;
            AppConfig.getIrSender().send(data);
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            IRData data = keyMap.volumeUp;
            AppConfig.getIrSender().send(data);
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            IRData data = keyMap.volumeDown;
            AppConfig.getIrSender().send(data);
        }
    }

    /**
     * Picks the IR code by view id for power, back, home and menu; any exception from the sender
     * is printed and swallowed so a failed send does not end the click handling.
     */
    public void btnClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.btn_power: {
                    IRData data = keyMap.power;
                    AppConfig.getIrSender().send(data);
                    break;
                }
                case R.id.btn_back: {
                    IRData data = keyMap.back;
                    AppConfig.getIrSender().send(data);
                    break;
                }
                case R.id.btn_home: {
                    IRData data = keyMap.home;
                    AppConfig.getIrSender().send(data);
                    break;
                }
                case R.id.btn_menu: {
                    IRData data = keyMap.menu;
                    AppConfig.getIrSender().send(data);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cached copy of the stored mode, refreshed by updateModeAction; 0 means the direction pad is
     * shown.
     */
    private int dpadMode;

    @Override
    protected final void initViews() {
        super.initViews();
        // Sets the mode toolbar action before any view lookup, since it only needs the stored
        // mode.
        updateModeAction();

        EventTracker.recordEvent("use_ir_rc");

        logDeviceModels();

        // The first toolbar action opens the settings screen.
        setAction(-1, -1, v -> openSettings());

        powerButton = findViewById(R.id.btn_power);
        backButton = findViewById(R.id.btn_back);
        homeButton = findViewById(R.id.btn_home);
        menuButton = findViewById(R.id.btn_menu);
        volumeUpButton = findViewById(R.id.btn_volume_up);
        volumeDownButton = findViewById(R.id.btn_volume_down);

        // Both long-press handlers return true, which consumes the press so no click is also
        // delivered for it.
        powerButton.setOnLongClickListener(v -> onPowerLongPress());
        homeButton.setOnLongClickListener(v -> onHomeLongPress());
        // Back is given its own click listener that sends the back code through sendBack.
        backButton.setOnClickListener(v -> sendBack());
        volumeUpButton.setOnClickListener(v -> sendVolumeUp());
        volumeDownButton.setOnClickListener(v -> sendVolumeDown());

        gesturePad = findViewById(R.id.rc_gesture_gesturepad);
        gesturePad.setSlideLongPressInterval(50);
        gesturePad.setBackgroundResource(R.color.transparent);
        // Long presses are enabled so held gestures also arrive through onKeyLongPress below.
        gesturePad.setSupportLongPress(true);
        // Hides the top buttons while a finger is on the pad and restores them when it lifts.
        gesturePad.setGesturePadListener(new GesturePad.GesturePadListener() {
            @Override
            public final void onTouchStart() {
                fadeControls(false);
            }

            @Override
            public final void onTouchEnd() {
                fadeControls(true);
            }
        });
        gesturePad.setOnGestureEventListener(new GesturePad.GestureListener() {
            @Override
            public final void onKeyGesture(int keyCode) {
                LogUtil.trace();
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
                    LogUtil.trace();
                }
                sendKeyCode(keyCode);
            }

            @Override
            public final void onKeyLongPress(int keyCode) {

                LogUtil.trace();
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
                    LogUtil.trace();
                }
                sendKeyCode(keyCode);
            }

            @Override
            public final void onGestureStart() {
                LogUtil.trace();
            }

            @Override
            public final void onTap() {
                IRData data = keyMap.tap;
                AppConfig.getIrSender().send(data);
            }
        });

        directionPad = findViewById(R.id.rc_direction_pad);
        // All five direction buttons share one listener that tells them apart by comparing views.
        findViewById(R.id.btn_dpad_up).setOnClickListener(dpadClickListener);
        findViewById(R.id.btn_dpad_down).setOnClickListener(dpadClickListener);
        findViewById(R.id.btn_dpad_left).setOnClickListener(dpadClickListener);
        findViewById(R.id.btn_dpad_right).setOnClickListener(dpadClickListener);
        findViewById(R.id.btn_ok).setOnClickListener(dpadClickListener);
        // Must run after both directionPad and gesturePad are assigned, because it sets the
        // visibility of both.
        applyDpadMode();
    }

    // 手势操作时淡出按键,结束后淡入
    private void fadeControls(boolean show) {
        float alpha = show ? 1f : 0f;
        ObjectAnimator oa1 = ObjectAnimator.ofFloat(powerButton, "alpha", alpha);
        ObjectAnimator oa2 = ObjectAnimator.ofFloat(backButton, "alpha", alpha);
        ObjectAnimator oa3 = ObjectAnimator.ofFloat(homeButton, "alpha", alpha);
        ObjectAnimator oa4 = ObjectAnimator.ofFloat(menuButton, "alpha", alpha);
        AnimatorSet as = new AnimatorSet();
        as.playTogether(oa1, oa2, oa3, oa4);
        as.start();
    }

    /**
     * Runs only when the feature flag is on; it logs the device count and refreshes the mode
     * action. It is called from initViews and from onDeviceListChanged.
     */
    private void logDeviceModels() {
        if (AppConfig.isFeatureEnabled()) {
            LogUtil.debug("MiLinkRCIRActivity", "deviceModels.size() = " +
                    DeviceRegistry.DeviceManager.getInstance().getDevices().size());
            updateModeAction();
        }
    }

    /**
     * Chooses by device count. With 0 devices it reports an event and opens device setup, but only
     * when the feature flag is on. With 1 device it opens that device directly. With 2 or more it
     * shows the picker dialog; for example, 3 devices show the dialog. The count is recorded in
     * every case.
     */
    private void showDevicePicker() {
        List<DeviceModel> deviceModels = DeviceRegistry.DeviceManager.getInstance().getDevices();
        if (deviceModels.size() == 0) {
            if (AppConfig.isFeatureEnabled()) {
                EventTracker.report(new PanelEvent("panel"));
                ActivityNavigator.openDeviceSetup(MiLinkRCIRActivity.this);
            }
        } else if (deviceModels.size() == 1) {
            DeviceModel deviceModel = deviceModels.get(0);
            DeviceRegistry.DeviceManager.getInstance();
            DeviceRegistry.openDevice(this, deviceModel, false);
        } else {
            // The dialog is built once and reused on later calls; getDeviceDialog shares the same
            // field.
            if (deviceDialog == null) {
                deviceDialog = new DeviceDialog(this, new DeviceSelector(this,
                        deviceSelectedListener));
            }
            deviceDialog.showDialog();
        }
        EventTracker.recordCount("ir_right2", deviceModels.size());
    }

    private View.OnClickListener dpadClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // Looks each button up again on every click; the first match wins, and a view that is
            // none of the five sends nothing.
            if (v.equals(findViewById(R.id.btn_dpad_up))) {
                sendKeyCode(KeyEvent.KEYCODE_DPAD_UP);
            } else if (v.equals(findViewById(R.id.btn_dpad_down))) {
                sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
            } else if (v.equals(findViewById(R.id.btn_dpad_left))) {
                sendKeyCode(KeyEvent.KEYCODE_DPAD_LEFT);
            } else if (v.equals(findViewById(R.id.btn_dpad_right))) {
                sendKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT);
            } else if (v.equals(findViewById(R.id.btn_ok))) {
                sendKeyCode(KeyEvent.KEYCODE_ENTER);
            }
        }
    };

    // 在方向键模式与手势模式之间切换
    final void toggleDpadMode() {
        // Flips on the cached value: 0 becomes 1 and any other value becomes 0. The new mode is
        // written first so that updateModeAction and applyDpadMode, which both re-read storage,
        // see it.
        if (dpadMode == 0) {
            ConnectionUtil.setDpadMode(getBaseContext(), 1);
            updateModeAction();
            applyDpadMode();
        } else {
            ConnectionUtil.setDpadMode(getBaseContext(), 0);
            updateModeAction();
            applyDpadMode();
        }
    }

    private void updateModeAction() {
        // The icon reflects the current mode, and both click handlers toggle, so a click always
        // switches to the other mode.
        dpadMode = ConnectionUtil.getDpadMode(getBaseContext());
        if (dpadMode == 0) {
            setAction2(R.string.ctrl_mode_setting, R.drawable.ir_panel_btn_touch_mode,
                    v -> onTouchModeClick());
        } else {
            setAction2(R.string.ctrl_mode_setting, R.drawable.ir_panel_btn_remote_mode,
                    v -> onDpadModeClick());
        }
    }

    private void applyDpadMode() {
        // Re-reads the stored mode into a local variable that shadows the field.
        int dpadMode = ConnectionUtil.getDpadMode(getBaseContext());
        if (dpadMode == 0) {
            directionPad.setVisibility(View.VISIBLE);
            gesturePad.setVisibility(View.GONE);
        } else {
            directionPad.setVisibility(View.GONE);
            gesturePad.setVisibility(View.VISIBLE);
        }
        // Tracking is wrapped in try/catch so a failure there cannot undo or block the visibility
        // change above.
        try {
            EventTracker.recordProperty("wifi_rc", "dpad_mode", dpadMode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private DeviceDialog getDeviceDialog() {
        // Creates the picker dialog lazily, in the same way as showDevicePicker.
        if (deviceDialog == null) {
            deviceDialog = new DeviceDialog(MiLinkRCIRActivity.this,
                    new DeviceSelector(this, deviceSelectedListener));
        }
        return deviceDialog;
    }

    private void sendVolumeDown() {
        IRData data = keyMap.volumeDown;
        AppConfig.getIrSender().send(data);

    }


    private void sendVolumeUp() {
        IRData data = keyMap.volumeUp;
        AppConfig.getIrSender().send(data);

    }

    private void sendBack() {
        IRData data = keyMap.back;
        AppConfig.getIrSender().send(data);
    }

    /**
     * Sends the long-press power code; returning true consumes the long click.
     */
    private boolean onPowerLongPress() {
        IRData data = keyMap.powerLongPress;
        AppConfig.getIrSender().send(data);
        return true;
    }

    /**
     * Sends the long-press home code; returning true consumes the long click.
     */
    private boolean onHomeLongPress() {
        IRData data = keyMap.homeLongPress;
        AppConfig.getIrSender().send(data);
        return true;
    }

    /**
     * Passes entry 1 and this activity's "id" extra as device_model_id, using -1 when the extra is
     * absent, and starts settings with request code 100.
     */
    private void openSettings() {
        Intent intent = new Intent(MiLinkRCIRActivity.this, SettingsActivityV50.class);
        intent.putExtra("entry", 1);
        intent.putExtra("device_model_id",
                getIntent().getIntExtra("id", -1));
        startActivityForResult(intent, 100);
    }

    private void onDpadModeClick() {
        toggleDpadMode();
    }

    private void onTouchModeClick() {
        toggleDpadMode();
    }

    /**
     * 音量键改为发送红外音量码
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With volume-key control enabled, volume down events are consumed so the phone's volume
        // does not change, and the IR code is sent from onKeyUp instead; a held key therefore
        // sends once on release. The ringer mode is saved only when repeatCount is 0.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) && ConnectionUtil.isVolumeKeyControlEnabled(this)) {
            AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (event.getRepeatCount() == 0) {
                savedRingerMode = audio.getRingerMode();
            }
            return true;
        } else if ((event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) && ConnectionUtil.isVolumeKeyControlEnabled(this)) {
            AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (event.getRepeatCount() == 0) {
                savedRingerMode = audio.getRingerMode();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if ((event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) && ConnectionUtil.isVolumeKeyControlEnabled(this)) {
            getSystemService(Context.AUDIO_SERVICE);
            if (keyMap != null) {
                IRData data = keyMap.volumeDown;
                AppConfig.getIrSender().send(data);
            }

        } else if ((event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) && ConnectionUtil.isVolumeKeyControlEnabled(this)) {
            getSystemService(Context.AUDIO_SERVICE);
            if (keyMap != null) {
                IRData data = keyMap.volumeUp;
                AppConfig.getIrSender().send(data);
            }
        } else {
            super.onKeyUp(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the addListener in onResume, so device-list callbacks arrive only while the
        // activity is in the foreground.
        DeviceRegistry.DeviceManager.getInstance().removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DeviceRegistry.DeviceManager.getInstance().addListener(this);
    }

    @Override
    public final void onDeviceListChanged() {
        logDeviceModels();
    }

    /**
     * A reset of the device list is ignored.
     */
    @Override
    public final void onDeviceListReset() {
    }
}
