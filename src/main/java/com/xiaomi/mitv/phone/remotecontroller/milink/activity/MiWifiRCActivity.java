/*
 * Drives a phone remote-control screen for a networked TV or box: it picks a panel layout, wires
 * the panel's buttons, and adds TV power by infrared, volume and mute, voice input, screenshots
 * and an installed-app popup to the base remote activity. Per-device state (selected TV,
 * quick-added power code and brand, mute flag, volume) lives in separate SharedPreferences files
 * keyed by the device MAC from the launching intent. Volume changes go through a MilinkController
 * created in onRemoteReady; mute and unmute set a request flag, query the volume, and finish in
 * onVolumeReceived when the reading arrives. The TV power code comes from a stored TV device or
 * from the quick-added code saved after BrandListActivity returns. When neither exists, the power
 * button opens a selection list or that matching flow.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import android.view.WindowManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.xiaomi.mitv.phone.assistant.activity.ScreenShotPictureActivity;
import com.xiaomi.mitv.phone.remotecontroller.utils.ScreenShotHelper;
import com.xiaomi.mitv.phone.assistant.activity.VideoAlbumListActivity;
import com.xiaomi.mitv.phone.assistant.activity.VideoDetailActivity;
import com.xiaomi.mitv.phone.assistant.app.AppLocalManager;
import com.xiaomi.mitv.phone.assistant.app.AppSessionHolder;
import com.xiaomi.mitv.phone.assistant.ui.popup.InstalledAppItemListener;
import com.xiaomi.mitv.phone.assistant.ui.popup.InstalledAppPopup;
import com.xiaomi.mitv.phone.assistant.ui.popup.VoicePopup;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.SettingsActivityV50;
import com.xiaomi.mitv.phone.remotecontroller.common.cache.RcDeviceCache;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.AppCacheModel;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceBase;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceModel;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.IrDeviceInfo;
import com.xiaomi.mitv.phone.remotecontroller.common.ir.IrSenderManager;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.BrandListActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.panel.RcPanel;
import com.xiaomi.mitv.phone.remotecontroller.ir.model.BrandInfo;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.DefaultIrCode;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.IrCodeParser;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.data.IRData;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.DKDeviceTypeLoader;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.RemoteControlView;
import com.xiaomi.mitv.phone.remotecontroller.key.RemoteKeySender;
import com.xiaomi.mitv.phone.remotecontroller.milink.MilinkController;
import com.xiaomi.mitv.phone.remotecontroller.stats.DeviceRecord;
import com.xiaomi.mitv.phone.remotecontroller.stats.tracker.EventTracker;
import com.xiaomi.mitv.phone.remotecontroller.utils.ConnectionUtil;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;
import com.xiaomi.mitv.phone.remotecontroller.utils.SloganPrefs;
import com.xiaomi.mitv.phone.remotecontroller.voice.VoiceController;
import com.xiaomi.mitv.socialtv.common.net.NetResponses;

import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import valdezo.valdezo.R;

/**
 * Panel layout choice happens in createRemoteControlView, button wiring in onCreate, and
 * device-dependent setup in onRemoteReady; rcPanel must be set before onCreate's body reaches the
 * panel buttons.
 */
public class MiWifiRCActivity
  extends MiboxBaseRCActivity
{
  private static final String TAG = "MiWifiRCActivity";
  /**
   * The %s slot takes a host, and the request goes to port 6095.
   */
  private static final String SEARCH_URL_FORMAT = "http://%s:6095/search?action=query&queryjson=";
  private static final String SEARCH_QUERY_FORMAT = "{\"text\":\"%s\",\"action\":\"QUERY\",\"domain\":\"video\",\"name\":\"%s\"}";
  public static final String EXTRA_OTT = "ott";
  public static final String EXTRA_TYPE = "type";
  public static final String EXTRA_PUSH_DATA = "mitv_push_data";
  public static final String KEY_GITV_MEDIA_ID = "gitv_media_id";
  public static final String KEY_CNTV_MEDIA_ID = "cntv_media_id";
  public static final String KEY_MEDIA_NAME = "media_name";
  public static final String KEY_MEDIA_POSTER = "media_poster";
  public static final String KEY_GITV_TOPIC_ID = "gitv_topic_id";
  public static final String KEY_CNTV_TOPIC_ID = "cntv_topic_id";
  public static final String KEY_TOPIC_NAME = "topic_name";
  public static final String KEY_INSTALL_TEMP = "install_temp";
  public static final String KEY_INSTALLED_BY_RC = "installed_by_rc";
  /**
   * Request code for BrandListActivity from startTvPowerMatch; onActivityResult compares against
   * the literal 10.
   */
  protected static final int REQUEST_TV_POWER = 10;
  /**
   * Matches the literal 111 used by onCaptureClick and onRequestPermissionsResult.
   */
  private static final int REQUEST_WRITE_STORAGE = 111;
  View voiceButton;
  private String deviceType;
  /**
   * Assigned by createRemoteControlView and read throughout this class without null checks.
   */
  RcPanel rcPanel;
  /**
   * Takes the panel's capture click (RcPanel.captureScreen): the TV's screen is saved on the phone
   * and shown.
   */
  View.OnClickListener panelListener = view -> {
    ParcelDeviceData device = getCurrentDevice();
    if (device != null)
      ScreenShotHelper.takeScreenShot(this, device.ip, device, (code, path) -> {
        // Only a result code of 0 from the helper opens the saved picture; other codes show
        // nothing.
        if (code == 0)
          startActivity(new Intent(this, ScreenShotPictureActivity.class).putExtra(ScreenShotPictureActivity.EXTRA_PATH, path));
      });
  };
  private RcDeviceCache deviceCache;
  private long resumeTime;
  private Handler handler;
  View tvSelectPopup;
  /**
   * Power code sent by the TV power button; null makes that button open the TV list or the
   * matching flow instead.
   */
  IRData tvPowerIr;
  /**
   * Each of these preference files maps a device MAC to one value: selected TV id, quick power
   * code JSON, its brand, mute flag and volume, in that order.
   */
  private SharedPreferences tvPowerPrefs;
  private SharedPreferences tvPowerIrPrefs;
  private SharedPreferences tvBrandPrefs;
  private SharedPreferences mutePrefs;
  private SharedPreferences volumePrefs;
  InstalledAppPopup installedAppPopup;
  VoicePopup voicePopup;
  /**
   * Press start in milliseconds, reset to 0 on release.
   */
  long voicePressTime;
  private float touchDownY;
  VoiceController voiceController;
  /**
   * Cached copy of the persisted control mode: 0 shows the direction pad, any other value the
   * gesture pad.
   */
  private int ctrlMode;
  protected int panelState;
  private String searchText = "";
  /**
   * When true, the TV list gains a quick-code row right after the stored TVs.
   */
  boolean hasQuickTvPower = false;
  /**
   * Brand shown in the quick-code row; loaded together with the quick code and saved alongside it.
   */
  private String tvBrand = "";
  private boolean pendingSearch = false;
  String mac = "";
  /**
   * Last reported level; while muted it keeps the level from before muting so unmute can restore
   * it.
   */
  int volume = 0;
  boolean muted = false;
  /**
   * One-shot flags read by the next onVolumeReceived call and cleared there.
   */
  boolean muteRequested = false;
  boolean unmuteRequested = false;
  private MilinkController milinkController = null;
  /**
   * Set when onNewIntent relaunches for another device, so onDestroy leaves the current device id
   * alone.
   */
  private boolean restarting = false;

  /**
   * Refreshes the sender's vibrate flag from settings, then sends mute; does nothing while
   * remoteController is null.
   */
  private void applyVibrateSetting()
  {
    if (this.remoteController != null)
    {
      RemoteKeySender sender = this.remoteController;
      sender.setVibrateEnabled(ConnectionUtil.isVibrateEnabled(this));
      sender.sendMute();
    }
  }

  private void onTvSelectPopupClick()
  {
    this.tvSelectPopup.setVisibility(View.GONE);
  }

  /**
   * Posted 200 ms after a TV row is chosen in onTvSelected.
   */
  private void hideTvSelectPopupAfterSelect()
  {
    this.tvSelectPopup.setVisibility(View.GONE);
  }

  private void hideTvSelectPopupAfterQuickAdd()
  {
    this.tvSelectPopup.setVisibility(View.GONE);
  }

  /**
   * Both mode actions toggle the mode; the two handlers differ only in which icon
   * updateCtrlModeAction showed.
   */
  private void onTouchModeActionClick()
  {
    toggleCtrlMode();
  }

  private void onRemoteModeActionClick()
  {
    toggleCtrlMode();
  }

  private static void onVoiceButtonClick()
  {
    LogUtil.trace();
  }

  private void enableVoiceButton()
  {
    this.voiceButton.setEnabled(true);
  }

  /**
   * Passes entry 2 and the MAC read from the launching intent.
   */
  private void openSettings()
  {
    Intent intent = new Intent(this, SettingsActivityV50.class);
    intent.putExtra("entry", 2);
    intent.putExtra("device_model_mac", this.mac);
    startActivity(intent);
  }

  private void onActionBarBackClick()
  {
    onBackPressed();
  }

  /**
   * Shows the popup when hidden and dismisses it otherwise. Before showing, it refreshes the app
   * list and rebuilds the grid pages only when the set of package names differs from the set shown
   * last time.
   */
  private void toggleInstalledAppPopup()
  {
    EventTracker.logEvent("click_rc_apps");
    if (!this.installedAppPopup.isShowing())
    {
      InstalledAppPopup popup = this.installedAppPopup;
      String deviceMac = this.mac;
      View decorView = getWindow().getDecorView();
      if (!popup.isShowing())
      {
        // Asks for a refresh, then reads whatever list is cached for this MAC.
        AppLocalManager.getInstance().refreshCurrentApps(false);
        AppLocalManager.getInstance();
        List<AppLocalManager.LocalAppItem> apps = AppLocalManager.getCachedApps(deviceMac);
        boolean hasApps;
        if ((apps != null) && (apps.size() > 0))
        {
          // Order and duplicates are ignored: two lists with the same package names compare equal.
          HashSet<String> packages = new HashSet<>();
          for (AppLocalManager.LocalAppItem app : apps)
          {
            if ((app != null) && (app.getAppPkgName() != null))
              packages.add(app.getAppPkgName());
          }
          // An unchanged set skips rebuilding, and the existing pages are shown as they are.
          if (packages.equals(popup.installedPackages))
          {
            LogUtil.log("InstalledAppPopup", "local app not change");
            hasApps = true;
          }
          else
          {
            popup.installedPackages.clear();
            popup.installedPackages.addAll(packages);
            int size = apps.size();
            // 12 apps per page
            int pageCount;
            // Rounds up: 25 apps give 25 / 12 = 2 with remainder 1, so 3 pages; 24 apps give
            // exactly 2.
            if (size % 12 == 0)
              pageCount = size / 12;
            else
              pageCount = size / 12 + 1;
            // Pages are only added in this method; with fewer apps than before, the extra
            // GridViews stay in pages but are not filled or counted.
            if (popup.pages.size() < pageCount)
            {
              int missing = pageCount - popup.pages.size();
              for (int n = 0; n < missing; n++)
              {
                List<GridView> pages = popup.pages;
                Context context = popup.context;
                GridView page = (GridView) LayoutInflater.from(context).inflate(R.layout.gridview_popup_install_app, null);
                page.setAdapter(popup.new AppGridAdapter(context));
                page.setOnItemClickListener(new InstalledAppItemListener(popup, context));
                pages.add(page);
              }
            }
            LogUtil.log("InstalledAppPopup", "total:" + size + ",page:" + pageCount + ",view:" + popup.pages.size());
            for (int page = 0; page < pageCount; page++)
            {
              // For 25 apps, page 2 covers start 24 to end min(36, 25) = 25, a single app.
              int start = page * 12;
              int next = start + 12;
              int end = next > size ? size : next;
              // subList returns a view backed by apps, so the adapters share the cached list
              // rather than copies.
              GridView view = popup.pages.get(page);
              ((InstalledAppPopup.AppGridAdapter) view.getAdapter()).setApps(apps.subList(start, end));
              ((InstalledAppPopup.AppGridAdapter) view.getAdapter()).notifyDataSetChanged();
            }
            // The indicator and popup learn the new page count only after all pages are filled.
            popup.pageIndicator.pageCount = pageCount;
            popup.pageIndicator.notifyDataSetChanged();
            popup.onPagesChanged(pageCount);
            hasApps = true;
          }
        }
        else
        {
          // An empty or missing list shows a toast instead of the popup.
          hasApps = false;
        }
        if (hasApps)
          popup.showAtLocation(decorView, 48, 0, 0);
        else
          Toast.makeText(popup.context, R.string.popup_installed_app_no_app, Toast.LENGTH_SHORT).show();
      }
    }
    else
    {
      this.installedAppPopup.dismiss();
    }
  }

  private void onVolumeDownClick()
  {
    // In signatureMode the key goes out as infrared to the device from
    // ConnectionUtil.resolveDevice, and the remote UI is only told a key was sent; otherwise the
    // remote UI sends it. 25 is Android's volume-down key code.
    if (signatureMode)
    {
      IrSenderManager.getInstance().sendKey(this, ConnectionUtil.resolveDevice(sharedDevice), 25);
      this.mRemoteUi.notifyKeySent();
    }
    else
    {
      this.mRemoteUi.sendKey(25);
    }
  }

  private void onVolumeUpClick()
  {
    if (signatureMode)
    {
      // 24 is Android's volume-up key code; the routing matches onVolumeDownClick.
      IrSenderManager.getInstance().sendKey(this, ConnectionUtil.resolveDevice(sharedDevice), 24);
      this.mRemoteUi.notifyKeySent();
    }
    else
    {
      this.mRemoteUi.sendKey(24);
    }
  }

  /**
   * Mute does not toggle directly: it sets a request flag and queries the volume, and
   * onVolumeReceived makes the change when the reading arrives. Without a milinkController the
   * query is skipped and the flag stays set.
   */
  private void onMuteClick()
  {
    if (!this.muted)
    {
      this.muteRequested = true;
      requestVolume();
    }
    else
    {
      this.unmuteRequested = true;
      requestVolume();
    }
  }

  /**
   * Lists all stored devices even when a power code is already loaded; returning true consumes the
   * long press, so no click follows it.
   */
  private boolean onTvPowerLongClick()
  {
    showTvSelectPopup(DeviceRegistry.DeviceManager.getInstance().getAllDevices());
    return true;
  }

  /**
   * With no power code, opens the matching flow when no devices are stored, or the selection list
   * otherwise. Any exception, including one from sending, is logged and swallowed.
   */
  private void onTvPowerClick()
  {
    try
    {
      IRData ir = this.tvPowerIr;
      if (ir == null)
      {
        List<DeviceModel> devices = DeviceRegistry.DeviceManager.getInstance().getAllDevices();
        if (devices.size() == 0)
        {
          startTvPowerMatch();
        }
        else
        {
          devices.size();
          showTvSelectPopup(devices);
        }
        EventTracker.logEventWithValue("click_rc_tv_power", "ConfigTVIR");
      }
      else
      {
        // Sends through the app-wide IR manager from AppConfig.
        AppConfig.getIrManager().sendIr(ir);
        EventTracker.logEventWithValue("click_rc_tv_power", "SendTVIR");
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  private void onCaptureClick()
  {
    // A disabled capture button, which onRemoteReady sets for some devices, makes the click do
    // nothing.
    if (this.rcPanel.captureButton.isEnabled())
    {
      // From API 23 storage writing is a runtime permission, and 0 is PERMISSION_GRANTED. The
      // answer arrives in onRequestPermissionsResult under code 111, which then captures.
      if ((Build.VERSION.SDK_INT >= 23) && (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != 0))
        requestPermissions(new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, 111);
      else
        this.rcPanel.captureScreen();
    }
  }

  /**
   * Only IR device entries change tvPowerIr; other base types leave it as it was. Types 10000 and
   * 10001 take the built-in default power code, and other types parse the stored IR JSON and take
   * its power key. A null device throws on device.base, so callers wrap this in try.
   */
  private void loadTvPowerIr(DeviceModel device)
  {
    DeviceBase base = device.base;
    if (base instanceof IrDeviceInfo)
    {
      if ((base.getType() != 10001) && (base.getType() != 10000))
      {
        JSONObject irData = ((IrDeviceInfo) base).getIrData();
        this.tvPowerIr = IrCodeParser.INSTANCE.parse(irData).keys.get("power");
      }
      else
      {
        this.tvPowerIr = new DefaultIrCode().powerCode;
      }
    }
  }

  /**
   * Stores code and brand under this.mac and marks the quick code as selected with id -1; with no
   * MAC nothing is saved, not even the selection.
   */
  private void saveQuickTvPowerIr(IRData ir)
  {
    if (!TextUtils.isEmpty(this.mac))
    {
      String json = ir.toJson().toString();
      this.tvPowerIrPrefs.edit().putString(this.mac, json).apply();
      this.tvBrandPrefs.edit().putString(this.mac, this.tvBrand).apply();
      saveSelectedTvId(-1);
    }
  }

  /**
   * The overlay is inflated and attached once, then reused; each call gives it a fresh adapter
   * over the given devices. Tapping the overlay outside the list hides it.
   */
  private void showTvSelectPopup(List<DeviceModel> devices)
  {
    if (this.tvSelectPopup == null)
    {
      this.tvSelectPopup = getLayoutInflater().inflate(R.layout.bind_tv2stb_sel_popup, null);
      addContentView(this.tvSelectPopup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      this.tvSelectPopup.setOnClickListener(view -> onTvSelectPopupClick());
    }
    this.tvSelectPopup.setVisibility(View.VISIBLE);
    ListView listView = (ListView) this.tvSelectPopup.findViewById(R.id.tv_list);
    TvPowerListAdapter adapter = new TvPowerListAdapter(devices);
    // addOnly switches the last row's label to the power-only wording.
    adapter.addOnly = true;
    listView.setAdapter(adapter);
    // Captures devices and adapter, so the click maps positions onto the same list the adapter
    // shows.
    listView.setOnItemClickListener((parent, view, position, id) -> onTvSelected(devices, adapter, position));
  }

  /**
   * Row positions follow the adapter: below devices.size() is a stored TV, devices.size() is the
   * quick-code row when hasQuickTvPower is set, and anything after is the add row. With 2 TVs and
   * a quick code, positions 0 and 1 pick TVs, 2 picks the quick code and 3 starts matching.
   */
  private void onTvSelected(List<DeviceModel> devices, TvPowerListAdapter adapter, int position)
  {
    if (position < devices.size())
    {
      int deviceId = devices.get(position).id;
      try
      {
        // Looks the device up again by id, so a device deleted since the list was built is skipped
        // without a toast.
        DeviceModel device = DeviceRegistry.DeviceManager.getInstance().getDeviceById(deviceId);
        if (device != null)
        {
          saveSelectedTvId(deviceId);
          loadTvPowerIr(device);
          Toast.makeText(this, getString(R.string.use_tv_power_key, device.name), Toast.LENGTH_LONG).show();
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      // Redraws the list so the highlight moves to the chosen row; the 200 ms delay lets that show
      // before the popup hides.
      adapter.notifyDataSetChanged();
      this.tvSelectPopup.postDelayed(() -> hideTvSelectPopupAfterSelect(), 200L);
    }
    else if (this.hasQuickTvPower && (position == devices.size()))
    {
      // Reloads the saved quick code from preferences rather than reusing the current tvPowerIr.
      this.tvPowerIr = loadQuickTvPowerIr();
      saveSelectedTvId(-1);
      this.tvSelectPopup.postDelayed(() -> hideTvSelectPopupAfterQuickAdd(), 200L);
    }
    else
    {
      // The add row hides the popup at once and starts BrandListActivity.
      startTvPowerMatch();
      this.tvSelectPopup.setVisibility(View.GONE);
    }
  }

  /**
   * Sends mute through the remote sender first, whether or not the state changes. Only a real
   * change persists the flag and the current volume under this.mac and swaps the mute icon.
   */
  private void setMuted(boolean mute)
  {
    if (this.remoteController != null)
    {
      RemoteKeySender sender = this.remoteController;
      sender.setVibrateEnabled(ConnectionUtil.isVibrateEnabled(this));
      sender.sendMute();
    }
    if (this.muted != mute)
    {
      this.muted = mute;
      if (!TextUtils.isEmpty(this.mac))
        this.mutePrefs.edit().putBoolean(this.mac, this.muted).apply();
      int currentVolume = this.volume;
      if (!TextUtils.isEmpty(this.mac))
        this.volumePrefs.edit().putInt(this.mac, currentVolume).apply();
      if (this.muted)
        this.rcPanel.setMuteIcon(R.drawable.ir_panel_wifiremote_muted);
      else
        this.rcPanel.setMuteIcon(R.drawable.ir_panel_btn_mute);
    }
  }

  /**
   * After masking with 0xff, action 0 is ACTION_DOWN and 1 is ACTION_UP; other actions are
   * ignored. Returning false leaves the event unconsumed.
   */
  private boolean onVoiceTouch(MotionEvent event)
  {
    LogUtil.trace();
    if (this.voicePopup == null)
      this.voicePopup = new VoicePopup(this, this.voiceButton);
    switch (event.getAction() & 0xff)
    {
      case 0:
      {
        LogUtil.trace();
        // Without RECORD_AUDIO on API 23 and later, the press only asks for it with request code
        // 0, and no recording starts.
        if ((Build.VERSION.SDK_INT >= 23) && (checkSelfPermission("android.permission.RECORD_AUDIO") != 0))
        {
          Toast.makeText(getBaseContext(), "\u8bed\u97f3\u9065\u63a7\u9700\u8981\u6253\u5f00\u5f55\u97f3\u6743\u9650", Toast.LENGTH_SHORT).show();
          requestPermissions(new String[] { "android.permission.RECORD_AUDIO" }, 0);
          break;
        }
        Toast.makeText(getBaseContext(), "\u5f00\u59cb\u5f55\u5236\u8bed\u97f3", Toast.LENGTH_SHORT).show();
        if (ConnectionUtil.isVibrateEnabled(this))
          ((Vibrator) getSystemService("vibrator")).vibrate(100L);
        // Press time is taken after the popup shows; the release branch measures against it.
        this.voicePopup.show(getWindow().getDecorView(), this.voiceButton);
        this.voicePressTime = new Date().getTime();
        if (this.voiceController != null)
          this.voiceController.start();
        EventTracker.logEvent("voice_ctrl");
        break;
      }
      case 1:
      {
        LogUtil.trace();
        // A release without the permission does nothing, matching a press that started no
        // recording.
        if ((Build.VERSION.SDK_INT >= 23) && (checkSelfPermission("android.permission.RECORD_AUDIO") != 0))
          break;
        if (this.voiceController != null)
          this.voiceController.stop();
        // The button stays disabled for 500 ms after release, so a new press cannot start during
        // that time.
        this.voiceButton.setEnabled(false);
        this.voicePopup.dismiss();
        // a press shorter than 400 ms is treated as too short to speak
        if (new Date().getTime() - this.voicePressTime < 400L)
          Toast.makeText(getBaseContext(), "\u8bf7\u6309\u4f4f\u8bed\u97f3\u952e\u8bf4\u8bdd", Toast.LENGTH_SHORT).show();
        else
          Toast.makeText(getBaseContext(), "\u6b63\u5728\u8fdb\u884c\u8bed\u97f3\u8bc6\u522b", Toast.LENGTH_SHORT).show();
        this.voicePressTime = 0L;
        this.voiceButton.postDelayed(() -> enableVoiceButton(), 500L);
        break;
      }
      default:
        break;
    }
    return false;
  }

  /**
   * Does what the stored-TV branch of onTvSelected does, without touching the popup: saves the id,
   * loads its power code and shows a toast naming the TV.
   */
  private void selectTvPower(int deviceId)
  {
    try
    {
      DeviceModel device = DeviceRegistry.DeviceManager.getInstance().getDeviceById(deviceId);
      if (device != null)
      {
        saveSelectedTvId(deviceId);
        loadTvPowerIr(device);
        Toast.makeText(this, getString(R.string.use_tv_power_key, device.name), Toast.LENGTH_LONG).show();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * The selected TV id is keyed by getCurrentMac(), not this.mac. -1 means the quick-added code.
   */
  private void saveSelectedTvId(int deviceId)
  {
    String deviceMac = getCurrentMac();
    if (!TextUtils.isEmpty(deviceMac))
      this.tvPowerPrefs.edit().putInt(deviceMac, deviceId).apply();
  }

  /**
   * Does nothing before onRemoteReady creates milinkController.
   */
  final void setVolume(int value)
  {
    if (this.milinkController != null)
      this.milinkController.setVolume(value);
  }

  private void saveVolume(int value)
  {
    if (!TextUtils.isEmpty(this.mac))
      this.volumePrefs.edit().putInt(this.mac, value).apply();
  }

  /**
   * A mute request remembers the reading, sets the TV volume to 0 and marks muted; reading 30
   * stores volume 30. An unmute request with reading 0 restores the stored level (30) and clears
   * muted only if that level is above 0. An unmute request with a positive reading sets
   * muteRequested and queries again, so the next reading takes the mute branch. With no request,
   * the reading is stored and muted follows it: 0 marks muted, a positive value clears it.
   */
  private void onVolumeReceived(int value)
  {
    if (this.muteRequested)
    {
      this.volume = value;
      this.muteRequested = false;
      // setVolume(0) goes out before setMuted, and volume still holds the earlier level for a
      // later unmute.
      setVolume(0);
      setMuted(true);
    }
    else if (this.unmuteRequested)
    {
      this.unmuteRequested = false;
      if (value > 0)
      {
        this.muteRequested = true;
        requestVolume();
      }
      else
      {
        setVolume(this.volume);
        if (this.volume > 0)
          setMuted(false);
      }
    }
    else
    {
      this.volume = value;
      if ((value > 0) && (this.muted))
        setMuted(false);
      if ((value == 0) && (!this.muted))
        setMuted(true);
    }
  }

  /**
   * Runs a SloganTask on the loader's executor with the ott extra, or -1 when it is absent or
   * unreadable. On an OK response it saves data.desc as the slogan; cached results are ignored and
   * parse errors are logged.
   */
  private void loadSlogan()
  {
    int ott = -1;
    try
    {
      ott = getIntent().getIntExtra("ott", -1);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    DKDeviceTypeLoader loader = DKDeviceTypeLoader.getInstance(this);
    DKDeviceTypeLoader.ResponseListener listener = new DKDeviceTypeLoader.ResponseListener()
    {
      @Override
      public final void onResponse(NetResponses.Status status, JSONObject result)
      {
        if (NetResponses.Status.OK.equals(status))
        {
          try
          {
            LogUtil.trace();
            SloganPrefs.saveSlogan(result.getJSONObject("data").getString("desc"));
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
      }

      @Override
      public final void onCacheLoaded(JSONObject result)
      {
      }
    };
    new DKDeviceTypeLoader.SloganTask(loader.appContext, listener, ott).executeOnExecutor(DKDeviceTypeLoader.EXECUTOR, new Void[0]);
  }

  /**
   * With voice disabled in AppConfig, only the audio control is disabled and no listeners or
   * controller are set. Otherwise audio is enabled for voiceType 1 or a platform VoiceController
   * supports, and a controller is created even with no known device, though it gets an IP only
   * when one is known.
   */
  private void setupVoiceButton()
  {
    if (!AppConfig.isVoiceEnabled())
    {
      this.rcPanel.setAudioEnabled(false);
    }
    else
    {
      ParcelDeviceData data = getCurrentDevice();
      if ((data != null) && ((data.voiceType == 1) || (VoiceController.isSupported(data.platform))))
        this.rcPanel.setAudioEnabled(true);
      else
        this.rcPanel.setAudioEnabled(false);
      this.voiceController = new VoiceController();
      if (data != null)
      {
        VoiceController controller = this.voiceController;
        getBaseContext();
        controller.init(data.ip);
      }
      // The touch listener handles press and release; the click listener only traces.
      this.voiceButton.setOnTouchListener((view, event) -> onVoiceTouch(event));
      this.voiceButton.setOnClickListener(view -> onVoiceButtonClick());
    }
  }

  /**
   * Flips by the cached ctrlMode: 0 becomes 1, any other value becomes 0. The new mode is
   * persisted before both update calls, which read it back.
   */
  final void toggleCtrlMode()
  {
    if (this.ctrlMode == 0)
    {
      ConnectionUtil.setCtrlMode(getBaseContext(), 1);
      updateCtrlModeAction();
      updateCtrlModeViews();
    }
    else
    {
      ConnectionUtil.setCtrlMode(getBaseContext(), 0);
      updateCtrlModeAction();
      updateCtrlModeViews();
    }
  }

  private void updateCtrlModeAction()
  {
    // Re-reading the persisted mode keeps ctrlMode in step with ConnectionUtil, which
    // toggleCtrlMode relies on.
    this.ctrlMode = ConnectionUtil.getCtrlMode(getBaseContext());
    if (this.ctrlMode == 0)
      setAction2(R.string.ctrl_mode_setting, R.drawable.ir_panel_btn_touch_mode, view -> onTouchModeActionClick());
    else
      setAction2(R.string.ctrl_mode_setting, R.drawable.ir_panel_btn_remote_mode, view -> onRemoteModeActionClick());
  }

  private void updateCtrlModeViews()
  {
    if (ConnectionUtil.getCtrlMode(getBaseContext()) == 0)
    {
      this.rcPanel.directionPad.setVisibility(View.VISIBLE);
      this.rcPanel.gesturePad.setVisibility(View.GONE);
    }
    else
    {
      this.rcPanel.directionPad.setVisibility(View.GONE);
      this.rcPanel.gesturePad.setVisibility(View.VISIBLE);
    }
  }

  private IRData getTvPowerIr()
  {
    return this.tvPowerIr;
  }

  /**
   * Same flow as onTvPowerClick: send the loaded code, or set one up first.
   */
  private void sendTvPower()
  {
    try
    {
      IRData ir = this.tvPowerIr;
      if (ir == null)
      {
        List<DeviceModel> devices = DeviceRegistry.DeviceManager.getInstance().getAllDevices();
        if (devices.size() == 0)
        {
          startTvPowerMatch();
        }
        else
        {
          devices.size();
          showTvSelectPopup(devices);
        }
        EventTracker.logEventWithValue("click_rc_tv_power", "ConfigTVIR");
      }
      else
      {
        AppConfig.getIrManager().sendIr(ir);
        EventTracker.logEventWithValue("click_rc_tv_power", "SendTVIR");
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Opens brand matching for TVs (type id 1) limited to the power key; the chosen code returns to
   * onActivityResult under request 10.
   */
  final void startTvPowerMatch()
  {
    BrandInfo typeInfo = new BrandInfo();
    typeInfo.typeId = 1;
    typeInfo.name = getResources().getString(R.string.tv);
    typeInfo.powerOnly = true;
    Intent intent = new Intent(this, BrandListActivity.class);
    intent.putExtra("type_info", typeInfo);
    intent.putExtra("only_match_tv_power", true);
    startActivityForResult(intent, 10);
  }

  /**
   * Returns -1 both when nothing is stored and when the quick code was chosen, so the adapter
   * highlights a quick-code row by default.
   */
  private int getSelectedTvId()
  {
    String deviceMac = getCurrentMac();
    return !TextUtils.isEmpty(deviceMac) ? this.tvPowerPrefs.getInt(deviceMac, -1) : -1;
  }

  /**
   * Also sets tvBrand from preferences as a side effect. Returns null with no MAC, no stored JSON
   * or unparseable JSON.
   */
  final IRData loadQuickTvPowerIr()
  {
    IRData ir = null;
    if (!TextUtils.isEmpty(this.mac))
    {
      try
      {
        String json = this.tvPowerIrPrefs.getString(this.mac, "");
        this.tvBrand = this.tvBrandPrefs.getString(this.mac, "");
        if (json.length() > 0)
          ir = IRData.fromJson(new JSONObject(json));
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
    return ir;
  }

  /**
   * Only queries; the answer comes back through the callback given to MilinkController, which is
   * onVolumeReceived.
   */
  final void requestVolume()
  {
    if (this.milinkController != null)
      this.milinkController.queryVolume();
  }

  /**
   * Same request-and-query path as onMuteClick.
   */
  private void toggleMute()
  {
    if (!this.muted)
    {
      this.muteRequested = true;
      requestVolume();
    }
    else
    {
      this.unmuteRequested = true;
      requestVolume();
    }
  }

  private void saveMuteState()
  {
    if (!TextUtils.isEmpty(this.mac))
      this.mutePrefs.edit().putBoolean(this.mac, this.muted).apply();
  }

  private boolean loadMuteState()
  {
    return (!TextUtils.isEmpty(this.mac)) && (this.mutePrefs.getBoolean(this.mac, false));
  }

  /**
   * Gives 0 with no MAC and -1 when a MAC has no stored volume, so the two cases stay distinct.
   */
  private int loadVolume()
  {
    return TextUtils.isEmpty(this.mac) ? 0 : this.volumePrefs.getInt(this.mac, -1);
  }

  @Override
  public final void onConnectionChanged(String status)
  {
    super.onConnectionChanged(status);
  }

  /**
   * Picks the layout from the device matching the intent's MAC. A platform id from 200 up to 299,
   * with IR support on the phone, selects the mibox layout. Everything else selects the mitv
   * layout, including parse or cast failures and unknown devices. For example, id "205" gives
   * mibox with IR and mitv without it.
   */
  @Override
  public final RemoteControlView createRemoteControlView()
  {
    int layout = R.layout.activity_external_rc_gesture_mitv_miui_v10;
    DeviceModel device = DeviceRegistry.DeviceManager.getInstance().getDeviceByMac(getIntent().getStringExtra("mac"));
    if (device != null)
    {
      try
      {
        // Writes the inherited platformId, which onResume later passes to isUnlistedPlatform; a
        // failed parse leaves its earlier value.
        platformId = Integer.parseInt(((AppCacheModel) device.base).platformId);
        if ((platformId >= 200) && (platformId < 300) && (AppConfig.getIrManager().isSupported()))
          layout = R.layout.activity_external_rc_gesture_mibox_miui_v10;
        else
          layout = R.layout.activity_external_rc_gesture_mitv_miui_v10;
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    else
    {
      layout = R.layout.activity_external_rc_gesture_mitv_miui_v10;
    }
    // panelListener is handed to the panel for its capture action.
    this.rcPanel = RcPanel.create(this, panelListener, layout);
    return this.rcPanel;
  }

  @Override
  public final boolean supportsMilink()
  {
    return true;
  }

  /**
   * Repeats setupVoiceButton's work, then may disable capture, restores the selected TV's power
   * code and the stored mute and volume state, and queries the current volume.
   */
  @Override
  protected final void onRemoteReady()
  {
    if (!AppConfig.isVoiceEnabled())
    {
      this.rcPanel.setAudioEnabled(false);
    }
    else
    {
      ParcelDeviceData voiceData = getCurrentDevice();
      if ((voiceData != null) && ((voiceData.voiceType == 1) || (VoiceController.isSupported(voiceData.platform))))
        this.rcPanel.setAudioEnabled(true);
      else
        this.rcPanel.setAudioEnabled(false);
      this.voiceController = new VoiceController();
      if (voiceData != null)
      {
        VoiceController controller = this.voiceController;
        getBaseContext();
        controller.init(voiceData.ip);
      }
      this.voiceButton.setOnTouchListener((view, event) -> onVoiceTouch(event));
      this.voiceButton.setOnClickListener(view -> onVoiceButtonClick());
    }
    ParcelDeviceData data = getCurrentDevice();
    // Capture is disabled with no device, or when the panel lacks voice support on platforms 204
    // or 601.
    if ((data == null) || ((!this.rcPanel.voiceSupported) && ((data.platform == 204) || (data.platform == 601))))
    {
      RcPanel panel = this.rcPanel;
      panel.captureEnabled = false;
      panel.captureButton.setEnabled(false);
    }
    try
    {
      // Ids below 0, including the quick-code marker -1, load nothing here; exceptions from lookup
      // or parsing are logged and leave tvPowerIr as it was.
      int tvId = getSelectedTvId();
      if (tvId >= 0)
        loadTvPowerIr(DeviceRegistry.DeviceManager.getInstance().getDeviceById(tvId));
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    if (data != null)
    {
      // Stored values seed the state before the first reading; volume is -1 when none was stored
      // for this MAC.
      this.muted = TextUtils.isEmpty(this.mac) || !this.mutePrefs.getBoolean(this.mac, false) ? false : true;
      this.volume = !TextUtils.isEmpty(this.mac) ? this.volumePrefs.getInt(this.mac, -1) : 0;
      // Every volume report from this controller goes through onVolumeReceived. It is made once,
      // before the first query, as onRemoteReady runs again on every state update.
      if (this.milinkController == null)
        this.milinkController = new MilinkController(this, data.ip, data.name, value -> onVolumeReceived(value));
      requestVolume();
    }
  }

  /**
   * -1 is RESULT_OK. A returned power code becomes the quick code: it is loaded and flagged, then
   * stored with its brand under this.mac and marked selected, the same steps as
   * saveQuickTvPowerIr.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    LogUtil.log("MiWifiRCActivity", "onActivityResult resultCode" + resultCode);
    if ((resultCode == -1) && (requestCode == 10) && (data != null))
    {
      String irJson = data.getStringExtra("tv_power_irdata");
      if (!TextUtils.isEmpty(irJson))
      {
        try
        {
          this.tvPowerIr = IRData.fromJson(new JSONObject(irJson));
          this.hasQuickTvPower = true;
          String brand = data.getStringExtra("tv_brand");
          // A missing brand keeps the previous tvBrand.
          if (brand != null)
            this.tvBrand = brand;
          IRData ir = this.tvPowerIr;
          if (!TextUtils.isEmpty(this.mac))
          {
            String json = ir.toJson().toString();
            this.tvPowerIrPrefs.edit().putString(this.mac, json).apply();
            this.tvBrandPrefs.edit().putString(this.mac, this.tvBrand).apply();
            saveSelectedTvId(-1);
          }
        }
        catch (JSONException e)
        {
          e.printStackTrace();
        }
      }
    }
  }

  @Override
  public void onBackPressed()
  {
    // Back first closes the TV list; a second back finishes with the activity_none animations.
    if ((this.tvSelectPopup != null) && (this.tvSelectPopup.getVisibility() == View.VISIBLE))
    {
      this.tvSelectPopup.setVisibility(View.GONE);
    }
    else
    {
      finish();
      overridePendingTransition(R.anim.activity_none_enter, R.anim.activity_none_exit);
    }
  }

  @Override
  public void onConfigurationChanged(Configuration configuration)
  {
    super.onConfigurationChanged(configuration);
    // Landscape (orientation 2) in full-screen mode hands over to ProjectActivity with the current
    // MAC, except for the _adb._airkan. device type.
    if ((ConnectionUtil.isFullScreenMode(this)) && (getResources().getConfiguration().orientation == 2) && (!this.deviceType.equals("_adb._airkan.")))
    {
      Intent intent = new Intent(this, ProjectActivity.class);
      intent.putExtra("mac", getCurrentMac());
      startActivity(intent);
      finish();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Starts false and is raised later by onResume or onActivityResult.
    this.hasQuickTvPower = false;
    // this.mac keys every per-device preference; a null MAC makes TextUtils.isEmpty true, so all
    // those saves and loads are skipped.
    this.mac = getIntent().getStringExtra("mac");
    DeviceModel device = DeviceRegistry.DeviceManager.getInstance().getDeviceByMac(this.mac);
    if (device != null)
      ConnectionUtil.setCurrentDeviceId(getBaseContext(), device.id);
    this.handler = new Handler();
    this.tvPowerPrefs = getSharedPreferences("milink_tvpower", Context.MODE_PRIVATE);
    this.tvPowerIrPrefs = getSharedPreferences("milink_tvpower_irdata", Context.MODE_PRIVATE);
    this.tvBrandPrefs = getSharedPreferences("milink_tvpower_tvbrand", Context.MODE_PRIVATE);
    this.mutePrefs = getSharedPreferences("milink_volume_mute", Context.MODE_PRIVATE);
    this.volumePrefs = getSharedPreferences("milink_volume", Context.MODE_PRIVATE);
    try
    {
      this.deviceType = getIntent().getStringExtra("type");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // A missing type becomes empty, so later deviceType.equals calls here, in onResume and in
    // onConfigurationChanged have a non-null receiver.
    if (this.deviceType == null)
      this.deviceType = "";
    // finish only schedules the close; the rest of onCreate still runs.
    if ((ConnectionUtil.isFullScreenMode(this)) && (getResources().getConfiguration().orientation == 2) && (!this.deviceType.equals("_adb._airkan.")))
    {
      Intent intent = new Intent(this, ProjectActivity.class);
      intent.putExtra("mac", getCurrentMac());
      startActivity(intent);
      finish();
    }
    // rcPanel, assigned in createRemoteControlView, is dereferenced here without a null check, so
    // it must already be set.
    this.rcPanel.captureButton.setOnClickListener(view -> onCaptureClick());
    this.voiceButton = this.rcPanel.voiceButton;
    if (this.rcPanel.tvPowerButton != null)
    {
      // Visibility follows the back-button setting from AppConfig.
      if (AppConfig.isBackButtonEnabled())
        this.rcPanel.tvPowerButton.setVisibility(View.VISIBLE);
      else
        this.rcPanel.tvPowerButton.setVisibility(View.GONE);
      // The panel's tvPowerButton sends TV power, and a long press opens the TV list.
      this.rcPanel.tvPowerButton.setOnClickListener(view -> onTvPowerClick());
      this.rcPanel.tvPowerButton.setOnLongClickListener(view -> onTvPowerLongClick());
    }
    if (this.rcPanel.muteButton != null)
      this.rcPanel.muteButton.setOnClickListener(view -> onMuteClick());
    this.rcPanel.volumeUpButton.setOnClickListener(view -> onVolumeUpClick());
    this.rcPanel.volumeDownButton.setOnClickListener(view -> onVolumeDownClick());
    // With voice disabled the voice button is hidden here; onRemoteReady also disables audio in
    // that case.
    if (AppConfig.isVoiceEnabled())
      LogUtil.trace();
    else
      this.rcPanel.voiceButton.setVisibility(View.GONE);
    // The panel's settingsButton opens the installed-app popup, while the action bar's settings
    // action opens SettingsActivityV50.
    this.rcPanel.settingsButton.setOnClickListener(view -> toggleInstalledAppPopup());
    disableActionDivider();
    setBackIcon(R.drawable.ir_panel_btn_back);
    setActionBarTitleGravity(19);
    setTitleColor(R.color.black_100_percent);
    setTitleTextSize(R.dimen.text_size_48);
    setDarkImmerseStatusBar();
    View backView = this.mBaseActionBar.findViewById(R.id.btn_back);
    if (backView != null)
      backView.setOnClickListener(view -> onActionBarBackClick());
    setAction(R.string.my_setting, R.drawable.ir_panel_btn_setting, view -> openSettings());
    // Sets the action icon and pad visibility from the persisted mode.
    updateCtrlModeAction();
    updateCtrlModeViews();
    // toggleInstalledAppPopup dereferences this popup, so it must exist before the settings button
    // is tapped.
    this.installedAppPopup = new InstalledAppPopup(this);
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // Skipped on a relaunch from onNewIntent, which clears the id itself before starting the new
    // instance, so a late onDestroy does not clear an id the new instance may have set.
    if (!this.restarting)
      ConnectionUtil.setCurrentDeviceId(getBaseContext(), -1);
    if (this.installedAppPopup != null)
    {
      InstalledAppPopup popup = this.installedAppPopup;
      // Releases the app session and drops the page views built by toggleInstalledAppPopup.
      AppSessionHolder.AppSession.getInstance();
      AppSessionHolder.AppSession.release();
      popup.pages.clear();
    }
    if (this.voiceController != null)
    {
      // Nulling after release keeps a second onDestroy path from releasing it again.
      this.voiceController.release();
      this.voiceController = null;
    }
  }

  @Override
  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    LogUtil.trace();
    // An intent without a MAC, or with the same MAC ignoring case, changes nothing; another MAC
    // finishes this instance and starts the intent afresh.
    if (intent.hasExtra("mac"))
    {
      String newMac = intent.getStringExtra("mac");
      if ((newMac != null) && (!newMac.equalsIgnoreCase(this.mac)))
      {
        LogUtil.trace();
        this.restarting = true;
        ConnectionUtil.setCurrentDeviceId(getBaseContext(), -1);
        finish();
        // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        XMRCApplication.getInstance().startActivity(intent);
      }
    }
  }

  @Override
  protected void onPause()
  {
    super.onPause();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
  {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Only the storage request from onCaptureClick is handled, and 0 is PERMISSION_GRANTED; the
    // audio request made with code 0 is not handled here.
    if (requestCode == 111)
    {
      if ((grantResults.length > 0) && (grantResults[0] == 0))
        this.rcPanel.captureScreen();
      else
        Toast.makeText(this, R.string.permission_error, Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  protected void onResume()
  {
    String mediaId = null;
    super.onResume();
    LogUtil.trace();
    // Full-screen mode on non-adb devices allows sensor rotation (4); otherwise the screen is held
    // in portrait (1). Each is set only when it differs from the current request.
    if ((ConnectionUtil.isFullScreenMode(this)) && (!this.deviceType.equals("_adb._airkan.")) && (getRequestedOrientation() != 4))
      setRequestedOrientation(4);
    else if (((!ConnectionUtil.isFullScreenMode(this)) || (this.deviceType.equals("_adb._airkan."))) && (getRequestedOrientation() != 1))
      setRequestedOrientation(1);
    this.resumeTime = System.currentTimeMillis();
    // The MAC is re-read from the intent on each resume.
    this.mac = getIntent().getStringExtra("mac");
    DeviceModel device = DeviceRegistry.DeviceManager.getInstance().getDeviceByMac(this.mac);
    if (device != null)
    {
      // Requires the device base to be an AppCacheModel.
      AppCacheModel info = (AppCacheModel) device.base;
      DeviceRecord record = new DeviceRecord();
      record.device = info;
      EventTracker.setCurrentDevice(record);
      LogUtil.trace();
      if ((info != null) && (info.platformId != null))
        EventTracker.logEventWithValue("platform_id", info.platformId);
      // Saves an online device that is not yet marked saved, stamping its last-active time first.
      if ((!info.saved) && (info.online))
      {
        device.setLastActiveTime(System.currentTimeMillis());
        DeviceRegistry.DeviceManager.getInstance().updateDevice(device, true);
        Toast.makeText(this, R.string.milink_device_rc_saved, Toast.LENGTH_SHORT).show();
        EventTracker.logEvent("save_device");
      }
      // The extra is a JSON string whose own mitv_push_data object holds the ids.
      String pushData = getIntent().getStringExtra("mitv_push_data");
      if (pushData != null)
      {
        int sourceType = info.sourceType;
        try
        {
          JSONObject push = new JSONObject(pushData).optJSONObject("mitv_push_data");
          if (push != null)
          {
            String cntvMediaId = push.optString("cntv_media_id");
            String gitvMediaId = push.optString("gitv_media_id");
            String mediaName = push.optString("media_name");
            String mediaPoster = push.optString("media_poster");
            String gitvTopicId = push.optString("gitv_topic_id");
            String topicId = push.optString("cntv_topic_id");
            String topicName = push.optString("topic_name");
            // sourceType picks the id set: 0 uses the cntv media and topic ids, 1 the gitv ones,
            // and any other value clears the topic id.
            if (sourceType == 0)
            {
              mediaId = cntvMediaId;
            }
            else if (sourceType == 1)
            {
              topicId = gitvTopicId;
              mediaId = gitvMediaId;
            }
            else
            {
              topicId = null;
            }
            // A media id and name open the video detail page; otherwise a topic id and name open
            // the album list. Any exception is caught below.
            if ((!mediaId.isEmpty()) && (!mediaName.isEmpty()))
            {
              Intent intent = new Intent(this, VideoDetailActivity.class);
              intent.putExtra("mediaID", mediaId);
              intent.putExtra("name", mediaName);
              if (mediaPoster != null)
                intent.putExtra("poster", mediaPoster);
              startActivity(intent);
            }
            else if ((!topicId.isEmpty()) && (!topicName.isEmpty()))
            {
              Intent intent = new Intent(this, VideoAlbumListActivity.class);
              intent.putExtra("topicId", topicId);
              intent.putExtra("topicName", topicName);
              startActivity(intent);
            }
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        // Removing the extra keeps later resumes from opening the same page again.
        getIntent().removeExtra("mitv_push_data");
      }
    }
    String prefix;
    if (AppConfig.getIrManager().isSupported())
      prefix = "P";
    else
      prefix = "O";
    // The event value joins two letters. For example, IR support with an unlisted platform gives
    // "PT".
    EventTracker.logEventWithValue("use_wifi_rc", isUnlistedPlatform(platformId) ? prefix + "T" : prefix + "O");
    // The quick code replaces any tvPowerIr on each resume, and tvPowerIr becomes null when none
    // is stored for this MAC; hasQuickTvPower is raised here but not cleared.
    this.tvPowerIr = loadQuickTvPowerIr();
    if (this.tvPowerIr != null)
      this.hasQuickTvPower = true;
  }

  @Override
  protected void onStart()
  {
    super.onStart();
    // FLAG_SHOW_WHEN_LOCKED follows the keep-screen-on setting.
    if (ConnectionUtil.isKeepScreenOn(this))
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    else
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
  }

  /**
   * Rows are the stored TVs, then the quick-code row when hasQuickTvPower is set, then one add
   * row. getItem and getItemId return placeholders; the click handler maps rows by position
   * instead.
   */
  final class TvPowerListAdapter extends BaseAdapter
  {
    boolean addOnly = false;
    private final List<DeviceModel> tvList;

    TvPowerListAdapter(List<DeviceModel> tvList)
    {
      this.tvList = tvList;
    }

    private void enableAddOnly()
    {
      this.addOnly = true;
    }

    @Override
    public final int getCount()
    {
      // For example, 3 TVs give 4 rows, or 5 with a quick code.
      return MiWifiRCActivity.this.hasQuickTvPower ? this.tvList.size() + 2 : this.tvList.size() + 1;
    }

    @Override
    public final Object getItem(int position)
    {
      return null;
    }

    @Override
    public final long getItemId(int position)
    {
      return 0L;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
      ItemViewHolder holder;
      if (convertView == null)
      {
        convertView = MiWifiRCActivity.this.getLayoutInflater().inflate(R.layout.popup_menu_item, null);
        holder = new ItemViewHolder();
        holder.label = (TextView) convertView.findViewById(R.id.text);
        holder.arrow = convertView.findViewById(R.id.current_focus_arrow);
        convertView.setTag(holder);
      }
      else
      {
        holder = (ItemViewHolder) convertView.getTag();
      }
      // Color and arrow are reset first because a recycled view may carry the highlight from
      // another row.
      holder.label.setTextColor(MiWifiRCActivity.this.getResources().getColor(R.color.main_theme_text_color));
      holder.arrow.setVisibility(View.INVISIBLE);
      // Read from preferences for each row; the row whose id matches is highlighted, and -1
      // highlights the quick-code row.
      int selectedId = MiWifiRCActivity.this.getSelectedTvId();
      if (position < this.tvList.size())
      {
        DeviceModel device = this.tvList.get(position);
        holder.label.setText(device.name);
        if (device.id == selectedId)
        {
          holder.arrow.setVisibility(View.VISIBLE);
          holder.label.setTextColor(MiWifiRCActivity.this.getResources().getColor(R.color.v5_orange_color));
        }
      }
      else if ((MiWifiRCActivity.this.hasQuickTvPower) && (position == this.tvList.size()))
      {
        if (selectedId == -1)
        {
          holder.arrow.setVisibility(View.VISIBLE);
          holder.label.setTextColor(MiWifiRCActivity.this.getResources().getColor(R.color.v5_orange_color));
        }
        holder.label.setText(MiWifiRCActivity.this.getResources().getString(R.string.quick_add_tv_power, MiWifiRCActivity.this.tvBrand));
      }
      else if (this.addOnly)
      {
        // addOnly is set by showTvSelectPopup, so lists opened there show the power-only add
        // label.
        holder.label.setText(R.string.add_new_tv_power_only);
      }
      else
      {
        holder.label.setText(R.string.add_new_tv);
      }
      return convertView;
    }
  }

  /**
   * Kept in the row view's tag, so recycled rows skip findViewById.
   */
  static final class ItemViewHolder
  {
    TextView label;
    View arrow;
  }
}
