/*
 * Declares the photo send service as a binder interface, with an int result from most calls.
 * startPhotoSend takes the target host and port plus maxWidth and maxHeight, and stopSender ends
 * sending. A photo goes either whole, through sendPhotoBytes, or as a block transfer that
 * startBlockTransfer opens with a total length and receiveBlock then feeds slice by slice. Results
 * go to the one callback set by registerCallback, and unregisterCallback takes no argument.
 */
package com.evlerio.airkan.photosend.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The photo send service: sends images to a TV's photo port. Written by hand; in-process, so
 * {@link Stub#asInterface} hands out the local object.
 */
public interface IPhotoSendService extends IInterface {
    int startPhotoSend(String host, int port, int maxWidth, int maxHeight) throws RemoteException;

    int stopSender() throws RemoteException;

    int setPhotoParams(String photoPath, int handle, int degree, boolean handling, boolean isLastBlock,
            boolean isChanged) throws RemoteException;

    int sendPhotoBytes(String photoName, byte[] photodata, int handle, int format, boolean changed,
            boolean isLastBlock) throws RemoteException;

    void registerCallback(IPhotoSendServiceCallback callback) throws RemoteException;

    void unregisterCallback() throws RemoteException;

    void startBlockTransfer(String photoPath, int degree, int flipMode, int handle, int length, boolean changed,
            boolean isLastBlock) throws RemoteException;

    int receiveBlock(byte[] buffer, int offset, int length) throws RemoteException;

    abstract class Stub extends Binder implements IPhotoSendService {
        private static final String DESCRIPTOR = "com.evlerio.airkan.photosend.aidl.IPhotoSendService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPhotoSendService asInterface(IBinder binder) {
            // Returns null for a null binder, and for any binder with no local object registered
            // under DESCRIPTOR by the Stub constructor.
            return binder == null ? null : (IPhotoSendService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
