/*
 * Finds nearby Bluetooth devices whose address matches fixed patterns. Each one is probed over an
 * insecure RFCOMM socket to read its device info, and those that answer are kept as available
 * devices and passed on to DeviceRegistry. Discovery broadcasts queue matches in pendingDevices.
 * When discovery finishes, the queue is sorted so remembered addresses come first, and
 * checkNextDevice starts a DeviceCheckTask whose completion polls the next device. A separate
 * ConnectionThread per BtrcDevice holds a long-lived socket, runs the protocol message loop, and
 * records the address in shared preferences once its streams open.
 */
package com.xiaomi.mitv.phone.remotecontroller.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.mitv.remote.protocol.Constants;
import com.xiaomi.mitv.remote.protocol.RemoteProtocol;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.BtDeviceModel;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceModel;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * 管理蓝牙遥控设备的类，用于连接通信蓝牙遥控设备
 * <p/>
 * 注意该类当前仅用于短时间的设备扫描和连接，内部未实现循环扫描，连接操作有可能会中断扫描
 */
public final class BtrcDeviceManager {

    private static final String TAG = "BtRcDeviceManager";

    /**
     * Preference file holding the set of remembered addresses under KEY_DEVICE_MAC_LIST;
     * getUsedMacs reads it and saveUsedDevice rewrites it.
     */
    private static final String PREFS_NAME = "used_bt_device";
    private static final String KEY_DEVICE_MAC_LIST = "device_mac_list";
    private static final String KEY_SUPPORTED_MAC_LIST = "supported_mac_list";

    /**
     * Single instance, created lazily by getInstance and kept for the life of the process.
     */
    private static BtrcDeviceManager instance;

    /**
     * Always the application context passed in by getInstance, so the static instance does not
     * hold on to an activity.
     */
    public Context context;

    /**
     * Local Bluetooth adapter
     */
    public BluetoothAdapter adapter;

    /**
     * 是否已完成初始化的标记
     */
    public boolean initialized;

    /**
     * Discovered matching devices waiting to be probed: the receiver fills it, discovery end sorts
     * it, and checkNextDevice takes from its head. Clearing it in connect, restartDiscovery or
     * release ends the probe chain, because the next poll finds nothing.
     */
    public LinkedList<BtrcDevice> pendingDevices;
    /**
     * Devices whose probe succeeded, with no duplicates by BtrcDevice.equals; entries are only
     * ever added, and persistDevices reads from here.
     */
    List<BtrcDevice> availableDevices;
    /**
     * May be null; it is called on the main thread from onPostExecute after each successful probe.
     */
    DeviceListener listener;

    /**
     * 蓝牙广播接收器，recv搜索到新设备、搜索状态改变的消息
     */
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            //When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Only addresses passing isXiaomiAddress are queued, and the rest are only logged;
                // add does not check for duplicates, so a device reported twice in one scan would
                // be queued twice.
                if (isXiaomiAddress(device)) {
                    pendingDevices.add(new BtrcDevice(device));
                    LogUtil.log();
                } else {
                    LogUtil.log();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                LogUtil.log();
                // Sorting before the first poll means remembered addresses are probed first;
                // checkNextDevice then starts the chain of probes.
                sortPendingDevices();
                checkNextDevice();
            }
        }
    };

    private BtrcDeviceManager(Context context) {
        this.context = context;
        // Null on hardware without Bluetooth; initialize checks this before the adapter is used.
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        this.availableDevices = new ArrayList<>();
        pendingDevices = new LinkedList<>();
    }

    public static BtrcDeviceManager getInstance(Context context) {
        if (instance == null) {
            // The first call also runs initialize, which registers the receiver and starts
            // discovery; later calls ignore their context argument and return the same instance.
            instance = new BtrcDeviceManager(context.getApplicationContext());
            // Discovery starts when the manager is first created.
            instance.initialize();
        }
        return instance;
    }

    /**
     * 与指定设备建立连接，连接前会停止搜索
     */
    private void connect(BtrcDevice device) {
        // Cancelling discovery and clearing the queue stops further probes, so the new connection
        // is the only socket work started from here.
        if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
        pendingDevices.clear();
        ConnectionThread connection = new ConnectionThread(device);
        // Any earlier thread of this device has its socket closed before the new thread is
        // attached and started.
        device.disconnect();
        device.connection = connection;
        device.connection.start();
    }

    /**
     * 完成初始化操作，之后开始搜索蓝牙设备
     */
    private void initialize() {
        LogUtil.log();
        if (initialized) {
            return;
        }

        // Both early returns leave initialized false, so release will not try to unregister a
        // receiver that was never registered.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
            LogUtil.log(TAG, "no bt on this device!");
            return;
        } else if (this.adapter == null) {
            LogUtil.log(TAG, "Bt adapter not working on this device");
            return;
        }

        // Register for broadcasts when a device is discovered
        final IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        // Register for broadcasts when discovery has finished
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // The receiver is registered before startDiscovery so that found and finished broadcasts
        // from this scan reach it.
        this.context.registerReceiver(this.receiver, filter);

        pendingDevices.clear();

        if (this.adapter.isDiscovering()) {
            this.adapter.cancelDiscovery();
        }

        // Set before the scan starts; release and restartDiscovery both depend on this flag.
        this.initialized = true;

        // Start discovery
        this.adapter.startDiscovery();
    }

    /**
     * 停止搜索，完成释放操作
     */
    public final void release() {
        LogUtil.log();

        // Probes already running in a DeviceCheckTask are not stopped, but the cleared queue means
        // none follow.
        if (this.initialized) {
            this.initialized = false;
            pendingDevices.clear();

            // Unregister broadcast listeners
            this.context.unregisterReceiver(this.receiver);

            // Stop discover
            if (this.adapter.isDiscovering()) {
                this.adapter.cancelDiscovery();
            }
        }
    }

    /**
     * 重新开始搜索，仅在已经初始化完成的情况下，并且未处于搜索状态时有效
     */
    private void restartDiscovery() {
        // Does nothing while uninitialized or already scanning; otherwise the queue is emptied so
        // the new scan collects devices from scratch.
        if (this.initialized && !this.adapter.isDiscovering()) {
            pendingDevices.clear();

            // Start discovery
            this.adapter.startDiscovery();
        }
    }

    /**
     * 获取最近已经通过搜索找到的可用设备
     */
    private List<BtrcDevice> getAvailableDevices() {
        // Returns the live list, not a copy, so callers see devices added later.
        return this.availableDevices;
    }

    /**
     * 对找到的设备排序，排序的规则是，连接过的设备排序在前面，其他设备排在后面
     */
    private void sortPendingDevices() {
        // The comparator only separates remembered from other addresses, and Collections.sort is
        // stable, so discovery order holds within each group. Example: queue [A, B, C] with only C
        // remembered becomes [C, A, B]. With nothing remembered the sort is skipped.
        final HashSet<String> macList = getUsedMacs();
        if (macList.size() > 0) {
            Collections.sort(pendingDevices, new Comparator<BtrcDevice>() {
                @Override
                public int compare(BtrcDevice lhs, BtrcDevice rhs) {
                    boolean lhsUsed = macList.contains(lhs.bluetoothDevice.getAddress());
                    boolean rhsUsed = macList.contains(rhs.bluetoothDevice.getAddress());
                    if (lhsUsed == rhsUsed) {
                        return 0;
                    }
                    return lhsUsed ? -1 : 1;
                }
            });
        }
    }

    /**
     * 检查下一个设备的可用性，如果当前有待检查的任务，则检查该任务中的设备，如果当前没有则立即返回
     *
     * @return 检查可用性的操作是否已执行，如果已执行则返回true
     */
    private boolean checkNextDevice() {
        // Returns false when the queue is empty, which is how the probe chain ends.
        boolean result = false;
        // If there are devices to check, check the first one
        final BtrcDevice device = pendingDevices.poll();
        if (device != null) {
            result = true;
            if (adapter.isDiscovering()) {
                adapter.cancelDiscovery();
            }
            // Runs on the shared thread pool; onPostExecute calls back here on the main thread, so
            // the next device is polled only after this probe ends.
            new DeviceCheckTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, device);
        }
        return result;
    }

    /**
     * 注册用于更新显示的设备状态更新监听器
     */
    private void setListener(DeviceListener deviceListener) {
        this.listener = deviceListener;
    }

    /**
     * 持久化当前可用的蓝牙设备
     */
    public final void persistDevices() {
        // Builds one DeviceModel per available device from its name and a wrapping BtDeviceModel.
        // It hands the whole list to DeviceRegistry on every successful probe, so the full list is
        // resent each time.
        List<DeviceModel> btDevices = new ArrayList<>();
        for (BtrcDevice d : this.availableDevices) {
            BtDeviceModel device = new BtDeviceModel(d);
            btDevices.add(new DeviceModel(d.name, 105, device));
            LogUtil.log();
        }

        DeviceRegistry.DeviceManager.getInstance().updateDevices(btDevices);
        LogUtil.log();
    }

    private static boolean isXiaomiAddress(BluetoothDevice bluetoothDevice) {
        // Matches when the lowercased address contains any of three fixed sequences anywhere in
        // it. Example: 10:48:B1:22:33:44 lowercases to 10:48:b1:22:33:44 and matches.
        String prefix = bluetoothDevice.getAddress().toLowerCase();
        return prefix.contains("10:48:b1") || prefix.contains("00:9e:c8") || prefix.contains("3c:bd:3e");
    }

    final HashSet<String> getUsedMacs() {
        // Yields an empty set when nothing is stored; a stored HashSet is returned as is, and any
        // other Set is copied into a new HashSet.
        Set<String> usedMacList = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getStringSet(KEY_DEVICE_MAC_LIST, new HashSet<String>());
        HashSet<String> result;
        if (usedMacList instanceof HashSet) {
            result = (HashSet<String>) usedMacList;
        } else {
            result = new HashSet<>(usedMacList);
        }
        return result;
    }

    /**
     * 持久化保存设备MAC地址列表
     */
    private void saveMacList(Set<String> macs) {
        // clear() removes every other key in this preference file before the set is written, and
        // apply() writes in the background.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .clear()
                .putStringSet(KEY_DEVICE_MAC_LIST, macs)
                .apply();
    }

    /**
     * 持久化保存已使用过的设备的操作
     */
    private void saveUsedDevice(BtrcDevice device) {
        // Called from ConnectionThread once its streams open, so it runs on that thread; adding an
        // address that is already stored leaves the set unchanged.
        HashSet<String> macs = getUsedMacs();
        macs.add(device.bluetoothDevice.getAddress());
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .clear()
                .putStringSet(KEY_DEVICE_MAC_LIST, macs)
                .apply();
    }

    /**
     * Fired after each successful probe, whether or not the device was new to the list.
     */
    public interface DeviceListener {
        void onUpdate();
    }

    /**
     * 包装系统的{@link android.bluetooth.BluetoothDevice}，扩展了用于通信的信息
     */
    public static class BtrcDevice implements Parcelable {
        public static final Parcelable.Creator<BtrcDevice> CREATOR = new Parcelable.Creator<BtrcDevice>() {
            public final BtrcDevice createFromParcel(Parcel parcel) {
                return new BtrcDevice(parcel);
            }

            public final BtrcDevice[] newArray(int i) {
                return new BtrcDevice[i];
            }
        };

        /**
         * Starts as the system Bluetooth name; a successful probe with an info reply overwrites
         * this and the other info fields, and keys missing from the reply give org.json defaults.
         */
        public String name;         // 设备名
        public String version;      // 版本信息
        public int platform;            // 设备平台
        public String deviceType;   // 设备类型
        public String deviceId;     // 设备ID
        public BluetoothDevice bluetoothDevice;
        /**
         * Not written to the parcel, so a device rebuilt from a Parcel has no connection.
         */
        ConnectionThread connection;    // 与该设备的已建立的连接（通信）线程

        public BtrcDevice(BluetoothDevice device) {
            bluetoothDevice = device;
            name = device.getName();
        }

        /**
         * Reads in the same order writeToParcel writes: four strings, then platform, then the
         * BluetoothDevice; changing one order means changing the other.
         */
        protected BtrcDevice(Parcel in) {
            name = in.readString();
            version = in.readString();
            deviceType = in.readString();
            deviceId = in.readString();
            platform = in.readInt();
            bluetoothDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
        }

        /**
         * The key code is silently dropped when there is no live connection thread.
         */
        private void sendCommand(int keyCode) {
            if (isConnected()) {
                connection.protocol.sendCommand(keyCode);
            }
        }

        private void setConnection(ConnectionThread connection) {
            disconnect();
            this.connection = connection;
            this.connection.start();
        }

        /**
         * Also true while the thread is still connecting, before the protocol has been opened.
         */
        private boolean isConnected() {
            return connection != null && connection.isAlive();
        }

        /**
         * Closing the socket is what ends the thread, because its message loop only exits on an
         * exception; the reference is cleared even if closing failed.
         */
        final void disconnect() {
            if (connection != null) {
                connection.closeSocket();
            }
            connection = null;
        }

        public int describeContents() {
            return 0;
        }

        @Override
        public boolean equals(Object o) {
            // Wrappers compare by their BluetoothDevice, which compares by address; this is what
            // lets availableDevices.contains recognise a device found again.
            if (o instanceof BtrcDevice) {
                return ((BtrcDevice) o).bluetoothDevice.equals(this.bluetoothDevice);
            }
            return super.equals(o);
        }

        public void writeToParcel(Parcel out, int flags) {
            out.writeString(name);
            out.writeString(version);
            out.writeString(deviceType);
            out.writeString(deviceId);
            out.writeInt(platform);
            out.writeParcelable(bluetoothDevice, 0);
        }
    }

    /**
     * 检查小米蓝牙设备可用性的异步任务
     */
    final class DeviceCheckTask extends AsyncTask<BtrcDevice, Void, BtrcDevice> {

        @Override
        protected BtrcDevice doInBackground(BtrcDevice... params) {
            BtrcDevice result = null;

            BluetoothSocket socket = null;
            final BtrcDevice target = params[0];
            final BluetoothDevice mDevice = target.bluetoothDevice;
            LogUtil.log();

            try {
                socket = mDevice.createInsecureRfcommSocketToServiceRecord(Constants.SERVICE_UUID);
                if (socket == null) {
                    LogUtil.log(TAG, "cannot create socket for " + mDevice);
                    return result;
                }
                try {
                    socket.connect();
                } catch (Exception e) {
                    LogUtil.log();
                    return result;
                }

                final InputStream is = socket.getInputStream();
                final OutputStream os = socket.getOutputStream();
                if (is == null || os == null) {
                    LogUtil.log(TAG, "cannot create io streams " + target);
                    return result;
                }

                final RemoteProtocol protocol = new RemoteProtocol();
                protocol.open(is, os);

                final JSONObject deviceInfo = protocol.receiveDeviceInfo();
                LogUtil.log(TAG, "CheckDeviceAvailableTask device = " + deviceInfo);

                if (deviceInfo != null) {
                    target.name = deviceInfo.optString("name");
                    target.version = deviceInfo.optString("version");
                    target.platform = deviceInfo.optInt("platform");
                    target.deviceType = deviceInfo.optString("device_type");
                    target.deviceId = deviceInfo.optString("device_id");
                }

                // Nulled after closing so the finally block does not close it a second time; on an
                // exception the finally block does the closing.
                socket.close();
                socket = null;
                result = target;
            } catch (Exception e) {
                LogUtil.logError(TAG, "CheckDeviceAvailableTask exception " + e);
            } finally {
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(BtrcDevice device) {
            if (device != null) {
                LogUtil.log();
                if (!availableDevices.contains(device)) {
                    availableDevices.add(device);
                }
                if (listener != null) {
                    listener.onUpdate();
                }
                persistDevices();
            }
            checkNextDevice();
        }
    }

    /**
     * 用来协商通信协议、传输指令的线程
     */
    final class ConnectionThread extends Thread {
        private final BtrcDevice device;

        /**
         * 通信用的协议控制类
         */
        RemoteProtocol protocol;

        /**
         * 用于通信的通道对象
         */
        BluetoothSocket socket;

        private InputStream inputStream;
        private OutputStream outputStream;

        public ConnectionThread(BtrcDevice device) {
            this.device = device;
            // One protocol object per thread; it is opened only after the socket connects, and
            // sendCommand goes through it.
            this.protocol = new RemoteProtocol();
        }

        /**
         * 关闭与该设备的连接
         */
        private void closeSocket() {
            // May be called from another thread through disconnect; if close throws, the field
            // stays set.
            if (this.socket != null) {
                try {
                    this.socket.close();
                    this.socket = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public final void run() {
            try {
                LogUtil.log();
                // A failure to create or connect the socket ends the thread quietly, and the
                // device is remembered only after both streams exist.
                this.socket = this.device.bluetoothDevice.createInsecureRfcommSocketToServiceRecord(Constants.SERVICE_UUID);
                if (this.socket == null) {
                    LogUtil.log(TAG, "cannot create socket for " + this.device.bluetoothDevice);
                    return;
                }
                try {
                    this.socket.connect();
                } catch (Exception e) {
                    LogUtil.log();
                    return;
                }

                this.inputStream = this.socket.getInputStream();
                this.outputStream = this.socket.getOutputStream();

                if (this.inputStream != null && this.outputStream != null) {
                    LogUtil.log();

                    saveUsedDevice(this.device);

                    this.protocol.open(this.inputStream, this.outputStream);

                    // The loop's only exit is an exception from processNextMessage; the socket is
                    // then closed and the thread ends, after which isConnected reports false.
                    for (; ; ) {
                        try {
                            this.protocol.processNextMessage();
                        } catch (Exception e) {
                            LogUtil.log(TAG, "read data Exception " + e);

                            if (this.socket != null) {
                                this.socket.close();
                                this.socket = null;
                            }

                            return;
                        }
                    }
                } else {
                    LogUtil.log(TAG, "cannot create io streams " + this.device.bluetoothDevice);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
