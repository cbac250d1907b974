/*
 * One shared instance maps an Android key code to a stored key name and hands it to
 * DeviceModel.sendKey for the device that DeviceRegistry finds by mac. False comes back when no
 * device has that mac or the key has no stored code.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ir;

import android.content.Context;

import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceModel;

/**
 * Sends a TV key as IR through the phone's IR blaster, with the codes stored for that TV.
 */
public final class IrSenderManager {
    private static final IrSenderManager INSTANCE = new IrSenderManager();

    private IrSenderManager() {
    }

    public static IrSenderManager getInstance() {
        return INSTANCE;
    }

    /** Sends an Android key code (3 home, 4 back, 24/25 volume, 26 power, 82 menu) to the TV with this mac. */
    public boolean sendKey(Context context, String mac, int keyCode) {
        DeviceModel device = DeviceRegistry.DeviceManager.getInstance().getDeviceByMac(mac);
        String key;
        switch (keyCode) {
            case 3: key = "home"; break;
            case 4: key = "back"; break;
            case 24: key = "volume_up"; break;
            case 25: key = "volume_down"; break;
            case 26: key = "power"; break;
            case 82: key = "menu"; break;
            // Any other code becomes its decimal text, so 85 looks for a stored key named "85".
            default: key = String.valueOf(keyCode); break;
        }
        return device != null && device.sendKey(key);
    }
}
