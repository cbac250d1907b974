package com.xiaomi.mitv.phone.remotecontroller.common.database.model;

import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry;

import org.json.JSONArray;
import org.json.JSONObject;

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
        deviceInfo = base = this.info = record = deviceRecord = device = controller = appCache = info;
    }

    public int getDeviceId() {
        return id;
    }

    /** The device type of the record underneath (1 TV, 2 STB ...), 0 without one. */
    public int getType() {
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

    private JSONArray keyPattern(String key) {
        try {
            return new JSONObject(codeData).getJSONObject("keys").optJSONArray(key);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean hasCommand(String key) {
        return keyPattern(key) != null;
    }

    /** Sends the IR code of one key through the phone's IR blaster. */
    public boolean sendCommand(String key) {
        JSONArray a = keyPattern(key);
        if (a == null) {
            return false;
        }
        int[] pattern = new int[a.length()];
        for (int i = 0; i < pattern.length; i++) {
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
