/*
 * Base activity for a TV remote control screen that follows whether the requested device, named by
 * the mac in the intent extra, is the connected one, and sends the screen's buttons to that
 * device. onCreate builds the subclass's RemoteControlView, wires its buttons and registers the
 * activity as connection listener. onAirkanReady then rereads the mac, selects that device if
 * another one or none is connected, and attaches a MilinkSession and a status listener. Connection
 * changes pass through mHandler: each change replaces any pending one and is handled 100 ms later,
 * and a mismatch queues a single selectDevice retry after 30 seconds. Keys go through
 * IrSenderManager in signatureMode and through the view otherwise; when not connected, the power
 * key falls back to IR, Bluetooth and network wake-up.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlerio.airkan.common.AirkanException;
import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.phone.remotecontroller.airkan.AirkanClient;
import com.evlerio.phone.remotecontroller.api.RCManager;
import com.xiaomi.mitv.phone.assistant.DeviceManager;
import com.xiaomi.mitv.phone.assistant.request.TVRequest;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.common.ConfigLoader;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry.DeviceStore;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.AppCacheModel;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceModel;
import com.xiaomi.mitv.phone.remotecontroller.common.ir.IrSenderManager;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.DefaultIrCode;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.data.IRData;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.RemoteControlView;
import com.xiaomi.mitv.phone.remotecontroller.milink.DeviceManager.ConnectionListener;
import com.xiaomi.mitv.phone.remotecontroller.milink.MilinkSession;
import com.xiaomi.mitv.phone.remotecontroller.stats.tracker.EventTracker;
import com.xiaomi.mitv.phone.remotecontroller.utils.ConnectionUtil;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;
import com.xiaomi.mitv.phone.remotecontroller.utils.WifiUtil;

import valdezo.valdezo.R;

public abstract class MiboxBaseRCActivity extends MilinkActivity implements ConnectionListener {
    private static final String TAG = "MiboxBaseRCActivity";

    /**
     * Message codes for mHandler: MSG_AIRKAN_CHANGE carries the delayed connection change, and
     * MSG_RECONNECT_CHECK is the delayed retry of selectDevice.
     */
    private static final int MSG_AIRKAN_CHANGE  = 0;
    private static final int MSG_RECONNECT_CHECK = 1;

    /**
     * Intent extra key for the mac of the device this screen should control; both onCreate and
     * onAirkanReady read it.
     */
    public static final String EXTRA_MAC = "mac";

    /**
     * Created in onAirkanReady only when a control client exists, so it may stay null; onDestroy
     * detaches its listener.
     */
    private MilinkSession mMilinkSession;

    protected RemoteControlView mRemoteUi;

    /**
     * Read by setupButtons during onCreate to decide whether the power button gets a long-press
     * handler.
     */
    protected int platformId = 0;

    /**
     * Ringer mode captured on the first down event of a volume key in onKeyDown.
     */
    private int mSavedRingerMode;

    /**
     * Requested device mac; compared with the connected mac to choose between onDeviceConnected
     * and a reconnect attempt.
     */
    String mMac;

    /**
     * Set while the shortcut popup exists; its dismiss listener resets it to null.
     */
    PopupWindow mShortcutPopup;

    /**
     * IR power codes, created in onCreate only when an IR blaster is available, so it is null
     * otherwise.
     */
    protected DefaultIrCode mPowerKeys;

    /**
     * Filled lazily by getCachedDevice from DeviceStore for mMac; once non-null it is kept, so a
     * later change of mMac does not refresh it.
     */
    private DeviceModel cachedDevice;

    @Override
    protected final String getActivityTag() {
        return TAG;
    }

    /**
     * The value is passed to the MilinkSession constructor in onAirkanReady; subclasses may
     * override it.
     */
    public boolean isLegacyTv() {
        return false;
    }

    /**
     * Called once from onCreate; the returned view supplies the content view, the buttons, the
     * title and the connection indicator.
     */
    public abstract RemoteControlView createRemoteControlView();

    /**
     * Created during construction, so messages are handled on the thread that built the activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            int type = msg.what;
            LogUtil.trace();
            switch (type) {
                case MSG_AIRKAN_CHANGE:
                    // obj is null when the change was a disconnection; arg1 is 1 for connected and
                    // 0 otherwise.
                    Pair<String, String> mac = (Pair<String, String>) msg.obj;
                    if (mac != null) {
                        handleAirkanChange(mac.first, mac.second, msg.arg1 == 1);
                    } else {
                        handleAirkanChange(null, null, msg.arg1 == 1);
                    }
                    break;

                case MSG_RECONNECT_CHECK:
                    // still not connected to the requested device: try to select it again
                    String mac2 = mMac;
                    // An empty or null mac means there is no target, so no retry is made.
                    if (!TextUtils.isEmpty(mac2)) {
                        ParcelDeviceData device = getCurrentDevice();
                        // The target became current in the meantime, so nothing needs selecting.
                        if (device != null && mac2.equals(device.mac)) {
                            break;
                        }
                        selectDevice(mac2);
                    }
                    break;
            }
        }
    };

    /**
     * Reads the state now but acts on it 100 ms later; e.g. a disconnect followed 50 ms later by a
     * connect produces only one handling, with the connected state.
     */
    @Override
    public void onConnectionChanged(String reason) {
        LogUtil.trace();
        boolean connect = isConnected();
        Pair<String, String> mac = null;
        if (connect == true) {
            // When isConnected is true, getCurrentDevice is used without a null check; the pair
            // holds the mac and the device name.
            mac = new Pair<String, String>(getCurrentMac(), getCurrentDevice().name);
        }

        // 取消之前的事件，并延迟100ms处理
        mHandler.removeMessages(MSG_AIRKAN_CHANGE);

        Message msg = Message.obtain();
        msg.obj = mac;
        msg.what = MSG_AIRKAN_CHANGE;
        msg.arg1 = connect == true ? 1 : 0;
        mHandler.sendMessageDelayed(msg, 100);
    }

    /**
     * Success needs both a connection and a connected mac equal to mMac; a null mMac never
     * matches. On success any pending retry is dropped. Otherwise the title shows the disconnected
     * text and a retry is queued 30 seconds out, unless one is already waiting, so repeated
     * failures do not push it further back.
     */
    private void handleAirkanChange(String proxy, String uuid, boolean isConnected) {
        LogUtil.trace();

        boolean same = isConnected && isSameString(mMac, proxy);

        if (same) {
            mHandler.removeMessages(MSG_RECONNECT_CHECK);
            onDeviceConnected();
        } else {
            showTitle(getResources().getString(R.string.airkan_disconnect));
            if (mHandler.hasMessages(MSG_RECONNECT_CHECK) == false) {
                mHandler.sendEmptyMessageDelayed(MSG_RECONNECT_CHECK, 30 * 1000);
            }
        }
    }

    /**
     * Not every view has an indicator, hence the null check.
     */
    private void showConnected(boolean connected) {
        if (mRemoteUi.getConnectionIndicator() != null) {
            mRemoteUi.getConnectionIndicator().setConnected(connected);
        }
    }

    /**
     * Returns false for the platform ids in the list, true for all others.
     */
    protected static boolean isUnlistedPlatform(int platformId) {
        // Linear scan over seven ids; e.g. 608 returns false, while 0 or 600 returns true.
        boolean unknown = false;
        int[] ids = {611, 610, 608, 607, 606, 210, 207};
        LogUtil.trace();
        for (int aId : ids) {
            if (aId == platformId) {
                LogUtil.trace();
                return unknown;
            }
        }
        LogUtil.trace();
        unknown = true;
        return unknown;
    }

    private static void noOp() {
    }

    /**
     * A null s1 always yields false, even when s2 is also null.
     */
    private static boolean isSameString(String s1, String s2) {
        return s1 != null && s1.equals(s2);
    }

    /**
     * Asks the TV to power on through the given Bluetooth address.
     */
    private static final class BtWakeUpThread extends Thread {
        private String mac;

        BtWakeUpThread(String mac) {
            LogUtil.trace();
            this.mac = mac;
        }

        @Override
        public final void run() {
            com.xiaomi.mitv.phone.remotecontroller.milink.DeviceManager.getInstance().wakeUpDevice(mac);
        }
    }

    private static void noAction() {
    }

    private void showTitle(String title) {
        mRemoteUi.setTitle(title);
    }

    /**
     * Dismiss Dialog
     */
    private void dismissShortcut() {
        // Reached from the No button and from the back key; the dismissal then runs the dismiss
        // listener, which clears mShortcutPopup.
        mShortcutPopup.dismiss();
        EventTracker.track("rc_shortcut", "NO");
    }

    /**
     * Create the shortcut and dismiss the popup
     */
    private void onShortcutConfirmed(TextView button, TextView button2) {
        // Both buttons are disabled first, so a second tap cannot start a second shortcut creation
        // before the popup closes.
        button.setEnabled(false);
        button2.setEnabled(false);

        DeviceRegistry.createShortcut(getCachedDevice());
        mShortcutPopup.dismiss();

        EventTracker.track("rc_shortcut", "YES");
    }

    private static void triggerKey(IRData data) {
        // When no blaster is available the key is dropped without notice.
        if (AppConfig.getIrBlaster().isAvailable()) {
            AppConfig.getIrBlaster().send(data);
        }
    }

    private static boolean longPressHome() {
        // Returns true so the long click is consumed and no ordinary click follows it.
        TVRequest.getInstance().longPressHome().send(null);
        return true;
    }

    private void saveLocation(Boolean connected, double lat, double lon) {
        // The coordinates are written only when the flag is true, but the device is saved back in
        // either case.
        DeviceModel device = getCachedDevice();
        if (device != null) {
            if (connected == true) {
                AppCacheModel cache = (AppCacheModel) device.info;
                cache.latitude = lat;
                cache.longitude = lon;
            }
            DeviceStore.getInstance().updateDevice(device, false);
        }
    }

    private static void sendLongPressHome() {
        TVRequest.getInstance().longPressHome().send(null);
    }

    private void sendMenuKey() {
        // In signatureMode the key code goes through IrSenderManager for the resolved shared
        // device and the view is only told a key went out; otherwise the view sends it. 82 is
        // KEYCODE_MENU.
        if (signatureMode == true) {
            IrSenderManager.getInstance().sendKey(this, ConnectionUtil.resolveDevice(sharedDevice), 82);
            mRemoteUi.notifyKeySent();
        } else {
            mRemoteUi.sendKey(82);
        }
    }

    private void sendHomeKey() {
        if (signatureMode == true) {
            // 3 is KEYCODE_HOME, the same value the other branch uses by name.
            IrSenderManager.getInstance().sendKey(this, ConnectionUtil.resolveDevice(sharedDevice), 3);
            mRemoteUi.notifyKeySent();
        } else {
            mRemoteUi.sendKey(KeyEvent.KEYCODE_HOME);
        }
    }

    private void sendBackKey() {
        if (signatureMode) {
            // 4 is KEYCODE_BACK.
            IrSenderManager.getInstance().sendKey(this, ConnectionUtil.resolveDevice(sharedDevice), 4);
            mRemoteUi.notifyKeySent();
        } else {
            mRemoteUi.sendKey(4);
        }
    }

    private boolean onLongPowerClick() {
        // This handler is installed only when a blaster was available during setup, which is also
        // when onCreate created mPowerKeys.
        triggerKey(mPowerKeys.longPowerCode);
        EventTracker.track("long_click_power");
        return true;
    }

    private boolean onShortcutBackKey(int keycode, KeyEvent event) {
        boolean backKey = false;
        // Only the up event of the back key is consumed and closes the popup; down events and
        // other keys pass through.
        if (event.getAction() == KeyEvent.ACTION_UP && keycode == KeyEvent.KEYCODE_BACK) {
            backKey = true;
            dismissShortcut();
        }
        return backKey;
    }

    /**
     * Builds a popup asking whether to create a shortcut for the cached device, whose name appears
     * in the description, so getCachedDevice must not return null here.
     */
    private void showShortcutDialog() {
        View menu = View.inflate(this, R.layout.popup_common, null);
        // -1 by -1 is MATCH_PARENT for width and height; the final true makes the popup focusable
        // so that it receives the back key.
        mShortcutPopup = new PopupWindow(menu, -1, -1, true);
        mShortcutPopup.setFocusable(true);
        mShortcutPopup.setOnDismissListener(() -> clearPopup());

        // The key listener on the content view lets the back key close the popup while it holds
        // focus.
        menu.findViewById(R.id.content).setOnKeyListener((view, keyCode, event) -> onShortcutBackKey(keyCode, event));

        TextView title = (TextView) menu.findViewById(R.id.main_title);
        TextView desc = (TextView) menu.findViewById(R.id.sub_title);
        title.setText(getString(R.string.wifi_rc_create_shortcut_title));
        desc.setText(getString(R.string.wifi_rc_create_shortcut_desc, getCachedDevice().name));

        TextView left = (TextView) menu.findViewById(R.id.btn_left);
        left.setText(R.string.no);
        left.setOnClickListener(view -> dismissShortcut());

        TextView right = (TextView) menu.findViewById(R.id.btn_right);
        right.setText(R.string.yes);
        right.setOnClickListener(view -> onShortcutConfirmed(right, left));

        View parent = this.getWindow().getDecorView();
        if (parent != null) {
            // 81 is Gravity.BOTTOM combined with Gravity.CENTER_HORIZONTAL.
            mShortcutPopup.showAtLocation(parent, 81, 0, 0);
        }
    }

    private void clearPopup() {
        mShortcutPopup = null;
    }

    private static boolean supportsBtPowerOn(AppCacheModel cache) {
        // Every check must hold: API level 21 or higher, a non-empty Bluetooth mac, and a
        // non-empty version that the milink DeviceManager accepts.
        return Build.VERSION.SDK_INT >= 21 && cache != null && cache.btMac != null && !cache.btMac
                .isEmpty() && cache.version != null && !cache.version.isEmpty() && com.xiaomi.mitv.phone.remotecontroller.milink.DeviceManager
                .getInstance().isVersionSupported(cache.version) == true;
    }

    private static void emptyAction() {
    }

    @Override
    protected final void onAirkanReady() {
        // Rereads the requested mac, then either selects it or treats the current connection as
        // complete.
        mMac = this.getIntent().getStringExtra(EXTRA_MAC);
        if (isConnected()) {
            boolean handle = false;
            // A null mMac while connected accepts whichever device is connected.
            if (mMac != null && !mMac.equals(getCurrentMac())) {
                LogUtil.trace();
                showTitle(getResources().getString(R.string.airkan_disconnect));
                selectDevice(mMac);
                handle = true;
            }
            if (!handle) {
                onDeviceConnected();
            }
        } else {
            showTitle(getResources().getString(R.string.airkan_disconnect));
            selectDevice(mMac);
        }

        // The session listens to its own client and reports state changes to the connection
        // indicator through MilinkStateCallback.
        if (getControlClient() != null) {
            mMilinkSession = new MilinkSession(this, isLegacyTv());
            mMilinkSession.client.setListener(mMilinkSession);
            mMilinkSession.stateCallback = new MilinkStateCallback(this);
        }

        // The title is replaced with the alias only when the update concerns the currently
        // connected device and carries a non-empty alias.
        statusListener = new AirkanClient.StatusListener() {
            @Override
            public final void onStatusReset() {
            }

            @Override
            public final void onDeviceUpdated(ParcelDeviceData device) {
                LogUtil.trace();
                ParcelDeviceData currentDevice = getCurrentDevice();
                if (currentDevice != null && currentDevice.mac != null && device != null && currentDevice.mac
                        .equals(device.mac) && !TextUtils.isEmpty(device.alias)) {
                    showTitle(device.alias);
                }
            }
        };

        if (airkanClient != null) {
            // The listener is registered before requestStatus, so the status that the request
            // produces reaches it.
            airkanClient.setStatusListener(statusListener);
            airkanClient.requestStatus();
        }
    }

    /**
     * Shows the device name. Only on network type 1 does it then make sure a cache entry exists
     * for mMac, creating one from the current device when needed, update its Wi-Fi names,
     * last-connect time and connect count, and start the location load.
     */
    private void onDeviceConnected() {
        ParcelDeviceData current = getCurrentDevice();
        if (current != null) {
            showTitle(current.name);
            if (ConnectionUtil.getNetworkType(XMRCApplication.getInstance()) == 1) {
                AppCacheModel cache = DeviceStore.getInstance().getDeviceInfo(mMac);
                if (cache == null) {
                    DeviceModel device = com.xiaomi.mitv.phone.remotecontroller.milink.DeviceManager.getInstance()
                            .toDeviceModel(current);
                    if (device != null) {
                        LogUtil.trace();
                        DeviceStore.getInstance().saveDevice(device);
                        cache = DeviceStore.getInstance().getDeviceInfo(mMac);
                    }
                    // Stops when the device could not be converted or stored, so no counters are
                    // touched.
                    if (cache == null) {
                        return;
                    }
                }
                // Assistant device info is refreshed and the store synced for mMac when either
                // setting allows it.
                if (AppConfig.shouldSyncAssistant() || AppConfig.isAssistantEnabled()) {
                    DeviceManager.getInstance();
                    DeviceManager.refreshDeviceInfo();
                    DeviceStore.getInstance().syncDevice(mMac);
                }


                if (WifiUtil.isWifiConnected(this) == true) {
                    String rawWifiName = WifiUtil.getRawWifiName();
                    String wifiName = WifiUtil.getWifiName();

                    // Only names already stored are replaced; a stored null stays null.
                    if (cache.rawWifiName != null && !cache.rawWifiName.equals(rawWifiName)) {
                        cache.rawWifiName = rawWifiName;
                    }
                    if (cache.wifiName != null && !cache.wifiName.equals(rawWifiName)) {
                        cache.wifiName = wifiName;
                    }
                }

                // Milliseconds since the epoch; the count grows by one for each connection handled
                // here.
                cache.lastConnectTime = System.currentTimeMillis();
                cache.connectCount += 1;


                // The result comes back through DeviceLocationCallback, which writes it to the
                // cached device.
                ConfigLoader.getInstance().load(true, new DeviceLocationCallback(this));
            }
        }
    }

    private void requestLocation() {
        // Performs the same location load as the end of onDeviceConnected.
        ConfigLoader.getInstance().load(true, new DeviceLocationCallback(this));
    }

    private void setupButtons() {
        // Every button is optional in the view, and absent ones are skipped; the title starts with
        // the disconnected text until a connection is handled.
        if ( mRemoteUi.getExtraButton() != null) {
            // The extra button gets a click handler that does nothing.
            mRemoteUi.getExtraButton().setOnClickListener(view -> noOp());
        }

        if ( mRemoteUi.getHomeButton() != null) {
            mRemoteUi.getHomeButton().setOnClickListener(view -> sendHomeKey());
            mRemoteUi.getHomeButton().setOnLongClickListener(view -> longPressHome());
        }

        if ( mRemoteUi.getPowerButton() != null) {
            mRemoteUi.getPowerButton().setOnClickListener(view -> onPowerKeyClicked());

            // A long press sends the IR long-power code only when a blaster exists and the
            // platform is not in the isUnlistedPlatform list; the default platformId 0 is not
            // listed.
            if (AppConfig.getIrBlaster().isAvailable() && isUnlistedPlatform(platformId)) {
                mRemoteUi.getPowerButton().setOnLongClickListener(view -> onLongPowerClick());
            }
        }

        if ( mRemoteUi.getBackButton() != null) {
            mRemoteUi.getBackButton().setOnClickListener(view -> sendBackKey());
        }

        if ( mRemoteUi.getMenuButton() != null) {
            mRemoteUi.getMenuButton().setOnClickListener(view -> sendMenuKey());
        }

        showTitle(getResources().getString(R.string.airkan_disconnect));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.trace();
        super.onCreate(savedInstanceState);
        DeviceStore.getInstance().load();

        if (AppConfig.getIrBlaster() != null && AppConfig.getIrBlaster().isAvailable()) {
            mPowerKeys = new DefaultIrCode();
        }

        mMac = this.getIntent().getStringExtra(EXTRA_MAC);
        // Tells the assistant DeviceManager the current target; onDestroy clears it again.
        DeviceManager.getInstance().currentMac = mMac;

        mRemoteUi = createRemoteControlView();
        setContentView(mRemoteUi.getContentView());
        setupButtons();

        connectionListener = this;
    }

    private DeviceModel getCachedDevice() {
        // When the store has no device for mMac this returns null, and the lookup is retried on
        // the next call.
        if (cachedDevice == null) {
            cachedDevice = DeviceStore.getInstance().getDevice(mMac);
        }
        return cachedDevice;
    }


    /**
     * Power key while not connected: send the IR power code and/or power on through Bluetooth,
     * and Wake-on-LAN.
     */
    private void powerOnOffline() {
        LogUtil.trace();
        AppCacheModel cache = DeviceStore.getInstance().getDeviceInfo(mMac);
        if (cache != null) {
            // A missing or unparsable platform id leaves 0, which is not in the list, so an
            // available blaster still sends the IR power code.
            int platformID = 0;
            try {
                platformID = Integer.valueOf(cache.platformId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            boolean isOK = false;
            LogUtil.trace();
            if (AppConfig.getIrBlaster().isAvailable() && isUnlistedPlatform(platformID)) {
                triggerKey(mPowerKeys.powerCode);
                isOK = true;
            }

            LogUtil.trace();
            LogUtil.trace();

            // Example: platform 0 with a blaster sends IR and skips the second Bluetooth branch;
            // platform 608 is listed, so it gets no IR and uses Bluetooth only when
            // supportsBtPowerOn agrees; platform 300 without a blaster tries Bluetooth when a mac
            // is stored.
            if (platformID >= 600 && supportsBtPowerOn(cache) == true) {
                String mac = cache.btMac;
                LogUtil.trace();
                new BtWakeUpThread(mac).start();
            }
            if (isOK == false && platformID < 600 && Build.VERSION.SDK_INT >= 21 && cache
                    .btMac != null && !cache.btMac.isEmpty()) {
                String mac = cache.btMac;
                new BtWakeUpThread(mac).start();
            }
            // A TV that is off is also woken over the network (Wake-on-LAN to its mac).
            if (getControlClient() != null) {
                try {
                    getControlClient().wakeUp(cache.ip, cache.mac);
                } catch (AirkanException e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
        return;
    }

    private void onPowerKeyClicked() {
        LogUtil.trace();

        // 26 is KEYCODE_POWER. signatureMode takes priority over the connection state, and the
        // offline wake-up runs only when neither applies; the click is tracked in every case.
        if (signatureMode == true) {
            IrSenderManager.getInstance().sendKey(this, ConnectionUtil.resolveDevice(sharedDevice), 26);
            mRemoteUi.notifyKeySent();
        } else if (isConnected()) {
            mRemoteUi.sendKey(26);
        } else {
            powerOnOffline();
        }
        EventTracker.track("click_rc_power");
    }

    @Override
    protected void onDestroy() {
        LogUtil.trace();

        if (mMilinkSession != null) {
            mMilinkSession.client.setListener((RCManager.Listener) null);
            mMilinkSession = null;
        }

        mHandler.removeCallbacksAndMessages(null);
        DeviceManager.getInstance().currentMac = null;
        com.xiaomi.mitv.phone.remotecontroller.milink.DeviceManager.getInstance().release();
        super.onDestroy();
    }

    /**
     * wifi rc 接管音量键控制
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.trace();
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN && ConnectionUtil.isVolumeKeyControlEnabled(this)) {
            LogUtil.trace();
            AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            if (event.getRepeatCount() == 0) {
                mSavedRingerMode = audioManager.getRingerMode();
                LogUtil.trace();
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP && ConnectionUtil.isVolumeKeyControlEnabled(this)) {
            LogUtil.trace();
            AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            if (event.getRepeatCount() == 0) {
                mSavedRingerMode = audioManager.getRingerMode();
                LogUtil.trace();
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }

        return true;
    }

    /**
     * wifi rc sends the volume keys to the TV
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        AudioManager audioManager;
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN && ConnectionUtil.isVolumeKeyControlEnabled(this)) {
            LogUtil.trace();
            audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            LogUtil.trace();
            if (signatureMode == true) {
                IrSenderManager.getInstance().sendKey(this, ConnectionUtil.resolveDevice(sharedDevice), KeyEvent
                        .KEYCODE_VOLUME_DOWN);
                mRemoteUi.notifyKeySent();
            } else {
                mRemoteUi.sendKey(KeyEvent.KEYCODE_VOLUME_DOWN);
            }
            LogUtil.trace();
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP && ConnectionUtil.isVolumeKeyControlEnabled(this)) {
            LogUtil.trace();
            audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            LogUtil.trace();
            if (signatureMode == true) {
                IrSenderManager.getInstance().sendKey(this, ConnectionUtil.resolveDevice(sharedDevice), KeyEvent
                        .KEYCODE_VOLUME_UP);
                mRemoteUi.notifyKeySent();
            } else {
                mRemoteUi.sendKey(KeyEvent.KEYCODE_VOLUME_UP);
            }

            LogUtil.trace();
        } else {
            super.onKeyUp(keyCode, event);
        }
        return true;
    }

    private static boolean isLegacyDevice() {
        return false;
    }

    /**
     * Saves the phone's location with the device once it is known.
     */
    static final class DeviceLocationCallback implements ConfigLoader.LocationCallback {
        private final MiboxBaseRCActivity activity;

        DeviceLocationCallback(MiboxBaseRCActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onLocationResult(Boolean result, double latitude, double longitude, String currentLocation,
                String currentProvince, String currentCity, java.util.List<String> addresses) {
            // The flag is passed through unchanged; saveLocation writes the coordinates only when
            // it is true.
            activity.saveLocation(result, latitude, longitude);
        }
    }

    /**
     * Shows the session's connection state on the connection indicator.
     */
    static final class MilinkStateCallback implements MilinkSession.StateCallback {
        private final MiboxBaseRCActivity activity;

        MilinkStateCallback(MiboxBaseRCActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onStateChanged(boolean connected) {
            // showConnected skips views that have no indicator.
            activity.showConnected(connected);
        }
    }

    /**
     * Sends a long-press power key and posts itself again every 50 ms until it is removed from
     * mHandler; onDestroy's removeCallbacksAndMessages clears it.
     */
    private Runnable mPowerRepeater = new Runnable() {
        @Override
        public final void run() {
            LogUtil.trace();
            mRemoteUi.sendLongPressKey(26);
            mHandler.postDelayed(mPowerRepeater, 50);
        }
    };
}
