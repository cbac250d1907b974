/*
 * Shared setup for the assistant tests. connect starts a TvStandIn and hands Robolectric the
 * binders of the listen, remote-control and Airkan services. It then starts MilinkManager,
 * discovers the TV and connects it by MAC. keepAmongDevices must follow connect, since it saves
 * the connected device. waitFor and screen run the main looper and read visible texts for the
 * tests.
 */
package com.xiaomi.mitv.phone.assistant;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlerio.mdnssd.listener.ListenService;
import com.evlerio.phone.remotecontroller.RCClientService;
import com.evlerio.phone.remotecontroller.airkan.AirkanService;
import com.evlerio.tv.TvStandIn;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry;
import com.xiaomi.mitv.phone.remotecontroller.milink.MilinkManager;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/**
 * A TV on the network for the assistant's tests, found and connected as the Wi-Fi remote does; and
 * the texts a screen shows.
 */
public final class ConnectedTv {
    private ConnectedTv() {
    }

    /** Starts the TV stand-in (it takes free ports into the settings), hands over the TV-link binders, finds and connects it. */
    public static TvStandIn connect(Application app, String mac) throws Exception {
        TvStandIn tv = new TvStandIn("Living room TV", mac).start(app);
        bind(app, ListenService.class, "evlerio.mdnssd.listener.aidl.IListenService.tvassistant");
        bind(app, RCClientService.class, "com.evlerio.remotecontroller.phone.aidl.IRCClientService.tvassistant");
        // Used only as onBind's argument; setupService below creates the service without it.
        Intent airkan = new Intent(app, AirkanService.class).putExtra("support_binder", false).putExtra("autoconnect", false);
        AirkanService service = Robolectric.setupService(AirkanService.class);
        // Registered by component name, unlike bind below, which registers by intent.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AirkanService.class),
                service.onBind(airkan));
        MilinkManager.getInstance().startService();
        waitFor(service::isReady);
        waitFor(() -> {
            // Discovery is started again on every round until the TV's MAC shows up, compared
            // without regard to case.
            MilinkManager.getInstance().startDiscovery();
            return service.getDiscoveredDevices().stream().anyMatch(d -> mac.equalsIgnoreCase(d.mac));
        });
        service.connectByMac(mac, true);
        waitFor(() -> MilinkManager.getInstance().getConnectedDevice() != null);
        return tv;
    }

    /**
     * As the Wi-Fi remote does once connected: the TV is kept among the devices (the registry
     * outlives a test, so the last test's devices go first).
     */
    public static void keepAmongDevices() {
        DeviceRegistry.DeviceManager.getInstance().devices.clear();
        // Needs the device that connect left connected in MilinkManager.
        DeviceRegistry.DeviceManager.getInstance().saveDevice(com.xiaomi.mitv.phone.remotecontroller.milink.DeviceManager
                .getInstance().toDeviceModel(MilinkManager.getInstance().getConnectedDevice()));
    }

    private static void bind(Application app, Class<? extends Service> cls, String action) {
        // Robolectric creates no bound service itself, so each binder is set up and registered for
        // the exact intent, action and package, that the client binds with.
        Intent intent = new Intent(action).setPackage("com.evlerio.phone.remotecontroller");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls),
                Robolectric.setupService(cls).onBind(intent));
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of idling the main looper and sleeping 50 ms, about five seconds, then
        // a final assertion.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The texts the view shows, laid out on a phone screen, each followed by '|'. */
    public static String screen(View view) {
        // 8000 px high, so long lists lay out all their rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 8000);
        StringBuilder b = new StringBuilder();
        collect(view, b);
        return b.toString();
    }

    /**
     * Visible TextViews add their text followed by '|'; hidden subtrees are skipped whole.
     */
    private static void collect(View view, StringBuilder b) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            b.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), b);
            }
        }
    }
}
