/*
 * Receives device-connection callbacks from the device service over binder and applies them to a
 * DeviceManager on the thread that created this object. onDeviceConnected moves to that thread
 * through its own handler and records a copy of the device in the manager. It then posts again, to
 * the manager's handler, to notify the listener. onTransact wraps the generated dispatch and turns
 * a RemoteException into a false result.
 */
package com.evlerio.airkan.phone.api;

import android.os.Handler;
import android.os.Parcel;
import android.os.RemoteException;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.airkan.phone.aidl.IDeviceServiceCallback;
import com.evlerio.log.Logger;

public class DeviceServiceCallback extends IDeviceServiceCallback.Stub {
    private static final String TAG = "DSC";
    /**
     * A Handler created with no arguments binds to the Looper of the constructing thread, so that
     * thread must have one.
     */
    private Handler handler = new Handler();
    DeviceManager manager = null;

    private void setManager(DeviceManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onDeviceConnected(final ParcelDeviceData device) throws RemoteException {
        Logger.d(TAG, "onDeviceConnected");
        // Checked on the binder thread before posting; the runnable reads the field again when it
        // runs.
        if (manager == null) {
            Logger.e(TAG, "video manager not available");
        } else {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    Logger.d(TAG, "to call addDevice");
                    final DeviceManager deviceManager = DeviceServiceCallback.this.manager;
                    final ParcelDeviceData data = device;
                    if (data == null) {
                        Logger.e("ADM", "not valid device");
                    } else {
                        // The manager's list and connectedDevice hold a copy, while the listener
                        // is given the original parcel object.
                        ParcelDeviceData connected = new ParcelDeviceData(data);
                        deviceManager.devices.add(connected);
                        deviceManager.connectedDevice = connected;
                        Logger.trace();
                        if (deviceManager.listener != null) {
                            // notify the listener on the manager's handler
                            deviceManager.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    deviceManager.listener.onDeviceAdded(data);
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean onTransact(int arg0, Parcel arg1, Parcel arg2, int arg3) {
        try {
            boolean ret = false;
            try {
                ret = super.onTransact(arg0, arg1, arg2, arg3);
            } catch (RemoteException e) {
                e.printStackTrace();
                ret = false;
            }
            return ret;
        } catch (RuntimeException e) {
            Logger.e(TAG, "Unexpected remote exception" + e.toString());
            throw e;
        }

    }

}
