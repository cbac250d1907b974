/*
 * Air conditioner remote panel whose power, mode and temperature buttons drive the shared
 * deviceModel. Each button sends a named key, then refreshAcState redraws the mode icon, mode
 * text, temperature and power-dependent views from deviceModel.getState(). The same redraw runs
 * when the database listener reports the device loaded. initViews also asks ConfigLoader for
 * weather and fills the weather card only on success. Tapping the card opens a weather app if one
 * is installed, and a StatEvent is tracked either way. onStop saves the device state through
 * DeviceRegistry.DeviceManager.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.panel;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.mitv.phone.remotecontroller.common.ConfigLoader;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry;
import com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseListener;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.ACRecord;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.LPTextView;
import com.xiaomi.mitv.phone.remotecontroller.stats.StatEvent;
import com.xiaomi.mitv.phone.remotecontroller.stats.tracker.EventTracker;

import valdezo.valdezo.R;

public class ACRCActivity extends LightBaseIRRCActivity implements View.OnClickListener{
    private static final String TAG = "ACRCActivity";
    private View weatherView;
    private TextView weatherTempText;
    private TextView pm25Text;
    private TextView humidityText;

    private TextView acStateDegreeText;
    private TextView modeText;
    private ImageView modeImage;
    private View modeGroup;
    private LPTextView pm25Label;
    private View acDegreeView;

    /**
     * Returned by getDatabaseListener so the base class can report the load. A failed load leaves
     * the panel as initViews left it.
     */
    private DatabaseListener remoteListener = new DatabaseListener() {
        @Override
        public final void onLoaded() {
            refreshAcState();
        }
        @Override
        public final void onLoadFailed() {}
    };

    /**
     * Mode 0 gives the cooling icon and text, and any other value gives heating. While powerOff is
     * true, the degree view and mode group are INVISIBLE, so they keep their space in the layout.
     * Example: mode 1, powerOff false and temperature 26 show the heating icon, the heat-mode text
     * and "26".
     */
    private void refreshAcState() {
        if (deviceModel != null) {
            ACRecord recorder = deviceModel.getState();
            modeImage.setImageResource(recorder.mode == 0 ? R.drawable.ir_panel_btn_mode_cold : R.drawable.ir_panel_btn_mode_hot);
            modeText.setText(recorder.mode == 0 ? R.string.cool_mode : R.string.hot_mode);
            acDegreeView.setVisibility(recorder.powerOff ? View.INVISIBLE : View.VISIBLE);
            modeGroup.setVisibility(recorder.powerOff ? View.INVISIBLE : View.VISIBLE);
            // Joining with "" turns the int into text; passing the int itself would make setText
            // treat it as a string resource id.
            acStateDegreeText.setText("" + recorder.getTemperature());
        }
    }

    /**
     * success is set to true only when a launch intent exists. The event is tracked in both cases,
     * so a missing app is recorded with success left at its initial value.
     */
    final void openWeatherApp() {
        StatEvent event = new StatEvent("MiWeather");
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher entry.
        Intent intent = getPackageManager().getLaunchIntentForPackage("com.miui.weather2");
        if (intent != null) {
            startActivity(intent);
            event.success = true;
        }
        EventTracker.track(event);
    }


    private void onWeatherClicked() {
        openWeatherApp();
    }

    @Override
    protected final DatabaseListener getDatabaseListener() {
        return remoteListener;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.ir_panel_activity_ac;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected final void initViews() {
        super.initViews();
        // The font is loaded from assets each time initViews runs and is applied only to the
        // temperature digits. setIncludeFontPadding(false) drops the extra space above and below
        // them.
        Typeface typeface = Typeface.createFromAsset(getAssets(),"fonts/clock17-Regular.ttf");
        acDegreeView = findViewById(R.id.ac_degree_view);
        weatherView = findViewById(R.id.weather_view);

        weatherView.setOnClickListener(v -> onWeatherClicked());

        weatherTempText  = (TextView) findViewById(R.id.weather_temp);
        pm25Text = (TextView) findViewById(R.id.pm_2_5);
        humidityText = (TextView) findViewById(R.id.humidity);
        acStateDegreeText = (TextView)findViewById(R.id.ac_state_degree);
        acStateDegreeText.setTypeface(typeface);
        acStateDegreeText.setIncludeFontPadding(false);
        modeImage =(ImageView) findViewById(R.id.rc_ac_mode_show_imageview);
        modeText = (TextView)findViewById(R.id.ac_state_mode);
        modeGroup = findViewById(R.id.rc_ac_mode_show_group);

        final TextView pm25TitleView = (TextView) findViewById(R.id.pm_25_title);

        // Nothing changes on a failed result, so the card keeps its layout visibility. A negative
        // pm25 hides both the PM2.5 value and its title. For example, pm25 -1 with result true
        // still shows temperature and humidity.
        ConfigLoader.getInstance().requestWeather(new ConfigLoader.WeatherCallback() {
            @Override
            public final void onWeatherResult(Boolean result, int temprature, int humidity, int pm25) {
                if (result) {

                    weatherTempText.setText(getString(R.string.temprature_frame, temprature));
                    pm25Text.setText(String.valueOf(pm25));
                    pm25TitleView.setVisibility(pm25 < 0 ? View.INVISIBLE : View.VISIBLE);
                    pm25Text.setVisibility(pm25 < 0 ? View.INVISIBLE : View.VISIBLE);
                    humidityText.setText(getString(R.string.humidity_frame, humidity));

                    weatherView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks do nothing until a device exists.
        if(deviceModel != null){
            deviceModel.getState();
            switch (v.getId()) {
                // Each command case sends its key through deviceModel and then redraws at once, so
                // the panel shows the state deviceModel holds right after the key.
                case R.id.ac_command_power:
                    deviceModel.sendKey("power");
                    refreshAcState();

                    View powerAnim = findViewById(R.id.ac_command_power_img);
                    if (powerAnim != null) {
                        // Marks the power icon as pressed so its pressed-state drawable shows
                        // after the key is sent.
                        powerAnim.setPressed(true);
                    }
                    break;
                case R.id.ac_command_model:
                        deviceModel.sendKey("MODE");
                    refreshAcState();
                    break;
                case R.id.ac_command_heat_down:
                        deviceModel.sendKey("tempDecSpecial");
                    refreshAcState();
                    break;
                case R.id.ac_command_heat_up:
                        deviceModel.sendKey("tempIncSpecial");
                    refreshAcState();
                    break;
                case R.id.weather_view:
                    openWeatherApp();
                    break;
                default:
                    break;
            }
        }

    }


    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs each time the activity stops, so state changed by key presses is saved when the
        // panel leaves the screen.
        DeviceRegistry.DeviceManager.getInstance().saveState( deviceModel , false);
    }
}
