/*
 * Builds the device list's rows from the registry each time refresh runs. It skips shared devices,
 * sorts the rest with the highest stickyTime first, then appends a null placeholder for the shared
 * remotes and the add tile. Each view is tagged with its position, so the shared click listeners
 * map a view back through getDevice.
 */
package com.xiaomi.mitv.phone.remotecontroller.global;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import valdezo.valdezo.R;

/**
 * Rows of the device list: the devices (pinned first), a row for the shared remotes (no device
 * behind it) and an add tile (type -1). Each row's tag is its position.
 */
public class ControllerListAdapter extends BaseAdapter {
    private final Context context;
    private final View.OnClickListener clickListener;
    private final View.OnLongClickListener longClickListener;
    /**
     * A null entry is the shared-remotes row; every other entry is a device or the add tile.
     */
    private final List<DeviceModel> rows = new ArrayList<>();

    public ControllerListAdapter(Context context, View.OnClickListener clickListener,
                                 View.OnLongClickListener longClickListener) {
        this.context = context;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    public void refresh() {
        rows.clear();
        // Only the count matters; shared devices themselves never become rows.
        int shared = 0;
        for (DeviceModel d : DeviceRegistry.DeviceManager.getInstance().getDevices()) {
            if (d.isShared()) {
                shared++;
            } else {
                rows.add(d);
            }
        }
        // Descending order. Example: stickyTime 300 comes before 100. Collections.sort is stable,
        // so equal times keep the registry's order.
        Collections.sort(rows, (a, b) -> Long.compare(b.stickyTime, a.stickyTime));
        if (shared > 0) {
            // Added after sorting, so the shared row always follows the devices.
            rows.add(null);
        }
        // Without devices the guide mode shows its guide instead of the tile.
        if (!rows.isEmpty() || AppConfig.isDeviceListMode()) {
            rows.add(new DeviceModel(context.getString(R.string.shell_add_device), -1, null));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    /**
     * Returns null for the shared row, so callers must check before using the result.
     */
    public DeviceModel getDevice(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : View.inflate(context, R.layout.shell_controller_item, null));
        DeviceModel device = rows.get(position);
        view.setText(device == null ? context.getString(R.string.shell_shared_devices) : device.name);
        // The tag lets the click and long-click listeners find the row without holding a reference
        // to it.
        view.setTag(position);
        view.setOnClickListener(clickListener);
        view.setOnLongClickListener(longClickListener);
        return view;
    }
}
