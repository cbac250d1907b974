/*
 * Declares the single notification that the media service sends when it connects to a TV, carrying
 * that device's data. Stub supplies the binder identity, and implementations subclass it and fill
 * in onDeviceConnected.
 */
package com.evlerio.airkan.phone.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;

/**
 * Told of the TV the media service connected to. Written by hand; in-process, so
 * {@link Stub#asInterface} hands out the local object.
 */
public interface IDeviceServiceCallback extends IInterface {
    void onDeviceConnected(ParcelDeviceData device) throws RemoteException;

    abstract class Stub extends Binder implements IDeviceServiceCallback {
        private static final String DESCRIPTOR = "com.evlerio.airkan.phone.aidl.IDeviceServiceCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDeviceServiceCallback asInterface(IBinder binder) {
            // Returns null for a null binder, and for any binder with no local object registered
            // under DESCRIPTOR by the Stub constructor.
            return binder == null ? null : (IDeviceServiceCallback) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
