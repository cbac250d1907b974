/*
 * Receives the reply to refreshInstalledApps' installed-packages request and passes the message
 * text, with the device address it was created for, to parseAppList.
 */
package com.xiaomi.mitv.phone.assistant.app;

import com.xiaomi.mitv.transport.callback.RequestCallback;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

final class InstalledAppsCallback implements RequestCallback {
    final String deviceId;
    final AppLocalManager outer;

    InstalledAppsCallback(AppLocalManager localManager, String deviceIP) {
        outer = localManager;
        deviceId = deviceIP;
    }

    public final void onSuccess(String msg, byte[] raw) {
        LogUtil.debug("AppLocalManager", "get apps successed");
        outer.parseAppList(deviceId, msg);
    }

    /**
     * Failure only logs; the cached list stays as it was, and since refreshInstalledApps stamped
     * the time first, non-forced refreshes within the next minute are skipped.
     */
    public final void onFailure(int status, String msg) {
        LogUtil.debug("AppLocalManager", "get apps failed, code:"+status+", msg:"+msg);
    }
}
