/*
 * Builds an IR remote panel with fixed buttons plus a dialog of extra keys. When the key database
 * loads, keyListener binds the menu, back, volume and d-pad buttons to key names. initViews reads
 * the device's key set, drops names that already have a dedicated button, and sorts the rest into
 * extraKeys for the dialog. Power is toggled through a locally tracked on/off guess that prefers
 * discrete on and off keys. Keys are sent by name through deviceModel.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.panel;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseListener;
import com.xiaomi.mitv.phone.remotecontroller.ir.data.model.KeySet;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.ExtraKeyDialog;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.ExtraKeyPad;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import valdezo.valdezo.R;

public class VOHRCActivity extends LightBaseIRRCActivity {

    private static final String TAG = "VOHRCActivity";

    List<String> extraKeys;

    /**
     * Handed to the base class through getDatabaseListener; a failed load does nothing, so the
     * default buttons are then left unbound by this class.
     */
    private DatabaseListener keyListener = new DatabaseListener() {
        @Override
        public final void onLoaded() {
            VOHRCActivity.this.bindDefaultKeys();
        }

        @Override
        public final void onLoadFailed() {}
    };
    private List<String> keyNames;
    private List<TextView> keyViews;

    /**
     * Exceptions from sendKey are printed and swallowed, so a bad key never takes down the
     * activity.
     */
    public void btnClick(View view) {
        try {
            sendKey(view.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Guess of the device's power state: initViews resets it to false and only togglePower flips
     * it, so it drifts if the device is switched some other way.
     */
    boolean powerOn;

    private void sendKey(String keyName) {
        deviceModel.sendKey(keyName);
    }

    private void bindDefaultKeys() {
        bindKey(new BaseIRRCActivity.KeyBinding(R.id.btn_menu, "menu"));
        bindKey(new BaseIRRCActivity.KeyBinding(R.id.btn_back, "back"));

        bindKey(new BaseIRRCActivity.KeyBinding(R.id.btn_volume_up, "vol+"));
        bindKey(new BaseIRRCActivity.KeyBinding(R.id.btn_volume_down, "vol-"));

        bindKey(new BaseIRRCActivity.KeyBinding(R.id.btn_dpad_up, "up"));
        bindKey(new BaseIRRCActivity.KeyBinding(R.id.btn_dpad_down, "down"));
        bindKey(new BaseIRRCActivity.KeyBinding(R.id.btn_dpad_left, "left"));
        bindKey(new BaseIRRCActivity.KeyBinding(R.id.btn_dpad_right, "right"));
        bindKey(new BaseIRRCActivity.KeyBinding(R.id.btn_ok, "ok"));

    }

    /**
     * A new dialog is built on each open and fed extraKeys as filled by initViews; tapping a key
     * sends its name unchanged through sendKey.
     */
    private void showExtraKeysPanel() {



        ExtraKeyDialog dialog = new ExtraKeyDialog(getBaseContext());
        dialog.getKeyPad().setExtraKeys(extraKeys);
        dialog.getKeyPad().setOnKeyClickListener(new ExtraKeyPad.ExtraKeyClickListener() {
            @Override
            public final void onKeyClick(String key) {
                sendKey(key);
            }
        });
        dialog.show(this);

    }

    @Override
    protected final int getLayoutId() {
        return R.layout.ir_panel_activity_voh;
    }

    @Override
    protected final DatabaseListener getDatabaseListener() {
        return keyListener;
    }

    @SuppressLint("ResourceAsColor")
	@Override
    protected final void initViews() {
        super.initViews();
        // Recreated on each initViews call, so extra keys from an earlier setup never pile
        // up.
        extraKeys = new ArrayList<String>();

        powerOn = false;
        findViewById(R.id.btn_power).setOnClickListener(v -> togglePower());
        // A missing key set yields an empty list, so the removals below find nothing and the
        // extra-keys button ends up disabled.
        KeySet keyInfo = deviceModel.getKeySet();
        if (keyInfo == null) {
            keyNames = Collections.emptyList();
        } else {
            keyNames = keyInfo.getKeyNames();
        }
        LogUtil.log(TAG, "All key name = " + keyNames.toString());
        // These names already have their own buttons, so they are kept out of the extra-keys
        // dialog; List.remove drops only the first match of each name.
        keyNames.remove("vol+");
        keyNames.remove("vol-");
        keyNames.remove("power");
        keyNames.remove("up");
        keyNames.remove("down");
        keyNames.remove("left");
        keyNames.remove("right");
        keyNames.remove("ok");

        // Back is bound in bindDefaultKeys either way, but its button is only enabled when the
        // device actually has a "back" key.
        View backTV = findViewById(R.id.btn_back);
        if (keyNames.contains("back")) {
            backTV.setEnabled(true);
        } else {
            backTV.setEnabled(false);
        }

        keyNames.remove("back");

        View extraKey = findViewById(R.id.btn_extra_keys);
        // Example: remaining keys [video, guide, mute] sort to [mute, video, guide], and the extra
        // button is enabled.
        if (keyNames.size() > 0) {
            Collections.sort(keyNames, new ExtraKeyComparator());
            extraKeys.addAll(keyNames);
            extraKey.setEnabled(true);
        } else {
            extraKey.setEnabled(false);
        }

        extraKey.setOnClickListener(v -> showExtraKeysPanel());
    }

    /**
     * Example: the first tap on a device without an "on" key sends "power" and sets powerOn to
     * true; the next tap sends "off" if the device has it, otherwise "power" again.
     */
    private void togglePower() {
        if (powerOn) {
            if( deviceModel.hasKey("off")) {
                deviceModel.sendKey("off");
            } else {
                deviceModel.sendKey("power");
            }
        } else {
            if (deviceModel.hasKey("on")) {
                deviceModel.sendKey("on");
            } else {
                deviceModel.sendKey("power");
            }
        }

        powerOn = !powerOn;
    }

    /**
     * Orders the listed names by their position in zoomOrder and ranks every other name 10000,
     * after all of them; unlisted names compare equal, and since Collections.sort is stable they
     * keep their incoming order.
     */
    private final class ExtraKeyComparator implements Comparator {
        String[] zoomOrder = {
                "zoom_down", "zoom_up", "input", "mute", "video"};
        HashMap<String, Integer> orderIndex;
        {
            orderIndex = new HashMap<String, Integer>();
            for (int i = 0; i < zoomOrder.length; i++) {
                orderIndex.put(zoomOrder[i], i);
            }
        }

        @Override
        public final int compare(Object lhs, Object rhs) {
            return compareIndex((String)lhs, (String)rhs);
        }

        private int compareIndex(String lhs, String rhs) {
            int indexLHS = 10000;
            int indexRHS = 10000;
            if (orderIndex.containsKey(lhs))
                indexLHS = orderIndex.get(lhs);
            if (orderIndex.containsKey(rhs))
                indexRHS = orderIndex.get(rhs);
            // Ranks never exceed 10000, so the subtraction cannot overflow. Example: "mute" (3)
            // against "zoom_up" (1) gives 2, placing mute after zoom_up.
            return indexLHS - indexRHS;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
