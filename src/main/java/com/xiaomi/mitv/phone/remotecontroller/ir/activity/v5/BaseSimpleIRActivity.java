/*
 * Runs a generic IR remote screen. initViews binds power, five button views and an extra key
 * dialog. The database listener's onLoaded calls refreshKeys. refreshKeys takes the deviceModel's
 * key names without "power", sorts them, labels and tags the buttons, and gives any overflow to
 * the extra pad. onClick sends a tagged view's key or opens the dialog for an untagged one.
 * initViews is not final, so subclasses can extend it, but refreshKeys depends on the buttons and
 * pad created there.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3.LightBaseIRRCActivityV3;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.ExtraKeyDialog;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.ExtraKeyPad;
import com.xiaomi.mitv.phone.remotecontroller.utils.KeyNameFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import valdezo.valdezo.R;

/**
 * Generic simple-deviceModel remote. It has a power button plus five buttons filled from the deviceModel key
 * list, and overflow goes to an extra key pad.
 */
public class BaseSimpleIRActivity extends LightBaseIRRCActivityV3 {

    private final String TAG = "BaseSimpleIRActivity";

    /**
     * The five slots are cast to TextView in refreshKeys, so btn_1 to btn_5 must be TextViews.
     */
    private View[] buttons;

    private List<String> keys;

    private final int maxButtons = 5;

    protected ImageView bigImage;

    /**
     * Init the views for the layout.
     */
    @Override
    protected void initViews() {
        super.initViews();
        findViewById(R.id.power).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					deviceModel.sendKey("power");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

        bigImage = (ImageView) findViewById(R.id.big_image);

        buttons = new View[maxButtons];

        buttons[0] = findViewById(R.id.btn_1);
        buttons[1] = findViewById(R.id.btn_2);
        buttons[2] = findViewById(R.id.btn_3);
        buttons[3] = findViewById(R.id.btn_4);
        buttons[4] = findViewById(R.id.btn_5);


        keyPadHelper = new ExtraKeyDialog(this);
        extraKeyPad = keyPadHelper.getKeyPad();
    }

    private List<String> extraKeys = new ArrayList<String>();

    private ExtraKeyDialog keyPadHelper;
    private ExtraKeyPad extraKeyPad;

    /**
     * The overflow button has a null tag and opens the dialog; any other tag is sent as the key
     * name.
     */
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag == null) {
            keyPadHelper.show(this);
        } else {
            String keyName = (String) tag;
            deviceModel.sendKey(keyName);
        }
    }

    /**
     * Called when database updated.
     */
    public final void refreshKeys() {

        if (deviceModel != null) {
            // The list is sorted and edited in place.
            keys = deviceModel.getKeySet().getKeyNames();

            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (key.equals("power")) {
                    iterator.remove();
                }
            }

            Collections.sort(keys, new KeyNameComparator());

            // The first buttons show keys directly; when there are more keys than buttons, the last one opens the extra key pad.

            extraKeys.clear();

            // With 5 keys, all five buttons show keys. With 7 keys, buttons 1 to 4 show keys,
            // button 5 shows the extra keys label, and the keys at indices 4, 5 and 6 go to
            // extraKeys. With 3 keys, buttons 4 and 5 are not touched.
            for (int i = 0; i < keys.size(); i++) {
                String key = keys.get(i);
                String keyTitle = KeyNameFormatter.format(key);
                if (i < 4) {
                    TextView view = (TextView) buttons[i];
                    view.setText(keyTitle);
                    view.setTag(key);
                    view.setEnabled(true);
                } else if (i == 4) {
                    TextView view = (TextView) buttons[i];
                    if (keys.size() == maxButtons) {
                        view.setText(keyTitle);
                        view.setTag(key);
                    } else {
                        view.setText(getString(R.string.extra_keys));
                        // The null tag makes onClick open the dialog instead of sending a key.
                        view.setTag(null);
                        extraKeys.add(key);
                    }
                    view.setEnabled(true);
                } else {
                    extraKeys.add(key);
                }
            }
            // The pad is filled on every refresh, including with an empty list.
            extraKeyPad.setExtraKeys(extraKeys);
            extraKeyPad.setOnKeyClickListener(new ExtraKeyPad.ExtraKeyClickListener() {
                @Override
                public void onKeyClick(final String key) {
                    deviceModel.sendKey(key);
                }
            });
        }
    }

    private com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseListener callback = new com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseListener() {

        @Override
        public final void onLoaded() {
            // When database updated, update the keys.
            refreshKeys();
        }

        @Override
        public final void onLoadFailed() {

        }
    };

    @Override
    protected final com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseListener getDatabaseListener() {
        return callback;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_rc_light;
    }
}
