package com.xiaomi.mitv.phone.remotecontroller.milink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.evlerio.mdnssd.listener.ListenService;
import com.evlerio.phone.remotecontroller.RCClientService;
import com.evlerio.phone.remotecontroller.airkan.AirkanClient;
import com.evlerio.phone.remotecontroller.airkan.AirkanService;
import com.evlerio.tv.TvStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class WifiRemoteTest {
    private Application app;
    private TvStandIn tv;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("app_config", 0).edit().putString("tv_rc_port", "16091")
                .putString("tv_find_address", "127.0.0.1:16087").putString("wol_address", "127.0.0.1:16040").commit();
        // The host's part: Robolectric creates no service on bindService, so the binders of the two
        // services bound by action are handed over.
        bind(ListenService.class, "evlerio.mdnssd.listener.aidl.IListenService.tvassistant");
        bind(RCClientService.class, "com.evlerio.remotecontroller.phone.aidl.IRCClientService.tvassistant");
        Intent airkan = new Intent(app, AirkanService.class).putExtra("support_binder", false).putExtra("autoconnect", false);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AirkanService.class),
                Robolectric.setupService(AirkanService.class).onBind(airkan));
        tv = new TvStandIn("Living room TV", "aa:bb:cc:dd:ee:01").start(app);
    }

    @After
    public void tearDown() {
        tv.stop();
        MilinkManager.getInstance().stopService();
    }

    private void bind(Class<? extends android.app.Service> cls, String action) {
        Intent intent = new Intent(action).setPackage("com.evlerio.phone.remotecontroller");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls),
                Robolectric.setupService(cls).onBind(intent));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    private AirkanClient startTvTab() throws InterruptedException {
        MilinkManager.getInstance().startService();
        waitFor(() -> DeviceManager.getInstance().client != null && DeviceManager.getInstance().client.isReady());
        return DeviceManager.getInstance().client;
    }

    @Test
    public void discoversTheTvAndLosesItWhenItStops() throws Exception {
        AirkanClient client = startTvTab();
        waitFor(() -> {
            MilinkManager.getInstance().startDiscovery();
            return client.getDiscoveredDevices().size() == 1;
        });
        assertEquals("Living room TV", client.getDiscoveredDevices().get(0).name);
        tv.stop();
        waitFor(() -> {
            MilinkManager.getInstance().startDiscovery();
            return client.getDiscoveredDevices().isEmpty();
        });
    }

    @Test
    public void connectsAndSendsKeysAndText() throws Exception {
        AirkanClient client = startTvTab();
        waitFor(() -> {
            MilinkManager.getInstance().startDiscovery();
            return client.getDiscoveredDevices().size() == 1;
        });
        client.connectByMac("aa:bb:cc:dd:ee:01", true);
        waitFor(client::isConnected);
        new com.xiaomi.mitv.phone.remotecontroller.key.RemoteKeySender(app, client).sendKey(KeyEvent.KEYCODE_VOLUME_UP);
        client.getRemoteController().sendText("hello");
        waitFor(() -> tv.received("key").size() == 2 && tv.received("text").size() == 1);
        assertEquals("0,24,", tv.received("key").get(0));
        assertEquals("0,hello", tv.received("text").get(0));
    }
}
