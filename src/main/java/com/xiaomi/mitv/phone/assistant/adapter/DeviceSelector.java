/*
 * Fills the adapter with device names in the registry's order, so position i names devices.get(i).
 * The listener is only stored here, for whoever reacts to a pick.
 */
package com.xiaomi.mitv.phone.assistant.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceModel;

/** The user's devices by name; a pick goes to the listener. */
public class DeviceSelector extends ArrayAdapter<String> {
    public final DeviceSelectListener listener;
    /**
     * Field initializers run before the constructor body, so the list is ready for the loop that
     * adds the names.
     */
    public final java.util.List<DeviceModel> devices = DeviceRegistry.DeviceManager.getInstance().getDevices();

    public interface DeviceSelectListener {
        void onDeviceSelected(DeviceModel device);
    }

    public DeviceSelector(Context context, DeviceSelectListener listener) {
        super(context, android.R.layout.simple_list_item_1);
        this.listener = listener;
        for (DeviceModel d : devices) {
            add(d.name);
        }
    }
}
