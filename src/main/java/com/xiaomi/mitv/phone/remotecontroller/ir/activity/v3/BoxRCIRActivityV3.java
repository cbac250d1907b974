/*
 * Runs an IR remote panel for a set-top box. initViews wires the power, home, menu, back and
 * volume buttons, plus a d-pad shown either as key buttons or as a gesture pad. Which one appears
 * depends on a mode stored by ConnectionUtil and chosen from an action-bar popup. Gesture and
 * d-pad input arrive as KeyEvent codes, which sendKeyCode maps to key names for deviceModel. When
 * volume-key control is enabled, hardware volume keys are taken over and the key is sent on
 * release.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.xiaomi.mitv.phone.assistant.ui.popup.OptionPopupWindow;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseListener;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.GesturePad;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.TextButtonWidget;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.data.IRData;
import com.xiaomi.mitv.phone.remotecontroller.stats.tracker.EventTracker;
import com.xiaomi.mitv.phone.remotecontroller.utils.ConnectionUtil;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

import valdezo.valdezo.R;

public class BoxRCIRActivityV3 extends LightBaseIRRCActivityV3 {
    private static final String TAG = "BoxRCIRActivityV3";
    private TextButtonWidget homeButton;
    private GesturePad gesturePad;
    private ImageView backButton;
    private TextButtonWidget menuButton;
    private TextButtonWidget powerButton;
    private View dpadContainer;
    private int savedRingerMode;

    private void sendVolumeUp() {
        deviceModel.sendKey("vol+");
    }

    private void sendVolumeDown() {
        deviceModel.sendKey("vol-");
    }

    private void sendMenu() {
        deviceModel.sendKey("menu");
    }

    private void sendPower() {
        deviceModel.sendKey("power");
    }

    private void sendHome() {
        deviceModel.sendKey("home");
    }

    private void sendBack() {
        deviceModel.sendKey("back");
    }

    /**
     * Both callbacks do nothing, so this panel does not react to the key database finishing or
     * failing to load.
     */
    private DatabaseListener dbListener = new DatabaseListener() {
        @Override
        public final void onLoaded() {}

        @Override
        public final void onLoadFailed() {}
    };

    /**
     * Raw IR data goes straight to the sender from AppConfig rather than through deviceModel.
     */
    @Override
    protected final void sendIrData(IRData iRData) {
        AppConfig.getIrSender().send(iRData);
    }

    @Override
    protected final DatabaseListener getDatabaseListener() {
        return this.dbListener;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_rc_gesture_mibox_rc_v3;
    }

    /**
     * Fades the power, back, home and menu controls in or out.
     */
    private void setControlsAlpha(boolean isUp) {
        // Example: isUp false gives 0, fading all four controls out together, and true brings them
        // back to fully opaque. With only an end value given, each animator starts from the view's
        // current alpha.
        float alpha = 0.f;
        if (isUp) {
            alpha = 1.f;
        }
        Animator powerAnim = ObjectAnimator.ofFloat(this.powerButton, "alpha", alpha);
        Animator backAnim = ObjectAnimator.ofFloat(this.backButton, "alpha", alpha);
        Animator homeAnim = ObjectAnimator.ofFloat(this.homeButton, "alpha", alpha);
        Animator menuAnim = ObjectAnimator.ofFloat(this.menuButton, "alpha", alpha);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(powerAnim, backAnim, homeAnim, menuAnim);
        animatorSet.start();
    }

    /**
     * Option order matters: index 0 is keyboard and 1 is gesture, matching how applyDpadMode reads
     * the stored mode. The choice is saved before it is applied, so it persists.
     */
    private void showDpadModeSelector() {
        int curMode = ConnectionUtil.getDpadMode(getBaseContext());
        OptionPopupWindow dialog = new OptionPopupWindow(getBaseContext(), new String[]{
                getString(R.string.tv_dpad_mode_keyboard),
                getString(R.string.tv_dpad_mode_gesture)
        }, curMode, new OptionPopupWindow.OnOptionSelectedListener() {
            @Override
            public final void onOptionSelected(int which) {
                ConnectionUtil.setDpadMode(getBaseContext(), which);
                applyDpadMode();
            }
        });
        dialog.showAtLocation(getWindow().getDecorView(), Gravity.TOP, 0, 0);
    }

    final void applyDpadMode() {
        int curMode = ConnectionUtil.getDpadMode(getBaseContext());
        // Any mode other than 0 counts as gesture; exactly one of the two inputs is visible at a
        // time.
        if (curMode == 0) {//keypad
            dpadContainer.setVisibility(View.VISIBLE);
            gesturePad.setVisibility(View.GONE);
        } else {//gesture
            dpadContainer.setVisibility(View.GONE);
            gesturePad.setVisibility(View.VISIBLE);
        }
        EventTracker.recordEvent("wifi_rc", "dpad_mode", curMode);
    }

    @Override
    protected final void initViews() {
        // Applies the light styling from the base class before this panel's own views are set up.
        super.initViews();
        setAction2(R.string.ctrl_mode_setting, R.drawable.ic_titlebar_mode, v -> showDpadModeSelector());

        powerButton = (TextButtonWidget) findViewById(R.id.rc_mibox_v3_power_textbuttonwidget);
        powerButton.setIconResId(R.drawable.btn_ir_power_v3);
        powerButton.setText(R.string.power);

        backButton = (ImageView) findViewById(R.id.rc_gesture_back_button);

        homeButton = (TextButtonWidget) findViewById(R.id.rc_mibox_v3_home_textbuttonwidget);
        homeButton.setIconResId(R.drawable.btn_ir_home_v3);
        homeButton.setText(R.string.home_zhuye);

        menuButton = (TextButtonWidget) findViewById(R.id.rc_mibox_v3_menu_textbuttonwidget);
        menuButton.setIconResId(R.drawable.btn_ir_menu_v3);
        menuButton.setText(R.string.menu);

        backButton.setOnClickListener(v -> sendBack());
        homeButton.setIconOnClickListener(v -> sendHome());
        powerButton.setIconOnClickListener(v -> sendPower());
        menuButton.setIconOnClickListener(v -> sendMenu());

        findViewById(R.id.btn_volume_down).setOnClickListener(v -> sendVolumeDown());
        findViewById(R.id.btn_volume_up).setOnClickListener(v -> sendVolumeUp());

        gesturePad = (GesturePad) findViewById(R.id.rc_gesture_gesturepad);
        gesturePad.setSlideLongPressInterval(50);

        gesturePad.setBackgroundResource(R.color.transparent);
        // Fades the surrounding controls out while a finger is on the pad and back in when it
        // lifts.
        gesturePad.setGesturePadListener(new GesturePad.GesturePadListener() {
            @Override
            public final void onTouchStart() {
                setControlsAlpha(false);
            }

            @Override
            public final void onTouchEnd() {
                setControlsAlpha(true);
            }
        });
        // Taps and repeats both go through sendKeyCode, so holding a direction resends it; codes
        // that sendKeyCode does not map are dropped.
        gesturePad.setOnGestureEventListener(new GesturePad.GestureListener() {
            @Override
            public final void onKey(int keyCode) {
                LogUtil.trace();
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)
                    LogUtil.trace();
                sendKeyCode(keyCode);
            }

            @Override
            public final void onKeyRepeat(int keyCode) {
                LogUtil.trace();
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)
                LogUtil.trace();
                sendKeyCode(keyCode);
            }

            @Override
            public final void onPadClick() {
                LogUtil.trace();
            }

            @Override
            public final void onPadRelease() {

            }
        });
        // D-pad
        dpadContainer = findViewById(R.id.rc_direction_pad);
        // One listener serves all five buttons and tells them apart by comparing the clicked view
        // with each lookup. The ok button maps to KEYCODE_ENTER, which sendKeyCode turns into
        // "ok".
        findViewById(R.id.btn_dpad_up).setOnClickListener(dpadClickListener);
        findViewById(R.id.btn_dpad_down).setOnClickListener(dpadClickListener);
        findViewById(R.id.btn_dpad_left).setOnClickListener(dpadClickListener);
        findViewById(R.id.btn_dpad_right).setOnClickListener(dpadClickListener);
        findViewById(R.id.btn_ok).setOnClickListener(dpadClickListener);

        // Must come after dpadContainer and gesturePad are assigned, since it sets the visibility
        // of both.
        applyDpadMode();
    }

    private View.OnClickListener dpadClickListener = new View.OnClickListener() {

        @Override
        public final void onClick(View v) {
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
    private void showDpadModeMenu() {
        int curMode = ConnectionUtil.getDpadMode(getBaseContext());
        OptionPopupWindow dialog = new OptionPopupWindow(getBaseContext(), new String[]{
                getString(R.string.tv_dpad_mode_keyboard),
                getString(R.string.tv_dpad_mode_gesture)
        }, curMode, new OptionPopupWindow.OnOptionSelectedListener() {
            @Override
            public final void onOptionSelected(int which) {
                ConnectionUtil.setDpadMode(getBaseContext(), which);
                applyDpadMode();
            }
        });
        dialog.showAtLocation(getWindow().getDecorView(), Gravity.TOP, 0, 0);
    }

    /**
     * Translates a KeyEvent code into the key name deviceModel expects; each code matches at most
     * one branch, and an unlisted code sends nothing. Example: KEYCODE_DPAD_UP sends "up".
     */
    protected final void sendKeyCode(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            deviceModel.sendKey("left");
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            deviceModel.sendKey("right");
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            deviceModel.sendKey("up");
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            deviceModel.sendKey("down");
        }
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            deviceModel.sendKey("ok");
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            deviceModel.sendKey("back");
        }
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            deviceModel.sendKey("menu");
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            deviceModel.sendKey("vol+");
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            deviceModel.sendKey("vol-");
        }
    }

     @Override
    public boolean onKeyUp(int keyCode, KeyEvent e) {

         // The volume key is sent on release, so holding it down sends a single vol+ or vol-;
         // other keys are passed to super, but true is returned in every case.
         if ((e.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)
                 && ConnectionUtil.isVolumeKeyControlEnabled(this)) {
             final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
             sendVolumeUp();
         } else if ((e.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)
                 && ConnectionUtil.isVolumeKeyControlEnabled(this)) {
             final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
             sendVolumeDown();
         } else {
             super.onKeyUp(keyCode, e);
         }
         return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        // Returning true consumes the volume press so default handling does not act on it, and the
        // release in onKeyUp does the send. The ringer mode is recorded only for the first event
        // (repeat count 0), not for auto-repeats.
        if ((e.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)
                && ConnectionUtil.isVolumeKeyControlEnabled(this)) {

            final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            if (e.getRepeatCount() == 0) {
                savedRingerMode = audioManager.getRingerMode();
            }

            return true;
        } else if ((e.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)
                && ConnectionUtil.isVolumeKeyControlEnabled(this)) {
            final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            if (e.getRepeatCount() == 0) {
                savedRingerMode = audioManager.getRingerMode();
            }

            return true;
        } else {
            return super.onKeyDown(keyCode, e);
        }
    }

}
