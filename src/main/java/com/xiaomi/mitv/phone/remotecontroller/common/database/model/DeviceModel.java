/*
 * Holds one entry of the device list and acts on it. Codes are parsed from the codeData JSON text
 * on every call rather than cached: keyPattern and getKeySet read "keys", getACManager reads
 * "ac_keys" and "frequency", and sendKey turns a key's array into an int pattern for AppConfig's
 * IR sender. Saving and reloading go through the DeviceRegistry singleton. The eight transient
 * record fields hold one reference, which setDeviceInfo keeps in step.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.database.model;

import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.c.a.a.u.a_2;
import com.hzy.tvmao.KKACManagerV2;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry;
import com.xiaomi.mitv.phone.remotecontroller.ir.data.RemoteInfo;
import com.xiaomi.mitv.phone.remotecontroller.ir.data.model.KeySet;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One device in the user's list: its id, name, kind (100 Wi-Fi TV, 103 lineup STB, 104 IR device,
 * 105 Bluetooth remote, 106 the "add" tile, 109 linked device), pin time, share and usage, and
 * the record underneath ({@link #deviceInfo}, also read as base, info, record, controller ...).
 * IR codes are kept in {@link #codeData}: {"frequency":38000,"keys":{"power":[on,off,...]}}.
 */
public class DeviceModel {
    public int id;
    public String name;
    public int type;
    public long stickyTime;
    public int status;
    public String codeData;
    public long lastActiveTime;
    public long lastUsedTime;
    public long shareTime;
    public String sharerId;
    public int openCount;
    public ACRecord acRecord;
    /** The Kookong remote of an air conditioner, set by {@link #getACManager()}. */
    public transient RemoteInfo remoteInfo;

    /**
     * The eight fields below are aliases of one record; assign through setDeviceInfo, because
     * setting one field directly leaves the others on the old record.
     */
    public transient DeviceBase deviceInfo;
    public transient DeviceBase base;
    public transient DeviceBase info;
    public transient DeviceBase record;
    public transient DeviceBase deviceRecord;
    public transient DeviceBase device;
    public transient DeviceBase controller;
    public transient DeviceBase appCache;

    public DeviceModel(String name, int type, DeviceBase deviceInfo) {
        this.name = name;
        this.type = type;
        setDeviceInfo(deviceInfo);
    }

    public void setDeviceInfo(DeviceBase info) {
        // The chained assignment gives all eight fields the same reference, null included.
        deviceInfo = base = this.info = record = deviceRecord = device = controller = appCache = info;
    }

    public int getDeviceId() {
        return id;
    }

    /** The device type of the record underneath (1 TV, 2 STB ...), 0 without one. */
    public int getType() {
        // Reads the record's type, not the type field: an AC record gives 3, which is what makes
        // sendKey update the AC state.
        return deviceInfo == null ? 0 : deviceInfo.getDeviceType();
    }

    public int getDeviceType() {
        return getType();
    }

    public boolean isShared() {
        return sharerId != null;
    }

    public void setShareInfo(long shareTime, String sharerId) {
        this.shareTime = shareTime;
        this.sharerId = sharerId;
    }

    public void setLastActiveTime(long time) {
        lastActiveTime = time;
    }

    public void setLastUsedTime(long time) {
        lastUsedTime = time;
    }

    public DeviceModel getUsage() {
        return this;
    }

    /**
     * A null codeData, text that is not JSON, no "keys" object, an absent key, or a value that is
     * not an array all give null.
     */
    private JSONArray keyPattern(String key) {
        try {
            return new JSONObject(codeData).getJSONObject("keys").optJSONArray(key);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean hasKey(String key) {
        return keyPattern(key) != null;
    }

    /** The names of the stored keys, in their stored order (a copy the caller may change). */
    public KeySet getKeySet() {
        // Any parse failure leaves names empty, so a device without codes yields an empty KeySet
        // and, in settings, no fix buttons.
        List<String> names = new ArrayList<>();
        try {
            JSONObject keys = new JSONObject(codeData).getJSONObject("keys");
            for (Iterator<String> it = keys.keys(); it.hasNext(); ) {
                names.add(it.next());
            }
        } catch (Exception e) {
            // no stored keys
        }
        return new KeySet(names);
    }

    /** Takes the stored codes again. */
    public void loadKeys() {
        DeviceRegistry.DeviceManager.getInstance().refresh(this);
    }

    /** The last state of an air conditioner (a new one when none is stored). */
    public ACRecord getState() {
        // Creates the record on first use, so the result is never null and later calls change the
        // same object.
        if (acRecord == null) {
            acRecord = new ACRecord();
        }
        return acRecord;
    }

    /**
     * The Kookong state machine of an air conditioner whose codes carry its function keys
     * ("ac_keys": {code: name}), with the saved state put back; null for other devices.
     */
    public KKACManagerV2 getACManager() {
        // Any failure, such as no "ac_keys" object or a code name that is not an integer, returns
        // null; remoteInfo may by then hold a RemoteInfo this call filled only in part.
        try {
            JSONObject data = new JSONObject(codeData);
            JSONObject keys = data.getJSONObject("ac_keys");
            remoteInfo = new RemoteInfo();
            remoteInfo.frequency = data.optInt("frequency", 38000);
            for (Iterator<String> it = keys.keys(); it.hasNext(); ) {
                String code = it.next();
                // Each "ac_keys" name is parsed as the integer code, e.g. {"1":"power"} adds code
                // 1 named power.
                remoteInfo.keys.add(new a_2(Integer.parseInt(code), keys.getString(code)));
            }
        } catch (Exception e) {
            return null;
        }
        ACRecord r = getState();
        // Only the field values are passed, not the ACRecord, so the manager starts from the state
        // as saved at this moment.
        return new KKACManagerV2(r.acState, r.powerOff, r.mode, r.temperature);
    }

    /**
     * Sends the IR code of one key through the phone's IR blaster. On an air conditioner the keys
     * power, MODE (cool/heat) and tempInc/DecSpecial (16-30) first change its {@link #getState()}.
     */
    public boolean sendKey(String key) {
        // Type 3 is the air conditioner. The state changes before the code lookup, so it changes
        // even when the key has no stored code and false is returned.
        if (getType() == 3) {
            ACRecord s = getState();
            if ("power".equals(key)) {
                s.powerOff = !s.powerOff;
            } else if ("MODE".equals(key)) {
                // MODE toggles between 0 and 1; any other mode becomes 0.
                s.mode = s.mode == 0 ? 1 : 0;
            } else if ("tempIncSpecial".equals(key)) {
                // Temperature is clamped to 16..30: at 30 tempIncSpecial leaves 30, and at 16
                // tempDecSpecial leaves 16.
                s.temperature = Math.min(30, s.temperature + 1);
            } else if ("tempDecSpecial".equals(key)) {
                s.temperature = Math.max(16, s.temperature - 1);
            }
            // Runs for every key, not just power, so the temperature is hidden exactly while the
            // unit is off.
            s.temperatureHidden = s.powerOff;
        }
        JSONArray a = keyPattern(key);
        if (a == null) {
            return false;
        }
        int[] pattern = new int[a.length()];
        for (int i = 0; i < pattern.length; i++) {
            // optInt gives 0 for an entry that is not a number, so such an entry becomes 0 in the
            // pattern.
            pattern[i] = a.optInt(i);
        }
        int frequency = 38000;
        try {
            frequency = new JSONObject(codeData).optInt("frequency", frequency);
        } catch (Exception e) {
            // keeps the default carrier
        }
        return AppConfig.getIrSender().send(frequency, pattern, false);
    }

    public void save() {
        DeviceRegistry.DeviceManager.getInstance().saveDevice(this);
    }

    public void saveStatus() {
        save();
    }

    @Override
    public boolean equals(Object o) {
        // A model with id 0 is equal only to itself, so two unsaved models never match; saved
        // models match by id alone, and hashCode returns that same id.
        return o == this || (o instanceof DeviceModel && ((DeviceModel) o).id == id && id != 0);
    }

    @Override
    public int hashCode() {
        return id;
    }

    /** A device another user shared: where to fetch it and what it was set up with. */
    public static class ShareItem {
        public int companyId;
        public int deviceType;
        public int remoteId;
        public String remoteName;
        public String savedDid;
        public String displayName;
        public String spId;
        public String lineupId;
        public String provinceId;
        public String cityId;
        public String keyData;
        public String matchedKeys;
        public String extraConfig;
        public long shareTime;
        public String sharerId;
    }
}
