/*
 * Shows a DVD player remote panel whose buttons each send a fixed key name through deviceModel.
 * initViews looks up the power, eject, transport, direction and volume views and wires their
 * clicks. When the key database reports loaded, refreshKeyButtons disables the buttons whose key
 * names the device lacks. Hardware volume keys can also be redirected: onKeyDown consumes them and
 * onKeyUp sends vol+ or vol-, both only while RcSettings volume key control is on.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.panel;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseListener;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.LPImageView;
import com.xiaomi.mitv.phone.remotecontroller.utils.RcSettings;

import java.util.Iterator;
import java.util.List;

import valdezo.valdezo.R;

public class DVDRCActivity extends LightBaseIRRCActivity {
    private static final String logTag = "DVDRCActivity";
    /**
     * These button fields are set in initViews and read by refreshKeyButtons to disable buttons.
     */
    ImageView powerButton;
    ImageView ejectButton;
    ImageView rewButton;
    ImageView previousButton;
    ImageView stopButton;
    ImageView nextButton;
    ImageView ffButton;
    ImageView playButton;
    ImageView pauseButton;
    private boolean keysRequested;
    private int ringerMode;
    /**
     * Key names from the latest refresh, with every "power" entry removed by refreshKeyButtons.
     */
    private List<String> availableKeys;
    private View directionPad;
    private LPImageView volumeUpButton;
    private LPImageView volumeDownButton;
    /**
     * A load failure leaves every button enabled; only a successful load runs refreshKeyButtons.
     */
    private DatabaseListener dbCallback = new DatabaseListener() {
        public final void onLoadFailed() {
        }

        public final void onLoaded() {
            refreshKeyButtons();
        }
    };

    /**
     * Reached from the on-screen volume button; the hardware key path in onKeyUp sends the same
     * name directly.
     */
    private void sendVolumeDown() {
        this.deviceModel.sendKey("vol-");
    }

    private void sendVolumeUp() {
        this.deviceModel.sendKey("vol+");
    }

    public DVDRCActivity() {
        this.keysRequested = true;
    }

    @Override
    protected final DatabaseListener getDatabaseListener() {
        return dbCallback;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.ir_panel_activity_rc_dvd;
    }

    /**
     * Compares the clicked view with each direction id in turn using equals and sends the first
     * match; a view outside these five ids sends nothing. The views are looked up again on every
     * click rather than cached.
     */
    private View.OnClickListener dpadClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.equals(findViewById(R.id.btn_dpad_up))) {
                deviceModel.sendKey("up");
            } else if (v.equals(findViewById(R.id.btn_dpad_down))) {
                deviceModel.sendKey("down");
            } else if (v.equals(findViewById(R.id.btn_dpad_left))) {
                deviceModel.sendKey("left");
            } else if (v.equals(findViewById(R.id.btn_dpad_right))) {
                deviceModel.sendKey("right");
            } else if (v.equals(findViewById(R.id.btn_ok))) {
                deviceModel.sendKey("ok");
            }
        }
    };

    protected final void initViews() {
        super.initViews();
        // Each of these buttons sends its key on click whether or not refreshKeyButtons has run
        // yet; disabling only happens after a load.
        this.powerButton = (ImageView) findViewById(R.id.rc_dvd_v5_power_textbuttonwidget);
        this.powerButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                DVDRCActivity.this.deviceModel.sendKey("power");
            }
        });
        this.ejectButton = (ImageView) findViewById(R.id.rc_dvd_v5_eject_textbuttonwidget);
        this.ejectButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                DVDRCActivity.this.deviceModel.sendKey("eject");
            }
        });
        // The cast requires the layout element to be an LPImageView, or initViews throws
        // ClassCastException; the same holds for previous, next, fast forward and both volume
        // buttons.
        this.rewButton = (LPImageView) findViewById(R.id.rc_dvd_v5_rew_imageview);
        this.rewButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // Key names are matched exactly, so the upper-case "REW" and "FF" here must match
                // the names refreshKeyButtons checks and the key store holds.
                DVDRCActivity.this.deviceModel.sendKey("REW");
            }
        });
        this.previousButton = (LPImageView) findViewById(R.id.rc_dvd_v5_pre_imageview);
        this.previousButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                DVDRCActivity.this.deviceModel.sendKey("previous");
            }
        });
        this.stopButton = (ImageView) findViewById(R.id.rc_dvd_v5_stop_imageview);
        this.stopButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                DVDRCActivity.this.deviceModel.sendKey("stop");
            }
        });
        this.nextButton = (LPImageView) findViewById(R.id.rc_dvd_v5_next_imageview);
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                DVDRCActivity.this.deviceModel.sendKey("next");
            }
        });
        this.ffButton = (LPImageView) findViewById(R.id.rc_dvd_v5_ff_imageview);
        this.ffButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                DVDRCActivity.this.deviceModel.sendKey("FF");
            }
        });
        this.playButton = (ImageView) findViewById(R.id.rc_dvd_v5_play_imageview);
        this.playButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                DVDRCActivity.this.deviceModel.sendKey("play");
            }
        });
        this.pauseButton = (ImageView) findViewById(R.id.rc_dvd_v5_pause_imageview);
        this.pauseButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                DVDRCActivity.this.deviceModel.sendKey("pause");
            }
        });
        this.directionPad = findViewById(R.id.rc_direction_pad);
        // The OK button shares this listener and sends "ok".
        findViewById(R.id.btn_dpad_up).setOnClickListener(this.dpadClickListener);
        findViewById(R.id.btn_dpad_down).setOnClickListener(this.dpadClickListener);
        findViewById(R.id.btn_dpad_left).setOnClickListener(this.dpadClickListener);
        findViewById(R.id.btn_dpad_right).setOnClickListener(this.dpadClickListener);
        findViewById(R.id.btn_ok).setOnClickListener(this.dpadClickListener);
        this.volumeUpButton = (LPImageView) findViewById(R.id.btn_volume_up);
        this.volumeDownButton = (LPImageView) findViewById(R.id.btn_volume_down);
        this.volumeUpButton.setOnClickListener(view -> sendVolumeUp());
        this.volumeDownButton.setOnClickListener(view -> sendVolumeDown());
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Disables each button whose key name is missing from the device's key store. Buttons are only
     * disabled here and never re-enabled, so a key that shows up on a later refresh leaves its
     * button as it was. Nothing happens while deviceModel is null. The method reads the button
     * fields set in initViews, so it must not run before that.
     */
    public final void refreshKeyButtons() {
        Iterator<String> iterator;
        if (this.deviceModel != null) {
            this.availableKeys = this.deviceModel.getKeySet().getKeyNames();
            // Taken before the loop below strips "power" from the list, since contains would
            // afterwards always be false.
            boolean hasPowerKey = this.availableKeys.contains("power");
            iterator = this.availableKeys.iterator();

            // Removes every "power" entry, duplicates included, from the list held in
            // availableKeys.
            while (iterator.hasNext()) {
                if (iterator.next().equals("power")) {
                    iterator.remove();
                }
            }

            // Example: a key store of power, play, pause, vol+ and vol- keeps power, play, pause
            // and both volume buttons enabled and disables eject, REW, previous, stop, next and
            // FF, leaving availableKeys as play, pause, vol+, vol-.
            if (!hasPowerKey) {
                // Clearing clickable holds only because initViews has already run; a later
                // setOnClickListener on these views would make them clickable again.
                this.powerButton.setEnabled(false);
                this.powerButton.setClickable(false);
            }

            if (!this.availableKeys.contains("eject")) {
                this.ejectButton.setEnabled(false);
                this.ejectButton.setClickable(false);
            }

            if (!this.availableKeys.contains("REW")) {
                this.rewButton.setEnabled(false);
                this.rewButton.setClickable(false);
            }

            if (!this.availableKeys.contains("previous")) {
                this.previousButton.setEnabled(false);
                this.previousButton.setClickable(false);
            }

            if (!this.availableKeys.contains("stop")) {
                this.stopButton.setEnabled(false);
                this.stopButton.setClickable(false);
            }

            if (!this.availableKeys.contains("next")) {
                this.nextButton.setEnabled(false);
                this.nextButton.setClickable(false);
            }

            if (!this.availableKeys.contains("FF")) {
                this.ffButton.setEnabled(false);
                this.ffButton.setClickable(false);
            }

            if (!this.availableKeys.contains("play")) {
                this.playButton.setEnabled(false);
                this.playButton.setClickable(false);
            }

            if (!this.availableKeys.contains("pause")) {
                this.pauseButton.setEnabled(false);
                this.pauseButton.setClickable(false);
            }

            // Disabling the volume buttons leaves the hardware volume path in onKeyUp as it is,
            // since that path sends vol+ and vol- without checking availableKeys.
            if (!this.availableKeys.contains("vol+")) {
                this.volumeUpButton.setEnabled(false);
                this.volumeUpButton.setClickable(false);
            }

            if (!this.availableKeys.contains("vol-")) {
                this.volumeDownButton.setEnabled(false);
                this.volumeDownButton.setClickable(false);
                return;
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Consuming the down event keeps the key from super; the ringer mode is read once per
        // press, on the event with repeat count 0.
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN && RcSettings.isVolumeKeyControl(this)) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (event.getRepeatCount() == 0) {
                this.ringerMode = audioManager.getRingerMode();
            }
            result = true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP && RcSettings.isVolumeKeyControl(this)) {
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
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP && RcSettings.isVolumeKeyControl( this)) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            this.deviceModel.sendKey("vol+");
        } else {
            // Every branch returns true, even when super.onKeyUp handles the key.
            super.onKeyUp(keyCode, event);
        }
        return true;
    }
}
