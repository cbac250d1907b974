/*
 * Air purifier remote panel. initViews wires the power button, the auto, wind-speed, sleep and
 * extra buttons, and an ExtraKeyDialog whose key pad holds keys without a button of their own; it
 * also requests weather for the card. When the database listener reports the device loaded,
 * refreshExtraKeys reads the key names from controller. It ties each of the three named keys that
 * exists to its button through the view tag, disables buttons whose key is absent, and puts the
 * remaining keys, sorted, on the pad. onClick then sends a tagged button's key, or opens the
 * dialog for an untagged view.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.panel;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.mitv.phone.remotecontroller.common.ConfigLoader;
import com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseListener;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.ExtraKeyDialog;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.ExtraKeyPad;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import valdezo.valdezo.R;

public class AirCleanerIRActivity extends LightBaseIRRCActivity implements View.OnClickListener {
	View weatherView;
	TextView weatherTempText;
	TextView pm25Text;
	TextView humidityText;

	protected ImageView modeImage;

	private TextView autoButton;
	private TextView windSpeedButton;
	private TextView sleepButton;

	private TextView extraButton;

	private List<String> commandKeys = new ArrayList<String>();
	/**
	 * Holds the list returned by getKeySet().getKeyNames(). refreshExtraKeys removes entries from
	 * it in place, so that list must allow removal.
	 */
	private List<String> extraKeyNames;

	public AirCleanerIRActivity() {

	}

	/**
	 * Nothing changes on a false result. A negative pm25 hides both the value and its title.
	 * Example: result true, temperature 20, humidity 45 and pm25 -1 show the card with temperature
	 * and humidity only.
	 */
	private void updateWeather(TextView titleView, Boolean result, int temprature, int humidity, int pm25) {
		if (result) {
			weatherTempText.setText(getString(R.string.temprature_frame, temprature));
			pm25Text.setText(String.valueOf(pm25));
			titleView.setVisibility(pm25 < 0 ? View.INVISIBLE : View.VISIBLE);
			pm25Text.setVisibility(pm25 < 0 ? View.INVISIBLE : View.VISIBLE);
			humidityText.setText(getString(R.string.humidity_frame, humidity));

			weatherView.setVisibility(View.VISIBLE);
		}
	}

	private void launchWeatherApp() {
		Intent intent = getPackageManager().getLaunchIntentForPackage("com.miui.weather2");
		if (intent != null) {
			startActivity(intent);
		}
	}

	private void launchWeatherAppAlt() {
		Intent intent = getPackageManager().getLaunchIntentForPackage("com.miui.weather2");
		if (intent != null) {
			startActivity(intent);
		}
	}

	private ExtraKeyDialog remoteKeyHelper;
	private ExtraKeyPad extraKeyPad;

	@Override
	protected final int getLayoutId() {
		return R.layout.ir_panel_activity_air_cleaner;
	}

	@Override
	protected final void initViews() {
		super.initViews();
		weatherView = findViewById(R.id.weather_view);
		weatherTempText = (TextView) findViewById(R.id.weather_temp);
		pm25Text = (TextView) findViewById(R.id.pm_2_5);
		humidityText = (TextView) findViewById(R.id.humidity);
		// Power is sent directly through controller, and the icon view is pressed. Any exception
		// thrown while sending is printed, and the click ends there.
		findViewById(R.id.command_power).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					controller.sendKey("power");
					View powerAnim = findViewById(R.id.command_power_img);
					if (powerAnim != null) {
						powerAnim.setPressed(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		autoButton = (TextView) findViewById(R.id.acl_command_auto);
		windSpeedButton = (TextView) findViewById(R.id.acl_command_wind_speed);
		sleepButton = (TextView) findViewById(R.id.acl_command_sleep);
		extraButton = (TextView) findViewById(R.id.acl_command_extra);

		// The dialog is created once here, and its key pad is kept so refreshExtraKeys can fill it
		// after the device loads.
		remoteKeyHelper = new ExtraKeyDialog(this);
		extraKeyPad = remoteKeyHelper.getKeyPad();

		final TextView titleView = (TextView) findViewById(R.id.pm_25_title);
		ConfigLoader.getInstance().requestWeather(new ConfigLoader.WeatherCallback() {
			@Override
			public void onWeatherResult(Boolean result, int temprature, int humidity, int pm25) {
				updateWeather(titleView, result, temprature, humidity, pm25);
			}
		});

		weatherView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				launchWeatherAppAlt();
			}
		});
	}

	private final String logTag = "WaterHeaterIRActivity";
	private DatabaseListener remoteListener = new DatabaseListener() {
		@Override
		public final void onLoaded() {
			refreshExtraKeys();
		}

		@Override
		public final void onLoadFailed() {
		}
	};

	@Override
	protected final DatabaseListener getDatabaseListener() {
		return remoteListener;
	}

	public final void refreshExtraKeys() {
		if (controller != null) {
			extraKeyNames = controller.getKeySet().getKeyNames();
			// Removing through the iterator allows removal during the loop. Every "power" entry is
			// dropped, since power has its own button.
			for (Iterator<String> iterator = extraKeyNames.iterator(); iterator.hasNext(); ) {
				String s = iterator.next();
				if (s.equals("power")) {
					iterator.remove();
				}
			}

			// A key that exists gets its name as the button's tag, which onClick sends, and is
			// taken out of the list so it does not also appear on the pad. A missing key disables
			// its button and gets no listener.
			if (extraKeyNames.contains("automatic")) {
				autoButton.setTag("automatic");
				autoButton.setOnClickListener(this);
				extraKeyNames.remove("automatic");
			} else {
				autoButton.setEnabled(false);
			}

			if (extraKeyNames.contains("wind_speed")) {
				windSpeedButton.setTag("wind_speed");
				windSpeedButton.setOnClickListener(this);
				extraKeyNames.remove("wind_speed");
			} else {
				windSpeedButton.setEnabled(false);
			}

			if (extraKeyNames.contains("sleep")) {
				sleepButton.setTag("sleep");
				sleepButton.setOnClickListener(this);
				extraKeyNames.remove("sleep");
			} else {
				sleepButton.setEnabled(false);
			}
			extraKeyNames.remove("power");
			if(extraKeyNames.size() > 0){// 将除auto、wind speed、sleep、power外的其它按键放在额外按键面板上
				// Example: names [power, sleep, timer, ion] leave [timer, ion] here. They are
				// ordered by ExtraKeyComparator, put on the pad and the extra button is enabled.
				// With nothing left over, the extra button's enabled state is not touched.
				Collections.sort(extraKeyNames,new ExtraKeyComparator());
				extraKeyPad.setExtraKeys(extraKeyNames);
				extraKeyPad.setOnKeyClickListener(new ExtraKeyPad.ExtraKeyClickListener() {
					@Override
					public void onKeyClick(String key) {
						// Pad keys go to controller by their name unchanged.
						controller.sendKey(key);
					}
				});
				extraButton.setEnabled(true);
			}
		}
	}


	@Override
	public void onClick(View v) {
		Object keyTag = v.getTag();
		// Only the three named buttons receive tags, so any untagged view routed here opens the
		// extra-key dialog instead of sending.
		if (keyTag == null) {
			remoteKeyHelper.show(this);
		} else {
			// The cast holds because refreshExtraKeys sets tags only to key-name strings.
			String key = (String) keyTag;
			LogUtil.logClick();
			controller.sendKey(key);
		}
	}
}
