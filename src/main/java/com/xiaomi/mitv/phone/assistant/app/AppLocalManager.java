/*
 * Keeps the per-device list of apps installed on the TV and tracks installs in progress; both live
 * on the device's AppCacheModel, looked up by address. refreshCurrentApps requests the installed
 * packages, and InstalledAppsCallback hands the reply to parseAppList. parseAppList merges it with
 * the cached list, saves the list when apps were added or removed, starts an AppIconFetchTask and
 * broadcasts the changes locally. installApp2 records an InstallingApp, keyed by package name, in
 * the current device's installing map, then either asks the TV to install by app id or queues a
 * local APK with ApkPostManager. Status replies and upload callbacks update progress, remove the
 * entry on success or failure, and call the weakly held AppStateListener.
 */
package com.xiaomi.mitv.phone.assistant.app;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.xiaomi.mitv.transport.callback.RequestCallback;
import com.xiaomi.mitv.transport.protocol.json.JsonMessage;
import com.xiaomi.mitv.phone.assistant.DeviceManager;
import com.xiaomi.mitv.phone.assistant.request.TVRequest;
import com.xiaomi.mitv.phone.assistant.request.model.AppInfoItem;
import com.xiaomi.mitv.phone.assistant.request.model.DBAppInfo;
import com.xiaomi.mitv.phone.assistant.request.model.LocalApkInfo;
import com.xiaomi.mitv.phone.assistant.request.model.MiAppInfo;
import com.xiaomi.mitv.phone.assistant.request.model.SFAppInfo;
import com.xiaomi.mitv.phone.assistant.utils.ApkPostManager;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.AppCacheModel;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceModel;
import com.xiaomi.mitv.phone.remotecontroller.milink.MilinkManager;
import com.xiaomi.mitv.phone.remotecontroller.stats.tracker.EventTracker;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;
import com.xiaomi.mitv.socialtv.common.net.app.model.AppInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * tv apps manager, cache, update
 *
 */
public final class AppLocalManager {
    private static final String TAG = "AppLocalManager";
    /**
     * Sent by broadcastChanges with a parcelable list of LocalChangeApp under the "apps" extra,
     * and only when at least one app was added, removed or updated.
     */
    public static final String ACTION_LOCAL_APP_CHANGED = "com.xiaomi.assistant.LOCAL_APP_CHANGED";

    /**
     * In-process sender, so the change broadcast stays inside this app.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Most recent AppIconFetchTask; parseAppList and refreshAppIcons cancel it if it is still
     * running before starting another, and a cancelled AsyncTask does not run onPostExecute, so
     * its icons are never applied.
     */
    AsyncTask loadTask;

    /**
     * Packages that parseAppList moves to the front of the list when they show up as newly
     * installed; each is keyed by its position in this array.
     */
    private static final String[] TV_APP_PACKAGES = new String[]{
            "com.cmcm.cleanmaster.tv",
            "com.togic.livevideo",
            "hdpfans.com",
            "com.ktcp.video",
            "com.moretv.android",
            "com.cibn.tv",
            "com.elinkway.tvlive2",
            "com.molitv.android",
    };

    /**
     * Package-to-position lookup filled in an instance initializer; it relies on TV_APP_PACKAGES
     * being declared above, since static fields initialize in textual order and a later
     * declaration would leave the array null at this point.
     */
    static final  HashMap<String, Integer> TV_APP_INDEX = new HashMap<String, Integer>() {
        {
            for (int i = 0; i < TV_APP_PACKAGES.length; i++) {
                put(TV_APP_PACKAGES[i], i);
            }
        }
    };

    /**
     * Runs once, through InstanceHolder. One PostListener is installed as both ApkPostManager's
     * listener and its uploader's listener, so progress and results for local APK uploads reach
     * the installing map of the currently connected device.
     */
    private AppLocalManager() {
        broadcastManager = LocalBroadcastManager.getInstance(
                XMRCApplication.getInstance().getApplicationContext());

        DeviceManager.getInstance().registerConfigListener(new DeviceManager.ConfigListener() {
            @Override
            public void onConfigChanged() {
            }
        });

        ApkPostManager apkPostManager = ApkPostManager.getInstance();
        ApkPostManager.PostListener postListener = new ApkPostManager.PostListener() {
            @Override
            public void onPostProgress(LocalApkInfo localApkInfo, float progress) {
                LogUtil.debug(TAG, "on Apk Post Progress :" + progress);
                InstallingApp app = getInstallingApp(localApkInfo.getAppPkgName());
                // Only entries started from a LocalApkInfo take upload progress; a package with
                // the same name being installed from a store item is left alone.
                if (app == null || app.appInfo.getClass() != LocalApkInfo.class) {
                    return;
                }
                app.progress = progress;
                if (app.listener != null && app.listener.get() != null) {
                    app.listener.get().onInstallProgress(localApkInfo.getAppPkgName(), progress);
                }
            }

            @Override
            public void onPostStatusChanged(LocalApkInfo localApkInfo, boolean result) {
                LogUtil.debug(TAG, "on Apk Post Status Change");
                // Looked up before the removal below so that the listener is still reachable
                // afterwards.
                InstallingApp app = getInstallingApp(localApkInfo.getAppPkgName());

                // The entry is removed whatever the result, so the package stops reading as
                // installing even when there is no listener to tell.
                HashMap<String, InstallingApp> installingMap = getInstallingMap();
                if (installingMap != null) {
                    installingMap.remove(localApkInfo.getAppPkgName());
                }

                if (app != null && app.appInfo.getClass() == LocalApkInfo.class
                        && app.listener != null && app.listener.get() != null) {
                    if (result) {
                        app.listener.get().onInstallSuccess(localApkInfo.getAppPkgName());

                    } else {
                        // Upload results carry no error code, so the listener always receives 0
                        // here.
                        app.listener.get().onInstallError(localApkInfo.getAppPkgName(), 0);
                    }
                }
            }
        };
        apkPostManager.postListener = postListener;
        apkPostManager.uploader.listener = postListener;
    }

    /**
     * The source number sent with the request and with the tracking event is 2, 1 or 3, chosen by
     * the exact class of the item, and 0 for any other class; subclasses of those classes do not
     * match.
     */
    public final void installApp2(final AppInfoItem app, AppStateListener listener) {
        LogUtil.debug(TAG, "install app");
        int src = 0;
        final String packageName = app.getAppPkgName();
        String appId = null;

        if (MiAppInfo.class == app.getClass()) {
            LogUtil.debug(TAG, "mishop app");
            appId = ((MiAppInfo) app).getAppId();
            src = 2;
        } else if (DBAppInfo.class == app.getClass()) {
            LogUtil.debug(TAG, "db app");
            appId = ((DBAppInfo) app).getAppId();
            src = 1;
        } else if (SFAppInfo.class == app.getClass()) {
            appId = ((SFAppInfo) app).getAppId();
            src = 3;
        }

        // Recorded before any request goes out so the first progress or status callback finds the
        // entry; if the current device has no cache model, nothing is recorded and later callbacks
        // have nothing to update.
        final HashMap<String, InstallingApp> installingMap = getInstallingMap();
        if (installingMap != null) {
            installingMap.put(packageName, new InstallingApp(app, listener));
        }
        if (appId != null) {
            // Store apps are installed by the TV itself. Each status reply goes to
            // handleInstallStatus keyed by package name, and a transport failure goes straight to
            // onInstallFailed with its status.
            TVRequest.getInstance().installApp(appId, true, 0.1f, src).executeWithTimeout(new RequestCallback() {
                @Override
                public void onSuccess(String msg, byte[] raw) {
                    handleInstallStatus(packageName, msg);
                }

                @Override
                public void onFailure(int status, String msg) {
                    onInstallFailed(packageName, status);
                }
            }, 3600);
        } else if (((Object) app).getClass() == LocalApkInfo.class) {
            // A local APK file is uploaded by ApkPostManager instead, to the current device
            // address.
            LocalApkInfo localApkInfo = (LocalApkInfo) app;
            ApkPostManager apkPostManager = ApkPostManager.getInstance();
            String target = DeviceManager.getInstance().getDeviceAddress();
            LogUtil.debug(ApkPostManager.TAG, "postApk ");
            apkPostManager.targetHost = target;
            // The pending queue is replaced by a copy with the new APK appended; when an upload is
            // already running, no new PostTask starts and the APK waits in pendingApks.
            ArrayList<LocalApkInfo> pending = new ArrayList<LocalApkInfo>();
            pending.addAll(apkPostManager.pendingApks);
            pending.add(localApkInfo);
            apkPostManager.pendingApks = pending;
            if (!apkPostManager.posting) {
                apkPostManager.new PostTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        // Tracked on every call, even when no request was sent; the event payload is the map's
        // toString text.
        Map<String, String> params = new HashMap<String, String>();
        params.put("name", app.getAppName());
        params.put("src", String.valueOf(src));

        EventTracker.track("installapp", params.toString());
    }

    /**
     * The first parameter carries the package name passed by installApp2, which is the key into
     * the installing map.
     */
    private void handleInstallStatus(String deviceIP, String msg) {
        JsonMessage jsonMsg = new JsonMessage(msg);
        JSONObject obj = jsonMsg.getJson();
        int status = obj.optInt("status");
        LogUtil.debug(TAG, "parseSuccess result " + deviceIP + "status " + status);
        // Status 7 completes the install only when code is 17; any other code is reported as an
        // error with that code. Status 8 completes, status 3 reports progress, and any other
        // status is ignored, so the entry stays installing.
        switch (status) {
            case 7:
                int code = obj.optInt("code");
                if (code == 17) {
                    onInstallComplete(deviceIP);
                } else {
                    onInstallFailed(deviceIP, code);
                }
                break;
            case 8:
                onInstallComplete(deviceIP);
                break;
            case 3:
                int progress = obj.optInt("progress");
                int total = obj.optInt("total");
                // Float division gives a fraction: progress 30 of total 120 gives 0.25. A total of
                // 0 gives NaN or infinity rather than an exception.
                float percent = (float) progress / total;
                notifyProgress(deviceIP, percent);
                LogUtil.debug(TAG, "progress status = " + percent);
            default:
                break;
        }
    }

    /**
     * Runs on a pool thread and writes the list into the device's AppCacheModel before saving the
     * device; nothing is stored when the registry has no device for the address or that device has
     * no app cache.
     */
    void saveAppList(final String ip, final List<LocalAppItem> result) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                LogUtil.debug(TAG, "start cache data");
                DeviceModel item = DeviceRegistry.DeviceManager.getInstance().getDevice(ip);
                if (item == null) {
                    LogUtil.debug(TAG, "cache model is null");
                } else {
                    AppCacheModel m = (AppCacheModel) item.appCache;
                    if (m != null) {
                        m.setApps(result);
                        DeviceRegistry.DeviceManager.getInstance().saveDevice(item, false);
                        LogUtil.debug(TAG, "end cache data:");
                    }
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The id is a package name. The stored progress is updated even when the listener has been
     * collected, so a listener attached later through setAppStateListener can read it from the
     * InstallingApp.
     */
    private static void notifyProgress(String id, float percent) {
        HashMap<String, InstallingApp> installingMap = getInstallingMap();
        if (installingMap != null) {
            InstallingApp info = installingMap.get(id);
            if (info != null) {
                info.progress = percent;
                if (info.listener != null) {
                    AppStateListener l = info.listener.get();
                    if (l != null) {
                        l.onInstallProgress(id, percent);
                    }
                }
            }
        }
    }

    /**
     * Rebinds the listener only for a package that already has an installing entry; otherwise the
     * call does nothing. The reference is weak, so the caller must keep its own reference for
     * callbacks to arrive.
     */
    public static void setAppStateListener(String packageName, AppStateListener listener) {
        HashMap<String, InstallingApp> installingMap = getInstallingMap();
        if (installingMap != null) {
            InstallingApp app = installingMap.get(packageName);
            if (app != null) {
                app.listener = new WeakReference<AppStateListener>(listener);
            }
        }
    }

    /**
     * Skips the request when the device was refreshed within the last 60000 ms, unless forced or
     * the cached list is empty. For example, a non-forced call 30 s after the last one with five
     * cached apps returns at once. The time is stamped before the request, so a failed request
     * still blocks non-forced refreshes for a minute; with no cache model at all, the request
     * always goes out.
     */
    private void refreshInstalledApps(String id, boolean force) {
        LogUtil.debug(TAG, "request update");
        AppCacheModel item = DeviceRegistry.DeviceManager.getInstance().getAppCache(id);
        if (item != null) {
            long lastUpdate = item.lastUpdateTime;
            long curTime = System.currentTimeMillis();
            if (curTime - lastUpdate > 60*1000 || force || item.getApps().size() == 0) {
                LogUtil.trace();
                item.lastUpdateTime = curTime;
            } else {
                LogUtil.trace();
                return;
            }
        }

        // The reply goes to InstalledAppsCallback, which passes it with the same address to
        // parseAppList.
        TVRequest.getInstance().getInstalledPackages(0x000C064F).executeWithTimeout(new InstalledAppsCallback(this, id),
                120);
    }

    /**
     * An empty list sends nothing, so receivers only hear about real additions, removals or
     * updates.
     */
    private void broadcastChanges(ArrayList<LocalChangeApp> changes) {
        if (changes.size() > 0) {
            Intent intent = new Intent(ACTION_LOCAL_APP_CHANGED);
            intent.putParcelableArrayListExtra("apps", changes);
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Tests only the lowest bit: 3 gives true and 2 gives false. parseAppList uses it as the
     * system-app flag.
     */
    private static boolean hasFlag(int flags) {
        return (flags & 0x01) > 0;
    }

    /**
     * Counts as installing only when the entry for the package was created from an item of the
     * very same class; the same package offered by another source reads as not installing.
     */
    public static boolean isInstalling(AppInfoItem app) {
        HashMap<String, InstallingApp> installingMap = getInstallingMap();
        if (app != null && installingMap != null) {
            InstallingApp info = installingMap.get(app.getAppPkgName());
            return info != null && info.appInfo.getClass() == app.getClass();
        }
        return false;
    }

    public static boolean isInstalled(String pkgName) {
        Map<String, LocalAppItem> appMap = getCurrentAppMap();
        return appMap != null && appMap.containsKey(pkgName);
    }

    /**
     * A version code of 0 is treated as unknown and never reports an update. Otherwise an update
     * exists when the cached code is lower, for example cached 10 against offered 12.
     */
    private static boolean isUpdateAvailable(String pkgName, int versionCode) {
        Map<String, LocalAppItem> appMap = getCurrentAppMap();
        if (appMap != null && versionCode != 0) {
            LocalAppItem item = appMap.get(pkgName);
            return item != null && item.getAppVerCode() < versionCode;
        }
        return false;
    }

    /**
     * The argument is a package name, the key of the installing map; null or empty returns null
     * without touching the map.
     */
    public static InstallingApp getInstallingApp(String device) {
        if (!TextUtils.isEmpty(device)) {
            HashMap<String, InstallingApp> installingMap = getInstallingMap();
            if (installingMap != null) {
                return installingMap.get(device);
            }
        }
        return null;
    }

    /**
     * Precedence is installed (without a newer version), then installing, then update available.
     * A null app reads as installable.
     */
    public static InstallStatus getInstallStatus(AppInfoItem appInfo) {
        if (appInfo == null) {
            return InstallStatus.eAppStatusInstall;
        }
        String pkgName = appInfo.getAppPkgName();
        int versionCode = appInfo.getAppVerCode();
        InstallStatus result;
        LogUtil.debug(TAG, "getInstall Status = " + pkgName);
        if (AppLocalManager.isInstalled(pkgName) && !AppLocalManager.isUpdateAvailable(pkgName, versionCode)) {
            result = InstallStatus.eAppStatusOpen;
        } else if (AppLocalManager.isInstalling(appInfo)) {
            result = InstallStatus.eAppStatusInstalling;
        } else if (AppLocalManager.isUpdateAvailable(pkgName, versionCode)) {
            result = InstallStatus.eAppStatusNeedUpdate;
        } else {
            result = InstallStatus.eAppStatusInstall;
        }
        return result;
    }

    /**
     * Drops the installing entry before notifying, so the listener already sees the package as not
     * installing. It then asks for a non-forced refresh, which the one-minute limit in
     * refreshInstalledApps may skip.
     */
    private void onInstallFailed(String id, int code) {
        HashMap<String, InstallingApp> installingApps = getInstallingMap();
        if (installingApps != null) {
            LogUtil.debug(TAG, "install failed " + id + ", error:" + code + ",installingAppMap size = " + installingApps.size());

            InstallingApp app = installingApps.get(id);
            installingApps.remove(id);
            if (app != null) {
                AppStateListener listener = app.listener != null ? app.listener.get() : null;

                if (listener != null) {
                    listener.onInstallError(id, code);
                }
            }
        }

        refreshCurrentApps(false);
    }

    /**
     * Built once per cache model from the cached list, keeping only packages with a non-empty name
     * in AppSessionHolder.ICON_NAMES; later calls return the same stored list for as long as
     * iconNames stays set. Returns null when no device is current or that device has no cache.
     */
    public static ArrayList<String> getAppIcons() {
        String deviceIP = MilinkManager.getInstance().getCurrentDeviceIp();
        if (deviceIP != null) {
            AppCacheModel item = DeviceRegistry.DeviceManager.getInstance().getAppCache(deviceIP);
            if (item != null) {
                if (item.iconNames == null) {
                    item.iconNames = new ArrayList<String>();
                    List<LocalAppItem> apps = item.getApps();
                    for (LocalAppItem i : apps) {
                        String cachedIcon = AppSessionHolder.ICON_NAMES.get(i.getAppPkgName());
                        if (cachedIcon != null && cachedIcon.length() > 0) {
                            item.iconNames.add(cachedIcon);
                        }
                    }
                }
                return (ArrayList<String>) item.iconNames;
            }
        }

        return null;
    }

    /**
     * Does nothing when no device is current; force bypasses the one-minute limit.
     */
    public final void refreshCurrentApps(boolean force) {
        LogUtil.debug(TAG, "request update");
        String deviceIP = MilinkManager.getInstance().getCurrentDeviceIp();
        if (deviceIP != null) {
            refreshInstalledApps(deviceIP, force);
        }
    }

    /**
     * Returns the list held by the cache model, which AppIconFetchTask edits in place; null when
     * the address has no cache model.
     */
    public static List<LocalAppItem> getCachedApps(String deviceIP) {
        AppCacheModel item = DeviceRegistry.DeviceManager.getInstance().getAppCache(deviceIP);
        if (item != null) {
            return item.getApps();
        }
        return null;
    }

    public interface LocalAppItem extends AppInfoItem {
        boolean isSystemApp();
    }

    /**
     * Change records carried by the local broadcast; ChangeType tells receivers whether the app
     * was added, removed or updated.
     */
    public interface LocalChangeApp extends Parcelable, AppInfoItem {
        public enum ChangeType {
            UPDATE,
            DELETE,
            ADD,
        }

        ChangeType getChangeType();
    }

    private static class LocalChangeAppInfo extends LocalAppInfo implements LocalChangeApp {
        public static final Parcelable.Creator<LocalChangeAppInfo> CREATOR = new Parcelable.Creator() {
            public LocalChangeAppInfo createFromParcel(Parcel in) {
                return new LocalChangeAppInfo(in);
            }

            public LocalChangeAppInfo[] newArray(int size) {
                return new LocalChangeAppInfo[size];
            }
        };

        ChangeType changeType;

        /**
         * Given a null app, only the change type is set and every other field stays null or 0.
         */
        private LocalChangeAppInfo(AppInfoItem app, ChangeType type) {
            changeType = type;
            this.version = app != null ? app.getAppVersion() : null;
            this.name = app != null ? app.getAppName() : null;
            packageName = app != null ? app.getAppPkgName() : null;
            icon = app != null ? app.getAppIcon() : null;
            size = app != null ? app.getAppSize() : null;
            versionCode = app != null ? app.getAppVerCode() : 0;
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them, with changeType as its enum
         * name; changing one side without the other corrupts the broadcast. systemFlag is not
         * written, so it reads back as false.
         */
        private LocalChangeAppInfo(Parcel in) {
            this.icon = in.readString();
            this.name = in.readString();
            this.packageName = in.readString();
            this.size = in.readString();
            this.version = in.readString();
            this.versionCode = in.readInt();
            this.changeType = ChangeType.valueOf(in.readString());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(icon);
            dest.writeString(name);
            dest.writeString(packageName);
            dest.writeString(size);
            dest.writeString(version);
            dest.writeInt(versionCode);
            dest.writeString(changeType.name());
        }

        @Override
        public final ChangeType getChangeType() {
            return changeType;
        }

        @Override
        public String toString() {
            return "LocalChangeApp{" +
                    "changeType=" + changeType +
                    ", appName=" + name +
                    '}';
        }
    }

    /**
     * Holder for one installed app; the fields are package-private so AppIconFetchTask and
     * parseAppList can replace icon directly.
     */
    public static class LocalAppInfo implements LocalAppItem {

        boolean systemFlag;

        String version;
        String name;
        String packageName;
        String icon;
        String size;
        int versionCode;

        LocalAppInfo() {
        }

        /**
         * systemFlag is always false for items copied this way; a null app gives null fields and
         * version code 0.
         */
        LocalAppInfo(AppInfoItem app) {
            this.version = app != null ? app.getAppVersion() : null;
            this.name = app != null ? app.getAppName() : null;
            packageName = app != null ? app.getAppPkgName() : null;
            icon = app != null ? app.getAppIcon() : null;
            size = app != null ? String.valueOf(app.getAppSize()) : null;
            versionCode = app != null ? app.getAppVerCode() : 0;
            systemFlag = false;
        }

        private LocalAppInfo(AppInfo.AppOverview app) {
            this.version = app != null ? app.getVersion() : null;
            this.name = app != null ? app.getName() : null;
            packageName = app != null ? app.getPackageName() : null;
            icon = app != null ? app.getIcon() : null;
            size = app != null ? String.valueOf(app.getSize()) : null;
            versionCode = app != null ? app.getVersionCode() : 0;
            systemFlag = app != null && app.isSystemApp();
        }

        public LocalAppInfo(boolean systemFlag, String version, String name, String packageName, String icon, String size, int versionCode) {
            this.systemFlag = systemFlag;
            this.version = version;
            this.name = name;
            this.packageName = packageName;
            this.icon = icon;
            this.size = size;
            this.versionCode = versionCode;
        }

        private void setIcon(String icon) {
            this.icon = icon;
        }

        @Override
        public final boolean isSystemApp() {
            return systemFlag;
        }

        @Override
        public String getSourceName() {
            return "";
        }

        @Override
        public String getAppVersion() {
            return version;
        }

        @Override
        public String getAppName() {
            return name;
        }

        @Override
        public String getAppPkgName() {
            return packageName;
        }

        @Override
        public String getAppIcon() {
            return icon;
        }

        @Override
        public String getAppSize() {
            return size;
        }

        @Override
        public int getAppVerCode() {
            return versionCode;
        }
    }

    /**
     * Asks the TV to open the package; success or failure is reported only through cb.
     */
    public static void openApp2(String packageName, RequestCallback cb) {
        TVRequest.getInstance().openApp(packageName, "").execute(cb);
    }

    /**
     * Per-package install record stored in the device's installing map; it is an inner class, so
     * each instance holds a reference to the manager. progress holds the last value from a status
     * reply or from upload progress, and the listener is weak, so every use checks get() for null.
     */
    public final class InstallingApp {
        public AppInfoItem appInfo;
        public float progress;
        public WeakReference<AppStateListener> listener;

        public InstallingApp(AppInfoItem appInfo, AppStateListener listener) {
            this.appInfo = appInfo;
            this.listener = new WeakReference<AppStateListener>(listener);
            progress = 0f;
        }
    }

    /**
     * getInstallStatus can return every value except eAppStatusWaiting.
     */
    public enum InstallStatus {
        eAppStatusNeedUpdate,
        eAppStatusInstalling,
        eAppStatusWaiting,
        eAppStatusInstall,
        eAppStatusOpen
    }

    public interface AppStateListener {
        public void onInstallSuccess(String pkg);
        public void onInstallProgress(String pkg, float progress);
        public void onInstallError(String pkg, int code);
    }

    /**
     * The manager, and with it the ApkPostManager listener registration, is created on the first
     * getInstance call, and class initialization makes that happen only once.
     */
    private static final class InstanceHolder {
        private static AppLocalManager INSTANCE = new AppLocalManager();
    }

    /**
     * Drops the current device's installing records; the next getInstallingMap call creates an
     * empty map, so pending installs stop reading as installing and their later callbacks find no
     * entry.
     */
    public static void clearDeviceCache() {
        final String di = MilinkManager.getInstance().getCurrentDeviceIp();
        AppCacheModel item = DeviceRegistry.DeviceManager.getInstance().getAppCache(di);
        if (item != null) {
            item.installingApps = null;
        }
    }

    public static AppLocalManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Map from package name to cached item, built once from the list and kept on the cache model;
     * when package names repeat, the later item wins.
     */
    private static Map<String, LocalAppItem> getCachedAppMap(String deviceIP) {
        AppCacheModel item = DeviceRegistry.DeviceManager.getInstance().getAppCache(deviceIP);
        if (item != null) {
            if (item.appMap == null) {
                item.appMap = new HashMap<String, LocalAppItem>();
                List<LocalAppItem> apps = item.getApps();
                for (LocalAppItem i : apps) {
                    item.appMap.put(i.getAppPkgName(), i);
                }
            }
            return item.appMap;
        }
        return null;
    }

    /**
     * Same lazy build as getAppIcons, but for a given address instead of the current device.
     */
    private static ArrayList<String> getIconNames(String deviceIP) {
        AppCacheModel item = DeviceRegistry.DeviceManager.getInstance().getAppCache(deviceIP);
        if (item == null) {
            return null;
        }
        if (item.iconNames == null) {
            item.iconNames = new ArrayList<String>();
            List<LocalAppItem> apps = item.getApps();
            for (LocalAppItem i : apps) {
                String cachedIcon = AppSessionHolder.ICON_NAMES.get(i.getAppPkgName());
                if (cachedIcon != null && cachedIcon.length() > 0) {
                    item.iconNames.add(cachedIcon);
                }
            }
        }
        return (ArrayList<String>) item.iconNames;
    }

    private static Map<String, LocalAppItem> getCurrentAppMap() {
        String deviceIP = MilinkManager.getInstance().getCurrentDeviceIp();
        if (deviceIP != null) {
            return getCachedAppMap(deviceIP);
        }
        return null;
    }

    /**
     * Keyed by package name and kept per device on its cache model; returns null when the current
     * device has no cache model, which every caller checks.
     */
    public static HashMap<String, InstallingApp> getInstallingMap() {
        String deviceIP = MilinkManager.getInstance().getCurrentDeviceIp();
        return getInstallingMapFor(deviceIP);
    }

    private static void removeInstalling(String device) {
        HashMap<String, InstallingApp> installingMap = getInstallingMap();
        if (installingMap != null) {
            installingMap.remove(device);
        }
    }

    /**
     * Removes the entry, merges the installed item into the cached list (broadcasting ADD or
     * UPDATE), tells the listener, then forces a refresh so the list is brought in line with what
     * the TV reports.
     */
    private void onInstallComplete(String packageName) {
        HashMap<String, InstallingApp> installingMap = getInstallingMap();
        if (installingMap != null) {
            InstallingApp app = installingMap.get(packageName);
            installingMap.remove(packageName);
            if (app != null) {
                updateCachedApp(app.appInfo);
                AppStateListener l = null;
                if (app.listener != null) {
                    l = app.listener.get();
                }
                if (l != null) {
                    l.onInstallSuccess(packageName);
                }
            }
        }
        refreshCurrentApps(true);
    }

    /**
     * Creates the map on first use, so callers get a map whenever the cache model exists.
     */
    private static HashMap<String, InstallingApp> getInstallingMapFor(String id) {
        AppCacheModel item = DeviceRegistry.DeviceManager.getInstance().getAppCache(id);
        if (item != null) {
            if (item.installingApps == null) {
                item.installingApps = new HashMap<String, InstallingApp>();
            }
            return item.installingApps;
        }
        return null;
    }

    /**
     * Replaces the cached entry at its existing index to keep the order, or appends a new one,
     * then stores the list and broadcasts one UPDATE or ADD. indexOf relies on equals, which
     * LocalAppInfo does not override, so the exact cached object must be in the list; when it is
     * not, nothing is replaced but UPDATE is still broadcast.
     */
    private void updateDeviceApp(String deviceIP, AppInfoItem item) {
        if (item == null || item.getAppPkgName() == null) {
            return;
        }
        Map<String, LocalAppItem> cachedAppMap = getCurrentAppMap();
        if (cachedAppMap != null) {
            List<LocalAppItem> result = getCachedApps(deviceIP);
            ArrayList<LocalChangeApp> changes = new ArrayList<LocalChangeApp>();
            LocalAppInfo info = new LocalAppInfo(item);
            if (cachedAppMap.containsKey(item.getAppPkgName())) {
                int index = result.indexOf(cachedAppMap.get(item.getAppPkgName()));
                if (index >= 0) {
                    result.remove(index);
                    result.add(index, info);
                }
                changes.add(new LocalChangeAppInfo(item, LocalChangeApp.ChangeType.UPDATE));
            } else {
                result.add(info);
                changes.add(new LocalChangeAppInfo(item, LocalChangeApp.ChangeType.ADD));
            }
            DeviceRegistry.DeviceManager.getInstance().getAppCache(deviceIP).setApps(result);
            broadcastChanges(changes);
        }
    }

    /**
     * Same merge as updateDeviceApp, applied to the current device after an install completes.
     */
    private void updateCachedApp(final AppInfoItem item) {
        if (item == null || item.getAppPkgName() == null) {
            return;
        }
        String deviceIP = MilinkManager.getInstance().getCurrentDeviceIp();
        if (deviceIP == null ||
                item == null ||
                item.getAppPkgName() == null) {
            return;
        }
        Map<String, LocalAppItem> cachedAppMap = getCurrentAppMap();
        if (cachedAppMap != null) {
            List<LocalAppItem> result = getCachedApps(deviceIP);
            ArrayList<LocalChangeApp> changes = new ArrayList<LocalChangeApp>();
            LocalAppInfo info = new LocalAppInfo(item);
            if (cachedAppMap.containsKey(item.getAppPkgName())) {
                int index = result.indexOf(cachedAppMap.get(item.getAppPkgName()));
                if (index >= 0) {
                    result.remove(index);
                    result.add(index, info);
                }
                changes.add(new LocalChangeAppInfo(item, LocalChangeApp.ChangeType.UPDATE));
            } else {
                result.add(info);
                changes.add(new LocalChangeAppInfo(item, LocalChangeApp.ChangeType.ADD));
            }
            DeviceRegistry.DeviceManager.getInstance().getAppCache(deviceIP).setApps(result);
            broadcastChanges(changes);
        }
    }

    /**
     * Merges the TV's reply, a JSON array whose elements are themselves JSON texts, into the
     * cached list for ip. Any exception is printed and swallowed; if it happens before the save,
     * icon fetch or broadcast, those steps do not run.
     */
    void parseAppList(String ip, String str) {
        LogUtil.debug(TAG, "parse apps");
        final String deviceIP = ip;
        String result = str;
        if (result == null) {
            return;
        }

        List<LocalAppItem> cachedItemList = getCachedApps(deviceIP);
        if (cachedItemList == null) {
            cachedItemList = new ArrayList<LocalAppItem>();
        }
        // Index of the old list by package, used to keep known icons and to tell new apps from
        // existing ones.
        final Map<String, LocalAppItem> cachedAppMap = new HashMap<String, LocalAppItem>();
        for (LocalAppItem i : cachedItemList) {
            cachedAppMap.put(i.getAppPkgName(), i);
        }

        try {
            boolean localFlag;
            String localName;
            String localSize;
            String localVersion;
            int localVerCode;
            String localIcon;
            Map<String, LocalAppInfo> appListMap = new HashMap<String, LocalAppInfo>();
            final ArrayList<LocalAppInfo> appList = new ArrayList<LocalAppInfo>();

            JSONArray arr = new JSONArray(result);
            for (int i = 0; i < arr.length(); i++) {
                String appStr = arr.optString(i);
                JsonMessage jsonObj = new JsonMessage(appStr);
                JSONObject appObj = jsonObj.getJson();
                if (appObj != null) {
                    String pkg = appObj.optString("package");
                    if (!TextUtils.isEmpty(pkg)) {
                        localVersion = appObj.optString("verName");
                        localName = appObj.optString("label");
                        localSize = appObj.optString("totalSize");
                        localVerCode = appObj.optInt("verCode");
                        localFlag = hasFlag(appObj.optInt("flag"));
                        localIcon = appObj.optString("icon");

                        LocalAppInfo localAppInfo = new LocalAppInfo(localFlag, localVersion, localName, pkg, localIcon, localSize, localVerCode);
                        // Matching entries are skipped before reaching either collection, so they
                        // never appear in the new list.
                        if (pkg.contains("wukongtv") || localName.contains("悟空遥控") || pkg.contains("com.xiaomi.mitv.assistant.manual")) {
                            continue;
                        }
                        // A known package keeps its cached icon instead of the one in the reply;
                        // AppIconFetchTask replaces it later if the TV reports a different URL.
                        if (cachedAppMap.containsKey(pkg)) {
                            localAppInfo.icon = cachedAppMap.get(pkg).getAppIcon();
                        }

                        appListMap.put(pkg, localAppInfo);
                        appList.add(localAppInfo);
                    }
                }
            }

            List<LocalAppItem> newResult = new ArrayList<LocalAppItem>();
            final ArrayList<LocalChangeApp> changes = new ArrayList<LocalChangeApp>();
            // keep apps order
            for (LocalAppItem item : cachedItemList) {
                // Apps still present keep their cached position and icon; those missing from the
                // reply become DELETE changes.
                if (appListMap.containsKey(item.getAppPkgName())) {
                    LocalAppInfo t = appListMap.get(item.getAppPkgName());
                    t.icon = item.getAppIcon();
                    newResult.add(t);
                } else {
                    changes.add(new LocalChangeAppInfo(item, LocalChangeApp.ChangeType.DELETE));
                }
            }
            LogUtil.trace();

            // New apps listed in TV_APP_INDEX are held by index and placed at the front, while
            // other new apps go at the end. For example, cached [A, B] and a reply of [B, C,
            // com.ktcp.video] give [com.ktcp.video, B, C], with changes DELETE A, ADD C, ADD
            // com.ktcp.video.
            final Map<Integer, LocalAppItem> controlledApps = new HashMap<Integer, LocalAppItem>();
            for (LocalAppItem item : appList) {
                String pkg = item.getAppPkgName();

                if (!cachedAppMap.containsKey(pkg)) {
                    if (TV_APP_INDEX.containsKey(pkg)) {
                        controlledApps.put(TV_APP_INDEX.get(pkg), item);
                    } else {
                        newResult.add(item);
                    }
                    changes.add(new LocalChangeAppInfo(item, LocalChangeApp.ChangeType.ADD));
                }
            }

            // Inserted in the map's iteration order; there is at most one app per index, since the
            // index is the key.
            newResult.addAll(0, controlledApps.values());

            LogUtil.trace();

            // A version or label change for an app already cached is not counted, so the list is
            // saved only when apps were added or removed.
            if (changes.size() > 0) {
                saveAppList(deviceIP, newResult);
            }

            // The icon fetch runs after every parse; an unfinished earlier fetch is cancelled
            // first, so its onPostExecute does not run.
            if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
                loadTask.cancel(true);
            }
            loadTask = new AppIconFetchTask(this, deviceIP).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            broadcastChanges(changes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same icon restart as at the end of parseAppList, without reparsing the list.
     */
    private void refreshAppIcons(String id) {
        final String deviceIP = id;

        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        loadTask = new AppIconFetchTask(this, deviceIP).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
