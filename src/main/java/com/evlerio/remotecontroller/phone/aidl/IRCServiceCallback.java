/*
 * Declares the session events the client service reports: video ready, stopped, state changed, and
 * replies to sent keys and play controls carrying a serial number, result and message. It also
 * covers remote errors, connect status per session, and input-method control from the TV.
 */
package com.evlerio.remotecontroller.phone.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Told of the remote-control session: connect status, errors, the TV's input method. Written by hand like the callbacks beside it; it runs in the app's own process, so
 * {@link Stub#asInterface} hands out the local object.
 */
public interface IRCServiceCallback extends IInterface {

    void onVideoReady() throws RemoteException;

    void onStopped() throws RemoteException;

    void onStateChanged() throws RemoteException;

    void onSendKeyResponse(int serialNum, byte keyCode, int result, String msg) throws RemoteException;

    void onPlayControlResponse(int serialNum, byte ctrlType, int result, String msg) throws RemoteException;

    void onRemoteError(String error) throws RemoteException;

    void onConnectStatus(int sessionId, int errorCode) throws RemoteException;

    void onImeControl(int ctrl, String info) throws RemoteException;

    abstract class Stub extends Binder implements IRCServiceCallback {
        private static final String DESCRIPTOR = "com.evlerio.remotecontroller.phone.aidl.IRCServiceCallback";

        public Stub() {
            // Registers this object under DESCRIPTOR so that asInterface finds it through
            // queryLocalInterface.
            attachInterface(this, DESCRIPTOR);
        }

        public static IRCServiceCallback asInterface(IBinder binder) {
            // A null binder, or one with no local interface, gives null; no proxy is built for
            // other processes.
            return binder == null ? null : (IRCServiceCallback) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
