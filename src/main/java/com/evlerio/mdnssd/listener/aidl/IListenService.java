/*
 * Declares the discovery calls in two parallel sets, rc and airkan, each with register, unregister
 * and query; registerCallback, getServices and unregisterCallback default to the rc set. Stub
 * attaches itself under the descriptor string, so asInterface returns the Stub itself when given
 * its binder.
 */
package com.evlerio.mdnssd.listener.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.evlerio.airkan.common.aidl.ParcelService;

import java.util.List;

/**
 * The discovery service: the services of the asked types on the network, and callbacks for them. Written by hand like the callbacks beside it; it runs in the app's own process, so
 * {@link Stub#asInterface} hands out the local object.
 */
public interface IListenService extends IInterface {

    void registerServiceCallback(String type, IServiceDNSCallback callback) throws RemoteException;

    void queryBTService() throws RemoteException;

    void registerRcCallback(List<String> types, IServiceDNSCallback callback) throws RemoteException;

    void unregisterRcCallback() throws RemoteException;

    void queryRcServices(List<ParcelService> services) throws RemoteException;

    void queryAirkanServices(List<ParcelService> services) throws RemoteException;

    void registerAirkanCallback(List<String> types, IServiceDNSCallback callback) throws RemoteException;

    void unregisterAirkanCallback() throws RemoteException;

    /**
     * Routes to the rc set, so an implementation only has to write the rc method.
     */
    default void registerCallback(List<String> types, IServiceDNSCallback callback) throws RemoteException {
        registerRcCallback(types, callback);
    }

    default void getServices(List<ParcelService> services) throws RemoteException {
        queryRcServices(services);
    }

    default void unregisterCallback() throws RemoteException {
        unregisterRcCallback();
    }

    abstract class Stub extends Binder implements IListenService {
        private static final String DESCRIPTOR = "com.evlerio.mdnssd.listener.aidl.IListenService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IListenService asInterface(IBinder binder) {
            // queryLocalInterface yields the object attached under this descriptor and null for a
            // binder with none, such as one from another process; a null binder also gives null.
            return binder == null ? null : (IListenService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
