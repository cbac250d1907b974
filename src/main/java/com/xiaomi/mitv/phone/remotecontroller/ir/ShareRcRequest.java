/*
 * Passes straight to rematch with brand id -1, the remote's name as the model and its number as
 * the code id.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir;

/**
 * Builds a device another user shared (vendor, device type, code id, name) from its code set on
 * the code server; the callback gets the device, not yet stored.
 */
public class ShareRcRequest {
    public static void request(int companyId, int deviceType, int remoteId, String remoteName, String savedDid,
            MatchPathHelper.MatchCallback callback) {
        MatchPathHelper.rematch(companyId, deviceType, -1, remoteName, String.valueOf(remoteId), callback);
    }
}
