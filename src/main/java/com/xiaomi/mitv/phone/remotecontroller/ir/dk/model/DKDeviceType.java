/*
 * Describes one device type from the code server: its names by locale, whether it is chosen by
 * location, and its providers. It picks the name for the current locale and falls back to the
 * local resource name.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.dk.model;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mitv.phone.remotecontroller.ir.dk.DKNameHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * A device type the code server offers: its id, its names by locale ("cn", "tw", "en"), whether
 * it is chosen by location (set-top boxes by carrier), and the code providers for it.
 */
public class DKDeviceType {
    /** Every type the app has screens for. */
    public static final int[] ALL_DEVICE_TYPES = {1, 2, 3, 4, 5, 6, 8, 10, 11, 12, 13, 14, 15, 16, 10001};
    /** Shown even when the server cannot be reached. */
    public static final int[] DEFAULT_SUPPORT_DEVICE_TYPES = {12, 3, 2, 1};

    public int deviceid;
    public Map<String, String> name;
    public boolean select_by_location;
    public String prunning_options;
    public boolean long_pressed_match;
    public List<Provider> providers;
    /**
     * Transient, so it is not serialized; it is false until setSupported is called, with no way to
     * clear it.
     */
    private transient boolean supported;

    public static class Provider {
        public int id;
        public String type;
    }

    public void setSupported() {
        supported = true;
    }

    public boolean isSupported() {
        return supported;
    }

    public void setNames(Properties names) {
        // Replaces any earlier names rather than merging with them.
        name = new HashMap<String, String>();
        for (String key : names.stringPropertyNames()) {
            name.put(key, names.getProperty(key));
        }
    }

    public String getDisplayName(Context context) {
        // Non-Chinese languages get "en"; Chinese in mainland China gets "cn"; other Chinese
        // locales, such as zh_HK or zh with no country, get "tw".
        String key = !Locale.getDefault().getLanguage().equals("zh") ? "en"
                : Locale.getDefault().getCountry().equalsIgnoreCase("CN") ? "cn" : "tw";
        String result = name == null ? null : name.get(key);
        // A missing or empty server name falls back to the local name for deviceid.
        return TextUtils.isEmpty(result) ? DKNameHelper.getDeviceTypeName(context, deviceid) : result;
    }

    /** Whether the vendor plugin (peel) provides this type's remotes. */
    public boolean isPeelTheVendor() {
        // A null provider list means no peel provider; comparing from the constant tolerates a
        // null type.
        if (providers != null) {
            for (Provider provider : providers) {
                if ("peel".equals(provider.type)) {
                    return true;
                }
            }
        }
        return false;
    }
}
