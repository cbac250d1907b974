/*
 * Holds one key's IR code for sending and for saving. getPattern expands the main frame to
 * durations, and toJson and fromJson write and read the same fields.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.code.data;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * The IR code of one key: its frame ({@link IRZipKey}, the repeat frame in zipKeyR), the carrier
 * frequency in Hz and the key's name.
 */
public class IRData implements Serializable {
    /**
     * IrCodeParser sets 0 here; DKMatcher stores the vendor id here.
     */
    public int type;
    public IRZipKey zipKey;
    public IRZipKey zipKeyR;
    public int frequency;
    public String keyName;

    public IRData(int type, IRZipKey zipKey, int frequency) {
        this.type = type;
        this.zipKey = zipKey;
        this.frequency = frequency;
    }

    /** The on/off durations (microseconds) to transmit. */
    public int[] getPattern() {
        // With no frame the result is an empty array, never null.
        return zipKey == null ? new int[0] : zipKey.decode();
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // org.json drops a key whose value is null, so "key_r" is left out when there is no
            // repeat frame, which fromJson's has check expects.
            json.put("type", type).put("frequency", frequency).put("key", zipKey == null ? null : zipKey.data)
                    .put("key_r", zipKeyR == null ? null : zipKeyR.data).put("name", keyName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static IRData fromJson(JSONObject json) throws JSONException {
        // "key" and "frequency" must be present or JSONException is thrown; "type" defaults to 0.
        IRData data = new IRData(json.optInt("type"), new IRZipKey(json.getString("key")), json.getInt("frequency"));
        if (json.has("key_r")) {
            data.zipKeyR = new IRZipKey(json.getString("key_r"));
        }
        data.keyName = json.optString("name", null);
        return data;
    }
}
