/*
 * A fragment that lists the TVs the AirkanClient has found. It registers its device listener in
 * onCreate and removes it in onDestroy. Each update replaces tvs and refreshes the adapter once
 * the view exists. Updates that arrive before onCreateView are kept in tvs and shown when the
 * adapter is built. Each resume asks MilinkManager to start its service and starts the Refresher.
 * The Refresher runs discovery on the main looper, every 10 seconds once DeviceManager has a
 * client and every half second before that.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.phone.remotecontroller.airkan.AirkanClient;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BackHandlingFragment;
import com.xiaomi.mitv.phone.remotecontroller.milink.activity.GamePadMilinkActivityV2;
import com.xiaomi.mitv.phone.remotecontroller.milink.activity.MiWifiRCActivity;

import java.util.ArrayList;
import java.util.List;

import valdezo.valdezo.R;

/**
 * The TV tab: the TVs found on the network. A tap on a TV opens its remote (which connects
 * to it), its game-pad button the game pad. While the tab shows, its refresher searches the
 * network for TVs every few seconds; the home stops it when the tab is left.
 */
public class MiTvFragment extends BackHandlingFragment {
    /**
     * In milliseconds, so 10 seconds between searches once the client exists.
     */
    private static final long REFRESH_INTERVAL = 10000L;

    public Refresher refresher;
    private boolean active;
    private final List<ParcelDeviceData> tvs = new ArrayList<>();
    private BaseAdapter adapter;
    /**
     * Created once, so addDeviceListener and removeDeviceListener get the same instance. A new
     * method reference at each call would never match for removal.
     */
    private final AirkanClient.DeviceChangeListener devicesListener = this::showDevices;

    /** Repeats the TV search until stopped. */
    public final class Refresher implements Runnable {
        private final Handler handler = new Handler(Looper.getMainLooper());

        public void start() {
            // Removing pending runs first means a second start restarts the loop instead of
            // running two loops at once.
            handler.removeCallbacks(this);
            handler.post(this);
        }

        public void stop() {
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            MilinkManager.getInstance().startDiscovery();
            // Before the service binds the search repeats every 500 ms, for example five times in
            // 2.5 seconds. After it binds the search repeats every 10000 ms.
            handler.postDelayed(this, DeviceManager.getInstance().client != null ? REFRESH_INTERVAL : 500L);
        }
    }

    /** The list follows the TVs the TV-link service finds. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate rather than in onCreateView, so TVs found before the view exists
        // are not missed.
        DeviceManager.getInstance().addDeviceListener(devicesListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mitv, container, false);
        ListView list = (ListView) view.findViewById(R.id.mitv_list);
        list.setEmptyView(view.findViewById(R.id.mitv_empty));
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return tvs.size();
            }

            @Override
            public ParcelDeviceData getItem(int position) {
                return tvs.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView
                        : LayoutInflater.from(parent.getContext()).inflate(R.layout.mitv_device_item, parent, false);
                ParcelDeviceData tv = getItem(position);
                ((TextView) row.findViewById(R.id.mitv_name)).setText(tv.name);
                // Set again on every getView because rows are recycled, so the button always opens
                // the TV now shown in that row.
                row.findViewById(R.id.mitv_gamepad).setOnClickListener(v -> open(GamePadMilinkActivityV2.class, tv));
                return row;
            }
        };
        list.setAdapter(adapter);
        // position indexes tvs, the same list getCount and getItem read, so the row tapped and the
        // TV opened agree.
        list.setOnItemClickListener((parent, row, position, id) -> open(MiWifiRCActivity.class, tvs.get(position)));
        return view;
    }

    private void open(Class<?> screen, ParcelDeviceData tv) {
        // Only the TV's mac goes to the next screen, under the extra "mac".
        startActivity(new Intent(getActivity(), screen).putExtra("mac", tv.mac));
    }

    private void showDevices(List<ParcelDeviceData> devices) {
        // The whole list is replaced each time rather than merged. devices must not be null.
        tvs.clear();
        tvs.addAll(devices);
        // adapter is null until onCreateView has run. The data is still stored and shown when the
        // adapter is created.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MilinkManager.getInstance().startService();
        if (refresher == null) {
            refresher = new Refresher();
        }
        // Safe to call on every resume, because start drops any pending run before posting a new
        // one.
        refresher.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (refresher != null) {
            // Stops the loop here. While the fragment lives, stopping it is otherwise left to
            // whoever holds refresher.
            refresher.stop();
        }
        DeviceManager.getInstance().removeDeviceListener(devicesListener);
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
