/*
 * Panel with a power key, five key slots and an extra-key dialog, filled from the device model's
 * key names whenever the database listener reports loaded data. refreshKeys removes the power key
 * from the list, sorts the rest, puts the first keys into slots and the remainder into the
 * dialog's pad. onClick sends a slot's command, or opens the dialog for the overflow slot.
 * initViews must run before refreshKeys, since it creates the slot array and the pad.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.panel;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseListener;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5.KeyNameComparator;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.ExtraKeyDialog;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.ExtraKeyPad;
import com.xiaomi.mitv.phone.remotecontroller.utils.KeyNameFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import valdezo.valdezo.R;

/**
 * 简单红外面板：电源键加五个按键位，其余按键放入扩展键盘
 */
public class BaseSimpleIRActivity extends LightBaseIRRCActivity {
    private final String logTag = "BaseSimpleIRActivity";
    private View[] keyViews;
    private List<String> commandNames;
    /**
     * Number of slot views; keyViews holds exactly this many.
     */
    private final int slotCount = 5;
    protected ImageView bigImage;
    private ExtraKeyDialog extraKeyDialog;
    private ExtraKeyPad extraKeyPad;
    private List<String> extraKeys = new ArrayList<>();

    /**
     * Refreshes the slots each time data is loaded, including after an upgrade; load failures are
     * ignored.
     */
    private DatabaseListener dbListener = new DatabaseListener() {
        @Override
        public void onLoaded() {
            refreshKeys();
        }

        @Override
        public void onLoadFailed() {

        }
    };

    @Override
    protected final DatabaseListener createDatabaseListener() {
        return dbListener;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.ir_panel_activity_rc_light;
    }

    @Override
    protected void initViews() {
        super.initViews();
        findViewById(R.id.command_power).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Power is sent by name through the device model; the pressed look is set only
                    // if the send does not throw, and errors are only printed.
                    deviceModel.sendCommand("power");
                    View view = findViewById(R.id.command_power_img);
                    if (view != null) {
                        view.setPressed(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        bigImage = (ImageView) findViewById(R.id.big_image);

        keyViews = new View[slotCount];
        keyViews[0] = findViewById(R.id.btn_1);
        keyViews[1] = findViewById(R.id.btn_2);
        keyViews[2] = findViewById(R.id.btn_3);
        keyViews[3] = findViewById(R.id.btn_4);
        keyViews[4] = findViewById(R.id.btn_5);

        extraKeyDialog = new ExtraKeyDialog(this);
        extraKeyPad = extraKeyDialog.getKeyPad();
    }

    public final void refreshKeys() {
        if (deviceModel != null) {
            commandNames = deviceModel.getKeySet().getKeyNames();

            // 移除全局电源键
            Iterator<String> it = commandNames.iterator();
            while (it.hasNext()) {
                String origKey = it.next();
                // Removed from the list because power has its own button.
                if (origKey.equals("power")) {
                    it.remove();
                }
            }
            Collections.sort(commandNames, new KeyNameComparator());

            extraKeys.clear();
            // Slots beyond the number of keys keep their previous text, tag and state.
            for (int i = 0; i < commandNames.size(); ++i) {
                String origKey = commandNames.get(i);
                String realKey = KeyNameFormatter.format(origKey);
                // With five or fewer keys each gets its own slot; with more, the fifth slot
                // becomes the extra-keys button and keys from index 4 on go to the pad. E.g. 7
                // keys: slots 1-4 show keys 0-3, and slot 5 opens the pad holding keys 4, 5 and 6.
                if (i < 4) {
                    TextView btn = (TextView) keyViews[i];
                    btn.setText(realKey);
                    btn.setTag(origKey);
                    btn.setEnabled(true);
                } else if (i == 4) {
                    TextView btn = (TextView) keyViews[i];
                    if (commandNames.size() == 5) {
                        btn.setText(realKey);
                        btn.setTag(origKey);
                    } else {
                        btn.setText(getString(R.string.extra_keys));
                        // A null tag marks this slot as the overflow button for onClick.
                        btn.setTag(null);
                        extraKeys.add(origKey);
                    }
                    btn.setEnabled(true);
                } else {
                    extraKeys.add(origKey);
                }
            }

            extraKeyPad.setExtraKeys(extraKeys);
            extraKeyPad.setOnKeyClickListener(new ExtraKeyPad.ExtraKeyClickListener() {
                @Override
                public void onKeyClick(String key) {
                    deviceModel.sendCommand(key);
                }
            });
        }
    }

    /**
     * Slot click handler: the tag set by refreshKeys is the raw command name, and a null tag opens
     * the extra-key dialog.
     */
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag == null) {
            extraKeyDialog.show(this);
        } else {
            String cmd = (String) tag;
            deviceModel.sendCommand(cmd);
        }
    }
}
