/*
 * Android activity that turns this screen into an air-conditioner remote: it reads button presses,
 * updates an ACRemoteController, redraws the display panel and transmits the resulting infrared
 * pattern. The controller is built only once the database listener reports onLoaded, after
 * setupActionBar has found the views and created the popups. Every control goes through either the
 * native controller or the local controller, chosen by ACRemoteController.useNative. Extra keys
 * and the timer each have their own popup that shares the controller and display panel. The
 * activity also shows weather readings and an optional ad, and writes the AC state back to the
 * device record in onStop.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.panel;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.hzy.tvmao.ir.ac.ACStateV2;
import com.ir.sdk.model.ac.KeyItem;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.ad.AdLoader;
import com.xiaomi.mitv.phone.remotecontroller.ad.AdManager;
import com.xiaomi.mitv.phone.remotecontroller.ad.model.AdInfo;
import com.xiaomi.mitv.phone.remotecontroller.common.ConfigLoader;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceManager;
import com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseListener;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.ACRecord;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceRecord;
import com.xiaomi.mitv.phone.remotecontroller.ir.ACLocalController;
import com.xiaomi.mitv.phone.remotecontroller.ir.ACRemoteController;
import com.xiaomi.mitv.phone.remotecontroller.stats.StatEvent;
import com.xiaomi.mitv.phone.remotecontroller.stats.tracker.EventTracker;
import com.xiaomi.mitv.phone.remotecontroller.utils.ConnectionUtil;
import com.xiaomi.mitv.phone.remotecontroller.utils.DateUtils;
import com.xiaomi.mitv.phone.remotecontroller.utils.KeyNameFormatter;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import valdezo.valdezo.R;

public class ACRCActivityKK extends LightBaseIRRCActivity implements View.OnClickListener {

    private static final String TAG = "ACRCActivityKK";

    /** Ad slot shown on this panel. */
    private static final String AD_SLOT = "1.1.f.4";

    private View advGroup;

    private TextView advSubtitle;

    private ImageView advCloseButton;

    private Toast toast;

    private ACRemoteController acController;

    private KKACDisplayPanel displayPanel;

    private TimerPopup timerPopup;

    private ExtraKeyPopup extraKeyPopup;

    /**
     * Extra keys reported by the native controller. The list stays empty until initController
     * runs, and it is empty whenever the native controller is not in use. ExtraKeyAdapter and
     * refreshControlStates both read it.
     */
    private ArrayList<KeyItem> extraKeys;

    View weatherView;

    TextView weatherTempText;

    TextView pm25Text;

    TextView humidityText;

    private TextView tempTitleText;

    private TextView pm25TitleText;

    private TextView humidityTitleText;

    private View powerButton;

    private View heatUpButton;

    private View heatDownButton;

    private View windSpeedButton;

    private View windDirectButton;

    private View sweepWindButton;

    private View timerButton;

    private View sleepButton;

    private View extraButton;
    /**
     * Ad passed to setAdInfo. updateAdView draws it whenever the ad conditions hold.
     */
    AdInfo adInfo;
    /**
     * Set by setAdInfo and cleared by the first updateAdView that draws the ad. Each ad is
     * therefore reported as one impression, even though updateAdView runs after every key press.
     */
    boolean adInfoPending;

    /**
     * Handed to the base class through getDatabaseListener. Its onLoaded callback is the only
     * place that builds the controller.
     */
    private DatabaseListener databaseListener;

    /**
     * Starts with an empty extra-key list so getCount and refreshControlStates work before the
     * device data has loaded.
     */
    public ACRCActivityKK() {
        extraKeys = new ArrayList<>();
        adInfoPending = false;
        databaseListener = new DatabaseListener() {
            @Override
            public final void onLoaded() {
                ACRCActivityKK.this.initController();
            }
        };
    }

    /**
     * Fills the weather strip only when hasData is true; otherwise all views stay untouched,
     * including the strip's visibility. A negative pm25 hides both the value and its title. For
     * example, pm25 = -1 hides them while temperature and humidity still show.
     */
    void updateWeatherViews(TextView pm25Title, Boolean hasData, int temp, int humidity, int pm25) {
        if (hasData) {
            weatherTempText.setText(getString(R.string.temprature_frame, new Object[]{Integer.valueOf(temp)}));
            pm25Text.setText(String.valueOf(pm25));
            pm25Title.setVisibility(pm25 < 0 ? 4 : 0);
            pm25Text.setVisibility(pm25 >= 0 ? 0 : 4);
            humidityText.setText(getString(R.string.humidity_frame, new Object[]{Integer.valueOf(humidity)}));
            weatherView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the ad and marks it pending so that the next updateAdView reports one impression for
     * it.
     */
    void setAdInfo(AdInfo adv) {
        adInfo = adv;
        adInfoPending = true;
        updateAdView();
    }

    /**
     * Builds the message for a key the current state does not allow. With the native controller
     * and a keyCode of 0 or more, it lists the modes the key works in. For example, models [0, 2]
     * build "cold/auto/", and cutting at the last "/" gives "cold/auto". A keyCode of -1, as the
     * sleep button passes, always gives the generic "cannot be used in current mode" message.
     */
    private void showKeyUnavailableToast(String keyName, int keyCode) {
        String msg;
        ACRemoteController rc = this.acController;
        List<Integer> keyModels = new ArrayList<>();
        if (ACRemoteController.useNative) {
            keyModels = rc.nativeController.getExpandKeySupportModel(keyCode);
        }
        if (keyModels != null && keyModels.size() != 0 && keyCode >= 0) {
            StringBuffer modelNameBuffer = new StringBuffer();
            for (int m : keyModels) {
                if (m == 0) {
                    modelNameBuffer.append(getString(R.string.ac_mode_cold)).append("/");
                } else if (m == 1) {
                    modelNameBuffer.append(getString(R.string.ac_mode_hot)).append("/");
                } else if (m == 2) {
                    modelNameBuffer.append(getString(R.string.ac_mode_auto)).append("/");
                } else if (m == 3) {
                    modelNameBuffer.append(getString(R.string.ac_mode_fan)).append("/");
                } else if (m == 4) {
                    modelNameBuffer.append(getString(R.string.ac_mode_dry)).append("/");
                }
            }
            String modelNames = modelNameBuffer.substring(0, modelNameBuffer.lastIndexOf("/"));
            msg = getString(R.string.to_be_used_in_these_modes, new Object[]{keyName, modelNames});
        } else {
            msg = getString(R.string.cannot_be_used_in_current_mode, new Object[]{keyName});
        }
        // Cancels the previous toast so that quick repeated taps replace the message instead of
        // queuing it.
        if (this.toast != null) {
            this.toast.cancel();
        }
        this.toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        this.toast.show();
    }

    /**
     * Switches the weather texts, title, action text and back icon between a light and a dark
     * look. A dark theme gets white text and the plain back icon; otherwise the text is 40% black
     * and the back icon is grey.
     */
    private void applyThemeColors(boolean isDarkTheme) {
        int headerColor;
        int bgColorId = 0;
        if (isDarkTheme) {
            bgColorId = R.color.white_100_percent;
        } else {
            bgColorId = R.color.black_40_percent;
        }
        int color = getResources().getColor(bgColorId);
        this.weatherTempText.setTextColor(color);
        this.pm25Text.setTextColor(color);
        this.humidityText.setTextColor(color);
        this.tempTitleText.setTextColor(color);
        this.pm25TitleText.setTextColor(color);
        this.humidityTitleText.setTextColor(color);
        ((TextView) findViewById(R.id.goto_weather)).setTextColor(color);
        // These two setters receive the color resource id, not the resolved color used for the
        // text views above.
        setTitleColor(bgColorId);
        setActionTextColor(bgColorId);
        if (isDarkTheme) {
            headerColor = R.drawable.btn_back_v5;
        } else {
            headerColor = R.drawable.btn_back_grey_v5;
        }
        setBackIcon(headerColor);
    }

    /**
     * Runs when the database listener reports onLoaded. It depends on setupActionBar having
     * already created extraKeyPopup and displayPanel.
     */
    private void initController() {
        this.acController = new ACRemoteController(this.device);
        if (this.acController != null) {
            ACRemoteController controller = this.acController;
            ArrayList<KeyItem> keys = new ArrayList<>();
            if (ACRemoteController.useNative && controller.remoteInfo != null) {
                // Extra keys come only from the native controller, filtered from the remote's key
                // list. Otherwise the list stays empty and the extra button is disabled.
                keys = controller.nativeController.getExpandKeys(controller.remoteInfo.keyList);
            }
            this.extraKeys = keys;
            ExtraKeyPopup extraKeyPopup2 = this.extraKeyPopup;
            BaseAdapter adapter = new ExtraKeyAdapter();
            extraKeyPopup2.setKeyAdapter(adapter);
            KKACDisplayPanel panel = this.displayPanel;
            ACRemoteController controller2 = this.acController;
            // A saved wind direction of -1 means none was stored, so the panel takes the
            // controller's own wind index. Any other value restores the direction that saveAcState
            // wrote last time.
            int windDirection = ((ACRecord) this.device.getAcRecord()).windDirection;
            panel.acState = controller2;
            if (windDirection == -1) {
                panel.windIndex = panel.acState.getWindIndex();
            } else {
                panel.windIndex = windDirection;
            }
            panel.refresh();
            this.displayPanel.refresh();
            refreshControlStates();
        }
    }

    /**
     * Enables or disables each control from the controller's current state. It runs after every
     * key press so that buttons follow mode changes.
     */
    private void refreshControlStates() {
        if (this.acController.canChangeTemperature()) {
            this.heatUpButton.setEnabled(true);
            this.heatDownButton.setEnabled(true);
        } else {
            this.heatUpButton.setEnabled(false);
            this.heatDownButton.setEnabled(false);
        }
        LogUtil.d(TAG, "isTimeingCanUse = " + this.acController.canUseTimer());
        if (this.acController.canUseTimer()) {
            this.timerButton.setEnabled(true);
        } else {
            this.timerButton.setEnabled(false);
        }
        // Code 22 is the same key the sleep button sends through pressKey.
        if (this.acController.isKeyAvailable(22)) {
            this.sleepButton.setEnabled(true);
        } else {
            this.sleepButton.setEnabled(false);
        }
        if (this.extraKeys == null || this.extraKeys.size() <= 0) {
            this.extraButton.setEnabled(false);
        } else {
            this.extraButton.setEnabled(true);
        }
        if (this.acController.canChangeWindSpeed()) {
            this.windSpeedButton.setEnabled(true);
        } else {
            this.windSpeedButton.setEnabled(false);
        }
        // Only-swing disables both wind buttons. Only-fix allows just the direction button. Any
        // other type enables both.
        ACStateV2.UDWindDirectType directType = this.acController.getWindDirectType();
        if (directType == ACStateV2.UDWindDirectType.UDDIRECT_ONLY_SWING) {
            LogUtil.d(TAG, "wind directType UDDIRECT_ONLY_SWING");
            this.windDirectButton.setEnabled(false);
            this.sweepWindButton.setEnabled(false);
        } else if (directType == ACStateV2.UDWindDirectType.UDDIRECT_ONLY_FIX) {
            LogUtil.d(TAG, "wind directType UDDIRECT_ONLY_FIX");
            this.windDirectButton.setEnabled(true);
            this.sweepWindButton.setEnabled(false);
        } else {
            LogUtil.d(TAG, "wind directType UDDIRECT_FULL");
            this.windDirectButton.setEnabled(true);
            this.sweepWindButton.setEnabled(true);
        }
    }

    /**
     * Called from onStop. The full state string is written only when the device record has no AC
     * state yet, and a failure while reading it stores an empty string. Power, mode, temperature
     * and wind direction are refreshed and saved on every call.
     */
    private void saveAcState() {
        if (this.device != null && this.acController != null) {
            ACRecord acRecord = (ACRecord) this.device.getAcRecord();
            if (!((DeviceRecord) this.device.deviceRecord).hasAcState()) {
                String acStateStr = "";
                try {
                    ACRemoteController controller = this.acController;
                    LogUtil.trace();
                    if (ACRemoteController.useNative) {
                        acStateStr = controller.nativeController.getACStateV2InString();
                        LogUtil.trace();
                    } else {
                        acStateStr = controller.localController.getAcStateString();
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                    acStateStr = "";
                }
                LogUtil.d(TAG, "save acState: " + acStateStr);
                acRecord.acStateString = acStateStr;
            }
            // The record's powerOff flag is true exactly when the controller reports power state
            // 1.
            acRecord.powerOff = this.acController.getPowerState() == 1;
            acRecord.mode = this.acController.getMode();
            acRecord.temperature = this.acController.getTemperature();
            // The wind direction comes from the display panel, not the controller. It is the value
            // initController restores on the next load.
            acRecord.windDirection = this.displayPanel.getwindDirection();
            DeviceManager.DeviceStore.getInstance().saveDevice(this.device);
        }
    }

    /**
     * Launches the weather app if it is installed and reports a StatEvent either way. success is
     * set only when a launch intent was found.
     */
    private void openWeather() {
        StatEvent event = new StatEvent("MiWeather");
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.miui.weather2");
        if (launchIntent != null) {
            startActivity(launchIntent);
            event.success = true;
        }
        EventTracker.report(event);
    }

    /**
     * Ads load only if ads are supported and the network type is 1. A disabled slot removes the ad
     * group from layout (GONE) instead of loading.
     */
    private void loadAd() {
        if (AppConfig.isAdSupported()
                && ConnectionUtil.getNetworkType(getBaseContext()) == 1) {
            if (!AdManager.getInstance().isSlotEnabled(AD_SLOT)) {
                this.advGroup.setVisibility(View.GONE);
            } else {
                AdLoader.load("acrc", false, new AdLoadCallback(this));
            }
        }
    }

    /**
     * Runs on start, after each key press and after closing the ad. If any ad condition fails, the
     * group becomes INVISIBLE, so it still takes space. When the conditions hold but no ad has
     * arrived yet, nothing changes.
     */
    final void updateAdView() {
        LogUtil.d(TAG, "updateAdView");
        if (AppConfig.isAdSupported()
                && ConnectionUtil.getNetworkType(getBaseContext()) == 1
                && AdManager.getInstance().isSlotEnabled(AD_SLOT)) {
            if (this.adInfo != null) {
                this.advGroup.setVisibility(View.VISIBLE);
                // The subtitle wins when it is non-empty; otherwise the title is used. If both are
                // missing, the old text stays.
                if (this.adInfo.getSubTitle() != null && this.adInfo.getSubTitle().length() > 0) {
                    this.advSubtitle.setText(this.adInfo.getSubTitle());
                } else if (this.adInfo.getTitle() != null) {
                    this.advSubtitle.setText(this.adInfo.getTitle());
                }
                this.advGroup.setOnClickListener(v -> onAdClicked());
                if (this.adInfoPending) {
                    this.adInfoPending = false;
                    AdManager.reportImpression(this.adInfo);
                }
                this.advCloseButton.setVisibility(View.VISIBLE);
                this.advCloseButton.setClickable(true);
                this.advCloseButton.setOnClickListener(v -> closeAd());
            }
        } else {
            this.advGroup.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Transmits the pattern the controller holds after the latest change. The carrier frequency
     * comes from the remote info when the native controller has it, and falls back to 38000
     * otherwise.
     */
    private void sendIrPattern() {
        ACRemoteController controller = this.acController;
        int frequency = ACRemoteController.useNative && controller.remoteInfo != null
                ? controller.remoteInfo.frequency : 38000;
        int[] pattern = ACRemoteController.useNative
                ? controller.nativeController.getACIRPatternIntArray() : controller.localController.getPattern();
        AppConfig.getIrTransmitter().transmit(frequency, pattern, true);
    }

    private void toggleExtraKeyPopup() {
        if (this.extraKeyPopup.isShowing()) {
            this.extraKeyPopup.dismiss();
        } else {
            this.extraKeyPopup.showPopup();
        }
    }

    private void toggleTimerPopup() {
        if (this.timerPopup.isShowing()) {
            this.timerPopup.dismiss();
        } else {
            this.timerPopup.showTimerPopup();
        }
    }

    /**
     * Closes the slot through AdManager, then reruns updateAdView so the visibility check uses the
     * slot's new state.
     */
    private void closeAd() {
        AdManager.getInstance().closeSlot(AD_SLOT);
        updateAdView();
    }

    private void onAdClicked() {
        if (this.adInfo != null) {
            AdManager.getInstance();
            AdManager.reportClick(this.adInfo);
        }
    }

    /**
     * Same launch-and-report steps as openWeather.
     */
    private void openWeatherApp() {
        StatEvent event = new StatEvent("MiWeather");
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.miui.weather2");
        if (launchIntent != null) {
            startActivity(launchIntent);
            event.success = true;
        }
        EventTracker.report(event);
    }

    @Override
    protected final DatabaseListener getDatabaseListener() {
        return this.databaseListener;
    }

    @Override
    public void onClick(View v) {
        // Reads the power state before the switch, so the automatic power-on below is decided from
        // the state before this press.
        int powerState = this.acController.getPowerState();
        // A power state of 1 means the unit is off: any function key switches it on first.
        if (v.getId() != R.id.ac_command_power && v.getId() != R.id.ac_command_timer
                && v.getId() != R.id.ac_command_extra && powerState == 1) {
            this.acController.togglePower();
        }
        // Each branch changes the controller's state. Timer and extra open popups and return
        // early, and an unavailable sleep key also returns early. None of these three sends an
        // infrared pattern.
        switch (v.getId()) {
            case R.id.ac_command_power:
                // The power key always toggles; it is excluded from the automatic power-on above,
                // so it is never toggled twice.
                this.acController.togglePower();
                View powerImage = findViewById(R.id.ac_command_power_img);
                if (powerImage != null) {
                    powerImage.setPressed(true);
                }
                break;
            case R.id.ac_command_model:
                ACRemoteController controller3 = this.acController;
                LogUtil.trace();
                if (ACRemoteController.useNative) {
                    controller3.nativeController.changeACModel();
                } else {
                    controller3.localController.sendKey("mode");
                }
                break;
            case R.id.ac_command_wind_speed:
                ACRemoteController controller4 = this.acController;
                if (ACRemoteController.useNative) {
                    controller4.nativeController.changeWindSpeed();
                } else {
                    ACLocalController localController = controller4.localController;
                    // The local path sends the key and pattern only when its controller is ready;
                    // otherwise the press changes nothing there.
                    if (localController.isReady()) {
                        localController.sendKey("windspeed");
                        localController.sendPattern();
                    }
                }
                break;
            case R.id.ac_command_wind_direct:
                this.acController.applyWindDirectKey(ACStateV2.UDWindDirectKey.UDDIRECT_KEY_FIX);
                // Moves the panel's wind index on by one so the display follows the
                // fixed-direction step.
                this.displayPanel.windIndex = this.displayPanel.windIndex + 1;
                break;
            case R.id.ac_command_sweep_wind:
                this.acController.applyWindDirectKey(ACStateV2.UDWindDirectKey.UDDIRECT_KEY_SWING);
                break;
            case R.id.ac_command_heat_down:
                ACRemoteController controller = this.acController;
                LogUtil.trace();
                if (ACRemoteController.useNative) {
                    controller.nativeController.decreaseTmp();
                } else {
                    controller.localController.decreaseKey("temperature");
                }
                break;
            case R.id.ac_command_heat_up:
                ACRemoteController controller2 = this.acController;
                LogUtil.trace();
                if (ACRemoteController.useNative) {
                    controller2.nativeController.increaseTmp();
                } else {
                    controller2.localController.increaseKey("temperature");
                }
                break;
            case R.id.ac_command_timer:
                toggleTimerPopup();
                return;
            case R.id.ac_command_sleep:
                if (!this.acController.isKeyAvailable(22)) {
                    showKeyUnavailableToast(getResources().getString(R.string.sleep), -1);
                    return;
                }
                this.acController.pressKey(22);
                break;
            case R.id.ac_command_extra:
                toggleExtraKeyPopup();
                return;
            default:
                break;
        }
        // After any state change, controls, panel and ad are refreshed before the pattern is sent,
        // so the screen matches what is transmitted.
        refreshControlStates();
        this.displayPanel.refresh();
        updateAdView();
        sendIrPattern();
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.ir_panel_activity_ac_kk;
    }

    @Override
    protected final void setupActionBar() {
        // Looks up all views and creates both popups. initController later uses these popups and
        // the panel, so this must run before the database listener fires.
        super.setupActionBar();
        this.advGroup = findViewById(R.id.adv_group);
        this.advSubtitle = (TextView) findViewById(R.id.adv_subtitle);
        this.advCloseButton = (ImageView) findViewById(R.id.adv_close_btn);
        this.displayPanel = (KKACDisplayPanel) findViewById(R.id.ac_display_panel);
        this.powerButton = findViewById(R.id.ac_command_power);
        this.heatUpButton = findViewById(R.id.ac_command_heat_up);
        this.heatDownButton = findViewById(R.id.ac_command_heat_down);
        this.windSpeedButton = findViewById(R.id.ac_command_wind_speed);
        this.windDirectButton = findViewById(R.id.ac_command_wind_direct);
        this.sweepWindButton = findViewById(R.id.ac_command_sweep_wind);
        this.timerButton = findViewById(R.id.ac_command_timer);
        this.sleepButton = findViewById(R.id.ac_command_sleep);
        this.extraButton = findViewById(R.id.ac_command_extra);
        this.timerPopup = new TimerPopup(this);
        this.extraKeyPopup = new ExtraKeyPopup(this);
        this.weatherView = findViewById(R.id.weather_view);
        this.weatherTempText = (TextView) findViewById(R.id.weather_temp);
        this.pm25Text = (TextView) findViewById(R.id.pm_2_5);
        this.humidityText = (TextView) findViewById(R.id.humidity);
        this.tempTitleText = (TextView) findViewById(R.id.temp_title);
        this.pm25TitleText = (TextView) findViewById(R.id.pm_25_title);
        this.humidityTitleText = (TextView) findViewById(R.id.humidity_title);
        TextView pm25 = (TextView) findViewById(R.id.pm_25_title);
        // Registers a WeatherTextTask with ConfigLoader, passing it this activity and the PM2.5
        // title view.
        ConfigLoader.getInstance().register(new WeatherTextTask(this, pm25));
        this.weatherView.setOnClickListener(v -> openWeather());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open timer popup first, then an open extra-key popup, and only leaves the
        // screen when neither is showing.
        if (this.timerPopup != null && this.timerPopup.isShowing()) {
            this.timerPopup.dismiss();
        } else if (this.extraKeyPopup == null || !this.extraKeyPopup.isShowing()) {
            super.onBackPressed();
        } else {
            this.extraKeyPopup.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the controller makes the adapter's null checks skip later callbacks from the
        // extra-key list.
        this.acController = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Requests an ad on every start, so a slot enabled or disabled elsewhere is picked up when
        // the screen returns.
        loadAd();
        EventTracker.startSession();
        EventTracker.trackPage("AC_panel");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saving here captures the state each time the screen leaves the foreground, not only when
        // it is destroyed.
        saveAcState();
    }

    /**
     * Full-window transparent popup holding the grid of extra keys. Tapping its mask area
     * dismisses it.
     */
    public final class ExtraKeyPopup extends PopupWindow {
        public ExtraKeyPopup(Context context) {
            super(LayoutInflater.from(context).inflate(R.layout.kk_ac_extra_pad, (ViewGroup) null));
            setWidth(-1);
            setHeight(-1);
            setBackgroundDrawable(new ColorDrawable(0));
            getContentView().findViewById(R.id.mask).setOnClickListener(v -> dismissPopup());
        }

        private void setKeyAdapter(BaseAdapter adapter) {
            ((GridView) getContentView().findViewById(R.id.extra_key_list)).setAdapter(adapter);
        }

        private void dismissPopup() {
            dismiss();
        }

        /**
         * Shows the popup over the activity's decor view; a popup already showing is left as it
         * is.
         */
        private void showPopup() {
            if (!isShowing()) {
                showAtLocation(ACRCActivityKK.this.getWindow().getDecorView(), 48, 0, 0);
            }
        }
    }

    /**
     * Adapter over the activity's extraKeys list. Items carry no objects or ids, and rows are
     * looked up by position.
     */
    final class ExtraKeyAdapter extends BaseAdapter {
        ExtraKeyAdapter() {
        }

        /**
         * Marks a key as selected when its state is above 0. The numeric state is shown only for
         * keys with more than two states. An unavailable key is drawn unselected with no number,
         * and canClose is only logged.
         */
        private void bindKeyItem(View view, KeyItem key) {
            if (ACRCActivityKK.this.acController != null) {
                TextView keyNameView = (TextView) view.findViewById(R.id.text);
                keyNameView.setText(KeyNameFormatter.format(key.keyName));
                TextView stateView = (TextView) view.findViewById(R.id.tag);
                boolean selected = false;
                boolean visible = false;
                if (ACRCActivityKK.this.acController.isKeyAvailable(key.keyCode)) {
                    ACRemoteController acController = ACRCActivityKK.this.acController;
                    boolean multiState = false;
                    if (ACRemoteController.useNative) {
                        multiState = acController.nativeController.isMoreTwoStateKey(key.keyCode);
                    }
                    ACRemoteController acController2 = ACRCActivityKK.this.acController;
                    boolean canClose = false;
                    if (ACRemoteController.useNative) {
                        canClose = acController2.nativeController.isExpandKeyCanClose(key.keyCode);
                    }
                    int state = ACRCActivityKK.this.acController.getKeyState(key.keyCode);
                    LogUtil.d(ACRCActivityKK.TAG, "key= + " + key.keyName + ", canClose=" + canClose + ", multiState=" + multiState + ", state=" + state);
                    stateView.setText(String.valueOf(state));
                    selected = state > 0;
                    visible = multiState && state > 0;
                }
                keyNameView.setSelected(selected);
                stateView.setVisibility(visible ? 0 : 8);
            }
        }

        @Override
        public final int getCount() {
            // Reads the list live, so replacing extraKeys in initController takes effect when the
            // adapter is set.
            return ACRCActivityKK.this.extraKeys.size();
        }

        @Override
        public final Object getItem(int position) {
            return null;
        }

        @Override
        public final long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses convertView when given and rebinds it each time. The click listener is replaced
         * so it always refers to this row's key.
         */
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = ACRCActivityKK.this.getLayoutInflater().inflate(R.layout.ac_extra_key_item, (ViewGroup) null);
            } else {
                view = convertView;
            }
            KeyItem key = ACRCActivityKK.this.extraKeys.get(position);
            bindKeyItem(view, key);
            view.setOnClickListener(v -> handleKeyItemClick(key, v));
            return view;
        }

        /**
         * Unlike the main buttons, an extra key does not switch the unit on first. Only the tapped
         * row is rebound, before the pattern is sent, and the ad view is not refreshed.
         */
        private void handleKeyItemClick(KeyItem key, View v) {
            if (ACRCActivityKK.this.acController != null) {
                if (!ACRCActivityKK.this.acController.isKeyAvailable(key.keyCode)) {
                    ACRCActivityKK.this.showKeyUnavailableToast(KeyNameFormatter.format(key.keyName), key.keyCode);
                    return;
                }
                ACRCActivityKK.this.acController.pressKey(key.keyCode);
                bindKeyItem(v, key);
                ACRCActivityKK.this.refreshControlStates();
                ACRCActivityKK.this.displayPanel.refresh();
                ACRCActivityKK.this.sendIrPattern();
            }
        }
    }

    /**
     * Full-window popup for setting, starting and cancelling the timer. Add and subtract change
     * the duration, the right button starts or cancels, and the left button or the mask closes it.
     */
    public final class TimerPopup extends PopupWindow implements View.OnClickListener {

        View timerView;

        TextView confirmButton;

        View timerAddButton;

        View timerSubButton;

        TextView hintView;

        TextView hourView;

        TextView minView;

        View hourLabel;

        View minLabel;

        /**
         * Registers this popup as the click listener for add, subtract and both bottom buttons,
         * all handled in onClick.
         */
        public TimerPopup(Context context) {
            super(LayoutInflater.from(context).inflate(R.layout.ac_timer_popup, (ViewGroup) null));
            setWidth(-1);
            setHeight(-1);
            setBackgroundDrawable(new ColorDrawable(0));
            View v = getContentView();
            this.timerView = v.findViewById(R.id.title);
            this.timerAddButton = v.findViewById(R.id.timer_add);
            this.timerAddButton.setOnClickListener(this);
            this.timerSubButton = v.findViewById(R.id.timer_sub);
            this.timerSubButton.setOnClickListener(this);
            v.findViewById(R.id.btn_left).setOnClickListener(this);
            this.confirmButton = (TextView) v.findViewById(R.id.btn_right);
            this.confirmButton.setOnClickListener(this);
            this.hintView = (TextView) v.findViewById(R.id.hint_text);
            this.hourView = (TextView) v.findViewById(R.id.hour);
            this.minView = (TextView) v.findViewById(R.id.min);
            this.hourLabel = v.findViewById(R.id.hour_label);
            this.minLabel = v.findViewById(R.id.min_label);
            v.findViewById(R.id.mask).setOnClickListener(mask -> dismissTimerPopup());
            setSoftInputMode(16);
        }

        /**
         * Formats as 24-hour HH:mm. A time whose day offset is 1 gets the "tomorrow" prefix; any
         * other offset shows the time alone.
         */
        private String formatTime(Date date) {
            String timeStr = new SimpleDateFormat("HH:mm", Locale.US).format(date);
            if (DateUtils.getDayOffset(date) == 1) {
                return ACRCActivityKK.this.getResources().getString(R.string.tomorrow) + timeStr;
            }
            return timeStr;
        }

        /**
         * Refreshes even when already showing, so the duration and hint always match the
         * controller.
         */
        private void showTimerPopup() {
            if (!isShowing()) {
                showAtLocation(ACRCActivityKK.this.getWindow().getDecorView(), 48, 0, 0);
            }
            refreshTimerState();
        }

        private void dismissTimerPopup() {
            dismiss();
        }

        /**
         * Splits the timer minutes into hours and minutes; for example, 90 gives hour 1 and min
         * 30. A running timer shows its end time, offers cancel and locks the duration controls.
         * An idle timer previews now plus the duration and labels the button turn on or turn off
         * by the current power state.
         */
        final void refreshTimerState() {
            ACRemoteController controller = ACRCActivityKK.this.acController;
            int minutes;
            if (ACRemoteController.useNative) {
                minutes = controller.nativeController.getDisplayTime(-1);
            } else {
                minutes = controller.localController.getTimerMinutes();
            }
            ACRemoteController controller2 = ACRCActivityKK.this.acController;
            long endTime;
            if (ACRemoteController.useNative) {
                endTime = controller2.nativeController.getTimeingEndTime(-1);
            } else {
                long now = new Date().getTime();
                int timerMinutes = controller2.localController.getTimerMinutes();
                LogUtil.trace();
                // On the local path the end time is not stored, so it is computed as now plus the
                // timer minutes.
                endTime = now + timerMinutes * 1000 * 60;
            }
            this.hourView.setText(String.valueOf(minutes / 60));
            this.minView.setText(String.valueOf(minutes % 60));
            // A power state of 1 means the unit is off, so the timer will switch it on.
            boolean setPowerOn = ACRCActivityKK.this.acController.getPowerState() == 1;
            if (ACRCActivityKK.this.acController.isTimerRunning()) {
                this.hintView.setText(setPowerOn ? ACRCActivityKK.this.getResources().getString(R.string.turn_on_timeing_time_tip, new Object[]{formatTime(new Date(endTime))}) : ACRCActivityKK.this.getResources().getString(R.string.turn_off_timeing_time_tip, new Object[]{formatTime(new Date(endTime))}));
                this.confirmButton.setText(R.string.cancel_timer);
                this.timerAddButton.setEnabled(false);
                this.timerSubButton.setEnabled(false);
                this.hourView.setEnabled(false);
                this.minView.setEnabled(false);
                this.minLabel.setEnabled(false);
                this.hourLabel.setEnabled(false);
                this.timerView.setEnabled(false);
                return;
            }
            // The idle preview is computed from the current clock, so it moves forward each time
            // the popup refreshes.
            this.hintView.setText(setPowerOn ? ACRCActivityKK.this.getResources().getString(R.string.turn_on_timeing_time_tip, new Object[]{formatTime(new Date(System.currentTimeMillis() + ((long) (minutes * 60 * 1000))))}) : ACRCActivityKK.this.getResources().getString(R.string.turn_off_timeing_time_tip, new Object[]{formatTime(new Date(System.currentTimeMillis() + ((long) (minutes * 60 * 1000))))}));
            this.confirmButton.setText(setPowerOn ? R.string.timer_turn_on : R.string.timer_turn_off);
            this.timerAddButton.setEnabled(true);
            this.timerSubButton.setEnabled(true);
            this.hourView.setEnabled(true);
            this.minView.setEnabled(true);
            this.minLabel.setEnabled(true);
            this.hourLabel.setEnabled(true);
            this.timerView.setEnabled(true);
        }

        @Override
        public final void onClick(View v) {
            ACRemoteController controller;
            switch (v.getId()) {
                case R.id.btn_left:
                    dismiss();
                    return;
                // Starts or cancels the timer: the native controller handles it itself, and the
                // local path flips timerOn. The popup, panel and ad are then refreshed and the new
                // pattern is sent.
                case R.id.btn_right:
                    controller = ACRCActivityKK.this.acController;
                    if (ACRemoteController.useNative) {
                        controller.nativeController.operateTimeing(-1);
                    } else {
                        ACLocalController localController = controller.localController;
                        localController.timerOn = !localController.timerOn;
                    }
                    refreshTimerState();
                    ACRCActivityKK.this.displayPanel.refresh();
                    ACRCActivityKK.this.sendIrPattern();
                    ACRCActivityKK.this.updateAdView();
                    return;
                // Changing the duration only redraws the popup; no pattern is sent until the right
                // button is pressed.
                case R.id.timer_add:
                    controller = ACRCActivityKK.this.acController;
                    if (ACRemoteController.useNative) {
                        controller.nativeController.increaseTime(-1);
                    } else {
                        ACLocalController localController = controller.localController;
                        LogUtil.trace();
                        localController.increaseKey("timing");
                    }
                    refreshTimerState();
                    return;
                case R.id.timer_sub:
                    controller = ACRCActivityKK.this.acController;
                    if (ACRemoteController.useNative) {
                        controller.nativeController.decreaseTime(-1);
                    } else {
                        ACLocalController localController = controller.localController;
                        LogUtil.trace();
                        localController.decreaseKey("timing");
                    }
                    refreshTimerState();
                    return;
                default:
                    return;
            }
        }
    }
}
