/*
 * Turns one device's stored JSON codes into an ordered map from key name to IRData. All keys share
 * one carrier frequency and type 0. parse reads the frequency once, picks the key object, and
 * wraps each string or number-array value in an IRZipKey that IRData.getPattern later expands.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.code;

import com.xiaomi.mitv.phone.remotecontroller.ir.code.data.IRData;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.data.IRZipKey;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads a device's stored codes, {"frequency":f,"keys":{"power":[9000,4500,...] or "9000,4500,..."}}
 * (or the key object alone), into one IRData per key.
 */
public class IrCodeParser {
    /**
     * Holds no state, so one shared instance serves every caller.
     */
    public static final IrCodeParser INSTANCE = new IrCodeParser();

    public static class IrCodes {
        /**
         * Keeps keys in the order parse adds them.
         */
        public final Map<String, IRData> keys = new LinkedHashMap<String, IRData>();
    }

    public IrCodes parse(JSONObject json) {
        IrCodes codes = new IrCodes();
        // 38000 Hz when the JSON has no frequency.
        int frequency = json.optInt("frequency", 38000);
        // Without "keys" the whole object is the key object; its own numeric "frequency" entry is
        // then neither a string nor an array, so it is skipped below.
        JSONObject keys = json.has("keys") ? json.optJSONObject("keys") : json;
        for (Iterator<String> it = keys == null ? null : keys.keys(); it != null && it.hasNext(); ) {
            String name = it.next();
            Object value = keys.opt(name);
            String code = value instanceof String ? (String) value : null;
            if (value instanceof JSONArray) {
                StringBuilder all = new StringBuilder();
                for (int i = 0; i < ((JSONArray) value).length(); i++) {
                    // Joins the items with commas, so [9000,4500,560] becomes "9000,4500,560"; a
                    // non-numeric item becomes 0.
                    all.append(i == 0 ? "" : ",").append(((JSONArray) value).optInt(i));
                }
                code = all.toString();
            }
            // Any other value type, such as a number or an object, gives no key.
            if (code != null) {
                IRData data = new IRData(0, new IRZipKey(code), frequency);
                data.keyName = name;
                codes.keys.put(name, data);
            }
        }
        return codes;
    }
}
