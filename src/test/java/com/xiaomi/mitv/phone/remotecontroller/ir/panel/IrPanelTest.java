/*
 * Drives the IR remote panels end to end under Robolectric. Each test saves devices whose code
 * data comes from codes(), opens them through openFromHome, presses keys, and compares the last
 * frame in IrBlaster.SENT with the pattern that code() reads back. Every key's pattern ends in a
 * distinct number, so a wrong key shows up as a mismatch in that last element. setUp must run
 * first: it registers the IR binder, clears the shared SENT list and empties the registry, so each
 * test sees only the devices it saves.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.panel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.IConsumerIrService;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.hzy.tvmao.KKACManagerV2;
import com.xiaomi.mitv.ir.IrBlaster;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.SettingsActivityV50;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceModel;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceRecord;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.TextButtonWidget;
import com.xiaomi.mitv.phone.remotecontroller.global.HomeActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.MatchIRActivityV52;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.DefaultIrCode;
import com.xiaomi.mitv.phone.remotecontroller.utils.ConnectionUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowServiceManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.Consumer;

import valdezo.valdezo.R;

/** Saved IR devices open their panel from the home's device list and send their codes. */
@RunWith(RobolectricTestRunner.class)
public class IrPanelTest {
    private Context app;
    private DeviceRegistry registry;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registering this instance under the consumer IR service name makes panels that look up
        // that service send through it, which is where SENT is filled.
        ShadowServiceManager.addBinderService(Context.CONSUMER_IR_SERVICE, IConsumerIrService.class, new IrBlaster());
        // SENT is static and outlives a test, so it is emptied here; the frame counts asserted
        // later assume it starts at zero.
        IrBlaster.SENT.clear();
        ConnectionUtil.setPrivacyState(app, 1);
        AppConfig.setFlag(app, AppConfig.SHOP_ENABLED, false);
        registry = DeviceRegistry.DeviceManager.getInstance();
        // An empty registry means the home list built in openFromHome holds only the devices a
        // test saves.
        registry.setDevices(new ArrayList<>());
    }

    /**
     * Runs every task already queued on the main looper; screens and paging post work there that
     * the assertions depend on.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Codes where each key's pattern ends in its own number. */
    private static String codes(String... keys) throws Exception {
        JSONObject k = new JSONObject();
        for (int i = 0; i < keys.length; i++) {
            // Key i gets [9000, 4500, 100 + i], so codes("power", "ch+") gives power ending 100
            // and ch+ ending 101. A repeated name keeps only its later pattern, because
            // JSONObject.put replaces the earlier value.
            k.put(keys[i], new JSONArray(new int[] {9000, 4500, 100 + i}));
        }
        return new JSONObject().put("frequency", 38000).put("keys", k).toString();
    }

    /**
     * Adds the device to the registry at once, so a home screen built afterwards lists it.
     */
    private DeviceModel save(String name, int type, String codeData) {
        DeviceRecord record = new DeviceRecord();
        record.deviceType = type;
        DeviceModel d = new DeviceModel(name, 101, record);
        d.codeData = codeData;
        registry.addDevice(d);
        return d;
    }

    /**
     * Reads the first three numbers of one key's pattern from the device's own code data, the
     * shape codes() writes, for comparison with lastSent().
     */
    private static int[] code(DeviceModel d, String key) throws Exception {
        JSONArray a = new JSONObject(d.codeData).getJSONObject("keys").getJSONArray(key);
        return new int[] {a.getInt(0), a.getInt(1), a.getInt(2)};
    }

    /**
     * On an empty SENT the index is -1 and the call throws, so a press that sends nothing fails
     * instead of matching an older frame.
     */
    private static int[] lastSent() {
        return IrBlaster.SENT.get(IrBlaster.SENT.size() - 1).pattern;
    }

    /** Taps the device on the home's list and starts the screen it opens. */
    private ActivityController<? extends Activity> openFromHome(DeviceModel d) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        ListView list = (ListView) home.findViewById(R.id.ir_controller_listview);
        // The loop has no bound and stops only on a match, so d must already be in the home list's
        // adapter.
        for (int i = 0; ; i++) {
            if (((DeviceModel) list.getAdapter().getItem(i)).id == d.id) {
                // A fresh row view is built and clicked; Robolectric records the screen it starts
                // instead of launching it.
                list.getAdapter().getView(i, null, list).performClick();
                break;
            }
        }
        // The started class is resolved by name from the intent and built with that same intent,
        // so the screen gets the extras the row put on it; setup() then runs it through resume.
        Intent intent = shadowOf(home).getNextStartedActivity();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        idle();
        return c;
    }

    /**
     * Keys are found by a view tag equal to the key name.
     */
    private static View keyButton(Fragment page, String key) {
        return page.getView().findViewWithTag(key);
    }

    @Test
    public void tvAndBoxPanelSendsEachPagesCodesAndSwipes() throws Exception {
        // Box keys end power 100, ch+ 101, 1 102; on the TV ch+ is the third key and ends 102, so
        // the two ch+ frames differ.
        DeviceModel box = save("Box", 2, codes("power", "ch+", "1"));
        DeviceModel tv = save("TV", 1, codes("power", "vol+", "ch+", "up", "ok", "1"));
        ((DeviceRecord) tv.deviceInfo).setTvId(box.id);
        registry.update(tv);
        FragmentActivity panel = (FragmentActivity) openFromHome(tv).get();
        assertEquals("CombinedTvStbActivity", panel.getClass().getSimpleName());
        Fragment tvPage = panel.getSupportFragmentManager().getFragments().get(0);
        for (String key : new String[] {"power", "vol+", "ch+", "up", "ok", "1"}) {
            keyButton(tvPage, key).performClick();
            assertArrayEquals(code(tv, key), lastSent());
        }
        ((ViewPager) panel.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        assertEquals("Box", ((BaseActivity) panel).getTitleView().getText().toString());
        keyButton(panel.getSupportFragmentManager().getFragments().get(1), "ch+").performClick();
        assertArrayEquals(code(box, "ch+"), lastSent());
    }

    @Test
    public void acPanelSendsTheWholeStateAndKeepsIt() throws Exception {
        // Besides the plain keys the AC gets an ac_keys object; this data opens ACRCActivityKKV52.
        DeviceModel ac = save("AC", 3, new JSONObject(codes("power")).put("ac_keys",
                new JSONObject().put("22", "sleep").put("30", "light")).toString());
        ActivityController<? extends Activity> c = openFromHome(ac);
        Activity panel = c.get();
        assertEquals("ACRCActivityKKV52", panel.getClass().getSimpleName());
        for (int id : new int[] {R.id.ac_command_heat_up, R.id.ac_command_model, R.id.ac_command_sleep,
                R.id.ac_command_sleep, R.id.ac_command_power}) {
            panel.findViewById(id).performClick();
        }
        // One frame per press, both sleep taps included, makes five.
        assertEquals(5, IrBlaster.SENT.size());
        // Off, heat, 27 degrees, sleep off again: the last frame is that whole state.
        assertArrayEquals(new KKACManagerV2(null, true, 1, 27).getACIRPatternIntArray(), lastSent());
        assertEquals("27", ((TextView) panel.findViewById(R.id.ac_state_degree)).getText().toString());
        // Taking the screen through destroy must store the AC state, after which the registry
        // reports it powered off.
        c.pause().stop().destroy();
        assertTrue(registry.getDevice(ac.id).getState().powerOff);

        // Reopening must restore the degree shown and label the power button with the power-on
        // text.
        panel = openFromHome(ac).get();
        assertEquals("27", ((TextView) panel.findViewById(R.id.ac_state_degree)).getText().toString());
        assertEquals(app.getString(R.string.ac_power_on),
                ((TextView) panel.findViewById(R.id.ac_command_power)).getText().toString());
    }

    @Test
    public void everySimplePanelSendsItsKeysAndHidesMissingOnes() throws Exception {
        // Lamp-style keys end power 100, bright+ 101, bright- 102; btn_1 on the fan and btn_2 on
        // the light press the bright keys.
        String lamp = codes("power", "bright+", "bright-");
        // Each row holds the device type, the expected screen's simple name, the key pressed and
        // the action that presses it.
        Object[][] cases = {
            {4, "DVDRCActivityV5", "play", (Consumer<Activity>) a -> a.findViewById(R.id.rc_dvd_v5_play_imageview).performClick()},
            {8, "AudioRCActivityV5", "mute", (Consumer<Activity>) a -> ((TextButtonWidget) a.findViewById(
                    R.id.rc_audio_v3_mute_textbuttonwidget)).getIconView().performClick()},
            {10, "VOHRCActivityV5", "ok", (Consumer<Activity>) a -> ((ViewGroup) a.findViewById(R.id.ir_dpad_v5)).getChildAt(4).performClick()},
            {12, "BoxRCIRActivityV3", "up", (Consumer<Activity>) a -> a.findViewById(R.id.btn_dpad_up).performClick()},
            {11, "SatelliteSTBRCActivity", "ch+", (Consumer<Activity>) a -> a.findViewById(R.id.btn_channel_up).performClick()},
            {6, "FanRCActivity", "bright+", (Consumer<Activity>) a -> a.findViewById(R.id.btn_1).performClick()},
            {13, "CameraIRActivityV5", "shutter", (Consumer<Activity>) a -> a.findViewById(R.id.rc_camera_imageview).performClick()},
            {14, "LightIRActivity", "bright-", (Consumer<Activity>) a -> a.findViewById(R.id.btn_2).performClick()},
            {15, "AirCleanerIRActivity", "power", (Consumer<Activity>) a -> a.findViewById(R.id.power).performClick()},
            {16, "WaterHeaterIRActivity", "power", (Consumer<Activity>) a -> a.findViewById(R.id.power).performClick()},
        };
        for (Object[] c : cases) {
            // Other types get power, vol+ and the tested key; in the two power rows the name
            // repeats, so power ends 102.
            DeviceModel d = save("D" + c[0], (Integer) c[0], c[2].equals("bright+") || c[2].equals("bright-") ? lamp
                    : codes("power", "vol+", (String) c[2]));
            Activity panel = openFromHome(d).get();
            assertEquals(c[1], panel.getClass().getSimpleName());
            // Cleared so that only the press is judged; if it sends nothing, lastSent() throws
            // instead of seeing an earlier frame.
            IrBlaster.SENT.clear();
            ((Consumer<Activity>) c[3]).accept(panel);
            assertArrayEquals((String) c[1], code(d, (String) c[2]), lastSent());
            // Keys absent from the codes must be off: the light's btn_3, the satellite box's
            // btn_num, and type 12's gesture pad hidden.
            if (c[0].equals(14)) {
                assertFalse(panel.findViewById(R.id.btn_3).isEnabled());
            } else if (c[0].equals(11)) {
                assertFalse(panel.findViewById(R.id.btn_num).isEnabled());
            } else if (c[0].equals(12)) {
                assertEquals(View.GONE, panel.findViewById(R.id.rc_gesture_gesturepad).getVisibility());
            }
        }
        // A type 10000 device with no code data still sends, using DefaultIrCode's volume-up
        // pattern.
        DeviceRecord builtIn = new DeviceRecord();
        builtIn.deviceType = 10000;
        DeviceModel mibox = new DeviceModel("Mi box", 101, builtIn);
        registry.addDevice(mibox);
        openFromHome(mibox).get().findViewById(R.id.btn_volume_up).performClick();
        assertArrayEquals(new DefaultIrCode().volumeUp.getPattern(), lastSent());
    }

    @Test
    public void holdingTheShutterRepeatsItAndTheReleaseSendsNoMore() throws Exception {
        View shutter = openFromHome(save("Camera", 13, codes("shutter"))).get().findViewById(R.id.rc_camera_imageview);
        // Only a down event is sent, so the view holds a press that is not released while the
        // looper clock advances.
        shutter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Held past the long-press timeout: the key repeats every 150 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 320));
        assertEquals(3, IrBlaster.SENT.size());
        // After the up event and an idle, the count must stay at three, showing the repeat has
        // stopped.
        shutter.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        assertEquals(3, IrBlaster.SENT.size());
    }

    @Test
    public void settingsRenameDeleteAndFixAKey() throws Exception {
        DeviceModel cam = save("Camera", 13, codes("shutter"));
        Activity panel = openFromHome(cam).get();
        // The action button opens settings for a result; that intent is reused to build the
        // settings screen.
        panel.findViewById(R.id.btn_action).performClick();
        Intent intent = shadowOf(panel).getNextStartedActivityForResult().intent;
        SettingsActivityV50 settings = Robolectric.buildActivity(SettingsActivityV50.class, intent).setup().get();
        ViewGroup list = (ViewGroup) settings.findViewById(android.R.id.content);
        // Rows are taken from the end of the content's first child: last starts
        // MatchIRActivityV52, then the rename row, the name field, and delete.
        list = (ViewGroup) list.getChildAt(0);
        TextView name = (TextView) list.getChildAt(list.getChildCount() - 3);
        name.setText("Garden camera");
        // Clicking the row after the name field writes the typed name into the registry.
        list.getChildAt(list.getChildCount() - 2).performClick();
        assertEquals("Garden camera", registry.getDevice(cam.id).name);

        list.getChildAt(list.getChildCount() - 1).performClick();
        Intent fix = shadowOf(settings).getNextStartedActivity();
        assertEquals(MatchIRActivityV52.class.getName(), fix.getComponent().getClassName());
        assertEquals("shutter", fix.getStringExtra(MatchIRActivityV52.KEY_NAME));
        assertTrue(fix.getBooleanExtra(MatchIRActivityV52.KEY_FIX_KEY, false));

        // Delete removes the device and sets RESULT_OK on the settings screen.
        list.getChildAt(list.getChildCount() - 4).performClick();
        assertNull(registry.getDevice(cam.id));
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
    }

    @Test
    public void phoneVolumeKeysSendVolumeOnlyWhenSet() throws Exception {
        // Here vol+ ends 100 and vol- ends 101.
        DeviceModel dvd = save("DVD", 4, codes("vol+", "vol-"));
        Activity panel = openFromHome(dvd).get();
        panel.findViewById(R.id.widget_ir_downup_up_imageview).performClick();
        assertArrayEquals(code(dvd, "vol+"), lastSent());
        // onKeyUp is called directly, and the phone's volume down must send vol-.
        panel.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertArrayEquals(code(dvd, "vol-"), lastSent());
        // With volume_key_control false the phone key is ignored, so the count stays at the two
        // frames already sent.
        ConnectionUtil.putBoolean(app, "volume_key_control", false);
        panel.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(2, IrBlaster.SENT.size());
    }

    @Test
    public void simpleAcKeysChangeItsStateAndKeyListsAreCopies() throws Exception {
        // Codes with MODE and the Special temperature keys open ACRCActivityV52 rather than
        // ACRCActivityKKV52.
        DeviceModel ac = save("Old AC", 3, codes("power", "MODE", "tempIncSpecial", "tempDecSpecial"));
        Activity panel = openFromHome(ac).get();
        assertEquals("ACRCActivityV52", panel.getClass().getSimpleName());
        // Six temperature-up taps and one mode tap must show 30 and hot mode; the last frame is
        // MODE's, ending 101.
        for (int i = 0; i < 6; i++) {
            panel.findViewById(R.id.rc_ac_temp_up_v3).performClick();
        }
        panel.findViewById(R.id.ac_command_model).performClick();
        assertEquals("30", ((TextView) panel.findViewById(R.id.rc_ac_temp_textview)).getText().toString());
        assertEquals(app.getString(R.string.hot_mode), ((TextView) panel.findViewById(R.id.rc_ac_mode_textview_v3)).getText().toString());
        assertArrayEquals(code(ac, "MODE"), lastSent());

        // Removing from the returned names must not touch the device: the next call still contains
        // power, so getKeyNames hands out a copy.
        ac.getKeySet().getKeyNames().remove("power");
        assertTrue(ac.getKeySet().getKeyNames().contains("power"));
    }
}
