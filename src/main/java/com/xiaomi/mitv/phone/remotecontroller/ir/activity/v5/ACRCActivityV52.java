/*
 * Runs an air-conditioner IR remote screen. initViews finds the views and routes the power, mode
 * and temperature buttons to onClick, which sends a key name through deviceModel and then redraws
 * from the ACRecord returned by deviceModel.getState(). The listener returned by
 * getDatabaseListener calls refreshState when loading finishes, so the screen shows the stored
 * mode and temperature. ConfigLoader delivers weather data through a callback that fills the
 * weather panel and shows it. onStop hands deviceModel to DeviceRegistry for saving.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.mitv.phone.remotecontroller.common.ConfigLoader;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.ACRecord;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.LPImageView;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.LPTextView;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3.LightBaseIRRCActivityV3;
import com.xiaomi.mitv.phone.remotecontroller.stats.StatEvent;
import com.xiaomi.mitv.phone.remotecontroller.stats.tracker.EventTracker;

import valdezo.valdezo.R;

/**
 * Air conditioner remote screen. It shows mode and temperature from the deviceModel's AcState, and a
 * weather panel that opens the weather app.
 */
public class ACRCActivityV52 extends LightBaseIRRCActivityV3 implements View.OnClickListener {
    private static final String TAG = "ACRCActivityV2";

    private TextView temperatureText;
    /**
     * Degree sign beside the temperature. It is INVISIBLE rather than GONE while temperatureHidden
     * is set, so it keeps its space and the temperature text does not move.
     */
    private View degreeView;
    private TextView modeText;
    private ImageView modeImage;
    /**
     * Sends "MODE" through onClick; the mode icon and label are then redrawn from state.
     */
    private LPTextView modelButton;

    private View weatherView;
    private TextView weatherTemp;
    private TextView pm25Text;
    private TextView humidityText;

    /**
     * Redraws mode and temperature from the deviceModel state, and does nothing while no deviceModel is
     * bound. Mode 0 is shown as cooling and any other value as heating.
     */
    private void refreshState() {
        if (deviceModel != null) {
            ACRecord state = deviceModel.getState();
            modeImage.setImageResource(state.mode == 0 ? R.drawable.btn_mode_cold_black_v5 : R.drawable.btn_mode_hot_black_v5);
            modeText.setText(state.mode == 0 ? R.string.cool_mode : R.string.hot_mode);
            // INVISIBLE keeps the layout space, so the temperature digits stay in place when the
            // sign disappears.
            degreeView.setVisibility(state.temperatureHidden ? View.INVISIBLE : View.VISIBLE);
            // Joining with "" gives setText a String whatever type getTemperature returns, so the
            // value is shown as text.
            temperatureText.setText("" + state.getTemperature());
        }
    }

    /**
     * Listener handed out by getDatabaseListener. A successful load redraws from state; a failed
     * load is ignored, so the views keep their layout defaults.
     */
    private com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseListener callback = new com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseListener() {

        @Override
        public final void onLoaded() {
            refreshState();
        }

        @Override
        public final void onLoadFailed() {

        }
    };

    @Override
    protected final int getLayoutId() {
	    return R.layout.activity_ac_ir_v52;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected final void initViews() {
        super.initViews();
        // The font is read from the app's assets and applied only to the temperature text below.
        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/clock17-Regular.ttf");

        degreeView = findViewById(R.id.ac_degree_view);

        // The layout may not contain this view, hence the null check. Tapping the mode screen
        // opens the weather app; it does not change the mode.
        View mode = findViewById(R.id.rc_ac_mode_screen_v3);
        if (mode != null) {
            mode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openWeatherApp();
                }
            });
        }

        weatherView = findViewById(R.id.weather_view);
        // Clicks on the panel go through onClick, so the weather app opens from here only while
        // deviceModel is set.
        weatherView.setOnClickListener(this);
        weatherTemp = (TextView) findViewById(R.id.weather_temp);
        pm25Text = (TextView) findViewById(R.id.pm_2_5);
        humidityText = (TextView) findViewById(R.id.humidity);

        temperatureText = (TextView) findViewById(R.id.rc_ac_temp_textview);
        temperatureText.setTypeface(type);
        modeImage = (ImageView) findViewById(R.id.rc_ac_mode_imageview_v3);
        modeText = (TextView) findViewById(R.id.rc_ac_mode_textview_v3);

        LPTextView powerButton = (LPTextView) findViewById(R.id.ac_command_power);
        powerButton.setOnClickListener(this);

        modelButton = (LPTextView) findViewById(R.id.ac_command_model);
        modelButton.setOnClickListener(this);

        LPImageView upBtn = (LPImageView) findViewById(R.id.rc_ac_temp_up_v3);
        upBtn.setOnClickListener(this);
        LPImageView downBtn = (LPImageView) findViewById(R.id.rc_ac_temp_down_v3);
        downBtn.setOnClickListener(this);

        // Declared final so the anonymous weather callback below can capture it.
        final TextView pm25Title = (TextView) findViewById(R.id.pm_25_title);

        ConfigLoader.getInstance().loadWeather(new ConfigLoader.WeatherCallback() {
            @Override
            public void onWeatherLoaded(Boolean updated, int temprature, int humidity, int pm2_5) {
                // When updated is false the panel stays as the layout left it, which includes its
                // visibility.
                if (updated) {
                    // The temperature is formatted into the temprature_frame string resource; for
                    // example, 25 is inserted where that format string puts it.
                    weatherTemp.setText(getString(R.string.temprature_frame, temprature));
                    pm25Text.setText(String.valueOf(pm2_5));
                    // Negative pm2_5 hides both the title and the value; for example, -1 hides
                    // both, while 0 or 35 shows both with the number as text.
                    pm25Title.setVisibility(pm2_5 < 0 ? View.INVISIBLE : View.VISIBLE);
                    pm25Text.setVisibility(pm2_5 >= 0 ? View.VISIBLE : View.INVISIBLE);
                    humidityText.setText(getString(R.string.humidity_frame, humidity));
                    weatherView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Launches the weather app only if a launch intent exists, and records the stat event either
     * way, with success left false when nothing started.
     */
    private void openWeatherApp(){
        StatEvent entry = new StatEvent("MiWeather");
        // getLaunchIntentForPackage returns null when that package is not installed or has no
        // launcher entry.
        Intent intent = getPackageManager().getLaunchIntentForPackage("com.miui.weather2");
        if(intent != null) {
            startActivity(intent);
            entry.success = true;
        }
        EventTracker.track(entry);
    }

    @Override
    protected final com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseListener getDatabaseListener() {
        return callback;
    }

    @Override
    public void onClick(View v) {
        // With no deviceModel bound, every button is ignored, including the weather panel.
        if (deviceModel != null) {
            // State is read once, before the key is sent. Each case below redraws from this same
            // object after sendKey, so it shows new values only if sendKey changes this object in
            // place.
            ACRecord state = deviceModel.getState();
            switch (v.getId()) {
                case R.id.rc_ac_temp_down_v3:
                    // The degree sign follows the flag as it stands before the key is sent, while
                    // the temperature text is read after sendKey.
                    degreeView.setVisibility(state.temperatureHidden ? View.INVISIBLE : View.VISIBLE);
                    deviceModel.sendKey("tempDecSpecial");
                    temperatureText.setText("" + state.getTemperature());
                    break;
                case R.id.rc_ac_temp_up_v3:
                    degreeView.setVisibility(state.temperatureHidden ? View.INVISIBLE : View.VISIBLE);
                    deviceModel.sendKey("tempIncSpecial");
                    temperatureText.setText("" + state.getTemperature());
                    break;
                case R.id.ac_command_power:
                    // Power redraws only the degree sign; the mode and temperature views keep
                    // their current content.
                    deviceModel.sendKey("power");
                    degreeView.setVisibility(state.temperatureHidden ? View.INVISIBLE : View.VISIBLE);
                    break;
                case R.id.ac_command_model:
                    // The mode view is redrawn after the key is sent, with mode 0 shown as cool
                    // and any other value as hot.
                    deviceModel.sendKey("MODE");
                    degreeView.setVisibility(state.temperatureHidden ? View.INVISIBLE : View.VISIBLE);
                    modeImage.setImageResource(state.mode == 0 ? R.drawable.btn_mode_cold_black_v5 : R.drawable.btn_mode_hot_black_v5);
                    modeText.setText(state.mode == 0 ? R.string.cool_mode : R.string.hot_mode);
                    break;
                case R.id.weather_view:
                    openWeatherApp();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Adds nothing to the base onCreate.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Persists the deviceModel, including its state, every time the screen stops.
        DeviceRegistry.DeviceManager.getInstance().saveDevice(deviceModel, false);

    }
}
