/*
 * Runs the Bluetooth TV remote end to end under Robolectric, with BtTvShadow as the TV that
 * answers on its own thread and records the key codes it receives. Each test clears the
 * singletons, turns the Bluetooth feature on and stores consent. It then drives discovery by
 * broadcasting found devices to the launcher's list. await ties the test to that thread by idling
 * the main looper until a condition holds.
 */
package com.xiaomi.mitv.phone.remotecontroller.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.xiaomi.mitv.phone.remotecontroller.ProgramStart;
import com.xiaomi.mitv.phone.remotecontroller.HoriWidgetMainActivityV2;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.BtDeviceModel;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceModel;
import com.xiaomi.mitv.phone.remotecontroller.utils.ConnectionUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import valdezo.valdezo.R;

/** The Bluetooth TV remote, from the launcher's device list, against the TV stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BtTvShadow.class)
public class BluetoothRemoteTest {
    private static final String TV_MAC = "10:48:B1:00:00:01";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Both singletons are cleared by reflection, so each test builds a new manager and a new
        // registry instead of reusing the last test's.
        ReflectionHelpers.setStaticField(BtrcDeviceManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DeviceRegistry.class, "sInstance", null);
        BtTvShadow.keys.clear();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        // State 1 is agreed consent, so the launcher opens its home at once instead of routing to
        // PrivacyActivity.
        ConnectionUtil.setPrivacyState(app, 1);
        ProgramStart.registerServices(app);
    }

    /** Runs the main looper until the condition holds (the TV answers on its own thread). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds of idling plus a 10 ms sleep, about 3 s of real time, before the
        // final assert fails the test.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private ListView launcherList() {
        HoriWidgetMainActivityV2 home = Robolectric.buildActivity(HoriWidgetMainActivityV2.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) home.findViewById(R.id.ir_controller_listview);
    }

    private void found(String mac) {
        // Only the MAC is given here; the name the list later shows is BtTvShadow.NAME, so it
        // comes from the shadow.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, ShadowBluetoothDevice.newInstance(mac)));
    }

    /** The launcher starts discovery, which finds the TV and a device with another MAC. */
    private ListView findTv() throws InterruptedException {
        ListView list = launcherList();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        found("AA:BB:CC:00:00:02");
        found(TV_MAC);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // More than one row means the TV has been added alongside at least one further row;
        // callers read row 0.
        await(() -> list.getAdapter().getCount() > 1);
        return list;
    }

    @Test
    public void aTvWithTheRemoteServiceIsCheckedListedAndKept() throws Exception {
        DeviceModel tv = (DeviceModel) findTv().getAdapter().getItem(0);
        assertEquals(BtTvShadow.NAME, tv.name);
        // Two devices were found, yet the registry keeps only the TV.
        assertEquals(105, tv.type);
        assertEquals(TV_MAC, ((BtDeviceModel) tv.deviceInfo).mac);
        assertEquals(1, DeviceRegistry.Holder.instance().devices.size());

        // A restart reads the list back.
        ReflectionHelpers.setStaticField(DeviceRegistry.class, "sInstance", null);
        // With both singletons cleared again, the launcher must rebuild its list from what was
        // stored.
        ReflectionHelpers.setStaticField(BtrcDeviceManager.class, "instance", null);
        assertEquals(BtTvShadow.NAME, ((DeviceModel) launcherList().getAdapter().getItem(0)).name);
    }

    @Test
    public void theRemoteSendsItsKeysToTheTvUntilTheLinkDrops() throws Exception {
        ListView list = findTv();
        list.getAdapter().getView(0, null, list).performClick();
        // The row click only queues the intent; building MiBtrcActivity from it hands the remote
        // the device it was sent.
        MiBtrcActivity remote = Robolectric.buildActivity(MiBtrcActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(BtTvShadow.NAME, remote.getTitleView().getText().toString());
        BtrcDeviceManager.BtrcDevice device = ReflectionHelpers.getField(remote, "device");
        // The test takes the link thread's TIMED_WAITING state as connected, and by then the MAC
        // is saved in used_bt_device.
        await(() -> device.connection.getState() == Thread.State.TIMED_WAITING);
        assertTrue(app.getSharedPreferences("used_bt_device", 0).getStringSet("device_mac_list", null).contains(TV_MAC));

        for (int id : new int[] {R.id.btn_power, R.id.btn_home, R.id.btn_back, R.id.btn_menu, R.id.btn_volume_up,
                R.id.btn_volume_down}) {
            remote.findViewById(id).performClick();
        }
        View pad = remote.findViewById(R.id.rc_gesture_gesturepad);
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 400, 100, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 400, 100, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_DOWN, 100, 100, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 100, 100, 0));
        // Six clicks, a 300 px swipe to the right and a tap give 8 keys: the click order, then one
        // key for the swipe and one for the tap.
        await(() -> BtTvShadow.keys.size() == 8);
        assertEquals(Arrays.asList(26, 3, 4, 82, 24, 25, 22, 66), BtTvShadow.keys);

        // The TV drops the link: the remote is disconnected and sends nothing more.
        BtTvShadow.drop();
        // After the drop the link thread ends, and a later click neither revives it nor reaches
        // the TV, so the count stays at 8.
        await(() -> !device.connection.isAlive());
        remote.findViewById(R.id.btn_power).performClick();
        assertFalse(device.connection.isAlive());
        assertEquals(8, BtTvShadow.keys.size());
    }

    @Test
    public void aRescanKeepsTheRemotesIdAndABadStoredEntryLosesNoOtherDevice() throws Exception {
        findTv();
        DeviceRegistry registry = DeviceRegistry.Holder.instance();
        int id = registry.devices.get(0).id;
        // persistDevices rewrites the stored list, and the id read before it must come through
        // unchanged.
        BtrcDeviceManager.getInstance(app).persistDevices();
        assertEquals(id, registry.devices.get(0).id);

        // An entry of a class the app no longer has, stored before the remote, is skipped on reload.
        SharedPreferences prefs = app.getSharedPreferences("device_registry", 0);
        // replaceFirst on the first "[" puts an entry of the unknown class gone.OldDevice at the
        // head of the stored JSON array, before the TV; a missing value falls back to "[]" and
        // becomes a one-entry array.
        prefs.edit().putString("devices", prefs.getString("devices", "[]")
                .replaceFirst("\\[", "[{\"model\":{},\"cls\":\"gone.OldDevice\",\"info\":{}},")).commit();
        // reload has to skip the entry whose class cannot be loaded and still read the TV behind
        // it.
        registry.reload();
        assertEquals(1, registry.devices.size());
        assertEquals(TV_MAC, ((BtDeviceModel) registry.devices.get(0).deviceInfo).mac);
    }
}
