/*
 * Drives an infrared air-conditioner remote screen. acManager owns the AC state, and button clicks
 * change it. After each change the code refreshes the enabled buttons, redraws the display panel,
 * updates the ad area and sends the manager's full IR pattern at the remote's frequency. Controls
 * are wired only after the database listener's onLoaded runs setupAcControls, which also fills the
 * extra-key grid popup; a second popup edits the timer through the same manager. An ad slot and a
 * weather strip share the top area, and whenever the ad is hidden the weather texts and title bar
 * are greyed; AC state is written back to the device record in onStop.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.c.a.a.u.a_2;
import com.hzy.tvmao.KKACManagerV2;
import com.hzy.tvmao.ir.ac.ACStateV2;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.ad.AdLoader;
import com.xiaomi.mitv.phone.remotecontroller.ad.AdManager;
import com.xiaomi.mitv.phone.remotecontroller.ad.AsyncLoadAdListener;
import com.xiaomi.mitv.phone.remotecontroller.ad.model.AdInfo;
import com.xiaomi.mitv.phone.remotecontroller.common.ConfigLoader;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry;
import com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseListener;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.ACRecord;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceRecord;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3.LightBaseIRRCActivityV3;
import com.xiaomi.mitv.phone.remotecontroller.ir.data.RemoteInfo;
import com.xiaomi.mitv.phone.remotecontroller.stats.StatEvent;
import com.xiaomi.mitv.phone.remotecontroller.stats.tracker.EventTracker;
import com.xiaomi.mitv.phone.remotecontroller.utils.ConnectionUtil;
import com.xiaomi.mitv.phone.remotecontroller.utils.DateUtils;
import com.xiaomi.mitv.phone.remotecontroller.utils.KeyNameFormatter;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoadCallback;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoadConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import valdezo.valdezo.R;

public class ACRCActivityKKV52 extends LightBaseIRRCActivityV3 implements
        View.OnClickListener {

	private static final String logTag = "ACRCActivityKK";
	private KKACManagerV2 acManager;
	private KKACDisplayPanel displayPanel;
	private TextView powerText;
	private View heatUpView;
	private View heatDownView;
	private View windSpeedView;
	private View windDirectView;
	private View sweepWindView;
	private View timerView;
	private View sleepView;
	private View extraView;
	/**
	 * Last mode toast shown, kept so showModeToast can cancel it before showing the next one.
	 */
	private Toast toast;
	private TimerPopup timerPopup;
	private ExtraKeyPopup extraPopup;
	/**
	 * Keys listed in the extra-key grid; it starts empty and is replaced in setupAcControls, and
	 * refreshButtons enables the extra button only while it is non-empty.
	 */
	private ArrayList<a_2> expandKeys = new ArrayList<a_2>();
	/**
	 * Set only by setupAcControls; while it is null, sendIrPattern sends nothing.
	 */
	private RemoteInfo remoteInfo;
	private View advGroup;
	private ImageView advImage;
	private View advSubtitleGroup;
	private TextView advSubtitle;
	private ImageView advCornerBottom;
	private ImageView advCornerTop;
	/**
	 * Last ad delivered through AdCallback; read by updateAdView and by the ad click handlers.
	 */
	AdInfo adInfo;
	private TextView advDetail;
	private ImageView advCloseBtn;
	/**
	 * True from setAdInfo until the first successful image load of that ad. updateAdView reloads
	 * the image on every control change, so this flag makes each newly delivered ad get reported
	 * as shown only once.
	 */
	boolean adPending = false;
	View weatherView;
	TextView weatherTemp;
	TextView pm25Text;
	TextView humidityText;
	private TextView tempTitle;
	private TextView pm25Title;
	private TextView humidityTitle;

	/**
	 * Runs once the device data is loaded. It takes the manager and remote info from deviceModel,
	 * derives the expandable key list from the remote's keys, binds the grid adapter and seeds the
	 * panel's wind direction. If either the manager or the remote info is null nothing is wired,
	 * remoteInfo stays null and no IR is ever sent.
	 */
	private void setupAcControls() {
		acManager = deviceModel.getACManager();
		if (acManager != null) {
			remoteInfo = deviceModel.remoteInfo;
			if (remoteInfo != null) {
				expandKeys = acManager
						.getExpandKeys((ArrayList) remoteInfo.keys);
				// extraPopup is created in initViews, which must have run before the load callback
				// arrives.
				extraPopup.setAdapter2(new AcKeyAdapter());

				int updirect = deviceModel.getState().windDirection;
				displayPanel.acManager = acManager;
				// A stored direction of -1 means none was saved, so the manager's current up-down
				// direction is used instead.
				if (updirect == -1) {
					displayPanel.windDirection = displayPanel.acManager.getCurUDDirect();
				} else {
					displayPanel.windDirection = updirect;
				}
				displayPanel.updateAcState();
				displayPanel.updateAcState();
				refreshButtons();
			}
		}
	}

	/**
	 * Handed to the base class through getDatabaseListener; its onLoaded is what triggers all
	 * control setup.
	 */
	private DatabaseListener adCallback = new DatabaseListener() {
		@Override
		public void onLoaded() {
			setupAcControls();
		}
	};

	@Override
	protected DatabaseListener getDatabaseListener() {
		return adCallback;
	}

	/**
	 * Full-screen transparent popup holding the grid of extra keys; tapping the mask view around
	 * the grid dismisses it.
	 */
	public final class ExtraKeyPopup extends PopupWindow {
		public ExtraKeyPopup(Context context) {
			super(LayoutInflater.from(context).inflate(
					R.layout.kk_ac_extra_pad, null));
			this.setWidth(LayoutParams.MATCH_PARENT);
			this.setHeight(LayoutParams.MATCH_PARENT);
			this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			View contentView = getContentView();
			contentView.findViewById(R.id.mask).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hidePopup();
				}
			});
		}

		private void showPopup() {
			if (!isShowing()) {
				// Anchored at the top of the activity's decor view with no offset; the guard makes
				// a second show call do nothing.
				showAtLocation(getWindow().getDecorView(), Gravity.TOP, 0, 0);
			}
		}

		private void hidePopup() {
			dismiss();
		}

		private void setAdapter2(BaseAdapter adapter) {
			GridView gridView = (GridView) getContentView().findViewById(
					R.id.extra_key_list);
			gridView.setAdapter(adapter);
		}
	}

	/**
	 * Full-screen popup that sets a timer on the manager; every button routes to onClick, and the
	 * view is redrawn from the manager after each change.
	 */
	public final class TimerPopup extends PopupWindow implements
			View.OnClickListener {

		View titleView;
		View timerAddBtn;
		View timerSubBtn;
		TextView confirmBtn;
		TextView hintText;
		TextView hourText;
		TextView minText;
		View hourLabel;
		View minLabel;

		public TimerPopup(Context context) {
			super(LayoutInflater.from(context).inflate(
					R.layout.ac_timer_popup, null));
			this.setWidth(LayoutParams.MATCH_PARENT);
			this.setHeight(LayoutParams.MATCH_PARENT);
			this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			View contentView = getContentView();
			titleView = contentView.findViewById(R.id.title);
			timerAddBtn = contentView.findViewById(R.id.timer_add);
			timerAddBtn.setOnClickListener(this);
			timerSubBtn = contentView.findViewById(R.id.timer_sub);
			timerSubBtn.setOnClickListener(this);
			contentView.findViewById(R.id.btn_left).setOnClickListener(this);
			confirmBtn = (TextView) contentView.findViewById(R.id.btn_right);
			confirmBtn.setOnClickListener(this);

			hintText = (TextView) contentView.findViewById(R.id.hint_text);
			hourText = (TextView) contentView.findViewById(R.id.hour);
			minText = (TextView) contentView.findViewById(R.id.min);
			hourLabel = contentView.findViewById(R.id.hour_label);
			minLabel = contentView.findViewById(R.id.min_label);
			contentView.findViewById(R.id.mask).setOnClickListener(
					new MaskDismissListener(this));
			setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}

		/**
		 * Formats the time as 24-hour "HH:mm" in the US locale and prefixes the localized
		 * "tomorrow" text only when DateUtils reports a day offset of 1; any other offset gets no
		 * prefix.
		 */
		private String formatTime(Date date) {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
			String ret = sdf.format(date);
			int dateOfDev = DateUtils.getDayOffset(date);
			if (dateOfDev == 1) {
				ret = getResources().getString(R.string.tomorrow) + ret;
			}
			return ret;
		}

		private void showPopup() {
			if (!isShowing()) {
				showAtLocation(getWindow().getDecorView(), Gravity.TOP, 0, 0);
			}
			// Refreshes even when the popup is already showing, so reopening it always reflects
			// the current timer.
			refreshTimer();
		}

		private void hidePopup() {
			dismiss();
		}

		/**
		 * The manager's display time is in minutes and is split for the two fields, so 150 gives
		 * hour "2" and minute "30". The power state picks between the turn-on and turn-off
		 * wording.
		 */
		void refreshTimer() {
			int time = acManager.getDisplayTime(-1);
			long endTime = acManager.getTimeingEndTime(-1);
			hourText.setText(String.valueOf(time / 60));
			minText.setText(String.valueOf(time % 60));
			boolean timerTurnOn = acManager.getPowerState() == 1;
			// With a timer already set, the hint shows the manager's stored end time, the confirm
			// button becomes cancel, and all adjust controls are disabled.
			if (acManager.isHsBeenSet()) {
				hintText.setText(timerTurnOn ? getResources().getString(
						R.string.turn_on_timeing_time_tip, formatTime(new Date(
								endTime))) : getResources().getString(
						R.string.turn_off_timeing_time_tip, formatTime(new Date(
								endTime))));
				confirmBtn.setText(R.string.cancel_timer);
				timerAddBtn.setEnabled(false);
				timerSubBtn.setEnabled(false);
				hourText.setEnabled(false);
				minText.setEnabled(false);
				minLabel.setEnabled(false);
				hourLabel.setEnabled(false);
				titleView.setEnabled(false);
			} else {
				// With no timer set, the hint previews the end time as the current clock plus the
				// chosen minutes; 90 minutes at 10:00 reads 11:30.
				hintText.setText(timerTurnOn ? getResources().getString(
						R.string.turn_on_timeing_time_tip, formatTime(new Date(
								System.currentTimeMillis() + time * 60 * 1000)))
						: getResources().getString(
								R.string.turn_off_timeing_time_tip,
								formatTime(new Date(System.currentTimeMillis()
										+ time * 60 * 1000))));
				confirmBtn.setText(timerTurnOn ? R.string.timer_turn_on
						: R.string.timer_turn_off);
				timerAddBtn.setEnabled(true);
				timerSubBtn.setEnabled(true);
				hourText.setEnabled(true);
				minText.setEnabled(true);
				minLabel.setEnabled(true);
				hourLabel.setEnabled(true);
				titleView.setEnabled(true);
			}
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.timer_add:
				acManager.increaseTime(-1);
				refreshTimer();
				break;
			case R.id.timer_sub:
				acManager.decreaseTime(-1);
				refreshTimer();
				break;
			case R.id.btn_right:
				// operateTimeing acts on the current set or unset state. The panel, the IR output
				// and the ad are refreshed afterwards, because updateAdView hides the ad while a
				// timer is both usable and set.
				acManager.operateTimeing(-1);
				refreshTimer();
				displayPanel.updateAcState();
				sendIrPattern();
				updateAdView();
				break;
			case R.id.btn_left:
				hidePopup();
				break;
			}
		}
	}

	/**
	 * Fills the weather strip only for the located city; otherwise the strip keeps its current
	 * visibility. A negative PM2.5 value hides both the value and its title, so 35 is shown and -1
	 * is hidden.
	 */
	private void updateWeather(TextView pmTitleView, Boolean isLocCityWeather,
			int temperature, int humidity, int pm25) {
		if (isLocCityWeather) {
			weatherTemp.setText(getString(R.string.temprature_frame,
					temperature));
			pm25Text.setText(String.valueOf(pm25));
			pmTitleView.setVisibility(pm25 < 0 ? View.INVISIBLE : View.VISIBLE);
			pm25Text.setVisibility(pm25 >= 0 ? View.VISIBLE
					: View.INVISIBLE);
			humidityText.setText(getString(R.string.humidity_frame, humidity));
			weatherView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Stores a newly delivered ad and marks it pending, so that its first successful display is
	 * reported.
	 */
	private void setAdInfo(AdInfo adInfo) {
		this.adInfo = adInfo;
		adPending = true;
		updateAdView();
	}

	/**
	 * Ad loader callback that passes the loaded ad to setAdInfo.
	 */
	final class AdCallback extends AsyncLoadAdListener {

		public AdCallback(ACRCActivityKKV52 activity) {
			super(activity);
		}

		@Override
		public void onAdvLoaded(AdInfo info) {
			setAdInfo(info);
		}
	}

	/**
	 * Dismisses the popup it was built with when that popup's mask is tapped.
	 */
	final class MaskDismissListener implements View.OnClickListener {
		private PopupWindow popup;

		MaskDismissListener(PopupWindow popup) {
			this.popup = popup;
		}

		@Override
		public void onClick(View v) {
			this.popup.dismiss();
		}
	}

	final class AdDetailClickListener implements View.OnClickListener {
		private ACRCActivityKKV52 activity;

		AdDetailClickListener(ACRCActivityKKV52 activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.showAdDetailNow();
		}
	}

	final class AdImageClickListener implements View.OnClickListener {
		private ACRCActivityKKV52 activity;

		AdImageClickListener(ACRCActivityKKV52 activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.showAdDetail();
		}
	}

	final class AdCloseClickListener implements View.OnClickListener {
		private ACRCActivityKKV52 activity;

		AdCloseClickListener(ACRCActivityKKV52 activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.closeAd();
		}
	}

	final class WeatherClickListener implements View.OnClickListener {
		private ACRCActivityKKV52 activity;

		WeatherClickListener(ACRCActivityKKV52 activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.openWeatherAppNow();
		}
	}

	/**
	 * Receives the result of the config load started in initViews. On success it pushes the
	 * config's weather figures into updateWeather; on failure the strip is left unchanged.
	 */
	final class PmTitleCallback implements ConfigLoader.Callback {
		private ACRCActivityKKV52 activity;
		private TextView pmTitleView;

		public PmTitleCallback(ACRCActivityKKV52 activity, TextView pmTitleView) {
			this.activity = activity;
			this.pmTitleView = pmTitleView;
		}

		@Override
		public void onSuccess() {
			activity.updateWeather(pmTitleView, ConfigLoader.getInstance().isLocCityWeather(),
					ConfigLoader.getInstance().getTemperature(), ConfigLoader.getInstance().getHumidity(),
					ConfigLoader.getInstance().getPm25());
		}

		@Override
		public void onFailure() {
		}
	}

	/**
	 * Grid adapter over expandKeys; each item is rebound on every getView, and clicks act directly
	 * on the manager.
	 */
	final class AcKeyAdapter extends BaseAdapter {

		/**
		 * key.b goes through KeyNameFormatter for the label, and key.a is the code the manager is
		 * queried with. A key the manager reports as unusable is shown unselected with no tag. For
		 * a usable key, a state above zero marks it selected, and the numeric tag appears only for
		 * keys with more than two states, so state 2 on such a key shows "2".
		 */
		private void bindKeyView(View itemView, a_2 key) {
			TextView text = (TextView) itemView.findViewById(R.id.text);
			text.setText(KeyNameFormatter.format(key.b));
			TextView tag = (TextView) itemView.findViewById(R.id.tag);

			boolean selected = false;
			boolean showTag = false;
			if (acManager.isExpandCanUse(key.a)) {
				boolean multiState = acManager.isMoreTwoStateKey(key.a);
				boolean canClose = acManager.isExpandKeyCanClose(key.a);
				int state = acManager.getExpandKeyState(key.a);
				LogUtil.d(logTag, "key= + "+key.b+", canClose=" + canClose+", multiState="+multiState+", state="+state);
				tag.setText(String.valueOf(state));
				selected = state > 0;
				showTag = state > 0 && multiState; 
			}

			text.setSelected(selected);
			tag.setVisibility(showTag ? View.VISIBLE : View.GONE);
		}

		/**
		 * An unusable key only gets the toast naming its allowed modes. A usable key advances its
		 * state, redraws its own cell, then refreshes the buttons and panel and sends IR.
		 */
		private void onKeyClicked(a_2 key, View itemView) {
			if (!acManager.isExpandCanUse(key.a)) {
				showModeToast(KeyNameFormatter.format(key.b), key.a);
			} else {
				acManager.changeExpandKeyState(key.a);
				bindKeyView(itemView, key);

				refreshButtons();
				displayPanel.updateAcState();
				sendIrPattern();
			}
		}

		@Override
		public int getCount() {
			return expandKeys.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.ac_extra_key_item, null);
			}
			final a_2 key = expandKeys.get(position);
			bindKeyView(convertView, key);
			// A new listener is set on every bind, so a recycled cell always acts on the key at
			// its current position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onKeyClicked(key, v);
				}
			});
			return convertView;
		}

	}

	/**
	 * Builds the toast text for a key that cannot be used now. With a non-empty mode list and a
	 * non-negative key code, mode types 0 to 4 are mapped to names, each followed by "/", and the
	 * text after the last slash is cut off: types [0, 4] give the cold name, a slash, then the dry
	 * name. The sleep button passes -1, so it always gets the generic message.
	 */
	private void showModeToast(String curKeyName, int keycode) {
		List<Integer> expandKeySupportModel = acManager.getExpandKeySupportModel(keycode);
		String msg = null;
		if (null != expandKeySupportModel && expandKeySupportModel.size() != 0 && keycode >= 0) {
			StringBuffer modeNames = new StringBuffer();
			for (int modelType : expandKeySupportModel) {
				if (modelType == 0) {
					modeNames.append(getString(R.string.ac_mode_cold)).append(
							"/");
				} else if (modelType == 1) {
					modeNames.append(getString(R.string.ac_mode_hot)).append(
							"/");
				} else if (modelType == 2) {
					modeNames.append(getString(R.string.ac_mode_auto)).append(
							"/");
				} else if (modelType == 3) {
					modeNames.append(getString(R.string.ac_mode_fan)).append(
							"/");
				} else if (modelType == 4) {
					modeNames.append(getString(R.string.ac_mode_dry)).append(
							"/");
				}
			}
			msg = getString(R.string.to_be_used_in_these_modes, curKeyName,
					modeNames.substring(0, modeNames.lastIndexOf("/")));
		} else {
			msg = getString(R.string.cannot_be_used_in_current_mode, curKeyName);
		}
		// The previous toast is cancelled so that rapid taps replace the message instead of
		// queueing behind it.
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Back closes the timer popup first, then the extra popup, and leaves the activity only when
	 * neither is showing.
	 */
	@Override
	public void onBackPressed() {
		if (timerPopup != null && timerPopup.isShowing()) {
			timerPopup.hidePopup();
		} else if (extraPopup != null && extraPopup.isShowing()) {
			extraPopup.hidePopup();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_kk_ac_v52;
	}

	@Override
	protected void initViews() {
		super.initViews();

		advImage = (ImageView) findViewById(R.id.adv_image);
		advGroup = findViewById(R.id.adv_group);
		advSubtitleGroup = findViewById(R.id.adv_subtitle_group);
		advSubtitle = (TextView) findViewById(R.id.adv_subtitle);
		advCornerBottom = (ImageView) findViewById(R.id.adv_corner_bottom);
		advCornerTop = (ImageView) findViewById(R.id.adv_corner_top);
		advDetail = (TextView) findViewById(R.id.adv_detail);
		advCloseBtn = (ImageView) findViewById(R.id.adv_close_btn);
		
		displayPanel = (KKACDisplayPanel) findViewById(R.id.ac_display_panel);
		powerText = (TextView) findViewById(R.id.ac_command_power);
		heatUpView = findViewById(R.id.ac_command_heat_up);
		heatDownView = findViewById(R.id.ac_command_heat_down);
		windSpeedView = findViewById(R.id.ac_command_wind_speed);
		windDirectView = findViewById(R.id.ac_command_wind_direct);
		sweepWindView = findViewById(R.id.ac_command_sweep_wind);
		timerView = findViewById(R.id.ac_command_timer);
		sleepView = findViewById(R.id.ac_command_sleep);
		extraView = findViewById(R.id.ac_command_extra);

		timerPopup = new TimerPopup(this);
		extraPopup = new ExtraKeyPopup(this);

		weatherView = findViewById(R.id.weather_view);
		weatherTemp = (TextView) findViewById(R.id.weather_temp);
		pm25Text = (TextView) findViewById(R.id.pm_2_5);
		humidityText = (TextView) findViewById(R.id.humidity);

		tempTitle = (TextView) findViewById(R.id.temp_title);
		pm25Title = (TextView) findViewById(R.id.pm_25_title);
		humidityTitle = (TextView) findViewById(R.id.humidity_title);
		TextView pmTitleView = (TextView) findViewById(R.id.pm_25_title);
		ConfigLoader.getInstance().load(new PmTitleCallback(this, pmTitleView));
		weatherView.setOnClickListener(new WeatherClickListener(this));
	}

	/**
	 * Writes the manager's state into the device's record and saves the device; it is skipped when
	 * the model or the manager is missing. The serialized state string is stored only for devices
	 * not using local IR, and if serialization throws, the initial value is stored. Power, mode,
	 * temperature and the panel's wind direction are stored whenever the null check passes.
	 */
	private void saveAcState() {
		if (deviceModel != null && acManager != null) {
			ACRecord ar = deviceModel.getState();
			boolean isUseLocalIr = ((DeviceRecord) deviceModel.deviceInfo).isLocalIr();
			if (!isUseLocalIr) {
				String acState = "";
				try {
					acState = acManager.getACStateV2InString();
				} catch (Throwable e) {
					e.printStackTrace();
				}
				LogUtil.d(logTag, "save acState: " + acState);
				ar.acState = acState;
			}
			ar.powerOff = acManager.getPowerState() == 1;
			ar.mode = acManager.getCurModelType();
			ar.temperature = acManager.getCurTemp();
			ar.windDirection = displayPanel.getwindDirection();
			DeviceRegistry.DeviceManager.getInstance().saveDevice(deviceModel);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Checks the ad config on each start so an ad load can begin, then starts tracking for
		// this page.
		checkAdConfig();
		EventTracker.startSession();
		EventTracker.trackPage("AC_panel");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saving here persists the state every time the screen leaves view.
		saveAcState();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared after destruction; updateAdView checks for null before using it.
		acManager = null;
	}

	/**
	 * Enables each button from the manager's capabilities in the current state. The power label is
	 * chosen by whether the power state equals 1.
	 */
	private void refreshButtons() {
		if (acManager.getPowerState() == 1) {
			powerText.setText(R.string.ac_power_on);
		} else {
			powerText.setText(R.string.ac_power_off);
		}

		if (acManager.isTempCanControl()) {
			heatUpView.setEnabled(true);
			heatDownView.setEnabled(true);
		} else {
			heatUpView.setEnabled(false);
			heatDownView.setEnabled(false);
		}
		
		LogUtil.d(logTag, "isTimeingCanUse = " + acManager.isTimeingCanUse() );
		if (acManager.isTimeingCanUse()) {
			timerView.setEnabled(true);
		} else {
			timerView.setEnabled(false);
		}

		// expand key 22 is the sleep key
		if (acManager.isExpandCanUse(22)) {
			sleepView.setEnabled(true);
		} else {
			sleepView.setEnabled(false);
		}

		if (expandKeys != null && expandKeys.size() > 0) {
			extraView.setEnabled(true);
		} else {
			extraView.setEnabled(false);
		}

		if (acManager.isWindSpeedCanControl()) {
			windSpeedView.setEnabled(true);
		} else {
			windSpeedView.setEnabled(false);
		}
		// The up-down direction type controls two buttons: swing-only disables both, fix-only
		// enables only the direction button, and any other type enables both.
		ACStateV2.UDWindDirectType directType = acManager.getCurUDDirectType();
		if (directType == ACStateV2.UDWindDirectType.UDDIRECT_ONLY_SWING) {
			LogUtil.d(logTag, "wind directType UDDIRECT_ONLY_SWING");
			windDirectView.setEnabled(false);
			sweepWindView.setEnabled(false);
		} else if (directType == ACStateV2.UDWindDirectType.UDDIRECT_ONLY_FIX) {
			LogUtil.d(logTag, "wind directType UDDIRECT_ONLY_FIX");
			windDirectView.setEnabled(true);
			sweepWindView.setEnabled(false);
		} else {
			LogUtil.d(logTag, "wind directType UDDIRECT_FULL");
			windDirectView.setEnabled(true);
			sweepWindView.setEnabled(true);
		}
	}

	/**
	 * The power state is read before the switch. For any button except power, timer and extra, a
	 * state of 1 is toggled first, so pressing temperature up in that state changes the power and
	 * raises the temperature, and both changes go out in the single IR send at the end.
	 */
	@Override
	public void onClick(View v) {
		int oldPower = acManager.getPowerState();
		if (v.getId() != R.id.ac_command_power && v.getId() != R.id.ac_command_timer 
				&& v.getId() != R.id.ac_command_extra && oldPower == 1) {
			acManager.changePowerState();
		}
		switch (v.getId()) {
		case R.id.ac_command_power:
			acManager.changePowerState();
			break;
		case R.id.ac_command_heat_up:
			acManager.increaseTmp();
			break;
		case R.id.ac_command_heat_down:
			acManager.decreaseTmp();
			break;
		case R.id.ac_command_wind_speed:
			acManager.changeWindSpeed();
			break;
		case R.id.ac_command_wind_direct:
			acManager.changeUDWindDirect(ACStateV2.UDWindDirectKey.UDDIRECT_KEY_FIX);
			// Only the panel's own counter is advanced here; the manager receives the fix key.
			displayPanel.windDirection++;
			break;
		case R.id.ac_command_sweep_wind:
			acManager.changeUDWindDirect(ACStateV2.UDWindDirectKey.UDDIRECT_KEY_SWING);
			break;
		case R.id.ac_command_timer:
			// Timer and extra only open their popups, and they return before the refresh and IR
			// send.
			toggleTimerPopup();
			return;
		case R.id.ac_command_extra:
			toggleExtraPopup();
			return;
		case R.id.ac_command_sleep:
			// When key 22 is unusable in the current mode, a toast is shown and the method returns
			// without sending anything.
			if (!acManager.isExpandCanUse(22)) {
				showModeToast(
						getResources().getString(R.string.sleep), -1);
				return;
			}
			acManager.changeExpandKeyState(22);
			break;
		case R.id.ac_command_model:
			acManager.changeACModel();
			break;
		}
		// Shared tail for every state change: the buttons, panel and ad are updated before the new
		// IR pattern is sent.
		refreshButtons();
		displayPanel.updateAcState();
		updateAdView();
		sendIrPattern();
	}

	/**
	 * Sends the manager's whole current pattern rather than a single key, at the remote's
	 * frequency.
	 */
	private void sendIrPattern() {
		if (remoteInfo != null) {
			AppConfig.getIrSender().send(remoteInfo.frequency, 
					acManager.getACIRPatternIntArray(), true);
		}
	}

	private void toggleExtraPopup() {
		if (extraPopup.isShowing()) {
			extraPopup.hidePopup();
		} else {
			extraPopup.showPopup();
		}
	}

	private void toggleTimerPopup() {
		if (timerPopup.isShowing()) {
			timerPopup.hidePopup();
		} else {
			timerPopup.showPopup();
		}
	}

	/**
	 * Greys all weather texts plus the title, action text and back icon; updateAdView calls it on
	 * every path that hides the ad.
	 */
	private void dimWeatherViews() {
		int grey = getResources().getColor(R.color.black_40_percent);
		weatherTemp.setTextColor(grey);
		pm25Text.setTextColor(grey);
		humidityText.setTextColor(grey);
		tempTitle.setTextColor(grey);
		pm25Title.setTextColor(grey);
		humidityTitle.setTextColor(grey);
		TextView gotoWeather = (TextView) findViewById(R.id.goto_weather);
		gotoWeather.setTextColor(grey);
		setTitleColor(R.color.black_40_percent);
		setActionTextColor(R.color.black_40_percent);
		setBackIcon(R.drawable.btn_back_grey_v5);
	}

	/**
	 * Decides on each state change whether the ad is visible. The ad is hidden and the weather
	 * strip greyed when ads are not allowed, when the network type is anything other than 1, when
	 * the slot is disabled, when the manager is gone or its power state is 0, or when a timer is
	 * both usable and set. Otherwise the subtitle and corner images are filled from adInfo and the
	 * main image is loaded.
	 */
	void updateAdView() {
		LogUtil.d(logTag, "updateAdvView");
		if(!AppConfig.isAdAllowed() ||  ConnectionUtil.getNetworkType(getBaseContext())!= 1
				){
			advGroup.setVisibility(View.INVISIBLE);
			dimWeatherViews();
			return;
		}
		boolean isAdEnable  =  AdManager.getInstance().isAdEnabled("1.1.f.4");
		if(!isAdEnable){
			advGroup.setVisibility(View.INVISIBLE);
			dimWeatherViews();
			return;
		}
		 if (acManager != null && acManager.getPowerState() != 0) {
			if (adInfo != null && adInfo.getImageUrl() != null) {
				 if (adInfo.getSubTitle() != null
						&& adInfo.getSubTitle().length() > 0) {
					advSubtitle.setText(adInfo.getSubTitle());
					advSubtitleGroup.setVisibility(View.VISIBLE);
					advDetail.setOnClickListener(new AdDetailClickListener(this));
				} else {
					advSubtitleGroup.setVisibility(View.INVISIBLE);
				}
				if (adInfo.getCornerBottom() != null
						&& adInfo.getCornerBottom().length() > 0) {
					ImageLoader
							.with(getBaseContext())
							.load(adInfo.getCornerBottom())
							.into(advCornerBottom);
					advCornerBottom.setVisibility(View.VISIBLE);
				} else {
					advCornerBottom.setVisibility(View.INVISIBLE);
				}
				advCloseBtn.setVisibility(View.GONE);
				if (adInfo.getCornerTop() != null
						&& adInfo.getCornerTop().length() > 0) {
					ImageLoader
							.with(getBaseContext())
							.load(adInfo.getCornerTop())
							.into(advCornerTop);
					advCornerTop.setVisibility(View.VISIBLE);
				} else {
					 // The close button appears only when there is no top corner image and the ad
					 // target is an Intenter whose closeable value is 1.
					 if (adInfo.getTargetInfo() != null && adInfo.getTargetInfo() instanceof AdInfo.Intenter) {
                         AdInfo.Intenter intenterInfo = (AdInfo.Intenter)adInfo.getTargetInfo();
                         if (intenterInfo.getCloseable() == 1) {
                        	 advCloseBtn.setVisibility(View.VISIBLE);
                        	 advCloseBtn.setOnClickListener(new AdCloseClickListener(this));
                         }
                     }
					 advCornerTop.setVisibility(View.INVISIBLE);
				}

				if (acManager != null
						&& acManager.getPowerState() != 0
						&& (!acManager.isTimeingCanUse() || !acManager
								.isHsBeenSet())) {
					LogUtil.d(logTag, "show");
					advGroup.setVisibility(View.VISIBLE);
					ImageLoadConfig.ImageLoadRequest request = ImageLoader
							.with(getBaseContext())
							.load(adInfo.getImageUrl());
					request.listener = new ImageLoadCallback.OnLoadCompleteListener() {
						@Override
						public void onLoadComplete(boolean success,
								ImageView view, Object imageId) {
							LogUtil.d(logTag, "onLoadComplete");
							// A failed load hides the whole ad group; a successful one reports the
							// ad shown and clears adPending, so the report happens once per
							// setAdInfo.
							if (!success) {
								advGroup.setVisibility(View.INVISIBLE);
							} else if (adPending) {
								adPending = false;
								AdManager.reportShown(adInfo);
							}
						}
					};
					request.into(advImage);
				} else {
					LogUtil.d(logTag, "hide");
					advGroup.setVisibility(View.INVISIBLE);
					dimWeatherViews();
				}
				advImage.setOnClickListener(new AdImageClickListener(this));
			} else {
				// With no ad or no image URL, only the image is hidden, not the whole group.
				advImage.setVisibility(View.INVISIBLE);
				dimWeatherViews();
			}
		} else {
			advGroup.setVisibility(View.INVISIBLE);
			dimWeatherViews();
		}
	}

	/**
	 * Closes the slot in AdManager, then reruns updateAdView so the view matches the slot's new
	 * state.
	 */
	private void closeAd() {
		AdManager.getInstance().closeAd("1.1.f.4");
		updateAdView();
	}

	/**
	 * Same launch-and-track steps as openWeatherAppNow.
	 */
	private void openWeatherAppNow2() {
		StatEvent event = new StatEvent("MiWeather");
		Intent intent = getPackageManager().getLaunchIntentForPackage(
				"com.miui.weather2");
		if (intent != null) {
			startActivity(intent);
			event.success = true;
		}
		EventTracker.track(event);
	}

	/**
	 * Reached from the subtitle's detail link, which updateAdView wires only while an ad with a
	 * subtitle is shown.
	 */
	private void showAdDetailNow() {
		AdManager.getInstance();
		AdManager.openAd(adInfo);
	}

	/**
	 * Reached from the ad image click; opens the ad only once one has been delivered.
	 */
	private void showAdDetail() {

		if (adInfo != null) {
			AdManager.getInstance();
			AdManager.openAd(adInfo);
		}

	}

	/**
	 * Runs from onStart behind the same allowed-and-network gate as updateAdView. A disabled slot
	 * hides the ad group entirely; an enabled one starts an async load whose callback ends in
	 * setAdInfo.
	 */
	private void checkAdConfig() {
		if(!AppConfig.isAdAllowed() || ConnectionUtil.getNetworkType(getBaseContext())!= 1){
			return;
		}
		if (!AdManager.getInstance().isAdEnabled("1.1.f.4")) {
			advGroup.setVisibility(View.GONE);
		} else {
			AdLoader.loadAd("acrc", true, new AdCallback(this));
		}
	}

	/**
	 * Launches the app with the fixed package name when the package manager returns a launch
	 * intent for it. The attempt is always tracked, with success set only when the intent existed.
	 */
	private void openWeatherAppNow() {
		StatEvent event = new StatEvent("MiWeather");
		Intent intent = getPackageManager().getLaunchIntentForPackage(
				"com.miui.weather2");
		if (intent != null) {
			startActivity(intent);
			event.success = true;
		}
		EventTracker.track(event);
	}
}
