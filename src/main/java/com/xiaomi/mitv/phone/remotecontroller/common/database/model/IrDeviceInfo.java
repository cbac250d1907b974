/*
 * getIrData parses irData into a fresh JSONObject on each call; null text gives an empty object,
 * and invalid text also gives an empty object instead of throwing.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.database.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A device driven by IR codes kept as JSON text (key name to code).
 */
public class IrDeviceInfo extends DeviceBase {
    public String irData;

    public JSONObject getIrData() {
        try {
            return new JSONObject(irData == null ? "{}" : irData);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
