package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.os.Bundle;

import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseListener;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceModel;

/**
 * Base of the IR remote panels: the device comes from the int extra "id" (mDevice, null when
 * there is no such device), then the panel's layout is set, setupViews and initViews run, and the
 * panel's listener hears that the device's data is there.
 */
public abstract class BaseIRRCActivityV3 extends BaseActivity {
    protected DeviceModel mDevice;

    protected abstract int getLayoutId();

    protected abstract DatabaseListener createCallbacks();

    /** Styles the action bar; runs after the layout is set. */
    public void setupViews() {
    }

    /** Looks the panel's views up; runs after setupViews. */
    protected void initViews() {
        if (mDevice != null) {
            setTitle(mDevice.name);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDevice = DeviceRegistry.DeviceManager.getInstance().getDevice(getIntent().getIntExtra("id", -1));
        setContentView(getLayoutId());
        setupViews();
        initViews();
        DatabaseListener listener = createCallbacks();
        if (listener != null) {
            if (mDevice != null) {
                listener.onLoaded();
            } else {
                listener.onLoadFailed();
            }
        }
    }
}
