package com.xiaomi.mitv.phone.remotecontroller.ir.share;

import android.content.Context;

import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceModel;

/** Remembers the shares already answered and counts how often each device is opened. */
public class ShareRcStore {
    public static void markHandled(String shareId) {
        if (shareId != null) {
            XMRCApplication.getInstance().getSharedPreferences("share_rc", Context.MODE_PRIVATE).edit()
                    .putBoolean(shareId, true).apply();
        }
    }

    public static void recordUsage(DeviceModel device) {
        device.openCount++;
        device.setLastUsedTime(System.currentTimeMillis());
        device.save();
    }
}
