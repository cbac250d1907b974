/*
 * Robolectric tests of the IR add flow, from the type list through brand or city and carrier, code
 * matching and naming, to the saved device the registry reloads. setUp registers IrBlaster as the
 * consumer IR service so every emitted pattern lands in its static SENT log, sets a Wi-Fi network,
 * empties the registry and clears cached code-server answers. Each screen is built from the intent
 * the previous one started for result, and results travel back through receiveResult. Assertions
 * compare the patterns sent with codes parsed back out of the saved codeData.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.IConsumerIrService;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.mitv.ir.IrBlaster;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.HoriWidgetMainActivityV2;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.NameListActivityEx;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceModel;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceRecord;
import com.xiaomi.mitv.phone.remotecontroller.global.HomeActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.brandsearch.BrandSearchActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5.ACRCActivityKKV52;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.IrCodeParser;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.data.IRData;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.DKDeviceTypeLoader;
import com.xiaomi.mitv.phone.remotecontroller.ir.model.BrandInfo;
import com.xiaomi.mitv.phone.remotecontroller.utils.ConnectionUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import valdezo.valdezo.R;

/** The IR add flow: type, brand (or city and carrier), match against the IR blaster, save. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceMatchTest {
    private Application app;
    private final DeviceRegistry registry = DeviceRegistry.DeviceManager.getInstance();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The host's IR blaster service, and a network.
        ShadowServiceManager.addBinderService(Context.CONSUMER_IR_SERVICE, IConsumerIrService.class, new IrBlaster());
        IrBlaster.SENT.clear();
        network(ConnectivityManager.TYPE_WIFI);
        // An empty list makes get(0) below the device this test adds.
        registry.setDevices(new ArrayList<>());
        // The code server's answers kept (for offline use) by earlier tests.
        DKDeviceTypeLoader.getInstance(app).context.getSharedPreferences("ir_server_cache", 0).edit().clear().commit();
    }

    private void network(int type) {
        // A negative type sets no active network, which the screens take as offline; any other
        // type gives a connected network of that type.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                        true, NetworkInfo.State.CONNECTED));
    }

    private static void await(BooleanSupplier done) throws Exception {
        // Up to 100 tries 50 ms apart, about five seconds, idling the main looper; then asserts
        // the condition.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static Intent started(Activity from, Class<?> cls) {
        // Takes the next startActivityForResult of that activity, in order, and fails unless it
        // names cls; plain startActivity calls are not in this queue.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        return start(cls, started(from, cls));
    }

    private static int row(ListView list, String text) {
        // Treats every row as a TextView; returns the first index whose text equals the given one,
        // or -1.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView row = (TextView) list.getAdapter().getView(i, null, list);
            if (text.contentEquals(row.getText())) {
                return i;
            }
        }
        return -1;
    }

    private static void tap(ListView list, String text) throws Exception {
        await(() -> row(list, text) >= 0);
        View view = list.getAdapter().getView(row(list, text), null, list);
        // performClick is false when the row has no click listener of its own, and the list's item
        // click is used instead.
        if (!view.performClick()) {
            list.performItemClick(view, row(list, text), 0);
        }
    }

    /** The add screen with the server's types, and the next screen after tapping one. */
    private <T extends Activity> T addType(AddDeviceActivityV52 add, String type, Class<T> cls) throws Exception {
        ListView types = (ListView) add.findViewById(R.id.ir_devices_listview);
        // Amplifier appears only in the server's list, the offline defaults being four other
        // types, so seeing it means the loaded list is shown.
        await(() -> row(types, "Amplifier") >= 0);
        tap(types, type);
        return next(add, cls);
    }

    private MatchIRActivityV52 match(int brandId, Intent extras) throws Exception {
        BrandInfo info = new BrandInfo();
        // Type 1 is what a saved TV reports from getType().
        info.deviceType = 1;
        info.brandId = brandId;
        MatchIRActivityV52 match = start(MatchIRActivityV52.class, new Intent(app, MatchIRActivityV52.class)
                .putExtras(extras).putExtra("type_info", info));
        await(() -> match.matchTree != null);
        return match;
    }

    private void press(Activity match, int answer) {
        // Sends the current candidate code, then answers whether the device reacted.
        match.findViewById(R.id.match_button).performClick();
        match.findViewById(answer).performClick();
    }

    private static int[] codes(String codeData, String key) throws Exception {
        // Parses codeData as the app does and returns the pattern stored under key.
        return IrCodeParser.INSTANCE.parse(new JSONObject(codeData)).keys.get(key).getPattern();
    }

    /** From the home's add button: TV, brand, two confirmed keys, name, saved with its codes. */
    @Test
    public void addsTvFromTheHomeThroughTypeBrandMatchAndSave() throws Exception {
        // Set before the main screen starts, which then starts HomeActivity as its next activity.
        ConnectionUtil.setPrivacyState(app, 1);
        AppConfig.setFlag(app, AppConfig.SHOP_ENABLED, false);
        start(HoriWidgetMainActivityV2.class, null);
        HomeActivity home = start(HomeActivity.class, shadowOf(app).getNextStartedActivity());
        // The bottom button opens the add screen.
        home.findViewById(R.id.btn_bottom).performClick();
        AddDeviceActivityV52 add = start(AddDeviceActivityV52.class, shadowOf(app).getNextStartedActivity());

        BrandListActivity brands = addType(add, "TV", BrandListActivity.class);
        tap((ListView) brands.findViewById(R.id.ir_brand_listview), "Sunvia");
        MatchIRActivityV52 match = next(brands, MatchIRActivityV52.class);
        await(() -> match.matchTree != null);
        // Two confirmations send two codes at 38000 Hz, power and then vol+, as the check at the
        // end shows.
        press(match, R.id.btn_yes);
        press(match, R.id.btn_yes);
        assertEquals(2, IrBlaster.SENT.size());
        assertEquals(38000, IrBlaster.SENT.get(0).frequency);

        EditDeviceActivity edit = next(match, EditDeviceActivity.class);
        await(() -> edit.findViewById(R.id.btn_save).isEnabled());
        // The default name joins brand and type.
        assertEquals("Sunvia TV", ((TextView) edit.findViewById(R.id.edit_name)).getText().toString());
        edit.findViewById(R.id.btn_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // Idling lets the home show the new device in its list.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) home.findViewById(R.id.ir_controller_listview);
        assertEquals("Sunvia TV", ((DeviceModel) list.getAdapter().getItem(0)).name);
        registry.load(); // what a new start of the app reads
        DeviceModel saved = registry.getDevices().get(0);
        assertEquals(1, saved.getType());
        // The patterns sent during matching are exactly the saved codes, power first and then
        // vol+.
        assertArrayEquals(codes(saved.codeData, "power"), IrBlaster.SENT.get(0).pattern);
        assertArrayEquals(codes(saved.codeData, "vol+"), IrBlaster.SENT.get(1).pattern);
    }

    /** Offline only the default types show; on mobile data the server's list loads. */
    @Test
    public void typesAreTheDefaultsOfflineAndTheServersOnMobileData() throws Exception {
        // Offline the list holds only the 4 defaults.
        network(-1);
        ListView types = (ListView) start(AddDeviceActivityV52.class, null).findViewById(R.id.ir_devices_listview);
        assertEquals(4, types.getAdapter().getCount());
        for (String name : new String[] {"TV", "Set-top box", "Air conditioner", "TV box"}) {
            assertTrue(name, row(types, name) >= 0);
        }
        network(ConnectivityManager.TYPE_MOBILE);
        // addType waits for Amplifier, so passing shows the server's list loaded on mobile data.
        addType(start(AddDeviceActivityV52.class, null), "TV", BrandListActivity.class);
    }

    /** Searching the brands narrows the list; the pick's match result closes search and list. */
    @Test
    public void brandSearchNarrowsAndPassesTheMatchUp() throws Exception {
        BrandListActivity brands = addType(start(AddDeviceActivityV52.class, null), "TV", BrandListActivity.class);
        // The action button opens brand search for result.
        brands.findViewById(R.id.btn_action).performClick();
        Intent searchIntent = started(brands, BrandSearchActivity.class);
        BrandSearchActivity search = start(BrandSearchActivity.class, searchIntent);
        await(() -> search.findViewById(R.id.ir_brand_listview) != null);
        // "kel" leaves a single brand, the one with id 2.
        search.getSearchEdit().setText("kel");
        ListView list = (ListView) search.findViewById(R.id.ir_brand_listview);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);

        Intent matchIntent = started(search, MatchIRActivityV52.class);
        assertEquals(2, ((BrandInfo) matchIntent.getSerializableExtra("type_info")).brandId);
        // Handing the match screen's OK back makes search finish with OK; that OK handed to the
        // brand list finishes it too.
        shadowOf(search).receiveResult(matchIntent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        shadowOf(brands).receiveResult(searchIntent, Activity.RESULT_OK, null);
        assertTrue(brands.isFinishing());
    }

    /** Set-top box: no location, so the city is chosen; a carrier with one code set is saved. */
    @Test
    public void addsSetTopBoxThroughCityAndCarrier() throws Exception {
        LineupSelectActivity lineup = addType(start(AddDeviceActivityV52.class, null), "Set-top box",
                LineupSelectActivity.class);
        // The city row opens the city picker for result.
        lineup.findViewById(R.id.city_group).performClick();
        Intent cityIntent = started(lineup, CitySelectActivity.class);
        CitySelectActivity city = start(CitySelectActivity.class, cityIntent);
        ListView provinces = (ListView) city.findViewById(R.id.city_listview);
        // Province row 2 opens its list of cities; that screen starts asynchronously, hence the
        // wait.
        provinces.getAdapter().getView(2, null, provinces).findViewById(R.id.content_group).performClick();
        await(() -> shadowOf(city).peekNextStartedActivityForResult() != null);
        Intent namesIntent = started(city, NameListActivityEx.class);
        NameListActivityEx names = start(NameListActivityEx.class, namesIntent);
        ListView cities = (ListView) ((ViewGroup) names.findViewById(android.R.id.content)).getChildAt(0);
        cities.performItemClick(null, row(cities, "Guangzhou"), 0);
        // Results go back one screen at a time: city names to city picker, city picker to lineup.
        shadowOf(city).receiveResult(namesIntent, Activity.RESULT_OK, shadowOf(names).getResultIntent());
        shadowOf(lineup).receiveResult(cityIntent, Activity.RESULT_OK, shadowOf(city).getResultIntent());
        // The city label joins province and city.
        assertEquals("Guangdong Guangzhou", ((TextView) lineup.findViewById(R.id.city_name)).getText().toString());

        // Star Sat has one code set, so matching is skipped and the edit screen follows.
        tap((ListView) lineup.findViewById(R.id.ir_brand_listview), "Star Sat");
        EditDeviceActivity edit = next(lineup, EditDeviceActivity.class);
        await(() -> edit.findViewById(R.id.btn_save).isEnabled());
        edit.findViewById(R.id.btn_save).performClick();
        DeviceModel saved = registry.getDevices().get(0);
        assertEquals(2, saved.getType());
        assertEquals("gz-sat", ((DeviceRecord) saved.deviceInfo).getLineup());
        // The saved box becomes the current device.
        assertEquals(saved.id, registry.currentDeviceId);
        // Channel 27 goes out digit by digit, 2 then 7, each as the box's own code.
        registry.sendChannel(27, "CCTV-1"); // the guide's "change channel"
        assertArrayEquals(codes(saved.codeData, "2"), IrBlaster.SENT.get(0).pattern);
        assertArrayEquals(codes(saved.codeData, "7"), IrBlaster.SENT.get(1).pattern);
    }

    /** An AC added with its function keys opens the state panel; reopened, it shows and sends its last state. */
    @Test
    public void addedAcPanelKeepsItsWholeStateWhenReopened() throws Exception {
        BrandListActivity brands = addType(start(AddDeviceActivityV52.class, null), "Air conditioner",
                BrandListActivity.class);
        tap((ListView) brands.findViewById(R.id.ir_brand_listview), "Coolair");
        MatchIRActivityV52 match = next(brands, MatchIRActivityV52.class);
        await(() -> match.matchTree != null);
        // One confirmation is enough for this AC brand.
        press(match, R.id.btn_yes);
        EditDeviceActivity edit = next(match, EditDeviceActivity.class);
        await(() -> edit.findViewById(R.id.btn_save).isEnabled());
        edit.findViewById(R.id.btn_save).performClick();

        // Dropping the intents started during the add flow makes the next one openDevice's.
        shadowOf(app).clearNextStartedActivities();
        DeviceRegistry.openDevice(app, registry.getDevices().get(0), false);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ACRCActivityKKV52.class.getName(), open.getComponent().getClassName());
        ActivityController<ACRCActivityKKV52> panel = Robolectric.buildActivity(ACRCActivityKKV52.class, open).setup();
        // Each function key is pressed once so the state changes in speed, direction, sleep and
        // timer.
        for (int id : new int[] {R.id.ac_command_wind_speed, R.id.ac_command_wind_direct, R.id.ac_command_sleep,
                R.id.ac_command_timer}) {
            panel.get().findViewById(id).performClick();
        }
        // Confirms the popup the last key opened.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_right).performClick();
        // left is the pattern of the last state sent before closing.
        int[] left = IrBlaster.SENT.get(IrBlaster.SENT.size() - 1).pattern;
        // Destroying the panel makes the reopen a new instance that must read back the stored
        // state.
        panel.pause().stop().destroy();

        ACRCActivityKKV52 reopened = start(ACRCActivityKKV52.class, open);
        // Low wind speed and the visible sleep and timer groups come from the state kept at close.
        assertEquals(app.getString(R.string.wind_speed_low),
                ((TextView) reopened.findViewById(R.id.ac_state_wind_speed)).getText().toString());
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.ac_sleep_group).getVisibility());
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.ac_timer_group).getVisibility());
        // Heat up then down returns to the same temperature, so the next pattern sent equals left
        // only if speed, sleep and timer were kept as well.
        reopened.findViewById(R.id.ac_command_heat_up).performClick();
        reopened.findViewById(R.id.ac_command_heat_down).performClick();
        assertArrayEquals(left, IrBlaster.SENT.get(IrBlaster.SENT.size() - 1).pattern);
    }

    /** A brand whose codes all get "no" ends on the unknown-device screen. */
    @Test
    public void matchThatRunsOutOfCodesOpensUnknownDevice() throws Exception {
        // Brand 2 has a single code, so one "no" exhausts it.
        MatchIRActivityV52 match = match(2, new Intent());
        press(match, R.id.btn_no);
        assertEquals(1, IrBlaster.SENT.size());
        started(match, UnknownDeviceActivity.class);
    }

    /** The TV-power-only mode returns the confirmed power code. */
    @Test
    public void powerOnlyMatchReturnsThePowerCode() throws Exception {
        // In power-only mode one "yes" ends matching and the result carries the code as JSON.
        MatchIRActivityV52 match = match(1, new Intent().putExtra(MatchIRActivityV52.KEY_ONLY_MATCH_TV_POWER, true));
        press(match, R.id.btn_yes);
        Intent result = shadowOf(match).getResultIntent();
        IRData power = IRData.fromJson(new JSONObject(result.getStringExtra("tv_power_irdata")));
        // The returned code is the one sent.
        assertArrayEquals(IrBlaster.SENT.get(0).pattern, power.getPattern());
        assertTrue(match.isFinishing());
    }

    /** Fixing a key of a saved device rematches it and stores the new codes the panels read. */
    @Test
    public void fixingAKeyStoresTheNewCodes() throws Exception {
        // A saved TV without codeData; matching is started by its id for the key named power.
        DeviceModel tv = new DeviceModel("TV", 101, new DeviceRecord(null, 1, 1, "m", 0, "102", "m"));
        registry.addDevice(tv);
        MatchIRActivityV52 match = start(MatchIRActivityV52.class, new Intent(app, MatchIRActivityV52.class)
                .putExtra(MatchIRActivityV52.KEY_DEVICE_MODEL_ID, tv.id).putExtra(MatchIRActivityV52.KEY_NAME, "power"));
        await(() -> match.matchTree != null);
        press(match, R.id.btn_yes);
        press(match, R.id.btn_yes);
        // The screen finishes itself once the new codes are stored; load() then reads them back.
        await(match::isFinishing);
        registry.load();
        // The first pattern sent is now stored under power.
        assertArrayEquals(IrBlaster.SENT.get(0).pattern, codes(registry.getDevice(tv.id).codeData, "power"));
    }

    /**
     * Screens nothing opens yet. Choosing the devices shown: ticks are saved; with none, Done adds
     * one. Feedback: the button asks a chat app to open the group link.
     */
    @Test
    public void deviceChoiceSavesTheTicksAndFeedbackOpensTheGroupLink() throws Exception {
        // With no devices, Done starts the add screen for result.
        ControllerSelectActivity empty = start(ControllerSelectActivity.class, null);
        empty.findViewById(R.id.btn_done).performClick();
        started(empty, AddDeviceActivityV52.class);

        DeviceModel tv = new DeviceModel("TV", 101, new DeviceRecord(null, 1, 1, "m", 0, "101", "m"));
        registry.addDevice(tv);
        ControllerSelectActivity select = start(ControllerSelectActivity.class, null);
        ListView list = (ListView) select.findViewById(R.id.ir_controller_view);
        // Tapping a row's content group ticks it.
        list.getAdapter().getView(0, null, list).findViewById(R.id.content_group).performClick();
        select.findViewById(R.id.btn_done).performClick();
        registry.load();
        // After reloading, the ticked device is listed as selected.
        assertEquals(tv, registry.selectedDevices.get(0));

        start(FeedbackActivity.class, null).findViewById(R.id.btn_toqq).performClick();
        // The button starts an intent whose data uses the chat app's link scheme.
        assertEquals("mqqopensdkapi", shadowOf(app).getNextStartedActivity().getData().getScheme());
    }
}
