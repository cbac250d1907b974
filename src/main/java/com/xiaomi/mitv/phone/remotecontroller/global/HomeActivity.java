/*
 * Runs the app's home screen: it loads the device list, wires the user, add-device and plugin
 * buttons, and on each resume first tries to act on extras in the current intent before refreshing
 * the home page. Privacy consent, read through ConnectionUtil as the value 1, gates plugin setup
 * and the config fetch at creation, and a local broadcast re-runs that gating whenever consent
 * changes. A system broadcast for cloud-config completion toggles the plugin button. When no
 * intent extra is acted on, a delayed message on a weak-referenced handler runs an upgrade check
 * whose completion is persisted. One shared popupWindow field holds the current install or upgrade
 * popup, and the install popup's dismiss listener clears it.
 */
package com.xiaomi.mitv.phone.remotecontroller.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.bluetooth.BtrcDeviceManager;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry.DeviceManager;
import com.xiaomi.mitv.phone.remotecontroller.common.ConfigLoader;
import com.xiaomi.mitv.phone.remotecontroller.common.ConfirmDialog;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceModel;
import com.xiaomi.mitv.phone.remotecontroller.peel.RemoteControlHelper;
import com.xiaomi.mitv.phone.remotecontroller.stats.AnalyticsListener;
import com.xiaomi.mitv.phone.remotecontroller.stats.tracker.EventTracker;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.AddDeviceActivityV52;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.RoomActivity;
import com.xiaomi.mitv.phone.remotecontroller.milink.MilinkManager;
import com.xiaomi.mitv.phone.remotecontroller.upgrade.UpgradeConstants;
import com.xiaomi.mitv.phone.remotecontroller.utils.ConnectionUtil;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.AppStateHelper;
import com.xiaomi.mitv.phone.remotecontroller.notification.NotificationHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import valdezo.valdezo.R;

public class HomeActivity extends LoadingActivity {
    static final String TAG = "HomeActivity";
    private ControllerHomePage homePage;
    private View addButton;
    private View peelTv;

    /**
     * Message id posted 800 ms after a resume that found nothing to handle in the intent; its
     * handler runs the upgrade check.
     */
    private static final int MSG_CHECK_INTENT = 1005;

    public static final int TAG_UNUSED = 0;

    /**
     * Created in onCreate before cloudConfigReceiver is registered, because that receiver posts
     * through it.
     */
    private Handler handler;

    /**
     * Loaded from persisted state in onCreate and set true once the upgrade prompt is dismissed;
     * while true, MainHandler skips the upgrade check.
     */
    private boolean upgradeChecked = false;

    private BroadcastReceiver cloudConfigReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            LogUtil.trace();

            // Keeps the string comparisons below from running on a null action.
            if (intent.getAction() == null)
                return;
            // The first clause only excludes connectivity broadcasts, so this branch runs just for
            // the cloud-config-done action; connectivity changes reach the receiver but change
            // nothing.
            if (!"android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())
                    && "com.mi.remoter.controller.get_cloud_config_done".equals(intent.getAction())) {
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        // Same rule as onResume: visible when the plugin is both ready and
                        // installed, or when forceVisible is set; for example, ready but not
                        // installed with forceVisible false gives GONE.
                        peelTv.setVisibility((RemoteControlHelper.isPluginReady() && RemoteControlHelper.isPluginInstalled())
                                || RemoteControlHelper.forceVisible ? View.VISIBLE : View.GONE);
                    }
                });
            }
        }
    };

    /**
     * Sets up the plugin panel only if it is already visible or forced, in the order show,
     * prepare, refresh; called at creation with consent and again when consent is granted later.
     */
    private void initPeel() {
        if (RemoteControlHelper.isPanelVisible() || RemoteControlHelper.forceVisible) {
            RemoteControlHelper.showPanel(this);
            RemoteControlHelper.prepareRemote();
            RemoteControlHelper.refreshRemote();
        }
    }

    private BroadcastReceiver privacyReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals("notify_privacy_changed")) {

                // Any value other than 1 counts as consent withdrawn: the Milink service is
                // restarted, the Bluetooth manager released and the device list replaced with an
                // empty one. An exception from any step is swallowed and skips the steps after it.
                if (ConnectionUtil.getPrivacyAgreement(getBaseContext()) != 1) {
                    LogUtil.trace();
                    try {
                        MilinkManager.getInstance().stopService();
                        BtrcDeviceManager.getInstance(context).release();
                        MilinkManager.getInstance().startService();
                        DeviceManager.getInstance().updateDevices(new ArrayList<>());
                    } catch (Exception e) {
                        //ignore
                    }

                } else {
                    LogUtil.trace();
                    // Consent given: shared app state is notified first, then the plugin panel is
                    // set up as in onCreate.
                    AppStateHelper.onPrivacyChanged();
                    initPeel();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.trace();
        // Device data is loaded first so later intent handling can look devices up by MAC or id.
        DeviceManager.getInstance().load();
        EventTracker.setListener(new AnalyticsListener());

        // Registered on the local broadcast manager, so only in-process broadcasts reach it;
        // onDestroy unregisters it the same way.
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(privacyReceiver,
                new IntentFilter("notify_privacy_changed"));

        // Plugin setup and the config fetch run only with consent; otherwise privacyReceiver runs
        // initPeel when consent arrives later, but the fetch is not repeated there.
        if (ConnectionUtil.getPrivacyAgreement(this) == 1) {
            LogUtil.trace();
            initPeel();
            ConfigLoader.getInstance().fetch(false, null);
        }

        handler = new MainHandler(this);

        EventTracker.getTracker().startSession();
        EventTracker.getTracker().init();

        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("com.mi.remoter.controller.get_cloud_config_done");
        filter.setPriority(1000);
        registerReceiver(cloudConfigReceiver, filter);

        // Read once here; MainHandler consults the flag before each upgrade check.
        upgradeChecked = ConnectionUtil.checkUpgradeDone(getApplicationContext());
        setContentView(R.layout.activity_home);

        findViewById(R.id.btn_user).setOnClickListener(v -> openUserPage());
        addButton = findViewById(R.id.add_button);

        // With add-device disabled the button is hidden and gets no click handler;
        // setAddButtonVisible can still show it later.
        if(AppConfig.isAddDeviceEnabled()) {
            addButton.setOnClickListener(v -> openAddDevice());
        } else {
            addButton.setVisibility(View.GONE);
        }

        peelTv = findViewById(R.id.peel_tv);
        peelTv.setOnClickListener(v -> onPeelTvClick());
        // The home page gets the activity before onResume calls registerAndRefresh on it.
        homePage = (ControllerHomePage) findViewById(R.id.main_page);
        homePage.setActivity(this);
    }

    /**
     * Repeats the layout inflation and bindings from onCreate, replacing addButton, peelTv and
     * homePage with the views of the new layout.
     */
    private void initViews() {
        setContentView(R.layout.activity_home);

        findViewById(R.id.btn_user).setOnClickListener(v -> openUserPage());
        addButton = findViewById(R.id.add_button);

        if(AppConfig.isAddDeviceEnabled()) {
            addButton.setOnClickListener(v -> openAddDevice());
        } else {
            addButton.setVisibility(View.GONE);
        }

        peelTv = findViewById(R.id.peel_tv);
        peelTv.setOnClickListener(v -> onPeelTvClick());
        homePage = (ControllerHomePage) findViewById(R.id.main_page);
        homePage.setActivity(this);
    }

    /**
     * Holds the activity weakly so a delayed message still queued after the activity is gone
     * neither keeps it in memory nor touches it; a cleared reference makes the message a no-op.
     */
    static final class MainHandler extends Handler {
        private final WeakReference<HomeActivity> activityRef;

        MainHandler(HomeActivity activity) {
            this.activityRef = new WeakReference<HomeActivity>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            HomeActivity activity = this.activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                case MSG_CHECK_INTENT:
                    // Read at delivery time, so a dismissal of the upgrade prompt between posting
                    // and delivery skips the check.
                    if (!activity.upgradeChecked) {
                        UpgradeConstants.checkForUpgrade(activity, activity.upgradeUICallback);
                    }
                    break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.trace();
        super.onDestroy();

        // Detaches homePage from the shared DeviceManager so it is no longer notified after
        // destruction.
        DeviceManager.getInstance().removeListener(homePage);
        unregisterReceiver(cloudConfigReceiver);
        AppStateHelper.onActivityDestroyed();
        RemoteControlHelper.releaseRemote();

        try {
            // The null check plus clearing the field make a second pass skip unregistering; any
            // exception from unregistering is ignored.
            if (privacyReceiver != null) {
                LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(privacyReceiver);
                privacyReceiver = null;
            }
        } catch (Exception e) {
            //ignore
        }
    }

    @Override
    protected void onStop() {
        LogUtil.trace();
        super.onStop();

        EventTracker.getTracker().pause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtil.trace();
        super.onNewIntent(intent);

        // Replaces the stored intent so handleIntent in the following onResume reads the new
        // extras instead of the earlier ones.
        setIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Acts on at most one routing request and returns true only if it started another screen; each
     * branch removes the extras it used so a later resume does not repeat it. Checked in order:
     * call_from of dev_push, call_from of wifi_rc_push or media_push, then controller_add,
     * controller_id and room_id. If none apply it schedules the upgrade check and returns false;
     * an exception is printed and also gives false.
     */
    private boolean handleIntent() {
        LogUtil.trace();
        boolean handled = false;
        Intent intent = getIntent();
        if (intent != null) {
            LogUtil.trace();
            try {

                String page = intent.getStringExtra("call_from");
                // Example: dev_push with a MAC not in DeviceManager sets handled back to false,
                // strips both extras and returns false, so onResume refreshes the home page; this
                // branch never schedules the upgrade check.
                if (page != null && page.equals("dev_push")) {

                    String mac = intent.getStringExtra("mac");
                    handled = true;
                    if (mac != null) {
                        DeviceModel device = DeviceManager.getInstance().getDeviceByMac(mac);
                        if (device != null) {
                            DeviceRegistry.openDevice(this, device, false);
                        } else
                            handled = false;
                    } else
                        handled = false;
                    intent.removeExtra("call_from");
                    intent.removeExtra("mac");
                    return handled;
                } else if (page != null && (page.equals("wifi_rc_push") || page.equals("media_push"))) {

                    // Missing push data gives false, but both extras are still removed.
                    String pushData = intent.getStringExtra("mitv_push_data");
                    handled = true;
                    if (pushData != null) {
                        DeviceRegistry.openPushData(this, pushData);
                    } else
                        handled = false;
                    intent.removeExtra("call_from");
                    intent.removeExtra("mitv_push_data");
                    return handled;
                } else {

                    if (intent.hasExtra("controller_add")) {
                        LogUtil.trace();
                        // An extra set to false is left in place and falls through to the
                        // controller_id and room_id checks.
                        boolean add = intent.getBooleanExtra("controller_add", false);
                        if (add) {
                            intent.removeExtra("controller_add");
                            LogUtil.trace();
                            Intent user = new Intent(this, AddDeviceActivityV52.class);
                            startActivity(user);
                            return true;
                        }
                    }

                    if (intent.hasExtra("controller_id")) {
                        // A missing or non-int value yields -1, which is passed on to
                        // getDeviceById unchanged.
                        int controllerId = intent.getIntExtra("controller_id", -1);
                        intent.removeExtra("controller_id");
                        AppStateHelper.onControllerOpened();
                        LogUtil.trace();
                        DeviceRegistry.openDevice(this, DeviceManager.getInstance().getDeviceById(controllerId), false);
                        intent.removeExtra("controller_id");
                        return true;
                    } else if (intent.hasExtra("room_id")) {
                        // Only the presence of room_id matters; its value is never read.
                        Intent user = new Intent(this, RoomActivity.class);
                        startActivity(user);
                        intent.removeExtra("room_id");
                        return true;
                    } else {

                        // Removing any pending message first keeps at most one check queued, so
                        // repeated resumes within 800 ms restart the delay rather than stacking
                        // checks.
                        handler.removeMessages(MSG_CHECK_INTENT);
                        handler.sendEmptyMessageDelayed(MSG_CHECK_INTENT, 800);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }
        return false;
    }

    @Override
    public void onLoadingClick() {
    }

    @Override
    public void onLoadFailClick() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.trace();

        // Recomputed on every resume so a plugin that became ready or installed while the activity
        // was stopped shows the button on return.
        peelTv.setVisibility((RemoteControlHelper.isPluginReady() && RemoteControlHelper.isPluginInstalled())
                        || RemoteControlHelper.forceVisible ? View.VISIBLE : View.GONE);

        if (RemoteControlHelper.isPanelVisible() || RemoteControlHelper.forceVisible) {
            RemoteControlHelper.showPanel(this);
        }

        // The home page is refreshed only when no intent extra opened another screen.
        if (!handleIntent())
            homePage.registerAndRefresh();
    }

    /**
     * Receives upgrade-check outcomes; only an available update and a dismissal act, and the other
     * callbacks are empty.
     */
    private UpgradeConstants.UpgradeCallback upgradeUICallback = new UpgradeConstants.UpgradeCallback() {

        @Override
        public void onUpdateAvailable() {
            // Dismissing first keeps only one popup referenced by popupWindow.
            if (popupWindow != null) popupWindow.dismiss();
            popupWindow = UpgradeConstants.buildUpgradePopup(HomeActivity.this);
        }

        @Override
        public void onNoUpdate() {
        }

        @Override
        public void onUpgradeDismissed() {
            // Sets the in-memory flag and persists it, so neither this instance nor a later launch
            // reading checkUpgradeDone runs the check again.
            upgradeChecked = true;
            ConnectionUtil.setUpgradeDone(getApplicationContext());
        }

        @Override
        public void onCheckStart() {
        }

        @Override
        public void onCheckFailed() {
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.trace();

        // Runs on every start, not only at creation; NotificationHelper decides whether anything
        // is shown.
        NotificationHelper.showNotificationIfNeeded(this);
    }

    /**
     * Returns true only when the MAC is non-null and matches a known device, which is then opened;
     * otherwise false with no side effect.
     */
    private boolean openDeviceByMac(String mac) {
        if (mac != null) {
            DeviceModel device = DeviceManager.getInstance().getDeviceByMac(mac);
            if (device != null) {
                DeviceRegistry.openDevice(this, device, false);
                return true;
            }
        }

        return false;
    }

    /**
     * Shared by the install popup and the upgrade popup; the install popup's dismiss listener
     * resets it to null.
     */
    PopupWindow popupWindow;

    /**
     * Same guard as MainHandler but runs the check at once, without the 800 ms delay.
     */
    private void checkUpgrade() {
        if (!upgradeChecked) {
            UpgradeConstants.checkForUpgrade(this, upgradeUICallback);
        }
    }

    private void markUpgradeDone() {
        upgradeChecked = true;
        ConnectionUtil.setUpgradeDone(getApplicationContext());
    }

    // closes the install popup when the back key is released
    private boolean onPopupKey(int keyCode, KeyEvent event) {
        // Only ACTION_UP is consumed; the matching ACTION_DOWN returns false and passes through.
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            popupWindow.dismiss();
            return true;
        }

        return false;
    }

    /**
     * Can only show the button: false, or a null button before the layout is set, leaves it
     * unchanged.
     */
    public final void setAddButtonVisible(boolean visible) {
        if (addButton != null && visible) {
            addButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // A fixed entry is added before the superclass saves its state, so outState always holds
        // at least this key.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    /**
     * Without consent it shows ConfirmDialog and stops; if the plugin panel is visible it opens
     * the plugin; otherwise it builds the install popup with the same steps as onPeelTvClick.
     */
    private void openPeel() {
        if (ConnectionUtil.getPrivacyAgreement(XMRCApplication.getInstance().getApplicationContext()) != 1) {
            LogUtil.trace();
            new ConfirmDialog(this).show();
            return;
        }
        if (RemoteControlHelper.isPanelVisible()) {
            RemoteControlHelper.openPlugin(this);
            return;
        }

        // Dismissing the old popup runs its listener, which nulls the field before the new popup
        // is assigned.
        if (popupWindow != null) popupWindow.dismiss();
        View contentView = View.inflate(this, R.layout.popup_common, null);
        // Full-screen and focusable so the content view receives key events and onPopupKey sees
        // back presses.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupWindow.setOnDismissListener(() -> onPopupDismissed());

        popupWindow.setFocusable(true);

        contentView.findViewById(R.id.content).setOnKeyListener((v, keyCode, event) -> onPopupKey(keyCode, event));

        TextView title = (TextView) contentView.findViewById(R.id.main_title);
        title.setText(R.string.install_peel_title);

        TextView subtitle = (TextView) contentView.findViewById(R.id.sub_title);
        subtitle.setText(R.string.install_peel_content);

        TextView btnLeft = (TextView) contentView.findViewById(R.id.btn_left);
        btnLeft.setText(R.string.cancel);
        btnLeft.setOnClickListener(v -> onPopupCancel());

        TextView btnRight = (TextView) contentView.findViewById(R.id.btn_right);
        btnRight.setText(R.string.install);
        btnRight.setOnClickListener(v -> onPopupInstall());

        View decorView = getWindow().getDecorView();
        // The popup is shown and the event logged only if the window's decor view is showing;
        // otherwise the built popup stays in popupWindow without being shown.
        if (decorView != null && decorView.isShown()) {
            popupWindow.showAtLocation(decorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            EventTracker.logEvent("peel", "install_popup");
        }
    }

    private void openPeelMarket() {
        Uri uri = Uri.parse("market://details?id=com.evlerio.phone.remotecontroller.peel.plugin");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same install popup as onPeelTvClick but with no consent or panel checks first.
     */
    private void showInstallPopup() {
        if (popupWindow != null) popupWindow.dismiss();
        View contentView = View.inflate(this, R.layout.popup_common, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupWindow.setOnDismissListener(() -> onPopupDismissed());

        popupWindow.setFocusable(true);

        contentView.findViewById(R.id.content).setOnKeyListener((v, keyCode, event) -> onPopupKey(keyCode, event));

        TextView title = (TextView) contentView.findViewById(R.id.main_title);
        title.setText(R.string.install_peel_title);

        TextView subtitle = (TextView) contentView.findViewById(R.id.sub_title);
        subtitle.setText(R.string.install_peel_content);

        TextView btnLeft = (TextView) contentView.findViewById(R.id.btn_left);
        btnLeft.setText(R.string.cancel);
        btnLeft.setOnClickListener(v -> onPopupCancel());

        TextView btnRight = (TextView) contentView.findViewById(R.id.btn_right);
        btnRight.setText(R.string.install);
        btnRight.setOnClickListener(v -> onPopupInstall());

        View decorView = getWindow().getDecorView();
        if (decorView != null && decorView.isShown()) {
            popupWindow.showAtLocation(decorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            EventTracker.logEvent("peel", "install_popup");
        }
    }

    private void openAddDevice() {
        Intent user = new Intent(this, AddDeviceActivityV52.class);
        startActivity(user);
    }

    private void onPopupInstall() {
        // Dismissing first runs onPopupDismissed, so popupWindow is null before the store opens.
        popupWindow.dismiss();
        Uri uri = Uri.parse("market://details?id=com.evlerio.phone.remotecontroller.peel.plugin");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logged even when starting the store activity threw.
        EventTracker.logEvent("peel", "launch_googleplay");
    }

    private void onPopupCancel() {
        popupWindow.dismiss();
    }

    private void onPopupDismissed() {
        popupWindow = null;
    }

    /**
     * Click handler for peelTv: consent check first, then the visible-panel shortcut, and only
     * then the install popup.
     */
    private void onPeelTvClick() {
        if (ConnectionUtil.getPrivacyAgreement(XMRCApplication.getInstance().getApplicationContext()) != 1) {
            LogUtil.trace();
            new ConfirmDialog(this).show();
            return;
        }
        if (RemoteControlHelper.isPanelVisible()) {
            RemoteControlHelper.openPlugin(this);
            return;
        }

        if (popupWindow != null) popupWindow.dismiss();
        View contentView = View.inflate(this, R.layout.popup_common, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupWindow.setOnDismissListener(() -> onPopupDismissed());

        popupWindow.setFocusable(true);

        contentView.findViewById(R.id.content).setOnKeyListener((v, keyCode, event) -> onPopupKey(keyCode, event));

        TextView title = (TextView) contentView.findViewById(R.id.main_title);
        title.setText(R.string.install_peel_title);

        TextView subtitle = (TextView) contentView.findViewById(R.id.sub_title);
        subtitle.setText(R.string.install_peel_content);

        TextView btnLeft = (TextView) contentView.findViewById(R.id.btn_left);
        btnLeft.setText(R.string.cancel);
        btnLeft.setOnClickListener(v -> onPopupCancel());

        TextView btnRight = (TextView) contentView.findViewById(R.id.btn_right);
        btnRight.setText(R.string.install);
        btnRight.setOnClickListener(v -> onPopupInstall());

        View decorView = getWindow().getDecorView();
        if (decorView != null && decorView.isShown()) {
            popupWindow.showAtLocation(decorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            EventTracker.logEvent("peel", "install_popup");
        }
    }

    private void startAddDevice() {
        Intent user = new Intent(this, AddDeviceActivityV52.class);
        startActivity(user);
    }

    private void openUserPage() {
        Intent account = new Intent(this, UserActivity.class);
        // Both notification counts are passed as zero; the page is started with request code 0,
        // whose result onActivityResult ignores.
        account.putExtra("USER_NEW_NOTIFICATION_COUNT", 0);
        account.putExtra("SYS_NEW_NOTIFICATION_COUNT", 0);
        startActivityForResult(account, 0);
        // The tracker upload runs right after the user page is requested, without waiting for that
        // page.
        EventTracker.getTracker().upload();
    }
}
