/*
 * Drives a Bluetooth remote-control session from a touch panel. onCreate reads the device from the
 * launching intent's "device" extra, clears the manager's pending devices and starts a new
 * connection thread for it, then wires the buttons and the gesture pad. Every button tap, gesture
 * key, long-press key and, when enabled, hardware volume key goes through sendKeyCode. sendKeyCode
 * forwards the code to the connection's protocol only while that thread is alive, so keys pressed
 * at any other time are dropped without error. Sliding on the pad fades the four key buttons out
 * and ending the slide fades them back in, and onDestroy disconnects the device.
 */
package com.xiaomi.mitv.phone.remotecontroller.bluetooth;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.stats.tracker.EventTracker;
import com.xiaomi.mitv.phone.remotecontroller.stats.events.PanelEvent;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.GesturePad;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.LPImageView;
import com.xiaomi.mitv.phone.remotecontroller.utils.ActivityNavigator;
import com.xiaomi.mitv.phone.remotecontroller.utils.ConnectionUtil;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

import valdezo.valdezo.R;

public class MiBtrcActivity extends BaseActivity {
    private static final String TAG = "MiBtrcActivity";

    private GesturePad gesturePad;
    private BtrcDeviceManager.BtrcDevice device;
    private BtrcDeviceManager deviceManager;

    private View powerButton;
    private View homeButton;
    private ImageView backButton;
    private View menuButton;

    /**
     * send MENU key
     */
    private void sendMenuKey() {
        sendKeyCode(KeyEvent.KEYCODE_MENU);
    }

    /**
     * Fades the four key buttons in or out.
     *
     * @param fadeIn
     *         fade in animation if true, fade-out animation if false.
     */
    private void fadeButtons(final boolean fadeIn) {
        // toAlpha is the alpha each button animates to from its current alpha: 1 for fully
        // visible, 0 for hidden. A fade reversed midway therefore continues from where it stopped
        // instead of jumping.
        float toAlpha;
        if (fadeIn) {
            toAlpha = 1f;
        } else {
            toAlpha = 0f;
        }
        ObjectAnimator powerButtonAnimator = ObjectAnimator.ofFloat(powerButton, "alpha", toAlpha);
        ObjectAnimator backButtonAnimator = ObjectAnimator.ofFloat(backButton, "alpha", toAlpha);
        ObjectAnimator homeButtonAnimator = ObjectAnimator.ofFloat(homeButton, "alpha", toAlpha);
        ObjectAnimator menuButtonAnimator = ObjectAnimator.ofFloat(menuButton, "alpha", toAlpha);
        // playTogether runs the four fades at the same time as one set.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(powerButtonAnimator, backButtonAnimator, homeButtonAnimator,
                menuButtonAnimator);
        animatorSet.start();
    }

    private void sendPowerKey() {
        sendKeyCode(KeyEvent.KEYCODE_POWER);
    }

    private void sendHomeKey() {
        sendKeyCode(KeyEvent.KEYCODE_HOME);
    }

    private void sendBackKey() {
        sendKeyCode(KeyEvent.KEYCODE_BACK);
    }

    private void sendVolumeUpKey() {
        sendKeyCode(KeyEvent.KEYCODE_VOLUME_UP);
    }

    private void sendVolumeDownKey() {
        sendKeyCode(KeyEvent.KEYCODE_VOLUME_DOWN);
    }

    private void openRemotePanel() {
        // The panel event is recorded before ActivityNavigator opens the next screen.
        EventTracker.INSTANCE.track(new PanelEvent("panel"));
        ActivityNavigator.open(this);
    }

    /**
     * Sends the key code to the device while its connection thread is alive.
     */
    protected final void sendKeyCode(int keycode) {
        LogUtil.trace();
        // The field is read once into a local, so one device is used for the whole call. A key is
        // sent only when a connection exists and its thread is alive; otherwise it is discarded.
        BtrcDeviceManager.BtrcDevice device = this.device;
        if (device.connection != null && device.connection.isAlive()) {
            device.connection.protocol.sendCommand(keycode);
        }
    }

    @Override
    protected boolean useDarkStatusBar() {
        return true;
    }

    @Override
    protected boolean isTransparentActionBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        // Without a "device" extra there is nothing to connect to, so the activity finishes before
        // the device field is set. The field stays null, and onDestroy's null check covers this
        // path.
        if (intent == null || !intent.hasExtra("device")) {
            LogUtil.log(TAG, "no device!!!");
            finish();
            return;
        }

        device = intent.getParcelableExtra("device");

        deviceManager = BtrcDeviceManager.getInstance(MiBtrcActivity.this);

        // stop discovery and open a fresh connection to the device
        if (deviceManager.adapter.isDiscovering()) {
            deviceManager.adapter.cancelDiscovery();
        }
        deviceManager.pendingDevices.clear();
        // ConnectionThread is an inner class of the manager, so it is created on the manager
        // instance.
        BtrcDeviceManager.ConnectionThread connectThread = deviceManager.new ConnectionThread(device);
        // The device's previous connection is disconnected before the new thread is assigned and
        // started, so the device is left holding only the new connection.
        device.disconnect();
        device.connection = connectThread;
        device.connection.start();

        setContentView(R.layout.ir_panel_activity_rc_gesture_mibox);
        disableActionDivider();
        setBackIcon(R.drawable.ir_panel_btn_back);
        setActionBarTitleGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        setTitleColor(R.color.black_100_percent);
        setTitleTextSize(R.dimen.text_size_48);
        setTitle(device.name);
        setDarkImmerseStatusBar();

        // The help action is added only when AppConfig enables help. Tapping it logs a panel event
        // and opens another screen.
        if (AppConfig.isHelpEnabled()) {
            setAction2(R.string.help, R.drawable.ir_panel_help,
                    v -> openRemotePanel());
        }

        TextView vendorText = (TextView) findViewById(R.id.rc_support_vendor_textview);
        // The vendor text view may be absent from this layout, so it is styled only when found.
        if (vendorText != null) {
            vendorText.setTextAppearance(this, R.style.rc_support_vendor_textstyle);
            vendorText.setTextColor(getResources().getColor(R.color.controller_pad_text_light_color));
        }

        findViewById(R.id.btn_volume_down).setOnClickListener(
                v -> sendVolumeDownKey());

        findViewById(R.id.btn_volume_up).setOnClickListener(
                v -> sendVolumeUpKey());

        powerButton = findViewById(R.id.btn_power);
        // The back button is cast to LPImageView but stored and used as a plain ImageView.
        backButton = (LPImageView) findViewById(R.id.btn_back);
        homeButton = findViewById(R.id.btn_home);
        menuButton = findViewById(R.id.btn_menu);
        backButton.setOnClickListener(
                v -> sendBackKey());

        homeButton.setOnClickListener(
                v -> sendHomeKey());
        powerButton.setOnClickListener(
                v -> sendPowerKey());

        menuButton.setOnClickListener(
                v -> sendMenuKey());
        gesturePad = (GesturePad) findViewById(R.id.rc_gesture_gesturepad);
        gesturePad.setSlideLongPressInterval(50);

        gesturePad.setBackgroundResource(R.color.transparent);
        // A slide hides the four key buttons, and its end restores them, so they are out of sight
        // while the pad is being swiped.
        gesturePad.setGesturePadListener(new GesturePad.GesturePadListener() {
            @Override
            public void onSlideStart() {
                fadeButtons(false);
            }

            @Override
            public void onSlideEnd() {
                fadeButtons(true);
            }
        });
        gesturePad.setOnGestureEventListener(new GesturePad.GestureListener() {
            @Override
            public void onLongPressKey(int keyCode) {
                LogUtil.trace();
                // The BACK/MENU branch only adds a trace line. Every key code, these included, is
                // then sent exactly as a tap would send it.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        || keyCode == KeyEvent.KEYCODE_MENU) {
                    LogUtil.trace();
                }
                sendKeyCode(keyCode);
            }

            @Override
            public void onGestureStart() {
                LogUtil.trace();
            }

            @Override
            public void onGestureEnd() {

            }

            @Override
            public void onGestureKey(int keyCode) {
                LogUtil.trace();
                if (keyCode == KeyEvent.KEYCODE_BACK
                        || keyCode == KeyEvent.KEYCODE_MENU) {
                    LogUtil.trace();
                }
                sendKeyCode(keyCode);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // device is null when onCreate returned early for a missing extra, so disconnect is
        // skipped in that case.
        if (device != null) {
            device.disconnect();
        }
        overridePendingTransition(R.anim.activity_none_enter, R.anim.activity_none_exit);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are forwarded to the remote device and consumed only when the volume-key
        // setting is on. In every other case the default handling runs, so the phone's own volume
        // changes.
        if (ConnectionUtil.isVolumeKeyEnabled(MiBtrcActivity.this)
                && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            sendKeyCode(keyCode);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is set or cleared at each onStart, so a change to the show-when-locked setting
        // takes effect the next time the activity becomes visible.
        if (ConnectionUtil.isShowWhenLocked(this)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
    }
}
