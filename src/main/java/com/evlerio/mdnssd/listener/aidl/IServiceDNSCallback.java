/*
 * Lists the events a discovery client receives: services resolved, added and removed, Wake-on-LAN
 * devices, and a status text; CallbackRegistry.notify calls onServiceAdded and onServiceRemoved.
 * Stub attaches under its descriptor so asInterface returns the same local object.
 */
package com.evlerio.mdnssd.listener.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.evlerio.airkan.common.aidl.ParcelService;

/**
 * Told of the services discovery finds and loses. Written by hand like the callbacks beside it; it runs in the app's own process, so
 * {@link Stub#asInterface} hands out the local object.
 */
public interface IServiceDNSCallback extends IInterface {

    void onServiceResolved(ParcelService service) throws RemoteException;

    void onServiceAdded(ParcelService service) throws RemoteException;

    void onServiceRemoved(ParcelService service) throws RemoteException;

    void onWolDeviceAdded(ParcelService service) throws RemoteException;

    void onWolDeviceRemoved(ParcelService service) throws RemoteException;

    void onStatus(String status) throws RemoteException;

    abstract class Stub extends Binder implements IServiceDNSCallback {
        private static final String DESCRIPTOR = "com.evlerio.mdnssd.listener.aidl.IServiceDNSCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IServiceDNSCallback asInterface(IBinder binder) {
            // A binder with no local object under this descriptor gives null, as does a null
            // binder.
            return binder == null ? null : (IServiceDNSCallback) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
