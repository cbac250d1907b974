/*
 * Lists devices by name in a plain ListView and opens the tapped one through DeviceRegistry;
 * subclasses change the title and the device list by overriding titleId and devices, which
 * onCreate calls once each.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceModel;

import java.util.List;

import valdezo.valdezo.R;

/** The room: every device of the user; a tap opens its remote. */
public class RoomActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(titleId());
        // The list is fetched once and kept, because a click uses its position to index this same
        // list; the adapter gets the names in list order, so row N is device N.
        final List<DeviceModel> devices = devices();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        for (DeviceModel device : devices) {
            adapter.add(device.name);
        }
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) ->
                DeviceRegistry.openDevice(this, devices.get(position), false));
        setContentView(list);
    }

    protected int titleId() {
        return R.string.my_room;
    }

    /**
     * Hook for subclasses; the default is every device the DeviceManager holds.
     */
    protected List<DeviceModel> devices() {
        return DeviceRegistry.DeviceManager.getInstance().getDevices();
    }
}
