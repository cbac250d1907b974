/*
 * Runs an air purifier IR remote screen. initViews binds the power button, the three feature
 * buttons, the extra key dialog and the weather panel. When the database listener reports a load,
 * updateKeys reads the deviceModel's key names. It tags and wires the buttons whose keys exist,
 * disables the others, and passes the sorted leftovers to the extra key pad. onClick then sends a
 * tagged view's key name, or opens the extra key dialog for an untagged view. updateKeys uses
 * views and the pad created in initViews, so initViews must run first.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.mitv.phone.remotecontroller.common.ConfigLoader;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3.LightBaseIRRCActivityV3;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.ExtraKeyDialog;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.ExtraKeyPad;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import valdezo.valdezo.R;

/**
 * Air purifier remote. Power has a fixed button; automatic, wind_speed and sleep get dedicated
 * buttons when the deviceModel has them; any other key goes to the extra key dialog.
 */
public class AirCleanerIRActivity extends LightBaseIRRCActivityV3 implements View.OnClickListener {

    private final String TAG = "WaterHeaterIRActivity";

    private TextView autoButton;
    private TextView windSpeedButton;
    private TextView sleepButton;
    private TextView extraButton;

    /**
     * Key names left after updateKeys removes "power" and the keys that got dedicated buttons;
     * these become the extra pad's keys.
     */
    private List<String> currentKeys;

    protected ImageView bigImage;

    View weatherView;
    TextView weatherTemp;
    TextView pm25Text;
    TextView humidityText;

    /**
     * Fills the weather panel only when updated is true. A negative pm2_5, for example -1, hides
     * both its title and its value, while 0 or more shows them.
     */
    private void updateWeatherInfo(TextView pm25Title, Boolean updated, int temprature, int humidity, int pm2_5) {
        if (updated) {
            weatherTemp.setText(getString(R.string.temprature_frame, temprature));
            pm25Text.setText(String.valueOf(pm2_5));
            pm25Title.setVisibility(pm2_5 < 0 ? View.INVISIBLE : View.VISIBLE);
            pm25Text.setVisibility(pm2_5 >= 0 ? View.VISIBLE : View.INVISIBLE);
            humidityText.setText(getString(R.string.humidity_frame, humidity));
            weatherView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing when the weather package has no launch intent.
     */
    private void openWeatherApp(){
        Intent intent = getPackageManager().getLaunchIntentForPackage("com.miui.weather2");
        if(intent != null){
            startActivity(intent);
        }
    }

    /**
     * Same lookup as openWeatherApp; nothing starts when the intent is null.
     */
    private void launchWeatherApp() {
        Intent intent = getPackageManager().getLaunchIntentForPackage("com.miui.weather2");
        if (intent != null) {
            startActivity(intent);
        }
    }

    private List<String> extraKeys = new ArrayList<String>();

    /**
     * Created in initViews. onClick uses it for any view without a tag.
     */
    private ExtraKeyDialog keyPadHelper;
    private ExtraKeyPad extraKeyPad;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Tags are set only in updateKeys, so a view without a tag is treated as the extra keys
        // entry.
        if (tag == null) {
            keyPadHelper.show(this);
        } else {
            String keyName = (String) tag;
            LogUtil.log();
            // Tagged views exist only after updateKeys ran with a non-null deviceModel, so
            // deviceModel is set when this line is reached.
            deviceModel.sendKey(keyName);
        }
    }

    /**
     * Init the views for the layout.
     */
    @Override
    protected final void initViews() {
        super.initViews();
        weatherView = findViewById(R.id.weather_view);
        weatherTemp = (TextView) findViewById(R.id.weather_temp);
        pm25Text = (TextView) findViewById(R.id.pm_2_5);
        humidityText = (TextView) findViewById(R.id.humidity);


        findViewById(R.id.power).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any exception from sending, including one caused by deviceModel being null, is
				// printed instead of ending the app.
				try {
					deviceModel.sendKey("power");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

        bigImage = (ImageView) findViewById(R.id.big_image);
        bigImage.setImageResource(R.drawable.pic_aircleaner);


        autoButton = (TextView) findViewById(R.id.acl_command_auto);
        windSpeedButton = (TextView) findViewById(R.id.acl_command_wind_speed);
        sleepButton = (TextView) findViewById(R.id.acl_command_sleep);

        extraButton = (TextView) findViewById(R.id.acl_command_extra);

        // The dialog is created here, and its pad is kept in extraKeyPad so updateKeys can fill it
        // later.
        keyPadHelper = new ExtraKeyDialog(this);
        extraKeyPad = keyPadHelper.getKeyPad();

        // Declared final so the weather callback can capture it.
        final TextView pm25Title = (TextView) findViewById(R.id.pm_25_title);
        ConfigLoader.getInstance().loadWeather(new ConfigLoader.WeatherCallback() {
            @Override
            public void onWeatherLoaded(Boolean updated, int temprature, int humidity, int pm2_5) {
                updateWeatherInfo(pm25Title, updated, temprature, humidity, pm2_5);
            }
        });

        // This panel opens the weather app directly and does not need deviceModel.
        weatherView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWeatherApp();
            }
        });
    }

    /**
     * Called when database updated.
     */
    public final void updateKeys() {

        // Splits the deviceModel keys into dedicated buttons and leftovers. Buttons for missing keys
        // are disabled, and the leftovers are sorted onto the extra pad.
        if (deviceModel != null) {
            // The removals below change this list in place.
            currentKeys = deviceModel.getKeySet().getKeyNames();

            // The iterator removes every "power" entry. The later remove(Object) calls drop only
            // the first match, so a list such as [automatic, automatic] leaves one "automatic"
            // among the extras.
            Iterator<String> iterator = currentKeys.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (key.equals("power")) {
                    iterator.remove();
                }
            }

            // If support auto key, activate the key-name.
            if (currentKeys.contains("automatic")) {
                autoButton.setTag("automatic");
                autoButton.setOnClickListener(this);

                currentKeys.remove("automatic");
            } else {
                // This method never re-enables a button after disabling it here.
                autoButton.setEnabled(false);
            }

            // If support wind-speed key, activate the key-name.
            if (currentKeys.contains("wind_speed")) {
                windSpeedButton.setTag("wind_speed");
                windSpeedButton.setOnClickListener(this);

                currentKeys.remove("wind_speed");
            } else {
                windSpeedButton.setEnabled(false);
            }

            // If support sleep key, activate the key-name.
            if (currentKeys.contains("sleep")) {
                sleepButton.setTag("sleep");
                sleepButton.setOnClickListener(this);

                currentKeys.remove("sleep");
            } else {
                sleepButton.setEnabled(false);
            }

            currentKeys.remove("power");

            // When has extra keys, activate the extra button. And add the extras into the keys.
            if (currentKeys.size() > 0) {

                // The leftover keys are ordered by KeyNameComparator before they are placed on the
                // pad.
                Collections.sort(currentKeys, new KeyNameComparator());

                extraKeyPad.setExtraKeys(currentKeys);
                extraKeyPad.setOnKeyClickListener(new ExtraKeyPad.ExtraKeyClickListener() {
                    @Override
                    public void onKeyClick(final String key) {
                        // Keys picked on the pad are sent as named.
                        deviceModel.sendKey(key);
                    }
                });
                // With no leftover keys, the extra button's enabled state is left as it was.
                extraButton.setEnabled(true);
            }
        }
    }

    /**
     * A load runs updateKeys; a failed load is ignored, so buttons keep their state from the
     * layout.
     */
    private com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseListener callback = new com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseListener() {

        @Override
        public final void onLoaded() {
            // When database updated, update the keys.
            updateKeys();
        }

        @Override
        public final void onLoadFailed() {

        }
    };

    @Override
    protected final com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseListener getDatabaseListener() {
        return callback;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_air_cleaner_v53;
    }
}
