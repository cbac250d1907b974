/*
 * The set-top box page, whose device is the host CombinedTvStbActivity's stbDevice.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceModel;

/** The set-top box page. */
public class StbRemoteFragment extends RemoteFragment {
    @Override
    protected DeviceModel getDevice() {
        return getActivity() == null ? null : ((CombinedTvStbActivity) getActivity()).stbDevice;
    }
}
