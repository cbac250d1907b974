/*
 * Extends DeviceInfo with a Wi-Fi TV's details and its installed apps. The list is stored as
 * LocalAppInfo but handed out and taken in as LocalAppItem through unchecked raw casts. setApps
 * resets the transient indexes so they are built again from the new list.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.database.model;

import com.xiaomi.mitv.phone.assistant.app.AppLocalManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the app keeps of a Wi-Fi TV: its platform, version, network, where it was used, and the
 * apps installed on it.
 */
public class AppCacheModel extends DeviceInfo {
    public String platformId;
    public String version;
    public String btMac;
    public String wifiName;
    public String rawWifiName;
    public boolean saved;
    public boolean online;
    public int sourceType;
    public double latitude;
    public double longitude;
    public long lastConnectTime;
    public int connectCount;
    public long lastUpdateTime;
    /** Indexes built from the app list on first use; not stored. */
    public transient List<String> iconNames;
    public transient HashMap<String, AppLocalManager.InstallingApp> installingApps;
    public transient Map<String, AppLocalManager.LocalAppItem> appMap;
    /** Held as LocalAppInfo (what the TV's app lists are made of), so a stored list reads back. */
    private ArrayList<AppLocalManager.LocalAppInfo> apps = new ArrayList<>();

    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<AppLocalManager.LocalAppItem> getApps() {
        // Returns the held list itself, not a copy, so changes made through it change the model;
        // only setApps resets iconNames and appMap.
        return (List) apps;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void setApps(List<AppLocalManager.LocalAppItem> apps) {
        // A null argument becomes an empty list; otherwise the items are copied, so later changes
        // to the caller's list do not reach the model.
        this.apps = apps == null ? new ArrayList<AppLocalManager.LocalAppInfo>() : new ArrayList(apps);
        iconNames = null;
        appMap = null;
    }
}
