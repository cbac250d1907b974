/*
 * Picks and connects a TV device once the Airkan client is ready, and tracks a loading indicator
 * that the subclass supplies. The target name comes from the "name" intent extra read in onCreate.
 * If that extra is missing, onAirkanReady takes the name of the current device or of the first
 * listed device. The loadingShown flag pairs showLoadingView with hideLoadingView so that each has
 * effect only once per cycle.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.RCLoadingViewV2;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

import java.util.List;

import valdezo.valdezo.R;

public abstract class BaseMilinkActivity extends MilinkActivity {

    public static final String TAG = "BaseMilinkActivity";

    public static final String EXTRA_NAME = "name";

    private String deviceName;
    /**
     * True between a showLoadingView that got past its guard and the next effective
     * hideLoadingView.
     */
    private boolean loadingShown = false;


    public abstract RCLoadingViewV2 getLoadingView();

    @Override
    protected final String getActivityTag() {
        return TAG;
    }

    private String getDeviceName() {
        return deviceName;
    }

    /**
     * Shows the loading view at most once until hideLoadingView hides it. Does nothing when
     * getLoadingView returns null.
     */
    private void showLoadingView() {
        if (loadingShown == true || getLoadingView() == null) {
            return;
        }

        loadingShown = true;
        RCLoadingViewV2 loadingView = getLoadingView();
        getResources().getString(R.string.loading_hint);
        loadingView.showLoading();
    }

    /**
     * Counterpart of showLoadingView. Hides the loading view only while it is shown, so
     * repeated calls do nothing.
     */
    private void hideLoadingView() {
        if (loadingShown == false || getLoadingView() == null) {
            return;
        }

        loadingShown = false;
        getLoadingView().hideLoading();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null or empty; onAirkanReady then falls back to the current or first known device.
        deviceName = getIntent().getStringExtra(EXTRA_NAME);
        LogUtil.trace();
    }


    /**
     * There are three cases. A given name is connected with true. With no name but an existing
     * connection, the current device's name is adopted and connect is not called. With no name and
     * no connection, the first listed device is connected with false.
     */
    @Override
    protected final void onAirkanReady() {
        LogUtil.log(TAG, "onAirkanReady(), mDeviceName: " +deviceName);
        if (TextUtils.isEmpty(deviceName)) {
            if (isConnected()) {
                // Only the name is recorded here; the existing connection is kept as it is.
                ParcelDeviceData data = getCurrentDevice();
                deviceName = data.name;
            } else {
                List<ParcelDeviceData> devices = null;
                if (airkanClient != null) {
                    devices = airkanClient.getDeviceList();
                }
                // A null client, an empty list or a null first entry all end here, and deviceName
                // stays empty.
                if (devices!= null && devices.size() > 0 && devices.get(0) != null) {
                    deviceName = devices.get(0).name;
                } else {
                    return;
                }
                connect(deviceName, false);
            }
        } else {
            connect(deviceName, true);
        }
    }
}
