/*
 * Reads a code set of the app's own vendor through DKMatcher, taking the frequency from the key
 * object itself.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.keys;

import com.xiaomi.mitv.phone.remotecontroller.ir.code.data.IRData;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.DKMatcher;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.VendorCommon;

import org.json.JSONObject;

import java.util.List;

/** The key codes of a code set of the vendor's own library, which keeps its frequency among the keys. */
public class KeyMatcher {
    public static List<IRData> matchKeys(int deviceType, JSONObject keys) {
        // The set's "frequency" entry gives the carrier (38000 when absent, and DKMatcher also
        // turns 0 into 38000); the vendor is always MI_YELLOW_ID. The result is null when no key
        // has a code.
        return DKMatcher.getInstance().match(deviceType, keys, keys.optInt("frequency", 38000),
                VendorCommon.MI_YELLOW_ID, 0);
    }
}
