/*
 * Runs the app's main tabbed screen, with five tabs (controller, guide, store, TV, user). Each tab
 * has a fragment that is created on first selection, tagged with the tab view's id, and then
 * hidden or shown on later clicks. onCreate checks the stored privacy state first and may forward
 * to the privacy screen, the Korea consent page or HomeActivity before any UI is built. Each
 * onResume runs handleIntent, which acts on launch extras and deep links and removes what it
 * consumed so later resumes do not repeat it. The shared fields popupWindow and shareHandling
 * coordinate the share and push popups, and custShopDataList with the tab image lists drives
 * customizable tab art, text and the store dot.
 */
package com.xiaomi.mitv.phone.remotecontroller;

import android.Manifest;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerio.phone.remotecontroller.airkan.AirkanClient;
import com.evlerio.phone.remotecontroller.airkan.AirkanService;
import com.google.gson.Gson;
import com.google.zxing.CaptureActivity;
import com.xiaomi.mishopsdk.account.lib.LoginManager;
import com.xiaomi.mitv.epg.EpgManager;
import com.xiaomi.mitv.epg.model.Event;
import com.xiaomi.mitv.phone.remotecontroller.common.ConfigLoader;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BackHandlingFragment;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceModel;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceRecord;
import com.xiaomi.mitv.phone.remotecontroller.common.model.CustShopData;
import com.xiaomi.mitv.phone.remotecontroller.common.model.RCCustomizeManager;
import com.xiaomi.mitv.phone.remotecontroller.common.web.WebViewActivity;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgDetail.EPGDetailActivityV53;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgFragment;
import com.xiaomi.mitv.phone.remotecontroller.epg.ProgramCommentService;
import com.xiaomi.mitv.phone.remotecontroller.epg.activity.EPGChannelActivity_v53;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.UserNotification;
import com.xiaomi.mitv.phone.remotecontroller.global.HomeActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.ShareRcRequest;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.BrandListActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.LineupSelectActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.RoomActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.DKNameHelper;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.DKNetworkHelper;
import com.xiaomi.mitv.phone.remotecontroller.ir.model.BrandInfo;
import com.xiaomi.mitv.phone.remotecontroller.ir.share.ShareRcManager;
import com.xiaomi.mitv.phone.remotecontroller.ir.share.ShareRcStore;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.DeviceTypePopup;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.TipPanel;
import com.xiaomi.mitv.phone.remotecontroller.milink.DeviceManager;
import com.xiaomi.mitv.phone.remotecontroller.milink.MiTvFragment;
import com.xiaomi.mitv.phone.remotecontroller.milink.MilinkManager;
import com.xiaomi.mitv.phone.remotecontroller.notification.NotificationHelper;
import com.xiaomi.mitv.phone.remotecontroller.shop.ShopFragment;
import com.xiaomi.mitv.phone.remotecontroller.stats.AnalyticsListener;
import com.xiaomi.mitv.phone.remotecontroller.stats.tracker.EventTracker;
import com.xiaomi.mitv.phone.remotecontroller.stats.ShareInfo;
import com.xiaomi.mitv.phone.remotecontroller.stats.ShareState;
import com.xiaomi.mitv.phone.remotecontroller.stats.TabStatistics;
import com.xiaomi.mitv.phone.remotecontroller.tab.ControllerFragment;
import com.xiaomi.mitv.phone.remotecontroller.tab.PlaceholderFragment;
import com.xiaomi.mitv.phone.remotecontroller.upgrade.UpgradeConstants;
import com.xiaomi.mitv.phone.remotecontroller.user.UserFragment;
import com.xiaomi.mitv.phone.remotecontroller.utils.ActivityNavigator;
import com.xiaomi.mitv.phone.remotecontroller.utils.ConnectionUtil;
import com.xiaomi.mitv.phone.remotecontroller.voice.VoiceControlManager;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;
import com.xiaomi.mitv.phone.remotecontroller.utils.RcShareUtils;
import com.xiaomi.mitv.phone.remotecontroller.utils.UserUtils;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import valdezo.valdezo.R;

public class HoriWidgetMainActivityV2 extends BaseActivity implements View.OnClickListener {

    /**
     * Read only by handleTargetExtra. Only TARGET_MITV and TARGET_STORE select a tab. Any other
     * value, or no value, falls back to the tab saved by ConnectionUtil.setLastTab.
     */
    public static final String EXTRA_TARGET = "target";
    /**
     * Its presence alone lets onCreate past the privacy check, whatever the stored state. If the
     * shop is disabled, the launch is still forwarded to HomeActivity.
     */
    public static final String EXTRA_SKIP_PRI = "skip_pri";
    public static final String TARGET_MITV = "mitv";
    public static final String TARGET_STORE = "store";

    /**
     * Private preferences file for the keys below: whether the TV tab and its dot are shown, and
     * the store tab's last click time in epoch milliseconds.
     */
    public static final String PREFS_MAIN_TAB = "main_tab_preference";
    public static final String KEY_SHOW_MITV_TAB = "show_mitv_tab";
    public static final String KEY_SHOW_MITV_TAB_DOT = "show_mitv_tab_dot";
    public static final String KEY_SHOP_LAST_CLICK_TIME = "shop_last_click_time";

    /**
     * Local broadcast action. onCreate registers a receiver for it only while the privacy state is
     * not 1, and onDestroy unregisters it.
     */
    public static final String ACTION_NOTIFY_PRIVACY_CHANGED = "notify_privacy_changed";

    /**
     * A RESULT_OK for REQUEST_CODE_DIALOG or REQUEST_CODE_SCAN dismisses the tip panel in
     * onActivityResult. The scan code also starts parsing of the scan result.
     */
    public static final int REQUEST_CODE_DIALOG = 100;
    public static final int REQUEST_CODE_SCAN = 110;

    public static final String LOG_TAG = HoriWidgetMainActivityV2.class.getSimpleName();

    /**
     * These indices address tabTextViews, tabContainers and tabStayTimes. They are also the values
     * stored as the last tab and read back by selectInitialTab, so changing them breaks a saved
     * choice.
     */
    public static final int TAB_INDEX_CONTROLLER = 0;
    public static final int TAB_INDEX_MITV = 3;
    public static final int TAB_INDEX_EPG = 1;
    public static final int TAB_INDEX_STORE = 2;
    public static final int TAB_INDEX_USER = 4;
    public static final int TAB_COUNT = 5;

    /**
     * Matched in onRequestPermissionsResult. A camera grant opens the QR scanner. Location grants
     * may start the user data sync.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 120;
    private static final int REQUEST_LOCATION_PERMISSION = 130;

    private static final int REQUEST_CODE_UNUSED = 140;

    /**
     * Message codes handled by MessageHandler. Callers remove pending messages of the same code
     * before sending, so at most one of each is queued.
     */
    private static final int MSG_SHOW_PUSH_DIALOG = 1003;
    private static final int MSG_CHECK_UPGRADE = 1005;
    /**
     * Seconds spent on each tab, indexed by the TAB_INDEX constants. onClick adds to it when the
     * user leaves a tab, and onStop reports it in duration buckets.
     */
    private long[] tabStayTimes;
    private View currentTabView;
    /**
     * Zero means no tab has been selected yet, so the first onClick adds no stay time.
     */
    private long lastTabSwitchTime = 0;
    /**
     * Index of the selected tab. selectInitialTab sets it before its first onClick, and
     * refreshTabImages uses it to choose pressed or normal art.
     */
    private int currentTabIndex;
    /**
     * Child 0 of each container is treated as the text label. Child 2 is treated as the slot of
     * the current custom image in refreshTabImages.
     */
    private TextView[] tabTextViews;
    private FrameLayout[] tabContainers;
    /**
     * Fragment now shown in contentContainer. It is null before the first tab is chosen, and then
     * onBackPressed uses the activity's default back handling.
     */
    private Fragment currentFragment = null;
    /**
     * Kept so EpgDataUpdateListener can push new message counts into the user tab after it has
     * been created.
     */
    private UserFragment userFragment;

    /**
     * Both cursors start at -1 so the first increment picks image 0. Each is shared across all
     * customized tabs rather than kept per tab.
     */
    private int normalTabImageIndex = -1;
    private int pressedTabImageIndex = -1;
    /**
     * Cursor into a tab's textList, wrapped to that list's length on each refreshTabTexts pass.
     */
    private int tabTextIndex = 0;

    /**
     * Customized tab data from RCCustomizeManager.getCustShopData(0), set in CustShopLoadListener.
     * Null until the first load, which refreshTabImages and refreshTabTexts treat as zero entries.
     */
    private List<CustShopData> custShopDataList;
    private RCCustomizeManager customizeManager;
    private TipPanel tipPanel;
    private long shopLastClickTime = 0L; // last click time of the store tab

    public DeviceTypePopup deviceTypePopup;
    public LocalActivityManager localActivityManager;

    public PopupWindow popupWindow;
    /**
     * True while an accept tap on a share or push popup is being processed. It blocks new push
     * dialogs and stops the back key from dismissing. The popup dismiss listeners clear it.
     */
    boolean shareHandling = false;

    /**
     * Loaded in onCreate from ConnectionUtil.isPrivacyAgreed and set by the upgrade dialog's
     * dismiss callback. While it is true, checkUpgrade does nothing.
     */
    private boolean privacyAgreed = false;
    private long createTime = 0L;
    /**
     * Guards against overlapping upgrade checks. The no-version, dismiss and cancel callbacks
     * clear it.
     */
    private boolean upgradeChecking = false;

    /**
     * The outer list index follows the entry's position in custShopDataList, not the tab index.
     * Each inner list holds the images cycled through for that entry.
     */
    private List<List<ImageView>> normalTabImages = new ArrayList<List<ImageView>>();
    private List<List<ImageView>> pressedTabImages = new ArrayList<List<ImageView>>();

    /**
     * Counts of unread user messages (agrees plus reply comments) and of system notices. Their sum
     * above zero shows the user tab dot.
     */
    private int newUserNotificationCount;
    private int newSysNotificationCount;

    private BroadcastReceiver privacyChangeReceiver;

    /**
     * Created in onCreate on the main thread, so its messages and posted runnables run on the UI
     * thread.
     */
    Handler handler;

    /**
     * Receives the user notification counts fetched in onResume. It holds the activity weakly, so
     * a finished activity can be collected and the late result is then dropped.
     */
    private static final class EpgDataUpdateListener implements EpgManager.OnDataUpdated {
        private final WeakReference<HoriWidgetMainActivityV2> activityRef;

        public EpgDataUpdateListener(HoriWidgetMainActivityV2 activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void onDataUpdated(Object result) {
            HoriWidgetMainActivityV2 activity = activityRef.get();
            if (activity == null || result == null) {
                return;
            }

            // With the shop disabled, the counts are ignored and neither the dot nor the badge
            // changes.
            if (!AppConfig.isShopEnabled()) {
                return;
            }

            // The user count adds agrees and reply comments. For example, 2 new agrees and 3
            // replies give 5, and 5 plus any system count decides the dot.
            activity.newUserNotificationCount = ((UserNotification) result).new_agree_count;
            activity.newUserNotificationCount += ((UserNotification) result).new_reply_comment_count;
            activity.newSysNotificationCount = ((UserNotification) result).new_sys_notification_count;

            if (activity.newUserNotificationCount + activity.newSysNotificationCount > 0) {
                activity.updateUserDot(true);
            } else {
                activity.updateUserDot(false);
            }

            // 更新 UserFragment 的显示
            if (activity.userFragment != null) {
                UserFragment fragment = activity.userFragment;
                int userMessageCount = activity.newUserNotificationCount;
                int systemMessageCount = activity.newSysNotificationCount;
                fragment.userMessageCount = userMessageCount;
                fragment.systemMessageCount = systemMessageCount;
                // The badge's second child holds the number. It shows the combined count, or the
                // badge stays invisible when the total is zero.
                if (AppConfig.isEpgEnabled() && fragment.messageBadge != null) {
                    if (fragment.userMessageCount + fragment.systemMessageCount > 0) {
                        ((TextView) fragment.messageBadge.getChildAt(1)).setText(Integer.toString(fragment.userMessageCount + fragment.systemMessageCount));
                        fragment.messageBadge.setVisibility(View.VISIBLE);
                    } else {
                        fragment.messageBadge.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Returns null for an index outside the loaded lists. refreshTabImages treats that as nothing
     * to draw and stops.
     */
    private List<ImageView> getNormalTabImages(int index) {
        if (index < 0 || index >= normalTabImages.size()) {
            return null;
        }
        return normalTabImages.get(index);
    }

    /**
     * Runs delayed work on the UI thread. The activity is held by a SoftReference, and a message
     * arriving after that reference is cleared is ignored.
     */
    static final class MessageHandler extends Handler {

        private final SoftReference<HoriWidgetMainActivityV2> activityRef;

        MessageHandler(HoriWidgetMainActivityV2 activity) {
            this.activityRef = new SoftReference<>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);

            HoriWidgetMainActivityV2 activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case MSG_CHECK_UPGRADE:
                    // 检查更新
                    activity.checkUpgrade();
                    break;

                case MSG_SHOW_PUSH_DIALOG:
                    // 确定是否添加push点击到遥控器
                    if ((null != msg.obj) && (msg.obj instanceof List<?>)) {
                        try {
                            activity.showPushAddDialog((List) msg.obj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Callbacks from UpgradeConstants.checkUpgrade. Every one except onNewVersion and onCheckStart
     * clears upgradeChecking, so another check can start later.
     */
    private UpgradeConstants.UpgradeCallback upgradeListener = new UpgradeConstants.UpgradeCallback() {

        @Override
        public void onNoNewVersion() {
            LogUtil.d(LOG_TAG, "onNoNewVer");
            upgradeChecking = false;
        }

        @Override
        public void onDismiss() {
            LogUtil.d(LOG_TAG, "onDismiss");
            // Dismissing the upgrade dialog is recorded as privacy agreement, both in memory and
            // through ConnectionUtil.
            privacyAgreed = true;
            ConnectionUtil.setPrivacyAgreed(getApplicationContext());
            upgradeChecking = false;
        }

        @Override
        public void onCancel() {
            LogUtil.d(LOG_TAG, "onCancel");
            upgradeChecking = false;
        }

        @Override
        public void onNewVersion() {

            // Any open popup or tip panel is dismissed first. popupWindow then holds the upgrade
            // dialog, so the other popup code can dismiss it too.
            dismissPopups();
            popupWindow = UpgradeConstants.showUpgradeDialog(HoriWidgetMainActivityV2.this);
        }

        @Override
        public void onCheckStart() {

        }

    };

    /**
     * Uses reflection on the LocalActivityManager's private mResumed record. It nulls that
     * record's window and activity, then the record itself, so the manager stops holding them
     * after destroy. Any failure is ignored.
     */
    private static void clearLocalActivityResumed(LocalActivityManager local) {
        try {
            Field resume = local.getClass().getDeclaredField("mResumed");
            resume.setAccessible(true);
            Object mResumed = resume.get(local);
            Field window = mResumed.getClass().getDeclaredField("window");
            window.setAccessible(true);
            Field activity = mResumed.getClass().getDeclaredField("activity");
            activity.setAccessible(true);
            window.set(mResumed, null);
            activity.set(mResumed, null);
            resume.set(local, null);
        } catch (Throwable e) {
        }
    }

    /**
     * Lazily creates DeviceTypePopup and shows it at the bottom over a full-screen mask added to
     * the decor view. It then refills the adapter with registry devices plus a final add entry.
     * Nothing happens if the popup is already showing or the window is not on screen.
     */
    private void showDeviceTypePopup(PopupWindow.OnDismissListener dismiss) {
        if (deviceTypePopup == null) {
            deviceTypePopup = new DeviceTypePopup(this);
        }
        deviceTypePopup.showAllDevices = false;
        DeviceTypePopup popup = deviceTypePopup;
        if (!popup.popupWindow.isShowing() && popup.activity != null) {
            View decorView = popup.activity.getWindow().getDecorView();
            if (decorView != null && decorView.isShown()) {
                popup.dismissListener = dismiss;
                if (decorView instanceof ViewGroup) {
                    ((ViewGroup) decorView).addView(popup.maskView, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                popup.popupWindow.showAtLocation(decorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                List<DeviceModel> devices;
                if (popup.showAllDevices) {
                    devices = DeviceRegistry.Holder.instance().getAllDevices();
                    devices.addAll(DeviceRegistry.Holder.instance().getDevices());
                } else {
                    devices = DeviceRegistry.Holder.instance().getDevices();
                }
                DeviceTypePopup.DeviceAdapter adapter = popup.adapter;
                // The item list is created on first use and then fully replaced, so repeated
                // openings never duplicate entries.
                if (adapter.items == null) {
                    adapter.items = new ArrayList<>();
                }
                adapter.items.clear();
                adapter.items.addAll(devices);
                // trailing "add device" entry
                DeviceModel addEntry = new DeviceModel("", 106, null);
                adapter.items.add(addEntry);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Accepting a received share. Both buttons are disabled and shareHandling is set, so a second
     * tap or the back key cannot act twice.
     */
    private void acceptReceivedShare(TextView okView, TextView cancelView, ShareState shareState) {
        okView.setEnabled(false);
        cancelView.setEnabled(false);
        shareHandling = true;
        DeviceRegistry registry = DeviceRegistry.Holder.instance();
        // Pending shares are imported into the registry and then cleared, so a later accept cannot
        // import them again.
        if (registry.pendingShares != null) {
            registry.importShares(registry.pendingShares);
            registry.pendingShares.clear();
        }
        ShareRcStore.markHandled(RcShareUtils.getShareId());
        // accepted is set before dismiss because the dismiss listener, onReceiveShareDismissed,
        // reports this ShareState to the tracker.
        shareState.accepted = true;
        popupWindow.dismiss();
        Toast.makeText(this, getString(R.string.receive_share_done), Toast.LENGTH_SHORT).show();
    }

    /**
     * Only the first ShareItem of the pushed list is used. The popup stays open until
     * openShareItem finishes, and a null item just dismisses it.
     */
    private void acceptPushAdd(TextView okView, TextView cancelView, List list) {
        okView.setEnabled(false);
        cancelView.setEnabled(false);
        shareHandling = true;
        DeviceModel.ShareItem item = (DeviceModel.ShareItem) list.get(0);
        openShareItem(item);
    }

    /**
     * Reuses a local device matching type, saved did and display name. Otherwise it fetches the
     * remote definition through ShareRcRequest, and the result arrives in onShareDeviceLoaded.
     */
    private void openShareItem(DeviceModel.ShareItem item) {
        if (item == null) {
            dismissPopup();
        } else {
            DeviceModel device = DeviceRegistry.Holder.instance()
                    .findDevice(item.deviceType, item.savedDid, item.displayName);
            if (device != null) {
                openSharedDevice(device);
            } else {
                ShareRcRequest.request(item.companyId, item.deviceType, item.remoteId, item.remoteName, item.savedDid,
                        (success, loaded) -> onShareDeviceLoaded(item, success, loaded));
            }
        }
    }

    /**
     * On success the shared item's lineup, region, key data, matched keys and extra config are
     * copied onto the fetched record, then the device is stored and opened. On failure the popup
     * is simply dismissed.
     */
    private void onShareDeviceLoaded(DeviceModel.ShareItem item, boolean success, DeviceModel device) {
        if (success && device != null) {
            DeviceRecord record = (DeviceRecord) device.record;
            record.setSpId(item.spId);
            record.setLineupId(item.lineupId);
            record.setProvinceId(item.provinceId);
            record.setDisplayName(item.displayName);
            record.setCityId(item.cityId);
            record.setKeyData(item.keyData);
            record.setMatchedKeys(item.matchedKeys);
            record.setExtraConfig(item.extraConfig);
            device.setShareInfo(item.shareTime, item.sharerId);
            openSharedDevice(device);
        } else {
            dismissPopup();
        }
    }

    /**
     * Dismissing first lets the dismiss listener clear popupWindow and shareHandling before the
     * controller screen opens.
     */
    private void openSharedDevice(DeviceModel device) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (device != null) {
            DeviceRegistry.Holder.instance().addDevice(device);
            DeviceRegistry.openController(this, device, false);
        }
    }

    /**
     * Declining still marks the share id handled, and records accepted as false for the dismiss
     * listener's report.
     */
    private void cancelReceivedShare(ShareState shareState) {
        ShareRcStore.markHandled(RcShareUtils.getShareId());
        shareState.accepted = false;
        popupWindow.dismiss();
    }

    /**
     * Does nothing for an empty list or while an accept is in progress. Otherwise it replaces any
     * open popup with a yes or no dialog for the first pushed item, named by its remote name plus
     * device type name.
     */
    private void showPushAddDialog(List<DeviceModel.ShareItem> list) {
        if (list != null && list.size() != 0 && !shareHandling) {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            DeviceModel.ShareItem item = list.get(0);
            View view = View.inflate(this, R.layout.popup_common, null);
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setOnDismissListener(() -> onPushPopupDismissed());
            popupWindow.setFocusable(true);
            // Back is caught on the content view, because the focusable full-screen popup receives
            // key events instead of the activity.
            view.findViewById(R.id.content).setOnKeyListener((v, keyCode, event) -> onPushPopupKey(keyCode, event));
            ((TextView) view.findViewById(R.id.main_title))
                    .setText(getString(R.string.push_add));
            ((TextView) view.findViewById(R.id.sub_title))
                    .setText(getString(R.string.push_add_desc,
                            item.remoteName + DKNameHelper.getDeviceTypeName(this, item.deviceType)));
            TextView cancelView = (TextView) view.findViewById(R.id.btn_left);
            cancelView.setText(R.string.no);
            cancelView.setOnClickListener(v -> dismissPushPopup());
            TextView okView = (TextView) view.findViewById(R.id.btn_right);
            okView.setText(R.string.yes);
            okView.setOnClickListener(v -> acceptPushAdd(okView, cancelView, list));
            View decorView = getWindow().getDecorView();
            if (decorView != null && decorView.isShown()) {
                popupWindow.showAtLocation(decorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        }
    }

    /**
     * Result of fetching a remote scanned from a QR code. On success the device is added, a toast
     * is shown and the controller opens after 500 ms. On failure an error toast is shown.
     */
    private void onScanShareLoaded(boolean success, DeviceModel device) {
        if (success && device != null) {
            DeviceRegistry.Holder.instance().addDevice(device);
            Toast.makeText(getBaseContext(), R.string.create_shortcut_done, Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DeviceRegistry.openController(HoriWidgetMainActivityV2.this, device, false);
                }
            }, 500L);
        } else {
            Toast.makeText(getBaseContext(), R.string.scan_add_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Consumes back key-up: it dismisses the popup unless an accept is in progress, when the key
     * is swallowed. All other keys return false and are passed on.
     */
    private boolean onPushPopupKey(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            if (!shareHandling) {
                popupWindow.dismiss();
            }
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * True when at least one installed activity resolves the intent. PackageManager may return an
     * empty list, which also counts as false.
     */
    private boolean hasActivityFor(Intent intent) {
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
        return list != null && !list.isEmpty();
    }

    /**
     * Looks a device up by MAC. If it is not found, the registry is reloaded once and searched
     * again. Returns whether a controller was opened, and a null MAC returns false.
     */
    private boolean openControllerByMac(String mac) {
        boolean opened = false;
        if (mac != null) {
            DeviceModel device = DeviceRegistry.Holder.instance().findByMac(mac);
            if (device == null) {
                DeviceRegistry.Holder.instance().reload();
                device = DeviceRegistry.Holder.instance().findByMac(mac);
            }
            if (device != null) {
                DeviceRegistry.openController(this, device, false);
                opened = true;
            }
        }
        return opened;
    }

    /**
     * Dismiss listener of the receive-share popup. It clears the shared popup state and sends the
     * final ShareState to the tracker.
     */
    private void onReceiveShareDismissed(ShareState shareState) {
        popupWindow = null;
        shareHandling = false;
        EventTracker.Recorder.trackShareReceive(shareState);
    }

    /**
     * Called from the cloud share fetch callback. Any queued push dialog is replaced by this list
     * and shown on the UI thread 500 ms later through MessageHandler.
     */
    private void postPushDialog(List items) {
        if (items != null) {
            handler.removeMessages(MSG_SHOW_PUSH_DIALOG);
            Message message = handler.obtainMessage(MSG_SHOW_PUSH_DIALOG);
            message.obj = items;
            handler.sendMessageDelayed(message, 500L);
        }
    }

    /**
     * Same back-key rule as onPushPopupKey, for the receive-share popup.
     */
    private boolean onReceiveSharePopupKey(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            if (!shareHandling) {
                popupWindow.dismiss();
            }
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Maps the launcher's device type to the IR type and a display name, then opens the picker and
     * finishes this activity. For example, type 3 becomes IR type 7 with the air conditioner name.
     * Unlisted types keep BrandInfo's defaults.
     */
    private void gotoBrandSelect(int deviceType) {
        LogUtil.d(LOG_TAG, "gotoBrandSelect: " + deviceType);
        BrandInfo info = new BrandInfo();
        info.deviceType = deviceType;
        switch (deviceType) {
            case 1:
                info.irDeviceType = 2;
                info.name = getResources().getString(R.string.ir_device_tv);
                break;
            case 2:
                info.irDeviceType = 1;
                info.name = getResources().getString(R.string.ir_device_stb);
                break;
            case 3:
                info.irDeviceType = 7;
                info.name = getResources().getString(R.string.ir_device_air_condition);
                break;
            case 4:
                info.irDeviceType = 3;
                info.name = getResources().getString(R.string.ir_device_dvd);
                break;
            case 5:
                info.irDeviceType = 4;
                info.name = getResources().getString(R.string.ir_device_iptv);
                break;
            case 6:
                info.irDeviceType = 6;
                info.name = getResources().getString(R.string.ir_device_fan);
                break;
            case 8:
                info.irDeviceType = 13;
                info.name = getResources().getString(R.string.ir_device_amp);
                break;
            case 10:
                info.irDeviceType = 5;
                info.name = getResources().getString(R.string.ir_device_prj);
                break;
            case 11:
                info.irDeviceType = 11;
                info.name = getResources().getString(R.string.ir_device_dvb_s);
                break;
            case 12:
                info.irDeviceType = 10;
                info.name = getResources().getString(R.string.ir_device_box);
                break;
            case 13:
                info.irDeviceType = 14;
                info.name = getResources().getString(R.string.ir_device_camera);
                break;
            case 14:
                info.irDeviceType = 8;
                info.name = getResources().getString(R.string.ir_device_lamp);
                break;
            default:
                break;
        }
        Intent intent;
        // Type 2 picks a lineup first. Every other type, including unmapped ones, goes to the
        // brand list.
        if (info.deviceType == 2) {
            intent = new Intent(this, LineupSelectActivity.class);
        } else {
            intent = new Intent(this, BrandListActivity.class);
        }
        intent.putExtra("type_info", info);
        startActivity(intent);
        finish();
    }

    private static boolean isKorea() {
        return ConnectionUtil.isKoreaRegion();
    }

    /**
     * Opens a controller by id for an external launch. The value 1000000 opens RoomActivity and
     * finishes, returning 1000000. Otherwise it returns the opened device's id, or 0 when the
     * reloaded registry has no such id.
     */
    private int remoteStartController(int controllerId) {
        int openedId = 1000000;
        LogUtil.d(LOG_TAG, "remoteStartController: " + controllerId);
        if (controllerId == 1000000) {
            ActivityNavigator.start(-1, this, RoomActivity.class, null);
            finish();
        } else {
            DeviceRegistry.Holder.instance().reload();
            DeviceModel device = DeviceRegistry.Holder.instance().findById(controllerId);
            if (device != null) {
                AppStateHelper.onControllerOpened();
                DeviceRegistry.openController(this, device, true);
                openedId = device.getDeviceId();
            } else {
                openedId = 0;
            }
        }
        return openedId;
    }

    /**
     * Chooses the first tab after the views exist. An explicit EXTRA_TARGET wins, then the saved
     * last tab. The default case opens the controller tab when visible, else the TV tab, and then
     * records which one was taken.
     */
    private void selectInitialTab() {
        if (!handleTargetExtra()) {
            // currentTabIndex is set before the click. lastTabSwitchTime is still 0 here, so this
            // first onClick adds no stay time.
            switch (currentTabIndex = ConnectionUtil.getLastTab(getApplicationContext())) {
                case TAB_INDEX_EPG:
                    onClick(findViewById(R.id.tab_epg));
                    break;
                case TAB_INDEX_STORE:
                    onClick(findViewById(R.id.tab_store));
                    break;
                case TAB_INDEX_MITV:
                    onClick(findViewById(R.id.tab_mitv));
                    break;
                case TAB_INDEX_USER:
                    onClick(findViewById(R.id.tab_user));
                    break;
                default:
                    if (findViewById(R.id.tab_controller).getVisibility() == View.VISIBLE) {
                        onClick(findViewById(R.id.tab_controller));
                        currentTabIndex = TAB_INDEX_CONTROLLER;
                        break;
                    }
                    onClick(findViewById(R.id.tab_mitv));
                    currentTabIndex = TAB_INDEX_MITV;
                    break;
            }
            // Runs once more after the click so the selected tab shows its pressed image. It runs
            // only on this branch, because onClick already refreshes for the target branch.
            refreshTabImages();
        }
        // Shop data is force-loaded only with privacy state 1 and the shop enabled. The result
        // comes back through CustShopLoadListener.
        if (customizeManager != null && ConnectionUtil.getPrivacyState(getBaseContext()) == 1
                && AppConfig.isShopEnabled()) {
            customizeManager.forceLoadCustShopData();
        }
        DeviceRegistry.Holder.instance().reload();
    }

    private LocalActivityManager getLocalActivityManager() {
        return localActivityManager;
    }

    /**
     * Returns true only when the target extra names the TV or store tab and that tab was clicked.
     * Empty or unknown targets return false.
     */
    private boolean handleTargetExtra() {
        boolean handled = false;
        String target = getIntent().getStringExtra(EXTRA_TARGET);
        if (!TextUtils.isEmpty(target)) {
            if (target.equals(TARGET_MITV)) {
                onClick(findViewById(R.id.tab_mitv));
                handled = true;
            } else if (target.equals(TARGET_STORE)) {
                onClick(findViewById(R.id.tab_store));
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Performs the same layout, tab array and tab visibility setup that onCreate does inline, and
     * stamps createTime.
     */
    private void initViews() {
        setContentView(R.layout.activity_main);
        tabTextViews = new TextView[TAB_COUNT];
        tabTextViews[TAB_INDEX_CONTROLLER] = (TextView) findViewById(R.id.icon_tab_controller);
        tabTextViews[TAB_INDEX_MITV] = (TextView) findViewById(R.id.icon_tab_mitv);
        tabTextViews[TAB_INDEX_EPG] = (TextView) findViewById(R.id.icon_tab_epg);
        tabTextViews[TAB_INDEX_STORE] = (TextView) findViewById(R.id.icon_tab_store);
        tabTextViews[TAB_INDEX_USER] = (TextView) findViewById(R.id.icon_tab_user);
        tabContainers = new FrameLayout[TAB_COUNT];
        tabContainers[TAB_INDEX_CONTROLLER] = (FrameLayout) findViewById(R.id.tab_controller_view);
        tabContainers[TAB_INDEX_MITV] = (FrameLayout) findViewById(R.id.tab_mitv_view);
        tabContainers[TAB_INDEX_EPG] = (FrameLayout) findViewById(R.id.tab_epg_view);
        tabContainers[TAB_INDEX_STORE] = (FrameLayout) findViewById(R.id.tab_store_view);
        tabContainers[TAB_INDEX_USER] = (FrameLayout) findViewById(R.id.tab_user_view);
        SharedPreferences sp = getSharedPreferences(PREFS_MAIN_TAB, Context.MODE_PRIVATE);
        shopLastClickTime = sp.getLong(KEY_SHOP_LAST_CLICK_TIME, 0L);
        boolean hasMitvTab = sp.getBoolean(KEY_SHOW_MITV_TAB, false);
        // The TV tab is forced hidden when both the shop and the TV features are off, whatever the
        // saved preference says.
        if (!AppConfig.isShopEnabled() && !AppConfig.isMitvEnabled()) {
            hasMitvTab = false;
        }
        View tabStore = findViewById(R.id.tab_store);
        if (AppConfig.isShopEnabled()) {
            tabStore.setVisibility(View.VISIBLE);
        } else {
            tabStore.setVisibility(View.GONE);
        }
        updateMitvTabVisibility(hasMitvTab);
        createTime = System.currentTimeMillis();
    }

    /**
     * The store tab is visible only when the shop feature is enabled. GONE also removes it from
     * the tab bar layout.
     */
    private void updateStoreTabVisibility() {
        View tabStore = findViewById(R.id.tab_store);
        if (AppConfig.isShopEnabled()) {
            tabStore.setVisibility(View.VISIBLE);
        } else {
            tabStore.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces any open popup with a dialog for incoming shared remotes. It shows the sender's
     * name and the number of received shares. One ShareState is shared by both buttons and the
     * dismiss listener.
     */
    private void showReceiveSharePopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        ShareState shareState = new ShareState();
        View view = View.inflate(this, R.layout.popup_common, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOnDismissListener(() -> onReceiveShareDismissed(shareState));
        popupWindow.setFocusable(true);
        view.findViewById(R.id.content).setOnKeyListener((v, keyCode, event) -> onReceiveSharePopupKey(keyCode, event));
        ((TextView) view.findViewById(R.id.main_title))
                .setText(getString(R.string.receive_share_titel, RcShareUtils.getSenderName()));
        ((TextView) view.findViewById(R.id.sub_title))
                .setText(getString(R.string.receive_share_subtitel,
                        Integer.valueOf(DeviceRegistry.Holder.instance().getReceivedShares().size())));
        TextView cancelView = (TextView) view.findViewById(R.id.btn_left);
        cancelView.setText(R.string.receive_share_cancel);
        cancelView.setOnClickListener(v -> cancelReceivedShare(shareState));
        TextView okView = (TextView) view.findViewById(R.id.btn_right);
        okView.setText(R.string.receive_share_ok);
        okView.setTextColor(getResources().getColor(R.color.v5_blue_color));
        okView.setOnClickListener(v -> acceptReceivedShare(okView, cancelView, shareState));
        View decorView = getWindow().getDecorView();
        if (decorView != null && decorView.isShown()) {
            popupWindow.showAtLocation(decorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Closes both the shared popup and the tip panel. Either may be null.
     */
    private void dismissPopups() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (tipPanel != null) {
            tipPanel.dismiss();
        }
    }

    /**
     * Dispatches on what the current intent asks for, and runs on every onResume. Each branch
     * removes the extras it used so a later resume does nothing again. The return value tells
     * whether a launch action was taken, and any exception is printed and ends handling with
     * false.
     */
    private boolean handleIntent() {
        Intent intent = getIntent();
        try {
            if (intent != null) {
                String page = intent.getStringExtra("page");
                if (page != null) {
                    // The guide page is opened only when the guide feature is enabled, but the
                    // page extra is removed and popups closed either way.
                    if (AppConfig.isEpgEnabled() && page.equals("epg")) {
                        onClick(findViewById(R.id.tab_epg));
                        if (intent.hasExtra("event")) {
                            String eventJson = intent.getStringExtra("event");
                            Event event = new Gson().fromJson(eventJson, Event.class);
                            if (event != null) {
                                EPGDetailActivityV53.start(this, event);
                            }
                        } else if (intent.hasExtra("webEntry")) {
                            // webEntry is a JSON object whose web_url field is loaded in
                            // WebViewActivity. A missing field throws and is caught by the outer
                            // catch.
                            JSONObject webEntry = new JSONObject(intent.getStringExtra("webEntry"));
                            Intent webIntent = new Intent(this, WebViewActivity.class);
                            webIntent.putExtra("web_url", webEntry.getString("web_url"));
                            // The address comes from the launching app, so the page gets no script API,
                            // as the guide's own web entry does.
                            webIntent.putExtra("has_mijsapi", false);
                            startActivity(webIntent);
                        }
                    }
                    dismissPopups();
                    intent.removeExtra("page");
                }
                Uri data = intent.getData();
                if (data != null) {
                    // The ref query parameter becomes the launch source in analytics for every
                    // deep link.
                    AnalyticsListener launch = new AnalyticsListener();
                    launch.setSource(data.getQueryParameter("ref"));
                    switch (data.getHost()) {
                        case "home":
                            EventTracker.Recorder.trackLaunch(launch);
                            // A home link only records the launch and opens nothing, so it returns
                            // false.
                            return false;
                        case "addir":
                            if (data.getPath() != null && data.getPath().equals("/brand")) {
                                try {
                                    // The deviceid parameter is stored as the launch target and
                                    // passed to gotoBrandSelect. A missing or non-numeric value is
                                    // caught, and the launch is still tracked.
                                    gotoBrandSelect(launch.targetId = Integer.parseInt(data.getQueryParameter("deviceid")));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            EventTracker.Recorder.trackLaunch(launch);
                            return true;
                        default:
                            break;
                    }
                }
                // The first group of call_from sources carries one action extra each. Extras are
                // checked in a fixed order: device type, controller id, room id, MAC, then channel
                // list.
                String callFrom = intent.getStringExtra("call_from");
                if (callFrom != null && (callFrom.equals("mihome") || callFrom.equals("lock_screen")
                        || callFrom.equals("weather") || callFrom.equals("shortcut"))) {
                    AnalyticsListener launch = new AnalyticsListener();
                    launch.setSource(callFrom);
                    if (intent.hasExtra("device_type")) {
                        // The device type is recorded as the target with action type 1, and
                        // gotoBrandSelect opens the picker and finishes this screen.
                        int deviceType = launch.targetId = intent.getIntExtra("device_type", -1);
                        launch.actionType = 1;
                        gotoBrandSelect(deviceType);
                        intent.removeExtra("device_type");
                    } else if (intent.hasExtra("controller_id")) {
                        int controllerId = intent.getIntExtra("controller_id", -1);
                        // remoteStartController's result is logged as the target: a device id, 0
                        // when not found, or the room sentinel.
                        int openedId = remoteStartController(controllerId);
                        launch.actionType = 2;
                        launch.targetId = openedId;
                        intent.removeExtra("controller_id");
                    } else if (intent.hasExtra("room_id")) {
                        startActivity(new Intent(this, RoomActivity.class));
                        intent.removeExtra("room_id");
                        launch.actionType = 3;
                    } else if (intent.hasExtra("mac")) {
                        openControllerByMac(intent.getStringExtra("mac"));
                        intent.removeExtra("mac");
                        launch.actionType = 4;
                    } else if (intent.hasExtra("channel_list")) {
                        String channelList = intent.getStringExtra("channel_list");
                        Intent channelIntent = new Intent(this, EPGChannelActivity_v53.class);
                        channelIntent.putExtra("channel_list", channelList);
                        startActivity(channelIntent);
                        intent.removeExtra("channel_list");
                        launch.actionType = 5;
                    }
                    intent.removeExtra("call_from");
                    EventTracker.Recorder.trackLaunch(launch);
                    // Only the first two listed sources also finish this screen. The other two
                    // leave the tabs open under the opened page.
                    if (callFrom.equals("mihome") || callFrom.equals("lock_screen")) {
                        finish();
                    }
                    return true;
                }
                boolean handled;
                // A device push opens the controller named by its MAC. The return value reflects
                // whether it was found.
                if (callFrom != null && callFrom.equals("dev_push")) {
                    handled = openControllerByMac(intent.getStringExtra("mac"));
                    intent.removeExtra("call_from");
                    intent.removeExtra("mac");
                    EventTracker.Recorder.trackEvent("notify_click", "device");
                    return handled;
                }
                // The raw push payload goes to DeviceRegistry.handleMitvPush. A missing payload
                // returns false, but the extras are removed either way.
                if (callFrom != null && (callFrom.equals("wifi_rc_push") || callFrom.equals("media_push"))) {
                    String pushData = intent.getStringExtra("mitv_push_data");
                    if (pushData != null) {
                        DeviceRegistry.handleMitvPush(this, pushData);
                        EventTracker.Recorder.trackEvent("notify_click", "media");
                        handled = true;
                    } else {
                        handled = false;
                    }
                    intent.removeExtra("call_from");
                    intent.removeExtra("mitv_push_data");
                    return handled;
                }
                // Pushed remote shares are fetched from the cloud by id. The result is posted to
                // postPushDialog, which shows the add dialog. The id defaults to -1 when absent.
                if (callFrom != null && callFrom.equals("rc_push") && AppConfig.isRcPushEnabled()) {
                    AnalyticsListener launch = new AnalyticsListener();
                    launch.setSource(callFrom);
                    int shareRcId = intent.getIntExtra("share_rc_id", -1);
                    ShareRcManager shareRcManager = ShareRcManager.getInstance();
                    if (shareRcManager.shareRcInCloud != null) {
                        shareRcManager.shareRcInCloud.fetchShare(shareRcId, list -> postPushDialog(list));
                    } else {
                        LogUtil.d("ShareRCManager", "mShareRCInCloud is null");
                    }
                    intent.removeExtra("call_from");
                    intent.removeExtra("share_rc_id");
                    EventTracker.Recorder.trackLaunch(launch);
                } else {
                    // Both store sources save the store as the last tab and click it, then return
                    // false. The store-jump source also forwards jump_to, unless it names the
                    // store main page, to RCCustomizeManager.jumpTo.
                    if (callFrom != null && callFrom.equals("open_store")) {
                        AnalyticsListener launch = new AnalyticsListener();
                        launch.setSource(callFrom);
                        View tabStore = findViewById(R.id.tab_store);
                        if (tabStore != null) {
                            ConnectionUtil.setLastTab(this, TAB_INDEX_STORE);
                            onClick(tabStore);
                            intent.removeExtra("call_from");
                            intent.removeExtra("link_url");
                        }
                        EventTracker.Recorder.trackLaunch(launch);
                        return false;
                    }
                    if (callFrom != null && callFrom.equals("mi_shop")) {
                        AnalyticsListener launch = new AnalyticsListener();
                        launch.setSource(callFrom);
                        View tabStore = findViewById(R.id.tab_store);
                        if (tabStore != null) {
                            ConnectionUtil.setLastTab(this, TAB_INDEX_STORE);
                            onClick(tabStore);
                            String jumpTo = intent.getStringExtra("jump_to");
                            if (jumpTo != null && !jumpTo.equals("mi_shop_main")) {
                                String jumpToHref = intent.getStringExtra("jump_to_href");
                                String jumpFrom = intent.getStringExtra("jump_from");
                                RCCustomizeManager.getInstance()
                                        .jumpTo(this, jumpTo, jumpToHref, false, jumpFrom);
                            }
                            intent.removeExtra("call_from");
                            intent.removeExtra("jump_to");
                            intent.removeExtra("jump_to_href");
                        }
                        EventTracker.Recorder.trackLaunch(launch);
                        return false;
                    }
                    // A true controller_add extra shows the tip panel instead of any page.
                    if (intent.hasExtra("controller_add") && intent.getBooleanExtra("controller_add", false)) {
                        intent.removeExtra("controller_add");
                        showTipPanel();
                        return true;
                    }
                    // A controller id without a call_from source opens that device directly.
                    if (intent.hasExtra("controller_id")) {
                        int controllerId = intent.getIntExtra("controller_id", -1);
                        intent.removeExtra("controller_id");
                        DeviceRegistry.openController(this,
                                DeviceRegistry.Holder.instance().findById(controllerId), false);
                        intent.removeExtra("controller_id");
                        return true;
                    }
                    // An upgrade check is scheduled only when no earlier branch returned. Removing
                    // the pending message first merges repeated resumes into one check, 800 ms
                    // after the last one.
                    handler.removeMessages(MSG_CHECK_UPGRADE);
                    handler.sendEmptyMessageDelayed(MSG_CHECK_UPGRADE, 800L);
                }
                // open_dev_id comes from onCreate's forward of the saved device id. It is honoured
                // only when no call_from was given, and it falls back to stored devices when the
                // live list lacks the id.
                int openDevId = intent.getIntExtra("open_dev_id", -1);
                if (openDevId > 0 && callFrom == null) {
                    intent.removeExtra("open_dev_id");
                    DeviceModel device = DeviceRegistry.Holder.instance().findById(openDevId);
                    if (device == null) {
                        device = DeviceRegistry.Holder.instance().findStoredById(openDevId);
                    }
                    if (device != null) {
                        DeviceRegistry.openController(this, device, false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Starts a check only with the shop enabled, privacy not yet agreed and no check already
     * running. upgradeListener clears the running flag.
     */
    private void checkUpgrade() {
        if (AppConfig.isShopEnabled() && !privacyAgreed && !upgradeChecking) {
            upgradeChecking = true;
            UpgradeConstants.checkUpgrade(this, upgradeListener);
        }
    }

    /**
     * Same privacy recording as upgradeListener.onDismiss, without touching upgradeChecking.
     */
    private void onUpgradeDismissed() {
        privacyAgreed = true;
        ConnectionUtil.setPrivacyAgreed(getApplicationContext());
    }

    /**
     * On API 23 and later, it requests any missing location and phone state permissions in one
     * dialog. The sync runs right away only when both location permissions are already held,
     * otherwise onRequestPermissionsResult decides. Older versions sync directly.
     */
    private void checkLocationPermissions() {
        LogUtil.d(LOG_TAG, "checkPermission");
        if (Build.VERSION.SDK_INT >= 23) {
            int coarseLocation = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            int fineLocation = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            int phoneState = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            List<String> permissionRequestList = new ArrayList<>();
            if (coarseLocation != PackageManager.PERMISSION_GRANTED) {
                permissionRequestList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (fineLocation != PackageManager.PERMISSION_GRANTED) {
                permissionRequestList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (phoneState != PackageManager.PERMISSION_GRANTED) {
                permissionRequestList.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (permissionRequestList.size() > 0) {
                requestPermissions(permissionRequestList.toArray(new String[permissionRequestList.size()]), REQUEST_LOCATION_PERMISSION);
            }
            if (coarseLocation == PackageManager.PERMISSION_GRANTED && fineLocation == PackageManager.PERMISSION_GRANTED) {
                syncUserData();
            }
        } else {
            syncUserData();
        }
    }

    /**
     * Opens the scanner at once when the camera is already allowed or the API is below 23.
     * Otherwise onRequestPermissionsResult opens it after a grant.
     */
    private void checkCameraPermission() {
        // 相机权限检查
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        } else {
            openQrScanner();
        }
    }

    private void dismissPushPopup() {
        popupWindow.dismiss();
    }

    /**
     * Dismiss listener of the push popup. It frees the popup and unblocks new push dialogs and the
     * back key.
     */
    private void onPushPopupDismissed() {
        popupWindow = null;
        shareHandling = false;
    }

    /**
     * Handles only RESULT_OK results: the dialog and scan request codes, the notification count
     * result, and the login result forwarded to LoginManager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_DIALOG) {
            if (tipPanel != null) {
                tipPanel.dismiss();
            }
        } else if (resultCode == RESULT_OK && requestCode == 7) {
            // The returned counts replace the stored ones, and each defaults to 0, so a missing
            // extra counts as read.
            if (data != null) {
                newUserNotificationCount = data.getIntExtra("USER_NEW_NOTIFICATION_COUNT", 0);
                newSysNotificationCount = data.getIntExtra("SYS_NEW_NOTIFICATION_COUNT", 0);
                if (newUserNotificationCount + newSysNotificationCount > 0) {
                    updateUserDot(true);
                } else {
                    updateUserDot(false);
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_SCAN) {
            if (tipPanel != null) {
                tipPanel.dismiss();
            }
            String resultString = null;
            try {
                Bundle bd;
                if (null != data && null != (bd = data.getExtras())) {
                    resultString = bd.getString("scan_result");
                    String tmp = null;
                    // The first 27 characters of the result are skipped. A shorter result makes
                    // substring throw, which ends in the scan error path below.
                    if ((null != resultString) && (resultString.length() != 0)
                            && (null != (tmp = resultString.substring(27))) && (tmp.length() != 0)) {
                        // Everything before "&si=" is dropped, then its 4 characters, leaving the
                        // encoded share data. If the marker is absent, indexOf gives -1, substring
                        // throws, and the error path runs.
                        String shareInfo = tmp.substring(tmp.indexOf("&si="));
                        shareInfo = shareInfo.substring(4);

                        shareInfo = URLDecoder.decode(shareInfo, "utf-8");
                        LogUtil.d(LOG_TAG, "shareInfo = " + shareInfo);
                        // The decoded data is a JSON array of company id, product id, remote id,
                        // remote name and saved did. Missing slots become -1 or an empty string.
                        JSONArray jsonArray = new JSONArray(shareInfo);
                        int companyID = jsonArray.optInt(0, -1);
                        int productID = jsonArray.optInt(1, -1);
                        int remoteID = jsonArray.optInt(2, -1);
                        String remoteName = jsonArray.optString(3, "");
                        String savedDid = jsonArray.optString(4, "");

                        ShareRcRequest.request(companyID, productID, remoteID, remoteName, savedDid,
                                (success, device) -> onScanShareLoaded(success, device));

                        // Add for statistic share remote.
                        ShareInfo shareEvent = new ShareInfo();
                        shareEvent.companyId = companyID;
                        shareEvent.productId = productID;
                        shareEvent.remoteId = remoteID;
                        shareEvent.remoteName = remoteName;
                        shareEvent.savedDid = savedDid;
                        EventTracker.Recorder.trackShareScan(shareEvent);
                        // The return skips the error toast. Only a fully parsed result reaches the
                        // request and the share statistics.
                        return;
                    }
                }
            } catch (Exception e) {
            }

            // Reached on empty or unparsable results. The raw content, possibly null, is tracked
            // before the error toast.
            ShareInfo.ScanResult scanInfo = new ShareInfo.ScanResult();
            scanInfo.content = resultString;
            EventTracker.Recorder.trackScanResult(scanInfo);
            Toast.makeText(getBaseContext(), R.string.scan_error, Toast.LENGTH_SHORT).show();
        } else if (resultCode == RESULT_OK && requestCode == 10223) {
            LoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The result comes back in onActivityResult under REQUEST_CODE_SCAN.
     */
    public final void openQrScanner() {
        Intent intent = new Intent(this, CaptureActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SCAN);
    }

    @Override
    protected boolean canInit() {
        return false;
    }

    /**
     * Once a fragment is current, back is routed only to a BackHandlingFragment's handleBack.
     * Other fragments take no action, and the default finish happens only before any tab is
     * selected.
     */
    @Override
    public void onBackPressed() {
        if (currentFragment != null) {
            if (currentFragment instanceof BackHandlingFragment) {
                ((BackHandlingFragment) currentFragment).handleBack();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Same as the first half of dismissPopups, without the tip panel.
     */
    final void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * 刷新tab图片
     */
    private void refreshTabImages() {

        // Puts the current custom image into each customized tab at 45 dp width. The selected tab
        // draws from its pressed list and the others from their normal lists, each time advancing
        // the shared cursor to the next image. A null entry, a bad position or an empty normal
        // list ends the whole refresh before refreshShopDot.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                45, getResources().getDisplayMetrics());
        params.width = pixel;
        params.gravity = Gravity.CENTER;
        int dataSize = custShopDataList == null ? 0 : custShopDataList.size();

        for (int i = 0; i < dataSize; i++) {
            List<ImageView> normalImages = getNormalTabImages(i);
            List<ImageView> pressImages = getPressedTabImages(i);
            CustShopData data = custShopDataList.get(i);
            if (null == data) {
                return;
            }
            int index = data.position;
            if (index < 0 || index >= tabTextViews.length || normalImages == null
                    || normalImages.size() == 0) {
                return;
            }
            View img = null;
            // Child 2 is read as the image placed by an earlier refresh, so it can be swapped out.
            img = tabContainers[index].getChildAt(2);
            ImageView currentImg = null;
            if (currentTabIndex == index) {
                // If the selected tab has no pressed images, its text label returns and any old
                // image is removed, and the refresh stops there.
                if (pressImages == null || pressImages.size() <= 0) { // 没有pressed 图片, 使用文字
                    View view = tabContainers[index].getChildAt(0);
                    if (view instanceof TextView) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (img != null && img instanceof ImageView) {
                        LogUtil.d(LOG_TAG, "setTabImage: remove press imageview");
                        img.setVisibility(View.GONE);
                        tabContainers[index].removeView(img);
                    }
                    return;
                }

                // Worked case: with 3 pressed images the cursor goes -1, 0, 1, 2, 0 over
                // successive calls. The reset handles a cursor left past the end by a longer list
                // from another tab.
                if (pressedTabImageIndex >= pressImages.size()) {
                    pressedTabImageIndex = -1;
                }
                if (img != null && img instanceof ImageView) {
                    currentImg = (ImageView) img;
                }
                pressedTabImageIndex++;

                pressedTabImageIndex %= pressImages.size();
                img = pressImages.get(pressedTabImageIndex);

            } else {
                if (normalImages == null || normalImages.size() <= 0) {
                    View view = tabContainers[index].getChildAt(0);
                    if (view instanceof TextView) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (img != null && img instanceof ImageView) {
                        tabContainers[index].removeView(img);
                        img.setVisibility(View.GONE);
                    }
                    return;
                }

                if (normalTabImageIndex >= normalImages.size()) {
                    normalTabImageIndex = -1;
                }
                if (img != null && img instanceof ImageView) {
                    currentImg = (ImageView) img;
                }
                normalTabImageIndex++;

                normalTabImageIndex %= normalImages.size();
                img = normalImages.get(normalTabImageIndex);

            }
            if (tabContainers[index] != null && img != null) {
                // The chosen image may still belong to a container from an earlier refresh. A view
                // can have only one parent, so it is detached before addView.
                ViewGroup parentView = (ViewGroup) img.getParent();
                if (parentView != null) {
                    LogUtil.d(LOG_TAG, "setTabImage: remove new image");
                    parentView.removeView(img);
                }
                // The previous image is removed only when it differs. Removing the same view would
                // undo the detach and re-add just done.
                if (img != currentImg && currentImg != null) {
                    currentImg.setVisibility(View.GONE);
                    LogUtil.d(LOG_TAG, "setTabImage: remove old image");
                    tabContainers[index].removeView(currentImg);
                }
                try {
                    tabContainers[index].addView(img);
                    img.setLayoutParams(params);
                    LogUtil.d(LOG_TAG, "setTabImage: new image set Visible");
                    img.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    LogUtil.d(LOG_TAG, "setTabImage: exception");
                    e.printStackTrace();
                }
                // The text label is hidden only after an image was placed, so a tab never shows
                // both.
                View view = tabContainers[index].getChildAt(0);
                if (view instanceof TextView) {
                    view.setVisibility(View.GONE);
                }

            }
        }

        // Runs last so the store dot agrees with the current custom data. It is reached only when
        // the loop finishes without an early return.
        refreshShopDot();


    }

    /**
     * Any failure finding the dot view is printed instead of thrown, because this runs from
     * network callbacks and activity results.
     */
    public final void updateUserDot(boolean show) {
        try {
            if (show) {
                findViewById(R.id.dot_user).setVisibility(View.VISIBLE);
            } else // no new user or system notification, which means user has
            // read all message
            {
                findViewById(R.id.dot_user).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the store dot only when no customized tab data is loaded and the first type-4 entry's
     * target time has passed after the store was last clicked. Missing data or a parse failure
     * hides the dot.
     */
    private void refreshShopDot() {
        RCCustomizeManager cm = RCCustomizeManager.getInstance();
        List<CustShopData> list = cm.getCustShopData(4);
        View viewDot = findViewById(R.id.dot_store);
        if (custShopDataList != null && custShopDataList.size() > 0) {
            viewDot.setVisibility(View.GONE);
            return;
        }

        if (list != null && list.size() > 0) {
            try {
                CustShopData data = list.get(0);
                if (data == null || data.target == null) {
                    return;
                }
                String target = data.target;
                // target is twelve digits of year, month, day, hour and minute. A target two hours
                // ago shows the dot if the store was last clicked yesterday, and hides it if it
                // was clicked an hour ago.
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
                Date cDate = format.parse(target);
                Date now = new Date();
                Date lastClickDate = new Date(shopLastClickTime);
                if (now.after(cDate) && cDate.after(lastClickDate)) {
                    viewDot.setVisibility(View.VISIBLE);
                } else {
                    viewDot.setVisibility(View.GONE);
                }
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        viewDot.setVisibility(View.GONE);
    }

    /**
     * Sets each customized tab's label text and size from the entry at tabTextIndex. Empty text
     * and non-positive sizes leave the current ones. A null entry, a bad position or an empty
     * textList stops the loop.
     */
    public final void refreshTabTexts() {
        int dataSize = custShopDataList == null ? 0 : custShopDataList.size();

        for (int i = 0; i < dataSize; i++) {
            CustShopData data = custShopDataList.get(i);
            if (null == data) {
                break;
            }
            int index = data.position;
            LogUtil.d(LOG_TAG, "setTabText, Tab index:" + index);
            if (index < 0 || index >= tabTextViews.length || data.textList == null
                    || data.textList.length == 0) {
                break;
            }

            // Worked case: with 3 texts and a cursor of 1, entry 1 is used and the cursor moves to
            // 2. The same cursor serves every entry, wrapped by each list's length.
            String text = data.textList[tabTextIndex % data.textList.length].content;

            int textSize = data.textList[tabTextIndex % data.textList.length].size;
            tabTextIndex++;
            tabTextIndex %= data.textList.length;

            if (tabTextViews[index] != null) {
                if (!TextUtils.isEmpty(text)) {
                    tabTextViews[index].setText(text);
                }
                if (textSize > 0) {
                    tabTextViews[index].setTextSize(textSize);
                }
            }
        }
    }

    /**
     * Gates entry on privacy and region before any UI is built. With the shop disabled, the launch
     * is forwarded to HomeActivity with its extras. Only with the shop enabled and privacy state
     * 1, or the skip extra, are the tabs, device listener, shop data listener and delayed first
     * tab set up here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(LOG_TAG,
                "RCSettings.isPrivacyAgreeNew(this) = "
                        + ConnectionUtil.getPrivacyState(this));

        // handle korea country, we need jump to media activity
        if (ConnectionUtil.isKoreaRegion() && hasPermissionUsePage() && !ConnectionUtil.isConsentStored(this)) {
            openKoreaPrivacy();
            finish();
            return;
        }

        // The gate passes when the state is nonzero and either the shop is disabled or the state
        // is 1, or whenever the skip extra is present. Everything else goes to the privacy screen.
        if (ConnectionUtil.getPrivacyState(this) != 0
                && (!AppConfig.isShopEnabled() || ConnectionUtil.getPrivacyState(this) == 1)
                || (getIntent() != null && getIntent().hasExtra(EXTRA_SKIP_PRI))) {

            Intent intent = getIntent();
            Intent newIntent = null;

            if (!AppConfig.isShopEnabled()) {
                newIntent = new Intent(this, HomeActivity.class);
            }

            if (newIntent != null) {
                // pass extra info from current intent.
                if (intent != null) {
                    newIntent.putExtras(intent);
                }

                // pass the last selected controller id.
                int openDevId = ConnectionUtil.getOpenDeviceId(getApplicationContext());
                // The saved device id is consumed once. It is reset to -1 before forwarding, so a
                // later launch does not reopen the same controller.
                ConnectionUtil.setOpenDeviceId(getApplicationContext(), -1);
                if (openDevId > 0) {
                    newIntent.putExtra("open_dev_id", openDevId);
                }

                startActivity(newIntent);
                finish();
                return;
            }


            // Hosts embedded activities. onResume, onPause, onStop and onDestroy forward to it,
            // and clearLocalActivityResumed runs on it after destroy.
            localActivityManager = new LocalActivityManager(this, true);

            enableTranslucentStatus();

            handler = new MessageHandler(this);
            tabStayTimes = new long[TAB_COUNT];
            privacyAgreed = ConnectionUtil.isPrivacyAgreed(getApplicationContext());
            setContentView(R.layout.activity_main);

            tabTextViews = new TextView[TAB_COUNT];
            tabTextViews[TAB_INDEX_CONTROLLER] = (TextView) findViewById(R.id.icon_tab_controller);
            tabTextViews[TAB_INDEX_MITV] = (TextView) findViewById(R.id.icon_tab_mitv);
            tabTextViews[TAB_INDEX_EPG] = (TextView) findViewById(R.id.icon_tab_epg);
            tabTextViews[TAB_INDEX_STORE] = (TextView) findViewById(R.id.icon_tab_store);
            tabTextViews[TAB_INDEX_USER] = (TextView) findViewById(R.id.icon_tab_user);

            tabContainers = new FrameLayout[TAB_COUNT];
            tabContainers[TAB_INDEX_CONTROLLER] = (FrameLayout) findViewById(R.id.tab_controller_view);
            tabContainers[TAB_INDEX_MITV] = (FrameLayout) findViewById(R.id.tab_mitv_view);
            tabContainers[TAB_INDEX_EPG] = (FrameLayout) findViewById(R.id.tab_epg_view);
            tabContainers[TAB_INDEX_STORE] = (FrameLayout) findViewById(R.id.tab_store_view);
            tabContainers[TAB_INDEX_USER] = (FrameLayout) findViewById(R.id.tab_user_view);

            // initiate store tab and user tab status
            SharedPreferences sp = getSharedPreferences(PREFS_MAIN_TAB,
                    Context.MODE_PRIVATE);
            shopLastClickTime = sp.getLong(KEY_SHOP_LAST_CLICK_TIME, 0L);
            boolean hasMitvTab = sp.getBoolean(KEY_SHOW_MITV_TAB, false);
            if (!AppConfig.isShopEnabled() && !AppConfig.isMitvEnabled()) {
                hasMitvTab = false;
            }

            View tabStore = findViewById(R.id.tab_store);
            if (AppConfig.isShopEnabled()) {
                tabStore.setVisibility(View.VISIBLE);
            } else {
                tabStore.setVisibility(View.GONE);
            }

            updateMitvTabVisibility(hasMitvTab);
            createTime = System.currentTimeMillis();
            // The TV tab shows once the TV search finds a TV.
            DeviceManager.getInstance().addDeviceListener(tvFoundListener);
            // The TV link service starts only after privacy agreement. Otherwise the privacy
            // broadcast handler below brings it up later.
            if (ConnectionUtil.getPrivacyState(this) == 1) {
                MilinkManager.getInstance().startService();
            }

            // The data listener is set after clearData, so the first load reported comes from this
            // activity's session.
            if (customizeManager == null) {
                customizeManager = RCCustomizeManager.getInstance();
                customizeManager.clearData();
                customizeManager.setDataLoadListener(new CustShopLoadListener(this));
            }
            localActivityManager.dispatchCreate(savedInstanceState);
            // The first tab is chosen only after the decor view has run a posted task and handler
            // has queued another. By then the tab views are attached and their visibility is
            // final.
            getWindow().getDecorView().post(new Runnable() {

                @Override
                public void run() {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            AppStateHelper.onStartup();
                            selectInitialTab();
                        }

                    });
                }

            });
            // 监听隐私政策同意状态改变
            if (ConnectionUtil.getPrivacyState(getBaseContext()) != 1) {
                LogUtil.d(LOG_TAG, "regist privacy change listener");
                // Reacts to privacy changes while this screen lives. Without agreement, it drops
                // the guide, TV and store fragments other than the visible one and clears the
                // known devices. With agreement, it starts services and swaps placeholder
                // fragments for real ones.
                privacyChangeReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();
                        if (action != null && action.equals(ACTION_NOTIFY_PRIVACY_CHANGED)) {
                            LogUtil.d(LOG_TAG, "on receive :notify_privacy_changed");

                            if (ConnectionUtil.getPrivacyState(getBaseContext()) != 1) {
                                FragmentTransaction t = getSupportFragmentManager().beginTransaction();
                                // Fragments are tagged with their tab view id, so these three ids
                                // find the privacy-gated tabs.
                                int[] tag = {R.id.tab_epg, R.id.tab_mitv, R.id.tab_store};
                                for (int i = 0; i < tag.length; i++) {
                                    if (currentTabView == null
                                            || tag[i] != currentTabView.getId()) {
                                        Fragment fragment = getSupportFragmentManager()
                                                .findFragmentByTag(String.valueOf(tag[i]));
                                        if (fragment != null) {
                                            t.remove(fragment);
                                        }
                                    }
                                }
                                // commitAllowingStateLoss is used because the broadcast can arrive
                                // after the state has been saved.
                                t.commitAllowingStateLoss();
                                DeviceManager.getInstance().clearDevices();
                                DeviceRegistry.Holder.instance().setDevices(new ArrayList<>());

                            } else {
                                AppStateHelper.onStartup();
                                DeviceManager deviceManager = DeviceManager.getInstance();
                                // The link service is bound only when no binding exists and the
                                // device manager has a context. Autoconnect and binder support are
                                // both off.
                                if (!deviceManager.bound.get() && deviceManager.context != null) {
                                    Intent serviceIntent = new Intent();
                                    serviceIntent.setClass(deviceManager.context, AirkanService.class);
                                    Bundle extras = new Bundle();
                                    extras.putBoolean("support_binder", false);
                                    extras.putBoolean("autoconnect", false);
                                    serviceIntent.putExtras(extras);
                                    String tag = DeviceManager.TAG;
                                    LogUtil.flush();
                                    deviceManager.context.bindService(serviceIntent, deviceManager.connection,
                                            Context.BIND_AUTO_CREATE);
                                }

                                // Permission checks and the user data sync wait for agreement. The
                                // next line reloads shop data for the same reason.
                                checkLocationPermissions();

                                // 广播接收后重新load商店数据
                                customizeManager.forceLoadCustShopData();

                                // 刷新房间列表
                                ControllerFragment fragment = (ControllerFragment) getSupportFragmentManager()
                                        .findFragmentByTag("2131428816");
                                if (fragment != null) {
                                    fragment.refreshRooms();
                                }

                                int id = currentTabView.getId();
                                FragmentTransaction t = getSupportFragmentManager()
                                        .beginTransaction();
                                // Milink tab
                                BackHandlingFragment mitvFragment = (BackHandlingFragment) getSupportFragmentManager()
                                        .findFragmentByTag("2131428826");

                                // A placeholder fragment is removed. A real fragment replaces it
                                // only for the visible tab, and other tabs build theirs on their
                                // next click.
                                if (mitvFragment != null
                                        && mitvFragment instanceof PlaceholderFragment) {
                                    t.remove(mitvFragment);
                                    if (id == R.id.tab_mitv) {
                                        currentFragment = new MiTvFragment();
                                        t.add(R.id.contentContainer, currentFragment);
                                        t.show(currentFragment);
                                    }
                                }
                                // EPG
                                Fragment epgFragment = getSupportFragmentManager()
                                        .findFragmentByTag("2131428819");
                                if (epgFragment != null
                                        && epgFragment instanceof PlaceholderFragment) {
                                    t.remove(epgFragment);
                                    if (id == R.id.tab_epg) {
                                        currentFragment = new EpgFragment();
                                        t.add(R.id.contentContainer, currentFragment);
                                        t.show(currentFragment);
                                    }
                                }
                                // Shop
                                BackHandlingFragment shopFragment = (BackHandlingFragment) getSupportFragmentManager()
                                        .findFragmentByTag("2131428822");

                                if (shopFragment != null
                                        && shopFragment instanceof PlaceholderFragment) {
                                    t.remove(shopFragment);
                                    if (id == R.id.tab_store) {
                                        currentFragment = new ShopFragment();
                                        t.add(R.id.contentContainer, currentFragment);
                                        t.show(currentFragment);
                                    }
                                }
                                t.commitAllowingStateLoss();

                            }

                        }
                    }
                };
                LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(privacyChangeReceiver,
                        new IntentFilter(ACTION_NOTIFY_PRIVACY_CHANGED));
            } else {
                // Already agreed: permissions are checked now and no receiver is registered.
                checkLocationPermissions();
            }

        } else {
            // The privacy screen is started from the application context with
            // FLAG_ACTIVITY_NEW_TASK, and this activity finishes.
            Intent intent = new Intent(XMRCApplication.getInstance(), PrivacyActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            XMRCApplication.getInstance().startActivity(intent);
            finish();
        }
    }

    /**
     * Undoes onCreate's registrations. The receiver is removed and cleared so a second call is
     * harmless, and the device listener is removed and shutdown reported.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (privacyChangeReceiver != null) {
                LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(privacyChangeReceiver);
                privacyChangeReceiver = null;
            }
        } catch (Exception e) {
        }

        if (currentTabView != null) {

            if (localActivityManager != null) {
                // The embedded activities are destroyed first, then the manager's resumed record
                // is cleared by reflection.
                localActivityManager.dispatchDestroy(true);
                clearLocalActivityResumed(localActivityManager);
            }
            // onStop has already saved the visible tab. Leaving from the store or user tab
            // overwrites that with the controller tab, so the next launch opens there.
            switch (currentTabView.getId()) {
                case R.id.tab_store:
                case R.id.tab_user:
                    ConnectionUtil.setLastTab(this, TAB_INDEX_CONTROLLER);
                    break;
                default:
                    break;
            }
        }

        DeviceManager.getInstance().removeDeviceListener(tvFoundListener);
        AppStateHelper.onShutdown();

    }

    /**
     * setIntent makes the following onResume's handleIntent read this new intent instead of the
     * old one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        EventTracker.Recorder.trackLaunch(new AnalyticsListener());
    }

    /**
     * The voice control manager is told the home screen is hidden. onResume sets the flag again.
     */
    @Override
    protected void onPause() {
        if (localActivityManager != null) {
            localActivityManager.dispatchPause(isFinishing());
        }
        VoiceControlManager.getInstance().homeShowing.set(false);
        super.onPause();
    }

    /**
     * Dispatches on request code. Camera opens the scanner or shows a toast. Location may start
     * the sync, and a phone state grant is reported to AppConfig. Two further codes only show an
     * error toast on denial, and all exceptions are printed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            if (requestCode == REQUEST_CAMERA_PERMISSION) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LogUtil.d(LOG_TAG, "hasPermission");
                    openQrScanner();
                } else {
                    Toast.makeText(this, R.string.msg_camera_framework_bug,
                            Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == REQUEST_LOCATION_PERMISSION) {
                // Both values start at -1, so a permission absent from this result counts as not
                // granted and the sync does not run.
                int coarse = -1;
                int fineLocation = -1;
                for (int i = 0; i < permissions.length; ++i) {
                    if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                            AppConfig.onPhoneStatePermitted();
                    } else if (permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION))
                        coarse = grantResults[i];
                    else if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION))
                        fineLocation = grantResults[i];
                }
                if (coarse == PackageManager.PERMISSION_GRANTED
                        && fineLocation == PackageManager.PERMISSION_GRANTED) {
                    syncUserData();
                }
            } else if (requestCode == 1234) {
                LogUtil.flush();
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.voice_control_err_permission, Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == 1666) {
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.permission_error, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The embedded activities resume before super. If super.onResume throws, the screen finishes
     * instead of crashing.
     */
    @Override
    protected void onResume() {
        if (localActivityManager != null) {
            localActivityManager.dispatchResume();
        }
        try {
            super.onResume();
        } catch (Exception e) {
            finish();
            return;
        }
        VoiceControlManager.getInstance().homeShowing.set(true);
        // Get latest notification number from server if user is logged in
        if (ConnectionUtil.getPrivacyState(getBaseContext()) == 1
                && UserUtils.isLoggedIn()) {

            // Counts are fetched only with privacy agreed and a logged-in user. The weakly held
            // listener updates the dot and badge.
            EpgDataUpdateListener listener = new EpgDataUpdateListener(this);
            ProgramCommentService.getInstance().fetchUserNotification(UserUtils.getUserId(),
                    listener);
        }

        // Runs on every resume, so intents delivered through onNewIntent are handled too. Its
        // return value is not used here.
        handleIntent();
    }

    /**
     * NotificationHelper is registered on each start.
     */
    @Override
    protected void onStart() {
        LogUtil.d(LOG_TAG, "onStart");
        super.onStart();
        NotificationHelper.register(this);
    }

    /**
     * Saves the visible tab as the last tab, then reports each tab's summed stay time. One
     * recorder is reused, with its event name and bucket set per tab. Tabs with no time are
     * skipped.
     */
    @Override
    protected void onStop() {
        if (localActivityManager != null) {
            localActivityManager.dispatchStop();
        }
        super.onStop();
        EventTracker.Recorder.getInstance().flush();
        TabStatistics.TabStayRecorder rec = new TabStatistics.TabStayRecorder();
        if (currentTabView != null) {
            int tabIndex = TAB_INDEX_CONTROLLER;
            switch (currentTabView.getId()) {
                case R.id.tab_epg:
                    rec.eventName = "epg_tab_stay_time";
                    tabIndex = TAB_INDEX_EPG;
                    break;
                case R.id.tab_store:
                    rec.eventName = "store_tab_stay_time";
                    tabIndex = TAB_INDEX_STORE;
                    break;
                case R.id.tab_mitv:
                    rec.eventName = "mitv_tab_stay_time";
                    tabIndex = TAB_INDEX_MITV;
                    break;
                case R.id.tab_user:
                    rec.eventName = "user_tab_stay_time";
                    tabIndex = TAB_INDEX_USER;
                    break;
                default:
                    rec.eventName = "controller_tab_stay_time";
                    break;
            }
            ConnectionUtil.setLastTab(this, tabIndex);

        }

        for (int i = 0; i < TAB_COUNT; ++i) {
            try {
                long stayTime = tabStayTimes[i];
                switch (i) {
                    case TAB_INDEX_EPG:
                        rec.eventName = "tab_stay_time_EPG";
                        break;
                    case TAB_INDEX_STORE:
                        rec.eventName = "tab_stay_time_STORE";
                        break;
                    case TAB_INDEX_MITV:
                        rec.eventName = "tab_stay_time_MITV";
                        break;
                    case TAB_INDEX_USER:
                        rec.eventName = "tab_stay_time_USER";
                        break;
                    default:
                        rec.eventName = "tab_stay_time_CONTROLLER";
                        break;
                }
                // Buckets use whole seconds, with the first match winning. For example, 45 seconds
                // gives less_than_1_min, 200 gives less_than_5_min and 4000 gives
                // more_than_1_hour.
                String bucket = stayTime < 5 ? "less_than_5_sec" :
                        stayTime < 30 ? "less_than_15_sec" :
                                stayTime < 60 ? "less_than_1_min" :
                                        stayTime < 60 * 2 ? "less_than_2_min" :
                                                stayTime < 60 * 5 ? "less_than_5_min" :
                                                        stayTime < 60 * 10 ? "less_than_10_min" :
                                                                stayTime < 60 * 30 ? "less_than_30_min" :
                                                                        stayTime < 60 * 60 ? "less_than_60_min" :
                                                                                "more_than_1_hour";

                rec.bucket = bucket;
                if (stayTime > 0) {
                    rec.report();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    protected boolean useDarkStatusBar() {
        return true;
    }

    /**
     * Shows the tip panel over a full-screen mask, only when it is not already showing and the
     * window is on screen. The DK network helper is set inactive first, and the panel content is
     * refreshed after showing.
     */
    public final void showTipPanel() {

        if (tipPanel == null) {
            tipPanel = new TipPanel(this);
        }
        TipPanel panel = tipPanel;
        if (!panel.popupWindow.isShowing() && panel.activity != null) {
            DKNetworkHelper.setActive(false);
            View decorView = panel.activity.getWindow().getDecorView();
            if (decorView != null && decorView.isShown()) {
                if (decorView instanceof ViewGroup) {
                    ((ViewGroup) decorView).addView(panel.maskView, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                panel.popupWindow.showAtLocation(decorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                panel.refresh();
            }
        }
    }

    /**
     * True when some activity handles the system permission-use action. onCreate uses it in the
     * Korea consent check.
     */
    private boolean hasPermissionUsePage() {
        Intent intent = new Intent("miui.intent.action.APP_PERMISSION_USE");
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
        return list != null && !list.isEmpty();
    }

    /**
     * Opens the Korea consent page. onCreate finishes this activity right after.
     */
    private void openKoreaPrivacy() {
        Intent intent = new Intent();
        intent.setClass(this, KoreaPrivacyMediaActivity.class);
        startActivity(intent);
    }

    /**
     * Same lazy setup that onCreate does inline: clear old data, then listen for new data.
     */
    private void initCustomizeManager() {
        if (customizeManager == null) {
            customizeManager = RCCustomizeManager.getInstance();
            customizeManager.clearData();
            customizeManager.setDataLoadListener(new CustShopLoadListener(this));
        }
    }

    /**
     * Relays shop customization loads to the activity, held by a WeakReference, so loads that
     * finish after the activity is gone do nothing.
     */
    static final class CustShopLoadListener implements RCCustomizeManager.CustomizedDataLoadListener {
        private final WeakReference<HoriWidgetMainActivityV2> activityRef;

        public CustShopLoadListener(HoriWidgetMainActivityV2 activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void onDataLoaded(List<CustShopData> dataList) {
            HoriWidgetMainActivityV2 activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // Reads category 0 from the manager instead of using the passed list, and replaces
            // custShopDataList with it.
            activity.custShopDataList = activity.customizeManager.getCustShopData(0);
            for (int i = 0; i < activity.custShopDataList.size(); i++) {
                final CustShopData data = activity.custShopDataList.get(i);
                // Only type 0 entries carry tab art. Each one replaces both image lists and
                // refreshes texts at once. The image refresh is posted to handler so it runs after
                // this callback returns.
                if (data.type == 0) {
                    LogUtil.d(LOG_TAG, "Cust Shop data -- imageList size: "
                            + (data.imageList == null ? 0 : data.imageList.length)
                            + "; customize tab index:"
                            + data.position);
                    // load normal tab images
                    activity.normalTabImages = activity.customizeManager.loadCustTabNormalImages(data, i);
                    // load press tab images
                    activity.pressedTabImages = activity.customizeManager.loadCustTabPressedImages(data, i);

                    // Set tab text
                    activity.refreshTabTexts();
                    // Update tab images
                    activity.handler.post(() -> activity.refreshTabImages());
                }
            }

            // The dot refresh runs after the loop, so the dot sees the new list even when it has
            // no type 0 entries.
            activity.refreshShopDot();
        }

        /**
         * Later image downloads redraw the tabs with whatever images have arrived.
         */
        @Override
        public final void onImageLoaded() {
            HoriWidgetMainActivityV2 activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.refreshTabImages();
        }
    }

    /**
     * Maps a tab view id to its TAB_INDEX constant, or -1 for any other view. onClick uses it when
     * reselecting an existing fragment.
     */
    private static int tabIndexForId(int viewId) {
        switch (viewId) {
            case R.id.tab_controller:
                return 0;
            case R.id.tab_epg:
                return 1;
            case R.id.tab_store:
                return 2;
            case R.id.tab_mitv:
                return 3;
            case R.id.tab_user:
                return 4;
        }
        return -1;
    }

    /**
     * Switches tabs. It ignores the selected tab, adds the old tab's stay time and hides its
     * fragment. It then reuses the tab-tagged fragment or builds a new one, in a single
     * transaction. Privacy-gated tabs get a PlaceholderFragment until the privacy state is 1.
     */
    @Override
    public void onClick(View view) {
        LogUtil.d(LOG_TAG, "onclick");
        if (view.isSelected()) {
            return;
        }
        // Once any fragment exists, each tab switch reloads shop data when privacy is agreed and
        // the shop is on.
        if (getSupportFragmentManager().getFragments() != null
                && getSupportFragmentManager().getFragments().size() != 0
                && customizeManager != null) {
            LogUtil.d(LOG_TAG, "getSupportFragmentManager().size  = "
                    + getSupportFragmentManager().getFragments().size());
            if (ConnectionUtil.getPrivacyState(getBaseContext()) == 1
                    && AppConfig.isShopEnabled()) {
                customizeManager.loadCustShopData();
            }
        }

        if (tipPanel != null) {
            tipPanel.dismiss();
        }

        long current = System.currentTimeMillis();
        if (lastTabSwitchTime > 0 && currentTabIndex >= 0 && currentTabIndex < TAB_COUNT) {
            // Integer division truncates to whole seconds. For example, 12,500 ms on a tab adds 12
            // to its total.
            tabStayTimes[currentTabIndex] += (current - lastTabSwitchTime) / 1000;
        }
        lastTabSwitchTime = current;
        TabStatistics.TabClickRecorder clickRec = new TabStatistics.TabClickRecorder();
        clickRec.record();

        // Selection state moves to the new view before the fragments change, so a second tap on it
        // returns at the top.
        view.setSelected(true);
        if (currentTabView != null) {
            currentTabView.setSelected(false);
        }
        currentTabView = view;

        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            // The old fragment's onPause is called directly, because hiding does not pause it. The
            // TV fragment's refresher is also stopped.
            currentFragment.onPause();
            t.hide(currentFragment);
            if (currentFragment instanceof MiTvFragment) {
                MiTvFragment mitvFragment = (MiTvFragment) currentFragment;
                if (mitvFragment.refresher != null) {
                    mitvFragment.refresher.stop();
                }
            }
        }
        // Fragments are tagged with the string of their tab view id, so each tab finds its own
        // fragment again.
        currentFragment = getSupportFragmentManager().findFragmentByTag(
                String.valueOf(view.getId()));

        // Stores the click time so refreshShopDot hides the dot until a newer target time passes.
        if (view.getId() == R.id.tab_store) {
            shopLastClickTime = System.currentTimeMillis();
            getSharedPreferences(PREFS_MAIN_TAB, Context.MODE_PRIVATE).
                    edit().putLong(KEY_SHOP_LAST_CLICK_TIME, shopLastClickTime).apply();
        }

        // A store fragment not marked keepAlive is dropped and rebuilt, so each visit to it starts
        // fresh.
        if (currentFragment != null && currentFragment instanceof ShopFragment) {
            ShopFragment fragment = (ShopFragment) currentFragment;
            if (!fragment.keepAlive) {
                t.remove(fragment);
                currentFragment = null;
                LogUtil.d(LOG_TAG, "remove shop fragment");
            }
        }
        if (currentFragment == null) {

            switch (view.getId()) {
                case R.id.tab_controller:
                    currentFragment = new ControllerFragment();
                    currentTabIndex = TAB_INDEX_CONTROLLER;
                    break;
                case R.id.tab_mitv:
                    if (ConnectionUtil.getPrivacyState(getBaseContext()) != 1) {
                        currentFragment = new PlaceholderFragment();
                    } else {
                        currentFragment = new MiTvFragment();
                    }
                    currentTabIndex = TAB_INDEX_MITV;
                    // Opening the TV tab clears its hint dot and saves that, so
                    // updateMitvTabVisibility does not show it again.
                    View dot = findViewById(R.id.icon_tab_mitv_dot);
                    if (dot.getVisibility() != View.GONE) {
                        getSharedPreferences(PREFS_MAIN_TAB, Context.MODE_PRIVATE)
                                .edit().putBoolean(KEY_SHOW_MITV_TAB_DOT, false).apply();
                        dot.setVisibility(View.GONE);
                    }
                    break;
                case R.id.tab_epg:
                    if (ConnectionUtil.getPrivacyState(getBaseContext()) != 1) {
                        currentFragment = new PlaceholderFragment();
                    } else {
                        currentFragment = new EpgFragment();
                    }
                    currentTabIndex = TAB_INDEX_EPG;
                    break;
                case R.id.tab_store:
                    if (ConnectionUtil.getPrivacyState(getBaseContext()) != 1) {
                        currentFragment = new PlaceholderFragment();
                    } else {
                        currentFragment = new ShopFragment();
                    }
                    currentTabIndex = TAB_INDEX_STORE;
                    break;
                case R.id.tab_user:
                    userFragment = new UserFragment();
                    currentTabIndex = TAB_INDEX_USER;
                    currentFragment = userFragment;
                    break;
                // Any other view returns before the transaction is committed.
                default:
                    return;
            }
            // The tag must match the findFragmentByTag lookup above for the fragment to be reused
            // later.
            t.add(R.id.contentContainer, currentFragment,
                    String.valueOf(view.getId()));
            refreshTabImages();
        } else {
            // Reused fragments get onResume directly as the counterpart of the manual onPause.
            // Controller editing and guide or TV activity are then switched off.
            currentFragment.onResume();
            currentTabIndex = tabIndexForId(view.getId());
            refreshTabImages();
            if (currentFragment instanceof ControllerFragment) {
                ControllerFragment controllerFragment = (ControllerFragment) currentFragment;
                controllerFragment.setEditable(false);
            } else if (currentFragment instanceof EpgFragment) {
                EpgFragment epgFragment = (EpgFragment) currentFragment;
                epgFragment.setActive(false);
            } else if (currentFragment instanceof MiTvFragment) {
                MiTvFragment miTvFragment = (MiTvFragment) currentFragment;
                miTvFragment.setActive(false);
            }
        }

        // Shown in the same transaction that hid the old fragment. It is committed allowing state
        // loss, since a tab can be clicked from posted code after state is saved.
        t.show(currentFragment);
        t.commitAllowingStateLoss();

        EventTracker.Recorder.getInstance();
        EventTracker.Recorder.trackPage(currentFragment.getClass().getCanonicalName());
    }

    /**
     * Pressed counterpart of getNormalTabImages, returning null outside the loaded range.
     */
    private List<ImageView> getPressedTabImages(int index) {
        if (index < 0 || index >= pressedTabImages.size()) {
            return null;
        }
        return pressedTabImages.get(index);
    }

    /**
     * Shows the TV tab the first time the TV search reports a non-empty device list. An empty
     * report never hides it.
     */
    private final AirkanClient.DeviceChangeListener tvFoundListener = devices -> {
        if (!devices.isEmpty()) {
            updateMitvTabVisibility(true);
        }
    };

    /**
     * Shows or hides the TV tab and saves the choice only when visibility actually changes, so
     * repeated calls write nothing.
     */
    public final void updateMitvTabVisibility(boolean value) {
        View v = findViewById(R.id.tab_mitv);
        if (value && v.getVisibility() != View.VISIBLE) {
            v.setVisibility(View.VISIBLE);
            getSharedPreferences(PREFS_MAIN_TAB, Context.MODE_PRIVATE).
                    edit().putBoolean(KEY_SHOW_MITV_TAB, true).apply();
        } else if (!value && v.getVisibility() != View.GONE) {
            v.setVisibility(View.GONE);
            getSharedPreferences(PREFS_MAIN_TAB, Context.MODE_PRIVATE).
                    edit().putBoolean(KEY_SHOW_MITV_TAB, false).apply();
        }

        // Add a dot to mitv tab as a tip to the user.
        if (value && getSharedPreferences(PREFS_MAIN_TAB, Context.MODE_PRIVATE).
                getBoolean(KEY_SHOW_MITV_TAB_DOT, true)) {
            // The hint dot defaults to shown until the user opens the TV tab, which stores false.
            findViewById(R.id.icon_tab_mitv_dot).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks ConfigLoader for a refresh with arguments false and null. It runs after location
     * permissions are granted or on API levels below 23.
     */
    private static void syncUserData() {
        ConfigLoader.getInstance().refresh(false, null);
    }
}
