/*
 * Keeps the device list in memory and mirrors it to a private preferences file as a JSON array.
 * Each entry holds the serialized DeviceModel and, when present, its device info with its class
 * name, so load can rebuild the right subtype. Changes go through addDevice or deleteDeviceById
 * and then save, which also writes the next id, current device and selection and refreshes the
 * current-device text fields. notifyChanged then posts the listener calls to the main thread. The
 * current device drives channel sending and opening its remote, and intentFor maps a device's info
 * class and type to the screen to launch.
 */
package com.xiaomi.mitv.phone.remotecontroller.common;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xiaomi.mitv.phone.remotecontroller.HoriWidgetMainActivityV2;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.bluetooth.BtrcDeviceManager;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.AppCacheModel;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.BtDeviceModel;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceBase;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceInfo;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceModel;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceRecord;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
/**
 * The user's devices, kept in the preferences file "device_registry" (one JSON entry per device,
 * with the class of the record underneath), the device the program guide works with (the current
 * STB), the listeners told of each change, and the router that opens a device's remote.
 * One registry, reached under every handle the callers use (Holder, InstanceHolder, DeviceManager,
 * DeviceStore, Connection).
 */
public class DeviceRegistry {
    private static final String TAG = "DeviceRegistry";
    private static final String PREFS = "device_registry";
    /**
     * Package prefix that intentFor puts before a relative class name, e.g. P +
     * "milink.activity.MiWifiRCActivity".
     */
    private static final String P = "com.xiaomi.mitv.phone.remotecontroller.";
    private static DeviceRegistry sInstance;

    /** Told when the device list changes. */
    public interface DeviceListener {
        default void onDataChanged() {
        }

        default void onDeviceListChanged() {
        }

        default void onDeviceListReset() {
        }

        default void onRefreshRequested() {
        }
    }

    /**
     * Each of these holder classes only forwards to get(), so every handle returns the same
     * instance.
     */
    public static final class Holder {
        public static DeviceRegistry instance() {
            return get();
        }

        public static DeviceRegistry getInstance() {
            return get();
        }
    }

    public static final class InstanceHolder {
        public static DeviceRegistry getInstance() {
            return get();
        }
    }

    public static final class DeviceManager {
        public static DeviceRegistry getInstance() {
            return get();
        }
    }

    public static final class DeviceStore {
        public static DeviceRegistry getInstance() {
            return get();
        }
    }

    public static final class Connection {
        public static DeviceRegistry getInstance() {
            return get();
        }
    }

    /**
     * Synchronized so two first callers cannot build two registries, and built on the application
     * object so it holds no activity.
     */
    private static synchronized DeviceRegistry get() {
        if (sInstance == null) {
            sInstance = new DeviceRegistry(XMRCApplication.getInstance());
        }
        return sInstance;
    }

    private final Context context;
    private final Gson gson = new Gson();
    /**
     * Copy-on-write, so a listener may add or remove itself during a posted notification without
     * breaking the loop.
     */
    private final List<DeviceListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Every listener callback is posted here, so callers on any thread reach listeners on the main
     * thread after their own call returns.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Replaced as a whole by load, setDevices and updateDevices, so a reference taken earlier
     * keeps the old list; getDevices hands out copies.
     */
    public List<DeviceModel> devices = new ArrayList<>();
    /**
     * Persisted as comma-joined ids, and rebuilt on load from the ids that still name a stored
     * device.
     */
    public List<DeviceModel> selectedDevices = new ArrayList<>();
    public List<DeviceModel> pendingShares = new ArrayList<>();
    /** The device the program guide changes channels on (an STB), -1 when none. */
    public int currentDeviceId = -1;
    /** Filled from the current device: its id as text, or null when there is none. */
    public String deviceId;
    public String mac;
    public String currentHost;
    public String stbDeviceId;
    public String lineupId;
    /**
     * Kept above every id that addDevice has assigned or accepted, and persisted as next_id.
     */
    private int nextId = 1;

    private DeviceRegistry(Context context) {
        this.context = context;
        // Loads in the constructor, so the first get() already returns the stored devices.
        load();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Reads the stored devices. */
    public synchronized void load() {
        List<DeviceModel> list = new ArrayList<>();
        SharedPreferences p = prefs();
        try {
            // A missing key reads as "[]" and gives an empty list, while unparsable text is logged
            // by the outer catch.
            for (Object o : JsonParser.parseString(p.getString("devices", "[]")).getAsJsonArray()) {
                // Each entry is parsed on its own, so an entry with an unknown class or the wrong
                // shape is logged and skipped while the rest still load.
                try {
                JsonObject e = (JsonObject) o;
                DeviceModel d = gson.fromJson(e.get("model"), DeviceModel.class);
                if (e.has("cls")) {
                    // The stored class name picks the subtype, so a DeviceRecord or BtDeviceModel
                    // comes back as that type rather than as plain DeviceBase.
                    d.setDeviceInfo((DeviceBase) gson.fromJson(e.get("info"), Class.forName(e.get("cls").getAsString())));
                } else {
                    d.setDeviceInfo(null);
                }
                list.add(d);
                } catch (Exception ex) {
                    LogUtil.e(TAG, "bad stored device: " + ex);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "bad stored devices: " + e);
        }
        // The new list is swapped in as a whole after parsing, and the selection below resolves
        // ids against this list, so it must come first.
        devices = list;
        nextId = p.getInt("next_id", 1);
        currentDeviceId = p.getInt("current_device_id", -1);
        selectedDevices = new ArrayList<>();
        // Splitting an empty string yields one empty id, which the isEmpty check skips, and ids
        // that no longer match a device are dropped.
        for (String id : p.getString("selected", "").split(",")) {
            DeviceModel d = id.isEmpty() ? null : findById(Integer.parseInt(id));
            if (d != null) {
                selectedDevices.add(d);
            }
        }
        // Re-derives the current-device text fields from the freshly loaded list.
        updateCurrent();
    }

    public void reload() {
        load();
    }

    /**
     * Same as reload, but listeners are also told afterwards.
     */
    public void loadDevices() {
        load();
        notifyChanged();
    }

    /** Writes every device, the selection and the current device. */
    public synchronized void save() {
        // Each entry is written as {model, cls, info}, and cls and info are left out when there is
        // no device info, which load reads back as null.
        JsonArray array = new JsonArray();
        for (DeviceModel d : devices) {
            JsonObject e = new JsonObject();
            e.add("model", gson.toJsonTree(d));
            if (d.deviceInfo != null) {
                e.addProperty("cls", d.deviceInfo.getClass().getName());
                e.add("info", gson.toJsonTree(d.deviceInfo));
            }
            array.add(e);
        }
        StringBuilder selected = new StringBuilder();
        for (DeviceModel d : selectedDevices) {
            // The separator is added only once text exists, e.g. ids 3 and 7 give "3,7" and no
            // selection gives "".
            selected.append(selected.length() == 0 ? "" : ",").append(d.id);
        }
        // apply() updates the preferences in memory at once and writes the file in the background.
        prefs().edit().putString("devices", array.toString()).putInt("next_id", nextId)
                .putInt("current_device_id", currentDeviceId).putString("selected", selected.toString()).apply();
        // Refreshes the text fields here as well, so setCurrentDevice is reflected in them as soon
        // as it saves.
        updateCurrent();
    }

    public void syncDevices() {
        save();
        notifyChanged();
    }

    public void syncDevice(String mac) {
        save();
    }

    private void updateCurrent() {
        DeviceModel d = findById(currentDeviceId);
        // All four fields get the same value, the current device's id as text: id 5 gives "5" in
        // each, and no current device gives null.
        deviceId = mac = currentHost = stbDeviceId = d == null ? null : String.valueOf(d.id);
        // Only a DeviceRecord supplies a lineup id, and any other info, or no current device,
        // leaves it null.
        lineupId = d != null && d.deviceInfo instanceof DeviceRecord ? ((DeviceRecord) d.deviceInfo).getLineupId() : null;
    }

    public void addListener(DeviceListener l) {
        // Null and duplicate listeners are ignored, so each listener hears each change once.
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeListener(DeviceListener l) {
        listeners.remove(l);
    }

    private void notifyChanged() {
        // Both callbacks fire for every listener on each change, run later on the main thread.
        handler.post(() -> {
            for (DeviceListener l : listeners) {
                l.onDataChanged();
                l.onDeviceListChanged();
            }
        });
    }

    public List<DeviceModel> getDevices() {
        // A copy, so callers can iterate or change it without touching the stored list.
        return new ArrayList<>(devices);
    }

    public List<DeviceModel> getDeviceModels() {
        return getDevices();
    }

    public List<DeviceModel> getAllDevices() {
        return getDevices();
    }

    /** Replaces the whole list (an empty list clears it). */
    public void setDevices(List<DeviceModel> list) {
        // Starts from empty and goes through addDevice without storing, so each device keeps or
        // receives an id and a later entry with the same id replaces an earlier one; one save
        // follows.
        devices = new ArrayList<>();
        for (DeviceModel d : list) {
            addDevice(d, false);
        }
        save();
        // The reset callbacks are posted before the general change callbacks, so listeners see
        // them in that order.
        handler.post(() -> {
            for (DeviceListener l : listeners) {
                l.onDeviceListReset();
            }
        });
        notifyChanged();
    }

    public DeviceModel findById(int id) {
        // Linear scan that returns the first match, and ids stay unique because addDevice replaces
        // a stored entry with the same id instead of adding another.
        for (DeviceModel d : devices) {
            if (d.id == id) {
                return d;
            }
        }
        return null;
    }

    public DeviceModel getDeviceById(int id) {
        return findById(id);
    }

    public DeviceModel getDevice(int id) {
        return findById(id);
    }

    /** Looks the device up again from storage. */
    public DeviceModel findStoredById(int id) {
        // Reloads devices and selection from storage without telling listeners, so objects
        // obtained earlier are no longer the ones in the list.
        load();
        return findById(id);
    }

    /** The network device with this mac or address. */
    public DeviceModel findByMac(String mac) {
        if (mac == null) {
            return null;
        }
        for (DeviceModel d : devices) {
            // Only devices with DeviceInfo are matched, on the mac ignoring case or on the ip
            // exactly, and the first match wins.
            if (d.deviceInfo instanceof DeviceInfo
                    && (mac.equalsIgnoreCase(((DeviceInfo) d.deviceInfo).mac) || mac.equals(((DeviceInfo) d.deviceInfo).ip))) {
                return d;
            }
        }
        return null;
    }

    public DeviceModel getDeviceByMac(String mac) {
        return findByMac(mac);
    }

    public DeviceModel getDevice(String mac) {
        return findByMac(mac);
    }

    /** The cache kept for a Wi-Fi TV, found by mac or address. */
    public AppCacheModel getDeviceInfo(String mac) {
        DeviceModel d = findByMac(mac);
        // Null both when nothing matches and when the matched device's info is not an
        // AppCacheModel.
        return d != null && d.deviceInfo instanceof AppCacheModel ? (AppCacheModel) d.deviceInfo : null;
    }

    public AppCacheModel getAppCache(String id) {
        return getDeviceInfo(id);
    }

    /** A stored device of this device type and name (a share already taken in). */
    public DeviceModel findDevice(int type, String did, String name) {
        for (DeviceModel d : devices) {
            // Matches on device type and exact name, and a null name never matches.
            if (d.getType() == type && name != null && name.equals(d.name)) {
                return d;
            }
        }
        return null;
    }

    /** The id of the STB stored for this lineup, -1 when none. */
    public int getDeviceIdByLineup(String lineup) {
        for (DeviceModel d : devices) {
            // Compares getLineup, not the getLineupId used for lineupId, and the first matching
            // STB wins.
            if (d.deviceInfo instanceof DeviceRecord && lineup != null
                    && lineup.equals(((DeviceRecord) d.deviceInfo).getLineup())) {
                return d.id;
            }
        }
        return -1;
    }

    /** Adds a device (it gets its id here) or, when it is already stored, saves it. */
    public void addDevice(DeviceModel d) {
        addDevice(d, true);
    }

    private synchronized void addDevice(DeviceModel d, boolean store) {
        // Example with nextId 4: id 0 becomes 4 and nextId becomes 5. An unstored id 9 is kept and
        // nextId becomes 10. An unstored id 2 is kept and nextId stays. Another object with a
        // stored id replaces that entry in place, and the stored object itself is left as it is.
        if (d.id <= 0 || findById(d.id) == null) {
            if (d.id <= 0 || d.id >= nextId) {
                d.id = d.id <= 0 ? nextId : d.id;
                nextId = d.id + 1;
            }
            devices.add(d);
        } else if (findById(d.id) != d) {
            devices.set(devices.indexOf(findById(d.id)), d);
        }
        // Callers adding many devices pass false and save and notify once themselves.
        if (store) {
            save();
            notifyChanged();
        }
    }

    public void saveDevice(DeviceModel d) {
        addDevice(d);
    }

    public void saveDevice(DeviceModel d, boolean sync) {
        addDevice(d);
    }

    public void saveState(DeviceModel d, boolean sync) {
        addDevice(d);
    }

    public void update(DeviceModel d) {
        addDevice(d);
    }

    public void updateDevice(DeviceModel d) {
        addDevice(d);
    }

    public void updateDevice(DeviceModel d, boolean sync) {
        addDevice(d);
    }

    /** Replaces the Bluetooth remotes with these (by mac), keeping every other device. */
    public synchronized void updateDevices(List<DeviceModel> list) {
        // Every Bluetooth remote is dropped and the given list takes its place, while all other
        // devices are kept with their ids.
        List<DeviceModel> kept = new ArrayList<>();
        for (DeviceModel d : devices) {
            if (!(d.deviceInfo instanceof BtDeviceModel)) {
                kept.add(d);
            }
        }
        // Ids are looked up before the swap below, while the old entries are still present; each
        // entry must carry DeviceInfo, and an unknown mac gets 0 so it receives a fresh id.
        for (DeviceModel d : list) {
            DeviceModel old = findByMac(((DeviceInfo) d.deviceInfo).mac);
            d.id = old == null ? 0 : old.id;
        }
        devices = kept;
        for (DeviceModel d : list) {
            addDevice(d, false);
        }
        save();
        notifyChanged();
    }

    public synchronized void deleteDevice(DeviceModel d, boolean sync) {
        deleteDeviceById(d.id, sync);
    }

    public synchronized void deleteDeviceById(int id, boolean sync) {
        // Also drops the device from the selection and clears the current device to -1 when it was
        // current; an unknown id changes nothing and notifies no one.
        DeviceModel d = findById(id);
        if (d != null) {
            devices.remove(d);
            selectedDevices.remove(d);
            if (currentDeviceId == id) {
                currentDeviceId = -1;
            }
            save();
            notifyChanged();
        }
    }

    public void removeDevice(DeviceModel d) {
        deleteDevice(d, false);
    }

    public void removeTvDevice(DeviceModel d) {
        deleteDevice(d, false);
    }

    public void refresh() {
        // Posts the refresh request first and then the ordinary change callbacks, and nothing is
        // reloaded from storage.
        handler.post(() -> {
            for (DeviceListener l : listeners) {
                l.onRefreshRequested();
            }
        });
        notifyChanged();
    }

    public void refresh(DeviceModel d) {
        // Overwrites the name, codes and device info of a separate copy with the stored values,
        // and does nothing for the stored object itself or an unknown id.
        DeviceModel stored = findById(d.id);
        if (stored != null && stored != d) {
            d.name = stored.name;
            d.codeData = stored.codeData;
            d.setDeviceInfo(stored.deviceInfo);
        }
    }

    private int count(int kind) {
        int n = 0;
        for (DeviceModel d : devices) {
            // Kind 0 counts DeviceRecord infos and kind 1 shared devices, while any other value is
            // compared with the type field, e.g. count(109) counts devices of type 109.
            if (kind == 0 ? d.deviceInfo instanceof DeviceRecord : kind == 1 ? d.isShared() : d.type == kind) {
                n++;
            }
        }
        return n;
    }

    public int getIrDeviceCount() {
        return count(0);
    }

    public boolean hasIrDevice() {
        return getIrDeviceCount() > 0;
    }

    public int getSharedDeviceCount() {
        return count(1);
    }

    public int getTvDeviceCount() {
        return count(100);
    }

    public int getMilinkDeviceCount() {
        return count(100);
    }

    public int getSmartDeviceCount() {
        return count(109);
    }

    public int getZigbeeDeviceCount() {
        return count(109);
    }

    /** The devices other users shared with this user. */
    public List<DeviceModel> getReceivedShares() {
        List<DeviceModel> list = new ArrayList<>();
        for (DeviceModel d : devices) {
            if (d.isShared()) {
                list.add(d);
            }
        }
        return list;
    }

    public void importShares(List<DeviceModel> shares) {
        for (DeviceModel d : shares) {
            // Ids are reset to 0 so every share gets a new id and cannot replace a stored device;
            // then one save and one notification follow.
            d.id = 0;
            addDevice(d, false);
        }
        save();
        notifyChanged();
    }

    /** Makes this device the one the program guide works with. */
    public void setCurrentDevice(int id) {
        // Not checked against the list, so an unknown id leaves isConnected false and the text
        // fields null; listeners are told only through selectDevice.
        currentDeviceId = id;
        save();
    }

    public void selectDevice(int id, boolean notify) {
        setCurrentDevice(id);
        if (notify) {
            notifyChanged();
        }
    }

    public boolean isConnected() {
        // True only when the current id names a stored device.
        return findById(currentDeviceId) != null;
    }

    /**
     * Sends a channel number, digit by digit, to the current STB: nothing (and false) when it has no
     * key for one of the digits.
     */
    public boolean sendChannel(int number, String name) {
        DeviceModel d = findById(currentDeviceId);
        LogUtil.d(TAG, "channel " + number + " (" + name + ")");
        String digits = String.valueOf(number);
        // Every digit must have a key before any is sent, so 125 without a "5" key returns false
        // without sending "1".
        if (d == null || !digits.chars().allMatch(c -> d.hasKey(String.valueOf((char) c)))) {
            return false;
        }
        for (char c : digits.toCharArray()) {
            // Each digit is sent as its own key name, from left to right.
            d.sendKey(String.valueOf(c));
        }
        return true;
    }

    public void switchChannel(int number, String name) {
        sendChannel(number, name);
    }

    /** Opens the current STB's remote, for a result when asked to. */
    public void openStbRemote(Activity activity, int requestCode, boolean forResult) {
        DeviceModel d = findById(currentDeviceId);
        // Without a current device, or a screen for it, nothing is opened.
        Intent intent = d == null ? null : intentFor(context, d);
        if (intent == null) {
            return;
        }
        // startActivityForResult needs an activity; otherwise the application context starts the
        // screen, which requires a new task.
        if (activity != null && forResult) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public void connect(Activity activity, int requestCode, boolean forResult) {
        openStbRemote(activity, requestCode, forResult);
    }

    public void setDevice(Activity activity, int requestCode, boolean forResult) {
        openStbRemote(activity, requestCode, forResult);
    }

    /**
     * The remote screen of a device, by its kind and device type (15 air cleaner, 16 water heater;
     * an AC with Kookong keys gets the state panel); null for the "add" tile.
     */
    private static Intent intentFor(Context ctx, DeviceModel d) {
        Intent intent = new Intent();
        String cls;
        // The info class is checked before the type, so Bluetooth remotes and network devices get
        // their own screens whatever their type.
        if (d.deviceInfo instanceof BtDeviceModel) {
            BtDeviceModel bt = (BtDeviceModel) d.deviceInfo;
            // Rebuilds the Bluetooth device from the stored mac through the default adapter and
            // copies the stored name, version, platform and id onto it.
            BtrcDeviceManager.BtrcDevice device = new BtrcDeviceManager.BtrcDevice(
                    BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bt.mac));
            device.name = bt.name;
            device.version = bt.version;
            device.platform = bt.platform;
            device.deviceId = bt.btDeviceId;
            intent.putExtra("device", device);
            cls = "bluetooth.MiBtrcActivity";
        } else if (d.deviceInfo instanceof DeviceInfo) {
            intent.putExtra("mac", ((DeviceInfo) d.deviceInfo).mac);
            cls = "milink.activity.MiWifiRCActivity";
        } else if (d.type == 106 || d.type == -1) {
            // Callers check for null and then open nothing.
            return null;
        } else {
            // Unlisted types fall to the default screen, and only these IR screens receive the id
            // extra.
            switch (d.getType()) {
                case 1: case 2: case 5: cls = "ir.activity.v5.CombinedTvStbActivity"; break;
                case 3: cls = d.getACManager() != null ? "ir.activity.v5.ACRCActivityKKV52" : "ir.activity.v5.ACRCActivityV52"; break;
                case 4: cls = "ir.activity.v5.DVDRCActivityV5"; break;
                case 6: cls = "ir.activity.panel.FanRCActivity"; break;
                case 8: cls = "ir.activity.v5.AudioRCActivityV5"; break;
                case 10: cls = "ir.activity.v5.VOHRCActivityV5"; break;
                case 11: cls = "ir.activity.panel.SatelliteSTBRCActivity"; break;
                case 12: cls = "ir.activity.v3.BoxRCIRActivityV3"; break;
                case 13: cls = "ir.activity.v5.CameraIRActivityV5"; break;
                case 15: cls = "ir.activity.v5.AirCleanerIRActivity"; break;
                case 16: cls = "ir.activity.v5.WaterHeaterIRActivity"; break;
                case 10000: case 10001: cls = "ir.activity.panel.MiLinkRCIRActivity"; break;
                default: cls = "ir.activity.v3.LightIRActivity"; break;
            }
            // The IR screens receive only this id.
            intent.putExtra("id", d.id);
        }
        // Class names are relative to P, so each screen must be in that package.
        intent.setClassName(ctx, P + cls);
        return intent;
    }

    /** Opens the remote of a device; from a widget or shortcut it comes on top of a fresh task. */
    public static void openDevice(Context ctx, DeviceModel d, boolean fromOutside) {
        Intent intent = d == null ? null : intentFor(ctx, d);
        if (intent == null) {
            return;
        }
        // A non-activity context needs NEW_TASK to start an activity, and widgets and shortcuts
        // ask for it as well.
        if (!(ctx instanceof Activity) || fromOutside) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        get().setLastUsed(d);
        ctx.startActivity(intent);
    }

    private void setLastUsed(DeviceModel d) {
        // Only sets the time on the object, and no save is called here.
        d.setLastUsedTime(System.currentTimeMillis());
    }

    public static void openController(Context ctx, DeviceModel d, boolean fromOutside) {
        openDevice(ctx, d, fromOutside);
    }

    /** Opens the Wi-Fi remote of the TV a media push came from, which shows the pushed media. */
    public static void handleMitvPush(Activity activity, String pushData) {
        String mac = null;
        try {
            // The null fallback leaves mac null when the key is missing, and unparsable data is
            // logged and also leaves it null.
            mac = new JSONObject(pushData).optString("mac", null);
        } catch (Exception e) {
            LogUtil.e(TAG, "bad push data");
        }
        // When the mac is missing or unknown, the loop picks the first stored device whose info is
        // an AppCacheModel.
        DeviceModel tv = mac == null ? null : get().findByMac(mac);
        for (DeviceModel d : get().devices) {
            if (tv == null && d.deviceInfo instanceof AppCacheModel) {
                tv = d;
            }
        }
        Intent intent = new Intent();
        intent.setClassName(activity, P + "milink.activity.MiWifiRCActivity");
        // A found device supplies its stored mac; with none, the push's own mac, possibly null, is
        // passed on.
        intent.putExtra("mac", tv != null ? ((DeviceInfo) tv.deviceInfo).mac : mac);
        intent.putExtra("mitv_push_data", pushData);
        activity.startActivity(intent);
    }

    public static void openPushData(Activity activity, String pushData) {
        handleMitvPush(activity, pushData);
    }

    /** Pins a launcher shortcut that opens this device's remote through the home screen. */
    public static void createShortcut(DeviceModel d) {
        Context ctx = XMRCApplication.getInstance();
        ShortcutManager sm = ctx.getSystemService(ShortcutManager.class);
        // Nothing happens without a device, a ShortcutManager or launcher support for pinned
        // shortcuts.
        if (d == null || sm == null || !sm.isRequestPinShortcutSupported()) {
            return;
        }
        // The shortcut starts HoriWidgetMainActivityV2 with call_from "shortcut" and either the
        // mac for network devices or the controller id for the rest.
        Intent intent = new Intent(ctx, HoriWidgetMainActivityV2.class).setAction(Intent.ACTION_VIEW)
                .putExtra("call_from", "shortcut");
        if (d.deviceInfo instanceof DeviceInfo) {
            intent.putExtra("mac", ((DeviceInfo) d.deviceInfo).mac);
        } else {
            intent.putExtra("controller_id", d.id);
        }
        // The shortcut id is "device_" plus the device id, so the same device always asks under
        // the same id; the app icon serves as its icon.
        sm.requestPinShortcut(new ShortcutInfo.Builder(ctx, "device_" + d.id).setShortLabel(d.name)
                .setIcon(Icon.createWithResource(ctx, ctx.getApplicationInfo().icon)).setIntent(intent).build(), null);
    }
}
