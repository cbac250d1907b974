/*
 * Declares the device-list events as a local Binder interface. They cover TVs found, lost, updated
 * and deleted, a whole list at once through serviceInform, and the onWol pair for adding and
 * removing devices.
 */
package com.evlerio.remotecontroller.phone.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;

/**
 * Told of the TVs the remote-control client service finds, loses and can wake. Written by hand like the callbacks beside it; it runs in the app's own process, so
 * {@link Stub#asInterface} hands out the local object.
 */
public interface IDeviceServiceCallback extends IInterface {

    void onDeviceAdded(ParcelDeviceData device) throws RemoteException;

    void onDeviceRemoved(ParcelDeviceData device) throws RemoteException;

    void onDeviceUpdated(ParcelDeviceData device) throws RemoteException;

    void onDeviceDeleted(ParcelDeviceData device) throws RemoteException;

    void serviceInform(ParcelDeviceData[] services) throws RemoteException;

    void onWolDeviceAdded(ParcelDeviceData device) throws RemoteException;

    void onWolDeviceRemoved(ParcelDeviceData device) throws RemoteException;

    abstract class Stub extends Binder implements IDeviceServiceCallback {
        private static final String DESCRIPTOR = "com.evlerio.remotecontroller.phone.aidl.IDeviceServiceCallback";

        public Stub() {
            // attachInterface records this object under DESCRIPTOR, which is what lets
            // queryLocalInterface in asInterface find it.
            attachInterface(this, DESCRIPTOR);
        }

        public static IDeviceServiceCallback asInterface(IBinder binder) {
            // A null binder gives null. A binder with no local interface for DESCRIPTOR also gives
            // null, since no proxy is built here.
            return binder == null ? null : (IDeviceServiceCallback) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
