/*
 * Shows an air conditioner's state as a panel of temperature, mode, wind speed, wind direction or
 * swing, sleep and timer indicators. onFinishInflate looks up every child view by id, and refresh
 * then reads the ACRemoteController held in acState to set each view's text, icon and visibility.
 * The static ACRemoteController.useAcManager flag chooses whether wind speed is read from
 * acState.acManager or from acState.localState. windIndex holds the manual wind direction, and
 * only its value modulo 3 is used. The view must be inflated, and setup must have stored a
 * controller, before refresh runs, because refresh dereferences both the views and acState
 * directly.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.panel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hzy.tvmao.ir.ac.ACStateV2;
import com.xiaomi.mitv.phone.remotecontroller.ir.ACRemoteController;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

import valdezo.valdezo.R;

public class KKACDisplayPanel extends RelativeLayout {
    private static final String TAG = "KKACDisplayPanel";
    /**
     * Controller that refresh reads every value from; it stays null until setup assigns it.
     */
    ACRemoteController acState;
    /**
     * Manual wind-direction step, read only modulo 3: 0 is down, 1 is middle and 2 is up, so a
     * value of 5 gives 5 % 3 = 2, which is up. A negative value gives a negative remainder that
     * matches no case, and the direction views then keep their previous content.
     */
    int windIndex;

    /**
     * View fields are null until onFinishInflate assigns them from the inflated layout.
     */
    private View  degreeGroup;
    private View  tempGroup;
    private View  modeGroup;
    private View  timerGroup;
    private View  sleepGroup;
    private View  windSpeedGroup;
    private View  windDirectGroup;
    private View  windSwingGroup;

    private TextView  degreeText;
    private ImageView modeImage;
    private TextView  modeText;
    private TextView  modeTextLarge;
    private TextView  windSpeedText;
    private ImageView windSpeedImage;
    private TextView  windDirectText;
    private ImageView windDirectImage;
    private TextView  windSwingText;
    private ImageView windSwingImage;


    public KKACDisplayPanel(final Context context) {
        super(context);
    }

    public KKACDisplayPanel(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public KKACDisplayPanel(final Context context, final AttributeSet attributeSet, final int defStyle) {
        super(context, attributeSet, defStyle);
    }

    /**
     * Joins the wind-direction heading and the string resource id with one space, for example
     * heading + " " + down label.
     */
    private String buildDirectLabel(final int id) {
        final Resources res = getResources();
        return res.getString(R.string.wind_direct) + " " + res.getString(id);
    }

    /**
     * Joins the wind-speed heading and the string resource id with one space, in the same way as
     * buildDirectLabel.
     */
    private String buildSpeedLabel(final int id) {
        final Resources res = getResources();
        return res.getString(R.string.wind_speed) + " " + res.getString(id);
    }
    /**
     * Moves one step through the cycle down, middle, up, then back to down, since readers take
     * windIndex modulo 3.
     */
    private void nextWindDirection() {
        windIndex += 1;
    }
    /**
     * Applies the same modulo-3 mapping that refresh uses in manual mode, and hides the swing text
     * while showing the direction text.
     */
    private void updateWindDirection() {
        windDirectText.setVisibility(View.VISIBLE);
        windSwingText.setVisibility(View.INVISIBLE);
        switch (windIndex % 3) {
            case 0:
                windDirectText.setText(buildDirectLabel(R.string.wind_direct_down));
                windDirectImage.setImageResource(R.drawable.ir_panel_btn_direction_down);
                break;
            case 1:
                windDirectText.setText(buildDirectLabel(R.string.wind_direct_middle));
                windDirectImage.setImageResource(R.drawable.ir_panel_btn_direction_middle);
                break;
            case 2:
                windDirectText.setText(buildDirectLabel(R.string.wind_direct_up));
                windDirectImage.setImageResource(R.drawable.ir_panel_btn_direction_up);
                break;
        }
    }
    /**
     * Wind speed values 0 to 3 map to auto, low, medium and high. Any other value leaves the views
     * unchanged. If the controller reports no wind-speed support, the auto label and icon are
     * shown whatever the value is.
     */
    private void updateWindSpeed() {
        int i;
        if (ACRemoteController.useAcManager) {
            i = acState.acManager.getCurWindSpeed();
        } else {
            i = acState.localState.getWindSpeed();
        }
        if (acState.isWindSpeedSupported()) {
            switch (i) {
                case 0:
                    windSpeedImage.setImageResource(R.drawable.ir_panel_btn_windcapacity_auto);
                    windSpeedText.setText(buildSpeedLabel(R.string.wind_speed_auto));
                    break;
                case 1:
                    windSpeedText.setText(buildSpeedLabel(R.string.wind_speed_low));
                    windSpeedImage.setImageResource(R.drawable.ir_panel_btn_windcapacity_low);
                    break;
                case 2:
                    windSpeedText.setText(buildSpeedLabel(R.string.wind_speed_medium));
                    windSpeedImage.setImageResource(R.drawable.ir_panel_btn_windcapacity_middle);
                    break;
                case 3:
                    windSpeedText.setText(buildSpeedLabel(R.string.wind_speed_high));
                    windSpeedImage.setImageResource(R.drawable.ir_panel_btn_windcapacity_high);
                    break;
            }
        } else {
            windSpeedImage.setImageResource(R.drawable.ir_panel_btn_windcapacity_auto);
            windSpeedText.setText(buildSpeedLabel(R.string.wind_speed_auto));
        }


    }
    /**
     * -1 means "take the controller's current direction". For example, setup(c, -1) with
     * getWindDirect() returning 4 sets windIndex to 4, which shows middle. Any other value is
     * stored as given. refresh runs immediately afterwards, so acState must not be null.
     */
    private void setup(ACRemoteController acState, int windIndex) {
        this.acState = acState;
        if (windIndex == -1) {
            this.windIndex = this.acState.getWindDirect();
        } else {
            this.windIndex = windIndex;
        }
        refresh();
    }
    public final void refresh() {
        setVisibility(View.VISIBLE);
        // power state 1 means the AC is off
        final boolean isOn = acState.getPowerState() != 1;

        // Groups are first made visible so that later steps (sleep, timer) can hide them one by
        // one. The power-off block near the end then hides them all again.
        if (isOn) {
            tempGroup.setVisibility(View.VISIBLE);
            timerGroup.setVisibility(View.VISIBLE);
            sleepGroup.setVisibility(View.VISIBLE);
            windSpeedGroup.setVisibility(View.VISIBLE);
            windDirectGroup.setVisibility(View.VISIBLE);
            windSwingGroup.setVisibility(View.VISIBLE);
            modeTextLarge.setVisibility(View.VISIBLE);
        }

        final int curMode = acState.getMode();
        final boolean isTempExisted = acState.hasTemperature();

        // modeText starts out visible. Mode values outside 0 to 4 match no case and leave the
        // previous mode text and icon in place.
        modeText.setVisibility(View.VISIBLE);
        switch (curMode) {
            // Auto and dry show only the large label when there is no temperature. When a
            // temperature exists, they show the small label with its icon instead, so the label
            // does not crowd the degree reading.
            case 2:
                modeTextLarge.setVisibility(View.VISIBLE);
                modeTextLarge.setText(R.string.ac_mode_auto);
                modeText.setVisibility(View.INVISIBLE);
                modeImage.setVisibility(View.INVISIBLE);
                modeText.setText(R.string.ac_mode_auto);
                modeImage.setImageResource(R.drawable.ir_panel_btn_mode_auto);

                if (isTempExisted) {
                    modeTextLarge.setVisibility(View.INVISIBLE);
                    modeText.setVisibility(View.VISIBLE);
                    modeImage.setVisibility(View.VISIBLE);
                }

                break;
            case 4:
                modeText.setText(R.string.ac_mode_dry);
                modeTextLarge.setVisibility(View.VISIBLE);
                modeTextLarge.setText(R.string.ac_mode_dry);
                modeText.setVisibility(View.INVISIBLE);
                modeImage.setVisibility(View.INVISIBLE);
                modeImage.setImageResource(R.drawable.ir_panel_bg_mode_humidity);

                if (isTempExisted) {
                    modeTextLarge.setVisibility(View.INVISIBLE);
                    modeText.setVisibility(View.VISIBLE);
                    modeImage.setVisibility(View.VISIBLE);
                }
                break;
            // Fan, cold and hot always use the small label with an icon, whether or not a
            // temperature is shown.
            case 3:
                modeTextLarge.setVisibility(View.INVISIBLE);
                modeText.setVisibility(View.VISIBLE);
                modeImage.setVisibility(View.VISIBLE);
                modeText.setText(R.string.ac_mode_fan);
                modeImage.setImageResource(R.drawable.ir_panel_btn_winddirect);
                break;
            case 0:
                modeTextLarge.setVisibility(View.INVISIBLE);
                modeText.setVisibility(View.VISIBLE);
                modeImage.setVisibility(View.VISIBLE);
                modeText.setText(R.string.ac_mode_cold);
                modeImage.setImageResource(R.drawable.ir_panel_btn_mode_cold);
                break;
            case 1:
                modeTextLarge.setVisibility(View.INVISIBLE);
                modeText.setVisibility(View.VISIBLE);
                modeImage.setVisibility(View.VISIBLE);
                modeText.setText(R.string.ac_mode_hot);
                modeImage.setImageResource(R.drawable.ir_panel_btn_mode_hot);
                break;
        }

        // Automatic wind holds when the type is swing-only, or when the type is full and the
        // direction value is 0. For example, FULL with getWindDirect() returning 2 is manual, and
        // windIndex % 3 then picks the label.
        final ACStateV2.UDWindDirectType directType = acState.getWindDirectType();
        boolean windMode = (directType == ACStateV2.UDWindDirectType.UDDIRECT_ONLY_SWING)
                || (directType == ACStateV2.UDWindDirectType.UDDIRECT_FULL
                && acState.getWindDirect()
                == 0);

        LogUtil.log(TAG, "directType = " + directType + ", autoWind = " + windMode);

        if (windMode) {

            // In automatic wind the direction group is hidden. Its text and icon are still set
            // below, so they are already filled in if the group is shown elsewhere.
            windDirectGroup.setVisibility(View.INVISIBLE);

            windSwingText.setText(R.string.wind_direct_automatic);
            windDirectText.setText(buildDirectLabel(R.string.wind_speed_auto));
            windSwingImage.setImageResource(R.drawable.ir_panel_btn_windspread_default);
            windDirectImage.setImageResource(R.drawable.ir_panel_btn_windcapacity_auto);
        } else {
            windDirectGroup.setVisibility(View.VISIBLE);

            windSwingText.setText(R.string.wind_direct_manual);
            windDirectText.setVisibility(View.VISIBLE);
            windSwingImage.setImageResource(R.drawable.ir_panel_btn_windspread);
            windDirectText.setVisibility(View.VISIBLE);
            windSwingText.setVisibility(View.INVISIBLE);
            // Same down, middle, up mapping as updateWindDirection, taken from windIndex rather
            // than from the controller's direction value.
            switch (windIndex % 3) {
                case 0:
                    windDirectText.setText(buildDirectLabel(R.string.wind_direct_down));
                    windDirectImage.setImageResource(R.drawable.ir_panel_btn_direction_down);
                    break;
                case 1:
                    windDirectText.setText(buildDirectLabel(R.string.wind_direct_middle));
                    windDirectImage.setImageResource(R.drawable.ir_panel_btn_direction_middle);
                    break;
                case 2:
                    windDirectText.setText(buildDirectLabel(R.string.wind_direct_up));
                    windDirectImage.setImageResource(R.drawable.ir_panel_btn_direction_up);
                    break;
            }
            // The swing text was hidden a few lines above. Showing it again here means both the
            // direction and swing texts end up visible in manual mode.
            windSwingText.setVisibility(View.VISIBLE);

        }

        // Same source choice and 0-to-3 mapping as updateWindSpeed. An unsupported wind speed
        // falls back to the auto label and icon.
        int wind;
        if (ACRemoteController.useAcManager) {
            wind = acState.acManager.getCurWindSpeed();
        } else {
            wind = acState.localState.getWindSpeed();
        }

        if(acState.isWindSpeedSupported()) {
            switch (wind) {
                case 0:
                    windSpeedImage.setImageResource(R.drawable.ir_panel_btn_windcapacity_auto);
                    windSpeedText.setText(buildSpeedLabel(R.string.wind_speed_auto));
                    break;
                case 1:
                    windSpeedText.setText(buildSpeedLabel(R.string.wind_speed_low));
                    windSpeedImage.setImageResource(R.drawable.ir_panel_btn_windcapacity_low);
                    break;
                case 2:
                    windSpeedText.setText(buildSpeedLabel(R.string.wind_speed_medium));
                    windSpeedImage.setImageResource(R.drawable.ir_panel_btn_windcapacity_middle);
                    break;
                case 3:
                    windSpeedText.setText(buildSpeedLabel(R.string.wind_speed_high));
                    windSpeedImage.setImageResource(R.drawable.ir_panel_btn_windcapacity_high);
                    break;
            }
        } else {
            windSpeedImage.setImageResource(R.drawable.ir_panel_btn_windcapacity_auto);
            windSpeedText.setText(buildSpeedLabel(R.string.wind_speed_auto));
        }

        // The temperature is shown as its plain decimal string. Without a temperature, the whole
        // degree group is hidden instead.
        if (isTempExisted) {
            degreeGroup.setVisibility(View.VISIBLE);
            degreeText.setText(String.valueOf(acState.getTemperature()));
        } else {
            degreeGroup.setVisibility(View.INVISIBLE);
        }

        // the sleep indicator follows function 22
        if (acState.isFunctionSupported(22)
                && acState.getFunctionValue(22)
                != 0) {
            // The sleep group is shown only when function 22 is supported and its value is
            // non-zero. Otherwise it is hidden, even though it was made visible above.
            sleepGroup.setVisibility(View.VISIBLE);
        } else {
            sleepGroup.setVisibility(View.INVISIBLE);
        }

        // Runs after all the per-feature steps, so the off state wins over the sleep and wind
        // settings. modeText, modeImage and degreeGroup are not changed here.
        if (!isOn) {
            tempGroup.setVisibility(View.INVISIBLE);
            timerGroup.setVisibility(View.INVISIBLE);
            sleepGroup.setVisibility(View.INVISIBLE);
            windSpeedGroup.setVisibility(View.INVISIBLE);
            windDirectGroup.setVisibility(View.INVISIBLE);
            windSwingGroup.setVisibility(View.INVISIBLE);
            modeTextLarge.setVisibility(View.INVISIBLE);
        }

        // Runs before the timer state is read below, and only when the manager path is active.
        if(ACRemoteController.useAcManager) {
            acState.acManager.timeingCheck();
        }

        // Runs last, so it overrides both the on and off blocks. A running timer keeps timerGroup
        // visible even while the AC is off.
        if (!acState.isTimerSupported()) {
            timerGroup.setVisibility(View.INVISIBLE);
        } else {
            if (acState.isTimerOn()) {
                timerGroup.setVisibility(View.VISIBLE);
            } else {
                timerGroup.setVisibility(View.INVISIBLE);
            }
        }

    }
    /**
     * Returns 0 for down, 1 for middle or 2 for up; a negative windIndex gives a negative result.
     */
    public int getwindDirection() {
        return windIndex % 3;
    }

    @Override
    protected void onFinishInflate() {
        // The super call must come first, so that the child views exist before findViewById is
        // used.
        super.onFinishInflate();
        tempGroup = findViewById(R.id.ac_command_temp_group);

        degreeGroup = findViewById(R.id.ac_degree_view);
        degreeText = ((TextView) findViewById(R.id.ac_state_degree));
        // The font is loaded from the app assets on each inflation, and the asset file must be
        // present for this call to succeed.
        Typeface Tsans = Typeface.createFromAsset(getContext().getAssets(), "fonts/clock17-Regular.ttf");
        degreeText.setTypeface(Tsans);

        modeText = (TextView) findViewById(R.id.ac_state_model);
        modeImage = (ImageView) findViewById(R.id.rc_ac_mode_show_imageview);
        modeGroup = findViewById(R.id.rc_ac_mode_show_group);

        timerGroup = findViewById(R.id.ac_timer_group);
        sleepGroup = findViewById(R.id.ac_sleep_group);

        windSpeedGroup = findViewById(R.id.ac_wind_speed_group);
        windSpeedImage = (ImageView) findViewById(R.id.ac_state_wind_speed_imageview);
        windSpeedText = (TextView) findViewById(R.id.ac_state_wind_speed);

        windDirectText = (TextView) findViewById(R.id.ac_state_put_wind);
        windDirectImage = (ImageView) findViewById(R.id.ac_state_put_wind_imageview);
        windDirectGroup = findViewById(R.id.ac_wind_direct_group);

        windSwingGroup = findViewById(R.id.ac_wind_swing_group);
        windSwingText = (TextView) findViewById(R.id.ac_state_sweep_wind);
        windSwingImage = (ImageView) findViewById(R.id.ac_state_sweep_wind_imageview);

        modeTextLarge = (TextView) findViewById(R.id.ac_mode_text_large);
    }


}
