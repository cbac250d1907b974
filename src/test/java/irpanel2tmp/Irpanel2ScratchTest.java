package irpanel2tmp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.IConsumerIrService;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.mitv.ir.IrBlaster;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceModel;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceRecord;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.panel.*;
import com.xiaomi.mitv.phone.remotecontroller.utils.ConnectionUtil;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.*;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.VerticalRulerWidget;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.ArrayList;

import valdezo.valdezo.R;

@RunWith(RobolectricTestRunner.class)
public class Irpanel2ScratchTest {
    static String codes(String... keys) throws Exception {
        JSONObject k = new JSONObject();
        for (int i = 0; i < keys.length; i++) k.put(keys[i], new JSONArray(new int[] {9000, 4500, 100 + i}));
        return new JSONObject().put("frequency", 38000).put("keys", k).toString();
    }

    Activity open(Class<? extends Activity> c, int type, String codeData) {
        DeviceRecord r = new DeviceRecord();
        r.deviceType = type;
        DeviceModel d = new DeviceModel("D", 101, r);
        d.codeData = codeData;
        DeviceRegistry.DeviceManager.getInstance().addDevice(d);
        Activity a = Robolectric.buildActivity(c, new Intent().putExtra("id", d.id)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    int last() { return IrBlaster.SENT.get(IrBlaster.SENT.size() - 1).pattern[2]; }

    @Test
    public void all() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowServiceManager.addBinderService(Context.CONSUMER_IR_SERVICE, IConsumerIrService.class, new IrBlaster());
        ConnectionUtil.setPrivacyState(app, 1);
        DeviceRegistry.DeviceManager.getInstance().setDevices(new ArrayList<>());
        String c = codes("power", "vol+", "vol-", "up", "ok", "play", "menu", "shutter", "MODE", "tempIncSpecial", "zoom_up", "back");
        Activity a = open(CameraIRActivity.class, 13, c);
        a.findViewById(R.id.rc_camera_imageview).performClick(); assertEquals(107, last());
        a = open(AudioRCActivity.class, 8, c);
        a.findViewById(R.id.btn_menu).performClick(); assertEquals(106, last());
        a = open(DVDRCActivity.class, 4, c);
        a.findViewById(R.id.rc_dvd_v5_play_imageview).performClick(); assertEquals(105, last());
        assertFalse(a.findViewById(R.id.rc_dvd_v5_eject_textbuttonwidget).isEnabled());
        a.findViewById(R.id.btn_ok).performClick(); assertEquals(104, last());
        a = open(BoxRCIRActivity.class, 12, c);
        a.findViewById(R.id.btn_power).performClick(); assertEquals(100, last());
        a.findViewById(R.id.btn_dpad_up).performClick(); assertEquals(103, last());
        a = open(VOHRCActivity.class, 10, c);
        a.findViewById(R.id.btn_power).performClick(); assertEquals(100, last());
        a.findViewById(R.id.btn_back).performClick(); assertEquals(111, last());
        assertTrue(a.findViewById(R.id.btn_extra_keys).isEnabled());
        a = open(ACRCActivity.class, 3, c);
        a.findViewById(R.id.ac_command_heat_up).performClick(); assertEquals(109, last());
        a.findViewById(R.id.ac_command_model).performClick(); assertEquals(108, last());
        System.out.println("AC degree " + ((TextView) a.findViewById(R.id.ac_state_degree)).getText()
            + " mode " + ((TextView) a.findViewById(R.id.ac_state_mode)).getText());
        // widgets inflate
        a.setContentView(R.layout.match_icon);
        new NumberPadV5(a, null); new OrientationDotView(a, null); new ThumbPadV2(a, null); new TouchPad(a, null);
        new RCTitleBarV2(a, null); new SpeechVolumeView(a, null); new MatchCardsWidget(a, null); new VerticalRulerWidget(a, null);
        IREdgeSwitcherWidget e = new IREdgeSwitcherWidget(a, null);
        IRDownUpWidget w = new IRDownUpWidget(a, null); w.init(); w.setTitle(R.string.volume);
    }
}
