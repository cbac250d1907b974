/*
 * A holder for one AppCacheModel, null until assigned.
 */
package com.xiaomi.mitv.phone.remotecontroller.stats;

import com.xiaomi.mitv.phone.remotecontroller.common.database.model.AppCacheModel;

/** The Wi-Fi device that later statistics events belong to. */
public class DeviceRecord {
    public AppCacheModel device;
}
