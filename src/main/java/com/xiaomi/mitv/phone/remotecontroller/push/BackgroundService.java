/*
 * Runs a throttled background check for remote controls that others have shared near the user's
 * location, and posts a notification about one of them. scheduleSharedDeviceCheck applies the
 * privacy and six-hour gates, then starts this service with the request's extras. onHandleIntent
 * waits out the delay and checks the network and the busy flag. It then loads the config with a
 * location callback, whose result drives a shared-device query, whose result reaches
 * onShareRcResult. The busy flag is set before this asynchronous chain, and the callbacks clear it
 * when the location fails or the device list arrives.
 */
package com.xiaomi.mitv.phone.remotecontroller.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.ConfigLoader;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceModel;
import com.xiaomi.mitv.phone.remotecontroller.ir.share.ShareRcStore;
import com.xiaomi.mitv.phone.remotecontroller.notification.NotificationHelper;
import com.xiaomi.mitv.phone.remotecontroller.stats.ShareRcEvents;
import com.xiaomi.mitv.phone.remotecontroller.stats.tracker.EventTracker;
import com.xiaomi.mitv.phone.remotecontroller.utils.ConnectionUtil;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class BackgroundService extends IntentService
{
    private static final String KEY_LAST_CHECK_DATE = "last_check_shared_device_date";
    private static final String PREFS_NAME = "bgservice_pref";
    private static final int TASK_CHECK_SHARED_DEVICES = 1;
    private static final String TAG = "BackgroundService";
    /**
     * The same action string that scheduleSharedDeviceCheck sets and onHandleIntent requires.
     */
    private static final String UPDATE_STATUS_ACTION = "com.xiaomi.mitv.phone.remotecontroller.UPDATE_STATUS_SERVICE";
    /**
     * Stops a second check from starting while one is still waiting on callbacks.
     */
    boolean busy;
    int staleInterval;
    
    public BackgroundService() {
        super("BackgroundService");
        // 1209600000 ms is 14 days, the least gap before an already notified but unclicked device
        // is shown again, unless the check is forced.
        this.staleInterval = 1209600000;
    }
    
    public static void scheduleSharedDeviceCheck(final Context context, final String from, final boolean isForce, final long delay) {
        // Nothing is scheduled unless the privacy state is exactly 1.
        if (ConnectionUtil.getPrivacyAgreeState(context) != 1) {
            LogUtil.log("BackgroundService", "privacy not agree.");
            return;
        }
        final SharedPreferences sharedPreferences = context.getSharedPreferences("bgservice_pref", Context.MODE_PRIVATE);
        // A missing value reads as 0, so the very first call always passes the six-hour gate.
        final long lastCheck = sharedPreferences.getLong("last_check_shared_device_date", 0L);
        final StringBuilder sb = new StringBuilder("now=");
        sb.append(System.currentTimeMillis());
        sb.append(", last=");
        sb.append(lastCheck);
        LogUtil.log("BackgroundService", sb.toString());
        // Unless forced, checks at most once every six hours.
        if (isForce || System.currentTimeMillis() - lastCheck >= 21600000L) {
            // Records the time before starting the service, so a check that later fails still
            // counts toward the six hours.
            sharedPreferences.edit().putLong("last_check_shared_device_date", System.currentTimeMillis()).apply();
            final Intent intent = new Intent(context, BackgroundService.class);
            intent.setAction("com.xiaomi.mitv.phone.remotecontroller.UPDATE_STATUS_SERVICE");
            intent.putExtra("task", 1);
            intent.putExtra("from", from);
            intent.putExtra("isForce", isForce);
            intent.putExtra("delay", delay);
            context.startService(intent);
            return;
        }
        LogUtil.log("BackgroundService", "already checked not long ago");
    }
    
    /**
     * A null list counts as no devices and only clears busy.
     */
    private void onShareRcResult(final boolean isForce, final String from, final List<DeviceModel> list) {
        final StringBuilder sb = new StringBuilder("onShareRCResult ");
        sb.append(list);
        sb.append(", size=");
        Object size;
        if (list == null) {
            size = "0";
        }
        else {
            size = list.size();
        }
        sb.append(size);
        LogUtil.log("BackgroundService", sb.toString());
        if (list != null) {
            final List<DeviceModel> unClickedList = new ArrayList<DeviceModel>();
            final List<DeviceModel> unNotifiedList = new ArrayList<DeviceModel>();
            // A device can go into both lists, since being notified and being clicked are checked
            // apart.
            for (final DeviceModel deviceModel : list) {
                if (ShareRcStore.isNotNotified(deviceModel)) {
                    unNotifiedList.add(deviceModel);
                }
                if (!ShareRcStore.isNotClicked(deviceModel)) {
                    continue;
                }
                unClickedList.add(deviceModel);
            }
            final StringBuilder sb2 = new StringBuilder("unNotifiedList size ");
            sb2.append(unNotifiedList.size());
            sb2.append(", unClickedList=");
            sb2.append(unClickedList.size());
            sb2.append(", isForce=");
            sb2.append(isForce);
            LogUtil.log("BackgroundService", sb2.toString());
            // Devices never notified come first: all of them are marked notified, but only the
            // first is shown. Otherwise the first unclicked device is shown again when forced or
            // when more than 14 days have passed. For example, a last notification 10 days ago
            // with no force shows nothing.
            if (unNotifiedList.size() > 0) {
                ShareRcStore.markNotified(unNotifiedList);
                NotificationHelper.showSharedDeviceNotification(this.getApplicationContext(), unNotifiedList.get(0));
                ShareRcStore.setLastNotifyTime(System.currentTimeMillis());
                EventTracker.track(new ShareRcEvents.NotifyEvent(from));
            }
            else if (unClickedList.size() > 0 && (isForce || System.currentTimeMillis() - ShareRcStore.getLastNotifyTime() > this.staleInterval)) {
                NotificationHelper.showSharedDeviceNotification(this.getApplicationContext(), unClickedList.get(0));
                ShareRcStore.setLastNotifyTime(System.currentTimeMillis());
                EventTracker.track(new ShareRcEvents.NotifyEvent(from));
            }
        }
        this.busy = false;
    }
    
    /**
     * Starts the same step as onHandleIntent, but without the network and busy checks.
     */
    private void checkSharedDevices(final String from, final boolean isForce) {
        if (AppConfig.isShareRcEnabled()) {
            EventTracker.track(new ShareRcEvents.CheckEvent(from));
            ConfigLoader.getInstance().load(true, new ShareLocationCallback(this, isForce, from));
        }
    }
    
    private void onLocationResult(final boolean isForce, final String from, final Boolean success, final double latitude, final double longitude) {
        final StringBuilder sb = new StringBuilder("getLocation isSuccess: ");
        sb.append(success);
        sb.append(" ");
        sb.append(latitude);
        sb.append(" ");
        sb.append(longitude);
        LogUtil.log("BackgroundService", sb.toString());
        // A failed location ends the run here and frees the service for the next request.
        if (!success) {
            this.busy = false;
            return;
        }
        // Passes the request's isForce and from along to the query callback so they reach
        // onShareRcResult.
        ShareRcStore.querySharedDevices(latitude, longitude, 0, new SharedDevicesResultCallback(this, isForce, from));
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Warms the config only when the privacy state is exactly 1.
        if (ConnectionUtil.getPrivacyAgreeState(this) == 1) {
            ConfigLoader.getInstance().load(true, null);
        }
    }
    
    @Override
    protected void onHandleIntent(final Intent intent) {
        if (!"com.xiaomi.mitv.phone.remotecontroller.UPDATE_STATUS_SERVICE".equals(intent.getAction())) {
            return;
        }
        final int intExtra = intent.getIntExtra("task", 0);
        final long longExtra = intent.getLongExtra("delay", 0L);
        // Sleeps on the IntentService worker thread, which handles intents one at a time, so
        // queued intents wait too; an interrupted sleep just goes on to the check.
        if (longExtra > 0L) {
            try {
                LogUtil.trace();
                Thread.sleep(longExtra);
            }
            catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        // Task 1, the shared-device check, is the only task handled.
        if (intExtra == 1) {
            if (!ConnectionUtil.isNetworkAvailable(this.getApplicationContext())) {
                LogUtil.trace();
            }
            else if (this.busy) {
                LogUtil.trace();
            }
            else {
                // Sets busy before the asynchronous load; the location and device callbacks are
                // what clear it.
                this.busy = true;
                final boolean booleanExtra = intent.getBooleanExtra("isForce", false);
                final String stringExtra = intent.getStringExtra("from");
                if (AppConfig.isShareRcEnabled()) {
                    EventTracker.track(new ShareRcEvents.CheckEvent(stringExtra));
                    ConfigLoader.getInstance().load(true, new ShareLocationCallback(this, booleanExtra, stringExtra));
                    return;
                }
            }
        }
    }

    /** Hears the config load's location and goes on to the shared-device query. */
    static class ShareLocationCallback implements ConfigLoader.LocationCallback {
        /**
         * Carries the service and the request's force flag and source through the asynchronous
         * load.
         */
        private final BackgroundService service;
        private final boolean isForce;
        private final String from;

        ShareLocationCallback(BackgroundService service, boolean isForce, String from) {
            this.service = service;
            this.isForce = isForce;
            this.from = from;
        }

        @Override
        public void onLocationResult(Boolean ok, double latitude, double longitude, String location, String province,
                String city, List<String> addresses) {
            // Forwards only the success flag and coordinates; the place names and addresses are
            // dropped.
            service.onLocationResult(isForce, from, ok, latitude, longitude);
        }
    }

    /** Hears the shared devices found near the location. */
    static class SharedDevicesResultCallback implements ShareRcStore.SharedDevicesCallback {
        private final BackgroundService service;
        private final boolean isForce;
        private final String from;

        SharedDevicesResultCallback(BackgroundService service, boolean isForce, String from) {
            this.service = service;
            this.isForce = isForce;
            this.from = from;
        }

        @Override
        public void onSharedDevices(List<DeviceModel> devices) {
            // Forwards the list as received, which onShareRcResult treats as empty when null.
            service.onShareRcResult(isForce, from, devices);
        }
    }
}
