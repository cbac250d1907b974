package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.IConsumerIrService;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.mitv.ir.IrBlaster;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceModel;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.IrCodeParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.function.BooleanSupplier;

import valdezo.valdezo.R;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceMatchTest {

    private static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static int row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView row = (TextView) list.getAdapter().getView(i, null, list);
            if (text.contentEquals(row.getText())) {
                return i;
            }
        }
        return -1;
    }

    /** TV: type, brand, two confirmed keys (each sent to the IR blaster), name, saved with its codes. */
    @Test
    public void addsTvThroughTypeBrandMatchAndSave() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowServiceManager.addBinderService(Context.CONSUMER_IR_SERVICE, IConsumerIrService.class, new IrBlaster());
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));

        AddDeviceActivityV52 add = Robolectric.buildActivity(AddDeviceActivityV52.class).setup().get();
        ListView types = (ListView) add.findViewById(R.id.ir_devices_listview);
        await(() -> row(types, "Amplifier") >= 0);
        types.getAdapter().getView(row(types, "TV"), null, types).performClick();

        BrandListActivity brands = next(add, BrandListActivity.class);
        ListView brandList = (ListView) brands.findViewById(R.id.ir_brand_listview);
        await(() -> row(brandList, "Sunvia") >= 0);
        brandList.performItemClick(null, row(brandList, "Sunvia"), 0);

        MatchIRActivityV52 match = next(brands, MatchIRActivityV52.class);
        await(() -> match.matchTree != null);
        match.findViewById(R.id.match_button).performClick();
        match.findViewById(R.id.btn_yes).performClick();
        match.findViewById(R.id.match_button).performClick();
        match.findViewById(R.id.btn_yes).performClick();
        assertEquals(2, IrBlaster.SENT.size());
        assertEquals(38000, IrBlaster.SENT.get(0).frequency);

        EditDeviceActivity edit = next(match, EditDeviceActivity.class);
        TextView name = (TextView) edit.findViewById(R.id.edit_name);
        await(() -> edit.findViewById(R.id.btn_save).isEnabled());
        assertEquals("SunviaTV", name.getText().toString());
        edit.findViewById(R.id.btn_save).performClick();

        DeviceModel saved = DeviceRegistry.DeviceManager.getInstance().getDevices().get(0);
        assertEquals("SunviaTV", saved.name);
        assertEquals(1, saved.getType());
        IrCodeParser.IrCodes codes = IrCodeParser.INSTANCE.parse(new JSONObject(saved.codeData));
        assertArrayEquals(codes.keys.get("power").getPattern(), IrBlaster.SENT.get(0).pattern);
        assertArrayEquals(codes.keys.get("vol+").getPattern(), IrBlaster.SENT.get(1).pattern);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
    }
}
