/*
 * Reuses RoomActivity's list and tap handling, swapping in its own title and the received shares
 * as the device list.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceModel;

import java.util.List;

import valdezo.valdezo.R;

/** The remotes other users shared with this user, listed as the room lists its devices; a tap opens one. */
public class ShareRCListActivity extends RoomActivity {
    @Override
    protected int titleId() {
        return R.string.shared_controllers;
    }

    @Override
    protected List<DeviceModel> devices() {
        // The received shares are what the inherited onCreate lists and indexes on tap.
        return DeviceRegistry.DeviceManager.getInstance().getReceivedShares();
    }
}
