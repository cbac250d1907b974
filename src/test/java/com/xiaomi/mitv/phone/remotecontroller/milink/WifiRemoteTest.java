package com.xiaomi.mitv.phone.remotecontroller.milink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerio.mdnssd.listener.ListenService;
import com.evlerio.phone.remotecontroller.RCClientService;
import com.evlerio.phone.remotecontroller.SessionHandle;
import com.evlerio.phone.remotecontroller.airkan.AirkanService;
import com.evlerio.remotecontroller.phone.aidl.IRCClientService;
import com.evlerio.tv.TvAppStandIn;
import com.evlerio.tv.AdbBoxStandIn;
import com.evlerio.tv.TvStandIn;
import com.xiaomi.mitv.phone.remotecontroller.HoriWidgetMainActivityV2;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.AppCacheModel;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceModel;
import com.xiaomi.mitv.phone.remotecontroller.milink.activity.GamePadMilinkActivityV2;
import com.xiaomi.mitv.phone.remotecontroller.milink.activity.MiWifiRCActivity;
import com.xiaomi.mitv.phone.remotecontroller.milink.activity.ProjectActivity;
import com.xiaomi.mitv.phone.remotecontroller.utils.ConnectionUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import valdezo.valdezo.R;

/** The Wi-Fi remote's jobs, from the home's TV tab (or a saved TV in the device list) to the TV stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WifiRemoteTest {
    private static final String TV = "Living room TV";
    /**
     * startNext checks that each started activity carries this as its "mac" extra, and the
     * wake-on-LAN test builds the expected packet from these six bytes.
     */
    private static final String MAC = "aa:bb:cc:dd:ee:01";
    private Application app;
    private TvStandIn tv;
    /**
     * Client view of RCClientService's binder, which the adb tests use to connect and send keys
     * without any screen.
     */
    private IRCClientService rc;
    /**
     * Kept so tearDown can destroy it and a test can turn its auto-connect off.
     */
    private AirkanService airkan;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The TV takes free ports and writes them into the app's settings.
        tv = new TvStandIn(TV, MAC).start(app);
        ConnectionUtil.setPrivacyState(app, 1);
        // The phone is on Wi-Fi.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // The host's part: Robolectric creates no service on bindService, so the binders of the
        // services are handed over (the two bound by action, as the code binds them).
        bind(ListenService.class, "evlerio.mdnssd.listener.aidl.IListenService.tvassistant");
        // The binder comes from the service object in this process, so calls through rc run
        // directly on that service.
        rc = IRCClientService.Stub.asInterface(
                bind(RCClientService.class, "com.evlerio.remotecontroller.phone.aidl.IRCClientService.tvassistant"));
        // Unlike the other two, AirkanService is registered by component name rather than by an
        // action intent.
        airkan = Robolectric.setupService(AirkanService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AirkanService.class),
                airkan.onBind(new Intent(app, AirkanService.class)));
        // The registry is a shared holder, so it is reset to an empty list to keep one test's
        // saved devices out of the next test's home list.
        DeviceRegistry.Holder.instance().setDevices(new ArrayList<>());
    }

    @After
    public void tearDown() {
        tv.stop();
        // Stopped after the TV, so the shared manager does not carry a running session or search
        // into the next test.
        MilinkManager.getInstance().stopService();
        // Its tries to reconnect to the stopped TV would otherwise go on into the next test.
        airkan.onDestroy();
    }

    /**
     * Creates the service, takes the binder its onBind returns for this action intent, and
     * registers it so that a bindService with an equal intent gets this component and binder.
     */
    private IBinder bind(Class<? extends android.app.Service> cls, String action) {
        Intent intent = new Intent(action).setPackage("com.evlerio.phone.remotecontroller");
        IBinder binder = Robolectric.setupService(cls).onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), binder);
        return binder;
    }

    /**
     * Each round advances the main looper's clock by 200 ms and runs what falls due, then sleeps
     * 30 ms of real time for the background threads. Up to 300 rounds gives about 9 s of real
     * waiting. The final assert makes a timeout fail the test.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(30);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The home's TV tab, which shows with its dot once a TV is found, when it lists the TV. */
    private ListView openTvTab() throws InterruptedException {
        HoriWidgetMainActivityV2 home = Robolectric.buildActivity(HoriWidgetMainActivityV2.class).setup().get();
        // Runs the tasks the activity posted during setup before the polling starts.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> {
            // As the remotes list's pull-down does: a search still running from the last test answers no one.
            MilinkManager.getInstance().startDiscovery();
            return home.findViewById(R.id.tab_mitv).getVisibility() == View.VISIBLE;
        });
        // Once the tab is visible, its dot must show as well.
        assertEquals(View.VISIBLE, home.findViewById(R.id.icon_tab_mitv_dot).getVisibility());
        home.findViewById(R.id.tab_mitv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) home.findViewById(R.id.mitv_list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        return list;
    }

    /**
     * Builds a fresh view for position 0 from the adapter; clicks on it reach the listeners the
     * adapter set.
     */
    private View row(ListView list) {
        return list.getAdapter().getView(0, null, list);
    }

    /**
     * Takes the next activity the app started, checks its class and MAC, then builds it with that
     * same intent through create, start and resume.
     */
    private <T extends Activity> T startNext(Class<T> cls) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        assertEquals(MAC, intent.getStringExtra("mac"));
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * The title turning into the TV's name is taken as the sign that the remote's session is
     * connected.
     */
    private MiWifiRCActivity openRemote() throws InterruptedException {
        ListView list = openTvTab();
        list.performItemClick(row(list), 0, 0);
        MiWifiRCActivity remote = startNext(MiWifiRCActivity.class);
        waitFor(() -> TV.equals(title(remote)));
        return remote;
    }

    /** The title the screen shows. */
    private static String title(MiWifiRCActivity remote) {
        return remote.getTitleView().getText().toString();
    }

    private List<Integer> keysDown() {
        List<Integer> keys = new ArrayList<>();
        for (String p : tv.received("key")) {
            if (p.startsWith("0,")) {
                keys.add(Integer.parseInt(p.split(",")[1]));
            }
        }
        return keys;
    }

    /**
     * Down time and event time are both now, with no meta state.
     */
    private static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
    }

    @Test
    public void theTvTabListsTheTvAndLosesItWhenItStops() throws Exception {
        ListView list = openTvTab();
        assertEquals(TV, ((TextView) row(list).findViewById(R.id.mitv_name)).getText().toString());
        tv.stop();
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, ((View) list.getParent()).findViewById(R.id.mitv_empty).getVisibility());
    }

    @Test
    public void theRemoteConnectsAndItsKeysReachTheTv() throws Exception {
        // Control mode 1, which this test expects to show the gesture pad.
        ConnectionUtil.setCtrlMode(app, 1);
        MiWifiRCActivity remote = openRemote();
        int[] buttons = {R.id.rc_up, R.id.rc_down, R.id.rc_left, R.id.rc_right, R.id.rc_ok, R.id.rc_home,
                R.id.rc_back, R.id.rc_menu, R.id.rc_volume_up, R.id.rc_volume_down, R.id.rc_power};
        for (int id : buttons) {
            remote.findViewById(id).performClick();
        }
        // The phone's volume keys.
        remote.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        remote.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        // The gesture pad (touch mode): a swipe right, then a tap.
        View pad = remote.findViewById(R.id.rc_gesture_pad);
        assertEquals(View.VISIBLE, pad.getVisibility());
        pad.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        pad.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 200, 10));
        pad.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 200, 10));
        pad.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
        pad.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 50, 50));
        // No screen types text; the remote's session does.
        remote.getControlClient().sendText("hello");
        // Ten buttons give up, down, left, right, centre, home, back, menu, volume up, volume down
        // and power (19 to 26). The phone's volume key adds one 24, since only its down is
        // counted. The swipe right adds 22 and the tap adds 66 (enter).
        List<Integer> expected = java.util.Arrays.asList(19, 20, 21, 22, 23, 3, 4, 82, 24, 25, 26, 24, 22, 66);
        // Waits with >= so that extra keys arriving late show up in the equality check below.
        waitFor(() -> keysDown().size() >= expected.size() && tv.received("text").size() == 1);
        assertEquals(expected, keysDown());
        // Text arrives with a leading "0," field, the same way key messages carry their action.
        assertEquals("0,hello", tv.received("text").get(0));

        tv.stop();
        // Losing the TV turns the title into the disconnect string.
        waitFor(() -> app.getString(R.string.airkan_disconnect).equals(title(remote)));
    }

    @Test
    public void anAdbBoxAllowsTheAppsKeyAndRunsEachKeyAsAShellCommand() throws Exception {
        AdbBoxStandIn box = new AdbBoxStandIn().start();
        try {
            rc.connect(null, "Box", "127.0.0.1", 5555, "_adb._airkan.");
            rc.sendKey(SessionHandle.getHandle(), new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HOME), null);
            // The box runs each key as "input keyevent <code>", and 3 is KEYCODE_HOME. The wait
            // also covers the key exchange the box asks for first.
            waitFor(() -> box.opened.contains("shell:input keyevent 3"));
        } finally {
            box.stop();
        }
    }

    @Test
    public void aTvConnectedByNameAfterAnAdbBoxGetsTheKeys() throws Exception {
        // With auto-connect off, only the two connects below pick the session.
        airkan.setAutoConnect(false); // the connects here are the only ones
        rc.connect(null, "Box", "127.0.0.1", 5555, "_adb._airkan.");
        // A second connect by name must take over the session from the box, so later keys go to
        // the TV.
        rc.connect(null, TV, "127.0.0.1");
        KeyEvent home = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME);
        // Sent again until the TV has it, as the session opens on the service's own thread.
        waitFor(() -> {
            try {
                rc.sendKey(SessionHandle.getHandle(), home, null);
            } catch (RemoteException e) {
                throw new AssertionError(e);
            }
            return keysDown().contains(KeyEvent.KEYCODE_HOME);
        });
    }

    @Test
    public void muteMutesTheTvAndASecondMuteRestoresItsVolume() throws Exception {
        TvAppStandIn tvApp = new TvAppStandIn().start(tv);
        View mute = openRemote().findViewById(R.id.rc_mute);
        mute.performClick();
        // The first tap must drop the volume to 0.
        waitFor(() -> tvApp.volume == 0);
        // The user waits for the TV's answer before the second tap.
        Thread.sleep(1000);
        // Runs on the main thread whatever handlers the TV's answer posted during the sleep.
        shadowOf(Looper.getMainLooper()).idle();
        mute.performClick();
        // The second tap must bring back the volume of 30.
        waitFor(() -> tvApp.volume == 30);
    }

    @Test
    public void landscapeFullScreenProjectsTheTvAndSendsTouchesScaled() throws Exception {
        ConnectionUtil.putBoolean(app, "full_screen", true);
        MiWifiRCActivity remote = openRemote();
        // Switches to landscape and passes the new configuration to the activity, which with
        // full_screen set starts the projection screen.
        RuntimeEnvironment.setQualifiers("+land");
        remote.onConfigurationChanged(remote.getResources().getConfiguration());
        ProjectActivity projection = startNext(ProjectActivity.class);
        ImageView screen = (ImageView) projection.findViewById(R.id.projection_imageview);
        // The projected frame arrives asynchronously, so the test waits until the image view has a
        // drawable.
        waitFor(() -> screen.getDrawable() != null);
        assertEquals(16, screen.getDrawable().getIntrinsicWidth());

        // The phone is 470x320 px in landscape, the TV 1920x1080.
        screen.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 47, 32));
        waitFor(() -> tv.received("motion").size() == 1);
        String[] motion = tv.received("motion").get(0).split(",");
        // The first field is the action, and 0 is ACTION_DOWN.
        assertEquals("0", motion[0]);
        assertEquals(192f, Float.parseFloat(motion[1]), 0.01f);
        assertEquals(108f, Float.parseFloat(motion[2]), 0.01f);
    }

    @Test
    public void theGamePadSendsButtonsAndTheJoystick() throws Exception {
        ListView list = openTvTab();
        // The row's gamepad icon opens the gamepad screen for the same TV.
        row(list).findViewById(R.id.mitv_gamepad).performClick();
        GamePadMilinkActivityV2 pad = startNext(GamePadMilinkActivityV2.class);
        waitFor(pad::isConnected);
        int[] buttons = {R.id.gamepad_x_button, R.id.gamepad_y_button, R.id.gamepad_a_button, R.id.gamepad_b_button,
                R.id.gamepad_l1_button, R.id.gamepad_r1_button, R.id.gamepad_menu_button, R.id.gamepad_back_button};
        for (int id : buttons) {
            pad.findViewById(id).performClick();
        }
        // In button order these are KEYCODE_BUTTON_X, Y, A, B, L1 and R1 (99, 100, 96, 97, 102,
        // 103), then menu (82) and back (4).
        List<Integer> expected = java.util.Arrays.asList(99, 100, 96, 97, 102, 103, 82, 4);
        waitFor(() -> keysDown().size() == expected.size());
        assertEquals(expected, keysDown());

        // The joystick: pushed to the right edge, then let go (back to the middle).
        View joystick = pad.findViewById(R.id.joystick_surface_view);
        waitFor(() -> {
            joystick.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1000, 300));
            joystick.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1000, 300));
            return tv.padMessages.contains("abs-xy:128:128");
        });
        for (String m : new ArrayList<>(tv.padMessages)) {
            assertTrue(m, m.matches("abs-xy:\\d+:\\d+"));
        }
    }

    @Test
    public void powerOnASavedTvThatIsOffSendsTheMagicPacket() throws Exception {
        tv.stop();
        AppCacheModel info = new AppCacheModel();
        info.mac = MAC;
        info.ip = "127.0.0.1";
        info.name = TV;
        info.saved = true;
        DeviceRegistry.Holder.instance().addDevice(new DeviceModel(TV, DeviceManager.TYPE_WIFI_TV, info));
        // The stored value has the form "host:port". The test binds that port on loopback so it
        // can receive the wake-on-LAN packet.
        String address = app.getSharedPreferences("app_config", 0).getString("wol_address", null);
        try (DatagramSocket wol = new DatagramSocket(Integer.parseInt(address.split(":")[1]),
                InetAddress.getByName("127.0.0.1"))) {
            // A 10 s timeout makes receive fail the test instead of hanging.
            wol.setSoTimeout(10000);
            HoriWidgetMainActivityV2 home = Robolectric.buildActivity(HoriWidgetMainActivityV2.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            ListAdapter devices = ((ListView) home.findViewById(R.id.ir_controller_listview)).getAdapter();
            // Clicks every row whose item is the saved TV, using a freshly built view for each.
            for (int i = 0; i < devices.getCount(); i++) {
                if (devices.getItem(i) instanceof DeviceModel && TV.equals(((DeviceModel) devices.getItem(i)).name)) {
                    devices.getView(i, null, null).performClick();
                }
            }
            MiWifiRCActivity remote = startNext(MiWifiRCActivity.class);
            waitFor(() -> remote.getControlClient() != null);
            // The remote opens but shows the disconnect title, because the TV is off.
            assertEquals(app.getString(R.string.airkan_disconnect), title(remote));
            remote.findViewById(R.id.rc_power).performClick();

            DatagramPacket packet = new DatagramPacket(new byte[200], 200);
            wol.receive(packet);
            // Six 0xff bytes followed by sixteen copies of the six-byte MAC: 6 + 16 * 6 = 102.
            assertEquals(102, packet.getLength());
            byte[] magic = new byte[102];
            for (int i = 0; i < 6; i++) {
                magic[i] = (byte) 0xff;
            }
            for (int i = 1; i <= 16; i++) {
                System.arraycopy(new byte[] {(byte) 0xaa, (byte) 0xbb, (byte) 0xcc, (byte) 0xdd, (byte) 0xee, 1}, 0,
                        magic, i * 6, 6);
            }
            byte[] got = new byte[102];
            // Only the first 102 bytes of the 200-byte buffer are compared.
            System.arraycopy(packet.getData(), 0, got, 0, 102);
            assertArrayEquals(magic, got);
        }
    }
}
