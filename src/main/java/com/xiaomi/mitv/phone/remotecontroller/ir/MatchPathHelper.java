/*
 * rematch asks the code server for a code id's set and, on success, builds an IR device (type 101)
 * whose code data is the converted set. toCodeData does the conversion by decoding each key's
 * compressed pattern into a number array. It also copies the frequency and any air-conditioner
 * keys.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir;

import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceModel;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceRecord;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.data.IRZipKey;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.DKDeviceTypeLoader;
import com.xiaomi.mitv.socialtv.common.net.NetResponses;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/** Fetches the code set of a (re)matched code id and builds the device record from it. */
public class MatchPathHelper {

    public interface MatchCallback {
        void onResult(boolean success, DeviceModel deviceModel);
    }

    public static void rematch(final int vendorId, final int deviceType, final int brandId, final String model,
            final String codeId, final MatchCallback callback) {
        DKDeviceTypeLoader.getInstance(XMRCApplication.getInstance()).requestCodes(deviceType, vendorId, codeId,
                new DKDeviceTypeLoader.ResultCallback() {
                    @Override
                    public void onResult(NetResponses.NetResultCode resultCode, JSONObject response) {
                        // A null response or a missing data object counts as failure, the same as
                        // a non-OK result code.
                        JSONObject data = response == null ? null : response.optJSONObject("data");
                        if (!NetResponses.NetResultCode.OK.equals(resultCode) || data == null) {
                            callback.onResult(false, null);
                            return;
                        }
                        // model is passed both as the model and as the last argument. brandId is
                        // passed as received, so a share request records -1.
                        DeviceRecord record = new DeviceRecord(toCodeData(data), deviceType, brandId, model, vendorId,
                                codeId, model);
                        // Type 101 marks an IR device; the name is the model.
                        DeviceModel device = new DeviceModel(model, 101, record);
                        // A failed conversion leaves the record's codes null, and this callback
                        // still reports success.
                        device.codeData = record.getCodes();
                        callback.onResult(true, device);
                    }
                });
    }

    /**
     * The server's code set {"frequency":f,"keys":{"power":"9000,4500,..."}} as the device list
     * keeps it: {"frequency":f,"keys":{"power":[9000,4500,...]}}, with an air conditioner's
     * function keys ("ac_keys": {code: name}) as they are.
     */
    public static String toCodeData(JSONObject codeSet) {
        // Any exception, such as a missing "keys" object or a pattern that does not decode,
        // returns null instead of throwing.
        try {
            JSONObject keys = codeSet.getJSONObject("keys");
            JSONObject out = new JSONObject();
            for (Iterator<String> it = keys.keys(); it.hasNext(); ) {
                String name = it.next();
                JSONArray pattern = new JSONArray();
                // Each compressed pattern string decodes to an int array, which becomes a JSON
                // array in the same order.
                for (int v : new IRZipKey(keys.getString(name)).decode()) {
                    pattern.put(v);
                }
                out.put(name, pattern);
            }
            // 38000 is used when the set has no frequency. putOpt leaves out ac_keys when the set
            // has none.
            return new JSONObject().put("frequency", codeSet.optInt("frequency", 38000)).put("keys", out)
                    .putOpt("ac_keys", codeSet.optJSONObject("ac_keys")).toString();
        } catch (Exception e) {
            return null;
        }
    }
}
