/*
 * Shows a list of registered devices that the programme guide can switch to, and makes the chosen
 * one current. onCreate filters DeviceRegistry's device list into the adapter. The adapter marks
 * the row whose id equals the registry's current device id. onItemClick changes the current
 * device, asks the EPG data manager to refresh, and closes the screen. The registry's
 * currentDeviceId is the shared state read by both the row highlight and the click handler.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceModel;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceRecord;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgDataManager;

import java.util.ArrayList;
import java.util.List;

import valdezo.valdezo.R;

public class EPGSelectSTBActivity extends LoadingActivity implements OnItemClickListener {
    public static final String TAG = "EPGSelectSTBActivity";

    private ListView listView;
    private StbListAdapter adapter;

    static final class ViewHolder {
        TextView title;
        View arrow;
    }

    /**
     * Adapter over its own copy of the device list. items stays null until setItems is first
     * called, and getCount and getItem treat null as an empty list.
     */
    public final class StbListAdapter extends BaseAdapter {
        List<DeviceModel> items;
        private Context context;

        public StbListAdapter(Context context) {
            this.context = context;
        }

        /**
         * Copies the given list into items instead of keeping the caller's reference, then
         * notifies the list view so it redraws.
         */
        private void setItems(List<DeviceModel> items) {
            if (this.items == null) {
                this.items = new ArrayList<DeviceModel>();
            }
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public final int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public final Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through the ViewHolder stored as the view's tag, so findViewById runs
         * only once per inflated row.
         */
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.epg_select_stb_list_item, null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.item_cnname);
                holder.arrow = convertView.findViewById(R.id.current_focus_arrow);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Colour and arrow are reset on every call because a recycled row may still carry the
            // highlight of the device it showed before.
            holder.title.setTextColor(getResources().getColor(R.color.main_theme_text_color));
            holder.arrow.setVisibility(View.INVISIBLE);
            // A position past the end of the list leaves the row with the reset look and whatever
            // text it had before.
            if (position < items.size()) {
                holder.title.setText(items.get(position).name);
                // Highlight the currently selected device
                if (items.get(position).getDeviceId() == DeviceRegistry.DeviceManager.getInstance().currentDeviceId) {
                    holder.arrow.setVisibility(View.VISIBLE);
                    holder.title.setTextColor(getResources().getColor(R.color.v5_orange_color));
                }
            }
            return convertView;
        }
    }

    private void initViews() {
        setContentView(R.layout.activity_epg_select_stb);
        setTitle(getResources().getString(R.string.select_stb));
        listView = (ListView) findViewById(R.id.epg_stb_listview);
        adapter = new StbListAdapter(this);
        StbListAdapter adapter = this.adapter;
        DeviceRegistry deviceManager = DeviceRegistry.DeviceManager.getInstance();
        List<DeviceModel> arrayList = new ArrayList<DeviceModel>();
        for (DeviceModel device : deviceManager.devices) {
            if (device.getType() == 2 && ((DeviceRecord) device.record).favorite) {
                arrayList.add(device);
            } else if (device.getType() == 5) {
                arrayList.add(device);
            }
        }
        adapter.setItems(arrayList);
        listView.setAdapter(this.adapter);
        listView.setDivider(null);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epg_select_stb);
        setTitle(getResources().getString(R.string.select_stb));
        listView = (ListView) findViewById(R.id.epg_stb_listview);
        adapter = new StbListAdapter(this);
        StbListAdapter adapter = this.adapter;
        DeviceRegistry deviceManager = DeviceRegistry.DeviceManager.getInstance();
        List<DeviceModel> arrayList = new ArrayList<DeviceModel>();
        // Keeps a type 2 device only when its record, cast to DeviceRecord, is flagged favorite,
        // and keeps every type 5 device; all other types are left out. For example, a registry
        // holding a favorite type 2, a non-favorite type 2 and a type 5 device yields a two-row
        // list.
        for (DeviceModel device : deviceManager.devices) {
            if (device.getType() == 2 && ((DeviceRecord) device.record).favorite) {
                arrayList.add(device);
            } else if (device.getType() == 5) {
                arrayList.add(device);
            }
        }
        adapter.setItems(arrayList);
        listView.setAdapter(this.adapter);
        listView.setDivider(null);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onLoadingClick() {
    }

    @Override
    public void onLoadFailClick() {
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        DeviceModel item = (DeviceModel) adapter.getItem(position);
        // A null item leaves the screen open; any non-null item closes it.
        if (item != null) {
            // Only a different device triggers selectDevice and a guide refresh, so picking the
            // current device again just closes the screen without a reload.
            if (DeviceRegistry.DeviceManager.getInstance().currentDeviceId != item.getDeviceId()) {
                DeviceRegistry.DeviceManager.getInstance().selectDevice(item.getDeviceId(), true);
                ((EpgDataManager) AppConfig.getEpgDataManager()).refresh();
            }
            finish();
        }
    }
}
