/*
 * Checks, under Robolectric, how the launcher activity routes the user. On first start it asks for
 * consent; it then opens either the tab home or a separate home with a device list, remembers the
 * last tab, and routes push, shortcut, page and web-entry intents. Activities are built with setup
 * and kept in started, so tearDown can destroy them. next reads the app-wide queue of started
 * activities and skips the permission requests. Tests that don't test consent set the privacy
 * state directly; the assertions show 1 after agreeing and 0 after refusing.
 */
package com.xiaomi.mitv.phone.remotecontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry;
import com.xiaomi.mitv.phone.remotecontroller.common.web.WebViewActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceModel;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceRecord;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgFragment;
import com.xiaomi.mitv.phone.remotecontroller.global.HomeActivity;
import com.xiaomi.mitv.phone.remotecontroller.shop.ShopFragment;
import com.xiaomi.mitv.phone.remotecontroller.tab.ControllerFragment;
import com.xiaomi.mitv.phone.remotecontroller.tab.PlaceholderFragment;
import com.xiaomi.mitv.phone.remotecontroller.utils.ConnectionUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import valdezo.valdezo.R;

/** The launcher's jobs: the consent gate, the two home routes and the intent routing. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private Application app;
    /**
     * Every controller a test builds goes here, so tearDown can close it.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ProgramStart.registerServices(app);
        // The registry comes from a static holder and outlives each test, so it is emptied here.
        DeviceRegistry.Holder.instance().setDevices(new ArrayList<>());
    }

    private static void idle() {
        // Runs every task posted to the main looper that is due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    /** Closes the screens a test opened, so no frame of theirs is left for the next test. */
    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) {
            try {
                // Destroying an activity that already finished can throw; such errors are ignored.
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        // Lets tasks posted during destroy run before the next test.
        idle();
    }

    /** The next activity started, leaving out the host's permission requests. */
    private Intent next() {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()));
        return intent;
    }

    /** The tab fragment on show. */
    private static Fragment shown(FragmentActivity activity) {
        // Returns the first fragment that isn't hidden, or null if every fragment is hidden.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    private Dialog openConsent() {
        // A plain launch without consent finishes at once and starts PrivacyActivity.
        HoriWidgetMainActivityV2 first = start(HoriWidgetMainActivityV2.class, null);
        assertTrue(first.isFinishing());
        Intent privacy = next();
        assertEquals(PrivacyActivity.class.getName(), privacy.getComponent().getClassName());
        start(PrivacyActivity.class, privacy);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void firstStartAsksConsentAndAgreeingOpensTheTabHome() {
        // btn_right agrees, which stores state 1 and starts home with an empty "target".
        openConsent().findViewById(R.id.btn_right).performClick();
        assertEquals(1, ConnectionUtil.getPrivacyState(app));
        Intent home = next();
        assertEquals("", home.getStringExtra("target"));
        HoriWidgetMainActivityV2 main = start(HoriWidgetMainActivityV2.class, home);
        assertFalse(main.isFinishing());
        assertTrue(shown(main) instanceof ControllerFragment);

        // A second start goes straight home.
        HoriWidgetMainActivityV2 again = start(HoriWidgetMainActivityV2.class, null);
        assertFalse(again.isFinishing());
        // With consent stored the launcher forwards nothing, so the queue is empty.
        assertNull(next());
    }

    @Test
    public void refusingOpensTheHomeWithPlaceholdersUntilConsent() {
        // btn_left refuses, which stores 0 and starts home flagged with skip_pri.
        openConsent().findViewById(R.id.btn_left).performClick();
        assertEquals(0, ConnectionUtil.getPrivacyState(app));
        Intent home = next();
        assertTrue(home.getBooleanExtra("skip_pri", false));
        HoriWidgetMainActivityV2 main = start(HoriWidgetMainActivityV2.class, home);
        // Without consent, the guide tab shows a placeholder instead of the guide.
        main.findViewById(R.id.tab_epg).performClick();
        idle();
        Fragment placeholder = shown(main);
        assertTrue(placeholder instanceof PlaceholderFragment);

        // Agreeing from the placeholder puts the guide in its place.
        ((android.view.ViewGroup) placeholder.getView()).getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        idle();
        assertTrue(shown(main) instanceof EpgFragment);

        // Back on the consent dialog counts as refusing.
        ConnectionUtil.setPrivacyState(app, 0);
        openConsent().onBackPressed();
        idle();
        assertTrue(next().getBooleanExtra("skip_pri", false));
    }

    @Test
    public void shopOnGivesTheTabsAndRemembersTheLastTab() {
        // State 1 skips the consent dialog.
        ConnectionUtil.setPrivacyState(app, 1);
        ActivityController<HoriWidgetMainActivityV2> c = Robolectric.buildActivity(HoriWidgetMainActivityV2.class).setup();
        started.add(c);
        idle();
        assertTrue(shown(c.get()) instanceof ControllerFragment);
        c.get().findViewById(R.id.tab_epg).performClick();
        idle();
        assertTrue(shown(c.get()) instanceof EpgFragment);
        // The tab is saved while the screen closes, and a fresh launch then opens on that tab.
        c.pause().stop().destroy();
        assertEquals(HoriWidgetMainActivityV2.TAB_INDEX_EPG, ConnectionUtil.getLastTab(app));

        HoriWidgetMainActivityV2 again = start(HoriWidgetMainActivityV2.class, null);
        assertTrue(shown(again) instanceof EpgFragment);
    }

    @Test
    public void clickedStorePushOpensTheStoreTab() {
        ConnectionUtil.setPrivacyState(app, 1);
        // setPackage directs the broadcast to this app's receiver; the clicked message carries
        // call_from "open_store".
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_KIND, PushMessageReceiver.KIND_CLICKED)
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, new MiPushMessage("{\"call_from\":\"open_store\"}")));
        idle();
        assertTrue(shown(start(HoriWidgetMainActivityV2.class, next())) instanceof ShopFragment);
    }

    @Test
    public void shopOffGivesTheGlobalHomeWithItsDeviceList() {
        ConnectionUtil.setPrivacyState(app, 1);
        // With the shop flag off, the launcher forwards to HomeActivity and finishes.
        AppConfig.setFlag(app, AppConfig.SHOP_ENABLED, false);
        HoriWidgetMainActivityV2 launcher = start(HoriWidgetMainActivityV2.class, null);
        assertTrue(launcher.isFinishing());
        Intent forwarded = next();
        assertEquals(HomeActivity.class.getName(), forwarded.getComponent().getClassName());

        HomeActivity home = start(HomeActivity.class, forwarded);
        // The registry is empty, so the no-device view shows.
        assertEquals(View.VISIBLE, home.findViewById(R.id.nodevice_view).getVisibility());

        DeviceRegistry.Holder.instance().addDevice(new DeviceModel("Living room TV", 1, new DeviceRecord()));
        idle();
        // The view changes only after idle, which runs the posted update from the new device.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.nodevice_view).getVisibility());
        ListView list = (ListView) home.findViewById(R.id.ir_controller_listview);
        assertEquals("Living room TV", ((DeviceModel) list.getAdapter().getItem(0)).name);
        // The list holds an item after the device, of type -1.
        assertEquals(-1, ((DeviceModel) list.getAdapter().getItem(1)).type);
    }

    @Test
    public void intentsReachTheirTargets() {
        ConnectionUtil.setPrivacyState(app, 1);
        DeviceModel tv = new DeviceModel("TV", 1, null);
        DeviceRegistry.Holder.instance().addDevice(tv);
        Intent shortcut = new Intent(app, HoriWidgetMainActivityV2.class)
                .putExtra("call_from", "shortcut").putExtra("controller_id", tv.id);
        ActivityController<HoriWidgetMainActivityV2> c = Robolectric.buildActivity(HoriWidgetMainActivityV2.class, shortcut).setup();
        started.add(c);
        idle();
        Intent opened = next();
        // The device's remote screen, told which device to show.
        assertTrue(opened.getComponent().getClassName().contains(".ir.activity."));
        assertEquals(tv.id, opened.getIntExtra("id", -1));

        // page=epg on the running home selects the guide tab.
        c.pause();
        c.newIntent(new Intent(app, HoriWidgetMainActivityV2.class).putExtra("page", "epg"));
        c.resume();
        idle();
        assertTrue(shown(c.get()) instanceof EpgFragment);

        // A web entry that another app hands in opens without the page script API.
        c.pause();
        // The page extra is present too, but the web entry wins and opens the web view.
        c.newIntent(new Intent(app, HoriWidgetMainActivityV2.class).putExtra("page", "epg")
                .putExtra("webEntry", "{\"web_url\":\"http://example.org/\"}"));
        c.resume();
        idle();
        Intent web = next();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The default is true, so a missing extra would fail; only an explicit false passes.
        assertFalse(web.getBooleanExtra("has_mijsapi", true));
    }
}
