/*
 * Builds one IRData per key that has a code, keeping the vendor id and carrier frequency of the
 * whole set.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.dk;

import com.xiaomi.mitv.phone.remotecontroller.ir.code.data.IRData;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.data.IRZipKey;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Turns a code set's "key" object ({"power":"9000,4500,...", "vol+":...}) into the key codes, in
 * the server's order, at the set's carrier frequency (38 kHz when it gives none).
 */
public class DKMatcher {
    /**
     * Holds no state, so one instance serves every caller.
     */
    private static final DKMatcher INSTANCE = new DKMatcher();

    public static DKMatcher getInstance() {
        return INSTANCE;
    }

    /** Null when no key holds a code. */
    public List<IRData> match(int deviceType, JSONObject keys, int frequency, int vendor, int spId) {
        List<IRData> result = new ArrayList<IRData>();
        for (Iterator<String> it = keys.keys(); it.hasNext(); ) {
            String name = it.next();
            // optString turns non-string values into text, so numbers still give a code.
            String code = keys.optString(name, null);
            // Skips the set's own "frequency" entry, so {"frequency":36000,"power":"..."} yields
            // only the power key.
            if (code != null && !"frequency".equals(name)) {
                IRData data = new IRData(vendor, new IRZipKey(code), frequency > 0 ? frequency : 38000);
                data.keyName = name;
                result.add(data);
            }
        }
        // Callers must check for null instead of an empty list.
        return result.isEmpty() ? null : result;
    }
}
