/*
 * Adapter for a list of device types that shows each name as a one-line row; the one click
 * listener finds the row's item through the position stored in the row's tag.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.DKDeviceType;

import java.util.ArrayList;
import java.util.List;

/** The device types to add; each row carries its position as tag and goes to the click listener. */
public class DeviceTypeAdapter extends BaseAdapter {
    private final Context context;
    private final View.OnClickListener listener;
    private List<DKDeviceType> data = new ArrayList<DKDeviceType>();

    public DeviceTypeAdapter(Context context, View.OnClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setData(List<DKDeviceType> types) {
        // A null list becomes empty, so getCount never fails; a non-null list is kept by
        // reference, not copied.
        data = types == null ? new ArrayList<DKDeviceType>() : types;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null instead of throwing.
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, so every row of this list must be a TextView.
        TextView row = (TextView) (convertView != null ? convertView
                : View.inflate(context, android.R.layout.simple_list_item_1, null));
        row.setText(data.get(position).getDisplayName(context));
        // The tag and listener are set again on each bind, because a recycled row now stands for a
        // new position.
        row.setTag(position);
        row.setOnClickListener(listener);
        return row;
    }
}
