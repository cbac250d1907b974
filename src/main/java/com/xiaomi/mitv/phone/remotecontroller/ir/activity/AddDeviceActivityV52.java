/*
 * Lists the device types a user can add a remote for and routes a tapped type to the matching
 * setup screen or match flow. onCreate seeds the list with default types, then loadDeviceTypes
 * requests the server list from DKDeviceTypeLoader through a weakly held callback. It shows a
 * loading state and, when online, arms a 5-second TimeoutTask. If that timeout fires while the
 * request is still running, retryLoad cancels it and reloads in offline mode. onDeviceTypesResult
 * either replaces the list with supported types plus defaults or keeps the defaults and offers a
 * retry; a child screen returning RESULT_OK closes this one with RESULT_OK too.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.common.ConfirmDialog;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;
import com.xiaomi.mitv.phone.remotecontroller.peel.RemoteControlHelper;
import com.xiaomi.mitv.phone.remotecontroller.stats.tracker.EventTracker;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.FlexibleListView;
import com.xiaomi.mitv.phone.remotecontroller.ir.adapter.DeviceTypeAdapter;
import com.xiaomi.mitv.phone.remotecontroller.ir.model.BrandInfo;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.DKDeviceTypeLoader;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.DKNameHelper;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.DKNetworkHelper;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.DKDeviceType;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.DKDeviceTypeResponse;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.VendorCommon;
import com.xiaomi.mitv.phone.remotecontroller.utils.ActivityNavigator;
import com.xiaomi.mitv.phone.remotecontroller.utils.ConnectionUtil;
import com.xiaomi.mitv.phone.remotecontroller.utils.volley.model.BaseResponse;
import com.xiaomi.mitv.socialtv.common.net.NetResponses;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import valdezo.valdezo.R;

public class AddDeviceActivityV52 extends LoadingActivity implements View.OnClickListener {
    /**
     * Request code for every child screen launched here; onActivityResult finishes this activity
     * only for results carrying it.
     */
    private static final int REQUEST_CODE = 100;

    private FlexibleListView listView;

    private DeviceTypeAdapter adapter;

    /**
     * Shared timer for the load timeout; it is set back to null when cancelled, because a
     * cancelled Timer cannot schedule again and must be replaced.
     */
    private Timer timer;
    private TimeoutTask timeoutTask;
    /**
     * Runs on the Timer's background thread, so it posts retryLoad to the activity's handler
     * instead of calling it directly; the weak reference lets the activity be collected if it goes
     * away before the 5 seconds pass.
     */
    private static final class TimeoutTask extends TimerTask {
        private WeakReference<AddDeviceActivityV52> activityRef;
        protected TimeoutTask(AddDeviceActivityV52 _activity) {
            activityRef = new WeakReference<AddDeviceActivityV52>(_activity);
        }

        @Override
        public final void run() {
            final AddDeviceActivityV52 activity = activityRef.get();
            if (activity != null) {
                activity.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.retryLoad(); // Timeout, retry ...
                    }
                });
            }
        }
    }

    public static final String TAG = "AddDeviceActivityV4";

    /**
     * The current device type request; the timeout logic checks whether it has finished, and
     * retryLoad cancels it while it is still running.
     */
    private AsyncTask loadTask;

    /**
     * Loading state is changed through these runnables posted to handler, so a call made from any
     * thread runs on the handler's thread.
     */
    Runnable showLoadingRunnable = new Runnable() {
        @Override
        public final void run() {
            showLoading();
        }
    };
    Runnable hideLoadingRunnable = new Runnable() {
        @Override
        public final void run() {
            hideLoading();
        }
    };

    /**
     * Builds the list shown in the adapter: server entries are kept if supported, then every
     * default type that is missing is added; an empty input gives just the defaults.
     */
    private List<DKDeviceType> filterSupportedTypes(final List<DKDeviceType> _types) {
        final List<Integer> types = new ArrayList<Integer>();
        final List<DKDeviceType> results = new ArrayList<DKDeviceType>();

        for (DKDeviceType tp : _types) {
            // An entry is marked supported when its deviceid appears in ALL_DEVICE_TYPES; entries
            // whose isSupported() is still false after that are dropped.
            for (int dt : DKDeviceType.ALL_DEVICE_TYPES) {
                if (tp.deviceid == dt) {
                    tp.setSupported();
                }
            }
            if (tp.isSupported()) {
                types.add(tp.deviceid);
                results.add(tp);
            }
        }

        // Default types missing from the list are added at the front
        for (int dt : DKDeviceType.DEFAULT_SUPPORT_DEVICE_TYPES) {
            if (!types.contains(dt)) {
                DKDeviceType type = new DKDeviceType();
                type.deviceid = dt;
                type.setSupported();
                // The same localized name fills all three name keys, so a default row has one text
                // under cn, tw and en alike.
                String defaultString = DKNameHelper.getDeviceTypeName(this, dt);
                Properties properties = new Properties();
                properties.setProperty("cn", defaultString);
                properties.setProperty("tw", defaultString);
                properties.setProperty("en", defaultString);
                type.setNames(properties);
                // Each insertion goes to index 0, so missing defaults end up in reverse order
                // ahead of the server types: defaults [A, B] and server list [C] give [B, A, C];
                // adding dt to types stops a repeated default from being inserted twice.
                results.add(0, type);
                types.add(dt);
            }
        }
        return results;
    }
    /**
     * Loading is hidden first in every case; only an OK result stops the timeout, so any other
     * result leaves an armed TimeoutTask scheduled.
     */
    private void onDeviceTypesResult(final NetResponses.NetResultCode result, final JSONObject jsonObject) {
        handler.post(hideLoadingRunnable);
        if (result.equals(NetResponses.NetResultCode.OK)) {
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
            try {
                // Parsing works from the JSON's string form; a null jsonObject or an unparsable
                // body throws here and falls through to the retry prompt.
                DKDeviceTypeResponse response = BaseResponse.parseResponse(jsonObject.toString(), DKDeviceTypeResponse.class);
                if (response.isSuccess()) {
                    // A successful response with a null or empty list shows only the default
                    // types, with no retry prompt.
                    if (response.data != null && response.data.size() != 0) {
                        adapter.setData(filterSupportedTypes(response.data));
                    } else {
                        showEmptyList();
                    }
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached on a failed request, a parse exception or a non-success response: defaults are
        // shown with a retry prompt.
        showEmptyList();
        setRetryText(R.string.retry_for_more);
        showRetry();
    }

    /**
     * Created during field initialization with this activity; registered with RemoteControlHelper
     * in onCreate and removed in onDestroy.
     */
    private RemoteControlHelper.RemoteStateListener dataListener = new AddDeviceRemoteStateListener(this);

    /**
     * Starts brand matching only when agreed is true; false leaves the screen as it is.
     */
    void startBrandMatchIfAgreed(final boolean agreed) {
        if (agreed) {
            RemoteControlHelper.startBrandMatch(this);
        }
    }

    /**
     * A no-argument Handler binds to the thread that constructs it, here the activity's main
     * thread, where TimeoutTask and the loader callback post their UI work.
     */
    private Handler handler = new Handler();

    /**
     * Opens EditDeviceActivity directly for a result under REQUEST_CODE, with no brand or lineup
     * step.
     */
    private void openEditDevice(BrandInfo info) {
        Intent intent = new Intent(this, EditDeviceActivity.class);
        intent.putExtra("type_info", info);
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Type 2 goes to lineup matching and type 1 to brand matching when the vendor path applies
     * (vendor supported and isVendor, or forceVendor); otherwise they go to LineupSelectActivity
     * or BrandListActivity, and any other type goes to BrandListActivity.
     */
    private void openDeviceTypePage(BrandInfo info, boolean isVendor) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("type_info", info);
        if (info.deviceType == 2) {
            if ((RemoteControlHelper.isVendorSupported() && isVendor) || RemoteControlHelper.forceVendor) {
                // On the vendor path the match starts at once only when getNetworkState returns 1;
                // otherwise a ConfirmDialog is shown with a listener attached after show().
                if (ConnectionUtil.getNetworkState(XMRCApplication.getInstance()) == 1) {
                    RemoteControlHelper.startLineupMatch(this);
                } else {
                    ConfirmDialog confirmDialog = new ConfirmDialog(AddDeviceActivityV52.this);
                    confirmDialog.show();
                    confirmDialog.listener = new VendorDialogListener(AddDeviceActivityV52.this);
                }
            } else {
                ActivityNavigator.startForResult(REQUEST_CODE, this, LineupSelectActivity.class, bundle);
            }
        } else if (info.deviceType == 1) {
            if ((RemoteControlHelper.isVendorSupported() && isVendor) || RemoteControlHelper.forceVendor) {
                if (ConnectionUtil.getNetworkState(XMRCApplication.getInstance()) == 1) {
                    RemoteControlHelper.startBrandMatch(this);
                } else {
                    ConfirmDialog confirmDialog = new ConfirmDialog(AddDeviceActivityV52.this);
                    confirmDialog.show();
                    confirmDialog.listener = new BrandDialogListener(AddDeviceActivityV52.this);
                }
            } else {
                ActivityNavigator.startForResult(REQUEST_CODE, this, BrandListActivity.class, bundle);
            }
        } else {
            ActivityNavigator.startForResult(REQUEST_CODE, this, BrandListActivity.class, bundle);
        }
    }

    void startLineupMatchIfAgreed(final boolean agreed) {
        if (agreed) {
            RemoteControlHelper.startLineupMatch(this);
        }
    }

    /**
     * Builds the layout and list the same way onCreate does and seeds the adapter with the default
     * types; the adapter must exist before showEmptyList, which writes into it.
     */
    private void initViews() {
        setContentView(R.layout.activity_add_device_v4);
        setTitle(R.string.add_control);

        listView = (FlexibleListView) findViewById(R.id.ir_devices_listview);
        adapter = new DeviceTypeAdapter(this, this);
        listView.setAdapter(adapter);
        listView.setCanLoadMore(false);
        listView.setCanPullDown(false);
        showEmptyList();
        setLoadingMargin(getResources().getDimensionPixelSize(R.dimen.loading_margin_bottom));
    }

    /**
     * Wraps the loader callback around a weak reference, so a pending request does not keep a
     * closed activity in memory.
     */
    private static final class DeviceTypeListener  {
        WeakReference<AddDeviceActivityV52> activityRef;
        DKDeviceTypeLoader.ResultCallback callback;
        DeviceTypeListener(final AddDeviceActivityV52 _activity) {
            if (_activity != null) {
                activityRef = new WeakReference<AddDeviceActivityV52>(_activity);
            }
            callback = new DKDeviceTypeLoader.ResultCallback() {
                @Override
                public final void onResult(final NetResponses.NetResultCode result, final JSONObject json) {
                    // Results are dropped once the activity has been collected or is finishing, so
                    // a late response never touches a closing screen.
                    if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {

                        activityRef.get().onDeviceTypesResult(result, json);
                    }
                }

                @Override
                public final void onData(final JSONObject data) {
                    if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
                        activityRef.get().handler.post(activityRef.get().hideLoadingRunnable);
                    }
                }
            };
        }
    };

    private void loadDeviceTypes() {
        handler.post(showLoadingRunnable);

        // Unless getNetworkState returns 1, the request is sent in offline mode, and the check
        // below then arms no timeout for it.
        if (ConnectionUtil.getNetworkState(this) != 1) {
            DKNetworkHelper.setOfflineMode(true);
        }

        loadTask = DKDeviceTypeLoader.getInstance(this).loadDeviceTypes(new DeviceTypeListener(this).callback);

        // Retry after 5 seconds while the request is still running
        if (!DKNetworkHelper.isOfflineMode()) {
            if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
                // An existing timer is reused after its pending task is cancelled, so only one
                // timeout is armed at a time.
                if (timer != null) {
                    if (timeoutTask != null) {
                        timeoutTask.cancel();
                    }
                } else {
                    timer = new Timer();
                }
                timeoutTask = new TimeoutTask(this);
                // For example, if the request is online and still running here, retryLoad runs
                // 5000 ms later unless an OK result has cancelled the timer first.
                timer.schedule(timeoutTask, 5000);
            }
        }
    }

    private void hideLoadingLater() {
        handler.post(hideLoadingRunnable);
    }

    private void showEmptyList() {
        ArrayList<DKDeviceType> types = new ArrayList<DKDeviceType>();
        adapter.setData(filterSupportedTypes(types));
    }

    /**
     * Arms the same 5-second retry as loadDeviceTypes, replacing any pending task on the existing
     * timer.
     */
    private void startTimeout() {
        if (timer != null) {
            if (timeoutTask != null) {
                timeoutTask.cancel();
            }
        } else {
            timer = new Timer();
        }
        timeoutTask = new TimeoutTask(this);
        timer.schedule(timeoutTask, 5000);
    }
    /**
     * Cancels the whole timer and clears the field, so the next timeout creates a fresh Timer
     * rather than scheduling on a cancelled one.
     */
    private void cancelTimeout() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }
    private void finishActivity() {
        finish();
    }

    /**
     * Acts only while the request is unfinished: it cancels the request, waits 100 ms on the
     * calling thread (the main thread when posted by TimeoutTask), switches to offline mode and
     * reloads. Because loadDeviceTypes arms no timeout in offline mode, a timeout causes at most
     * one retry until offline mode is reset.
     */
    protected final void retryLoad() {
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
            try {
                Thread.sleep(100);
            } catch (Exception e) {}

            DKNetworkHelper.setOfflineMode(true);
            loadDeviceTypes();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int result, final Intent data) {
        // A child screen finishing with RESULT_OK under REQUEST_CODE closes this screen too and
        // passes RESULT_OK up to its caller.
        if (result == RESULT_OK) {
            if (requestCode == REQUEST_CODE) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onClick(final View v) {
        // The clicked view's tag must hold the row's adapter position as an Integer; a null item
        // at that position ends the click with no action.
        int index = (Integer) v.getTag();
        final DKDeviceType deviceType = (DKDeviceType) adapter.getItem(index);

        if (deviceType == null) {
            return;
        }
        BrandInfo info = new BrandInfo();
        info.deviceType = deviceType.deviceid;
        info.name = deviceType.getDisplayName(this);
        info.locationRequired = deviceType.select_by_location;
        info.prunningOptions = deviceType.prunning_options;
        info.longPressedMatch = deviceType.long_pressed_match;
        List<DKDeviceType.Provider> providers = deviceType.providers;

        if (providers != null) {
            // If several providers have type "yk", the last one sets providerId; with none,
            // providerId keeps its default.
            for (DKDeviceType.Provider provider : providers) {
                if (provider.type.equals("yk")) {
                    info.providerId = provider.id;
                }
            }
        }
        // Every tap on a valid item is tracked under match / match_type with its device id, before
        // any routing happens.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("device id", String.valueOf(deviceType.deviceid));
        EventTracker.trackEvent("match", "match_type", hashMap);

        switch (deviceType.deviceid) {
            // Device id 10001 skips brand and lineup matching: it gets VendorCommon.MI_YELLOW_ID
            // and goes straight to EditDeviceActivity.
            case 10001:
                info.vendorId = VendorCommon.MI_YELLOW_ID;
                openEditDevice(info);
                break;
            default:
                // The routing below is the same as in openDeviceTypePage, written inline, with
                // isVendor taken from isPeelTheVendor().
                final boolean isVendor = deviceType.isPeelTheVendor();

                Bundle bundle = new Bundle();
                bundle.putSerializable("type_info", info);
                if (info.deviceType == 2) {
                    if ((RemoteControlHelper.isVendorSupported() && isVendor) || RemoteControlHelper.forceVendor) {
                        if (ConnectionUtil.getNetworkState(XMRCApplication.getInstance()) == 1) {
                            RemoteControlHelper.startLineupMatch(this);
                        } else {
                            ConfirmDialog confirmDialog = new ConfirmDialog(AddDeviceActivityV52.this);
                            confirmDialog.show();
                            confirmDialog.listener = new VendorDialogListener(AddDeviceActivityV52.this);
                        }
                    } else {
                        ActivityNavigator.startForResult(REQUEST_CODE, this, LineupSelectActivity.class, bundle);
                    }
                } else if (info.deviceType == 1) {
                    if ((RemoteControlHelper.isVendorSupported() && isVendor) || RemoteControlHelper.forceVendor) {
                        if (ConnectionUtil.getNetworkState(XMRCApplication.getInstance()) == 1) {
                            RemoteControlHelper.startBrandMatch(this);
                        } else {
                            ConfirmDialog confirmDialog = new ConfirmDialog(AddDeviceActivityV52.this);
                            confirmDialog.show();
                            confirmDialog.listener = new BrandDialogListener(AddDeviceActivityV52.this);
                        }

                    } else {
                        ActivityNavigator.startForResult(REQUEST_CODE, this, BrandListActivity.class, bundle);
                    }
                } else {
                    ActivityNavigator.startForResult(REQUEST_CODE, this, BrandListActivity.class, bundle);
                }
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_v4);
        setTitle(R.string.add_control);

        listView = (FlexibleListView) findViewById(R.id.ir_devices_listview);
        adapter = new DeviceTypeAdapter(this, this);
        listView.setAdapter(adapter);
        listView.setCanLoadMore(false);
        listView.setCanPullDown(false);
        showEmptyList();
        setLoadingMargin(getResources().getDimensionPixelSize(R.dimen.loading_margin_bottom));

        // Each new screen starts online, so an offline mode left by an earlier retry does not
        // carry over and the first load can arm its timeout.
        DKNetworkHelper.setOfflineMode(false);
        loadDeviceTypes();
        // Registered after the first load starts; onDestroy removes it again.
        RemoteControlHelper.addListener(dataListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RemoteControlHelper.removeListener(dataListener);
    }

    @Override
    public void onLoadFailClick() {
        loadDeviceTypes();
    }

    @Override
    public void onLoadingClick() {

    }
}
