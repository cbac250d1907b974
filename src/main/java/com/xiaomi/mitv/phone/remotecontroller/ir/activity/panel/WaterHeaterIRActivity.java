/*
 * Drives an IR panel for a water heater with a power button, temperature up/down buttons and a
 * dialog of the remaining keys. setupActionBar finds the views and creates the dialog once. When
 * the key database loads, refreshKeys binds the temperature keys to their buttons by tagging them
 * and routes everything else into the dialog. The shared onClick then sends a tagged button's tag
 * as the key name, or opens the dialog for an untagged view. All keys are sent through controller.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.panel;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseListener;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.LPImageView;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.ExtraKeyDialog;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.ExtraKeyPad;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import valdezo.valdezo.R;

public class WaterHeaterIRActivity extends LightBaseIRRCActivity implements View.OnClickListener {
    protected ImageView icon;
    private final String TAG = "WaterHeaterIRActivity";
    private TextView extraButton;
    private LPImageView heatDownButton;
    private LPImageView heatUpButton;
    private List<String> keys;
    private ExtraKeyPad extraKeyPad;
    private ExtraKeyDialog keyPanel;
    private List<String> sortedKeys = new ArrayList<String>();

    private void openWeather() {
        Intent intent = getPackageManager().getLaunchIntentForPackage("com.miui.weather2");
        if (intent != null) {
            startActivity(intent);
        }
    }

    private DatabaseListener dbListener = new DatabaseListener() {
        @Override
        public final void onLoaded() {
            WaterHeaterIRActivity.this.refreshKeys();
        }

        @Override
        public final void onLoadFailed() {}
    };

    @Override
    protected final DatabaseListener getDatabaseListener() {
        return this.dbListener;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.ir_panel_activity_water_heater;
    }

    @Override
    protected final void setupActionBar() {
        super.setupActionBar();
        // The image is marked pressed only after a successful send; an exception from the send is
        // printed and the image is left alone.
        findViewById(R.id.command_power).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                try {
                    WaterHeaterIRActivity.this.controller.send("power");
                    View imageView = WaterHeaterIRActivity.this.findViewById(R.id.command_power_img);
                    if (imageView != null) {
                        imageView.setPressed(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        this.heatUpButton = (LPImageView) findViewById(R.id.wh_command_heat_up);
        this.heatDownButton = (LPImageView) findViewById(R.id.wh_command_heat_down);
        this.extraButton = (TextView) findViewById(R.id.wh_command_extra);

        // One dialog is created here and reused; refreshKeys fills its key pad and the heat
        // buttons found above, so this method has to run before refreshKeys.
        keyPanel = new ExtraKeyDialog(this);
        extraKeyPad = keyPanel.getKeyPad();
    }

    public final void refreshKeys() {
        if (this.controller != null) {
            this.keys = this.controller.getKeys().getKeyNames();
            // Iterator removal drops every "power" entry, not just the first, so power appears
            // only on its own button.
            Iterator it = this.keys.iterator();
            while (it.hasNext()) {
                if (((String) it.next()).equals("power")) {
                    it.remove();
                }
            }
            // The tag is what onClick later sends; if the device lacks the key, the button is
            // disabled instead of bound.
            if (this.keys.contains("temperature_down")) {
                this.heatDownButton.setTag("temperature_down");
                this.heatDownButton.setOnClickListener(this);
                this.keys.remove("temperature_down");
            } else {
                this.heatDownButton.setEnabled(false);
            }
            if (this.keys.contains("temperature_up")) {
                this.heatUpButton.setTag("temperature_up");
                this.heatUpButton.setOnClickListener(this);
                this.keys.remove("temperature_up");
            } else {
                this.heatUpButton.setEnabled(false);
            }
            this.keys.remove("power");

            // With no keys left, the extra button gets no listener and is not enabled here.
            if (this.keys.size() > 0) {
                Collections.sort(this.keys, new KeyNameComparator());
                this.extraKeyPad.setExtraKeys(this.keys);
                this.extraKeyPad.setOnKeyClickListener(new ExtraKeyPad.ExtraKeyClickListener() {
                    @Override
                    public final void onKeyClick(String key) {
                        WaterHeaterIRActivity.this.controller.send(key);
                    }
                });
                this.extraButton.setOnClickListener(this);
                this.extraButton.setEnabled(true);
            }
        }
    }

	@Override
	public void onClick(View v) {
		// Only the heat buttons carry a tag, so an untagged view is taken to be the extra button;
		// a tag must be a String or the cast fails.
		final Object tag = v.getTag();
		if (tag == null) {
			keyPanel.show(this);
		} else
		{
			String k = (String)tag;
			LogUtil.trace();
			controller.send(k);
		}
	}
}
