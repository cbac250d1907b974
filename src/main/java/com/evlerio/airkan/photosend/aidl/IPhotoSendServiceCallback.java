/*
 * Declares the notifications of the photo send service. onPhotoData carries a whole photo with its
 * handle and name. onBlockStart announces a block transfer (blocks, handle, length), and
 * onBlockData then carries each block with its index and length. The send outcome for a handle,
 * connection changes and int error codes arrive separately.
 */
package com.evlerio.airkan.photosend.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Told of the photo send service's results: photo data, send results, connection status and
 * errors. Written by hand; in-process, so {@link Stub#asInterface} hands out the local object.
 */
public interface IPhotoSendServiceCallback extends IInterface {
    void onPhotoData(byte[] data, int handle, String name) throws RemoteException;

    void onBlockStart(String name, int blocks, int handle, int length) throws RemoteException;

    void onBlockData(byte[] data, int index, int length) throws RemoteException;

    void onSendResult(boolean result, int handle) throws RemoteException;

    void onConnectionStatus(boolean connected) throws RemoteException;

    void onError(int error) throws RemoteException;

    abstract class Stub extends Binder implements IPhotoSendServiceCallback {
        private static final String DESCRIPTOR = "com.evlerio.airkan.photosend.aidl.IPhotoSendServiceCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPhotoSendServiceCallback asInterface(IBinder binder) {
            // Returns null for a null binder, and for any binder with no local object registered
            // under DESCRIPTOR.
            return binder == null ? null : (IPhotoSendServiceCallback) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
