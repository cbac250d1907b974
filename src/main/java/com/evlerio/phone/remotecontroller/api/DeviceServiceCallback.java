/*
 * Receives device discovery events from a remote service over binder, mirrors them into a
 * DeviceHandler's device list and passes each one on to that handler's listener. The add, remove,
 * update and delete methods check deviceHandler on the binder thread, then post their work to this
 * object's handler. List changes are made while holding the lock on manager.devices, and listener
 * calls are posted again to manager.handler. Removal matches devices by mac, deletion matches by
 * name, and an update replaces the stored entry that has the same mac. Service lists and wake
 * events are only logged.
 */
package com.evlerio.phone.remotecontroller.api;

import android.os.Handler;
import android.os.Parcel;
import android.os.RemoteException;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.log.Logger;
import com.evlerio.remotecontroller.phone.aidl.IDeviceServiceCallback;

public class DeviceServiceCallback extends IDeviceServiceCallback.Stub {
    private static final String TAG = "DSC";

    // Callbacks arrive on a binder thread; the handler posts them to the
    // thread that created this object
    private Handler handler = new Handler();

    /**
     * Public and null until something assigns it; an add, remove, update or delete event that
     * arrives while it is null is logged and dropped, not queued for later.
     */
    public DeviceHandler deviceHandler = null;

    private void setDeviceHandler(DeviceHandler deviceHandler) {
        this.deviceHandler = deviceHandler;
    }

    @Override
    public final void onDeviceAdded(final ParcelDeviceData device)
            throws RemoteException {
        Logger.trace();

        // The check runs on the binder thread before posting; the posted runnable reads the field
        // again when it runs.
        if (deviceHandler == null) {
            Logger.error(TAG, "device handler is not available");
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.trace();
                    // device types 207 and 604 get client type 1
                    if (device.deviceType == 207
                            || device.deviceType == 604) {
                        device.clientType = 1;
                    }
                    // The same received object is handed over, with clientType possibly changed by
                    // the lines above; the second argument is always false on this path.
                    deviceHandler.addDevice(device, false);
                }
            });
        }
    }

    @Override
    public final void serviceInform(ParcelDeviceData[] services)
            throws RemoteException {
        Logger.trace();

        // Writes one trace per entry and does nothing else with the array, so an empty array logs
        // nothing here.
        for (int i = 0; i < services.length; i++) {
            Logger.trace();
        }
    }

    @Override
    public final void onDeviceRemoved(final ParcelDeviceData device)
            throws RemoteException {
        Logger.trace();

        if (deviceHandler == null) {
            Logger.error(TAG, "device handler is not available");
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.trace();
                    // Local finals let the inner runnable posted to manager.handler capture the
                    // manager and device as they were when this runnable ran.
                    final DeviceHandler manager = deviceHandler;
                    final ParcelDeviceData data = device;
                    Logger.trace();
                    // The lookup happens outside the lock and only the removal is locked; when no
                    // device has this mac, nothing is removed but the listener is still told.
                    ParcelDeviceData existing = manager.findDeviceByMac(data.mac);
                    if (existing != null) {
                        synchronized (manager.devices) {
                            manager.devices.remove(existing);
                        }
                    }
                    // The listener is checked here but read again when the posted runnable runs,
                    // after this runnable has returned.
                    if (manager.listener != null) {
                        manager.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                manager.listener.onDeviceRemoved(data);
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public final void onDeviceUpdated(final ParcelDeviceData device)
            throws RemoteException {
        Logger.trace();

        if (deviceHandler == null) {
            Logger.error(TAG, "device handler is not available");
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.trace();
                    final DeviceHandler manager = deviceHandler;
                    final ParcelDeviceData data = device;
                    Logger.trace();
                    // A copy replaces any stored entry with the same mac. The listener receives
                    // the original object, not the stored copy.
                    ParcelDeviceData existing = manager.findDeviceByMac(data.mac);
                    // For example, a stored entry with mac A is swapped for a fresh copy of the
                    // incoming data; when no entry with that mac exists, the copy is simply
                    // appended.
                    ParcelDeviceData copy = new ParcelDeviceData(data);
                    // Doing the remove and the add in one locked block means other code that locks
                    // manager.devices never sees the list without this device.
                    synchronized (manager.devices) {
                        if (existing != null) {
                            manager.devices.remove(existing);
                        }
                        manager.devices.add(copy);
                    }
                    if (manager.listener != null) {
                        manager.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                manager.listener.onDeviceUpdated(data);
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public final void onDeviceDeleted(final ParcelDeviceData device)
            throws RemoteException {
        Logger.trace();

        if (deviceHandler == null) {
            Logger.error(TAG, "device handler is not available");
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.trace();
                    final DeviceHandler manager = deviceHandler;
                    final ParcelDeviceData data = device;
                    Logger.trace();
                    // Matching uses the name here, not the mac as in onDeviceRemoved; if several
                    // devices share a name, only the one findDeviceByName returns is removed.
                    ParcelDeviceData existing = manager.findDeviceByName(data.name);
                    if (existing != null) {
                        synchronized (manager.devices) {
                            manager.devices.remove(existing);
                        }
                    }
                    if (manager.listener != null) {
                        manager.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                manager.listener.onDeviceDeleted(data);
                            }
                        });
                    }
                }
            });
        }
    }

    /** A TV that is off but can be woken: only logged, the list holds TVs that are on. */
    @Override
    public final void onWolDeviceAdded(ParcelDeviceData device) throws RemoteException {
        Logger.trace();
    }

    @Override
    public final void onWolDeviceRemoved(ParcelDeviceData device) throws RemoteException {
        Logger.trace();
    }

    /**
     * A RemoteException from the generated dispatch is printed and turned into a false result,
     * while a RuntimeException is logged and rethrown to the binder layer.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply,
                              int flags) {
        boolean ret = false;
        try {
            try {
                ret = super.onTransact(code, data, reply, flags);
            } catch (RemoteException e) {
                e.printStackTrace();
                ret = false;
            }
        } catch (RuntimeException e) {
            Logger.error(TAG, "Unexpected remote exception" + e.toString());
            throw e;
        }

        return ret;
    }

}
