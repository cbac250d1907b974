/*
 * Defines the binder contract through which a video playback service calls back into the
 * phone-side app, together with the usual Stub and Proxy pair. A caller holding an IBinder goes
 * through Stub.asInterface. That returns the local object when both sides share a process, and a
 * Proxy otherwise. Each Proxy method writes the interface token and its arguments into a Parcel,
 * makes a blocking transact call with one of the TRANSACTION_ codes, and rethrows any exception
 * carried in the reply. Stub.onTransact reads the same fields back in the same order and
 * dispatches to the abstract method that a subclass implements.
 */
package com.evlerio.airkan.phone.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.evlerio.airkan.common.aidl.video.ParcelQueryData;
import com.evlerio.airkan.common.aidl.video.ParcelReverseRequest;

/**
 * Each method here corresponds to one TRANSACTION_ code in Stub, and any of them can throw
 * RemoteException when the call crosses processes.
 */
public interface IVideoServiceCallback extends IInterface {
    /**
     * Called when the service has a new status for us.
     */
    void onStatus(int sessionId, int status) throws RemoteException;


    /**
     * Called when the service replies to a play request.
     *
     * @param sessionId   the session ID used to make the request
     * @param requestCode the request code of the reply
     * @param status      the status information from the server, 0 for success.
     * @param msg         the message from the server.
     */
    void onPlayResult(int sessionId, byte requestCode, int status, String msg) throws RemoteException;

    /**
     * Called when the remote has a new state for us.
     */
    void onQueryResult(int sessionId, ParcelQueryData queryData)
            throws RemoteException;

    /**
     * Called when the remote side reports an error.
     */
    void onRemoteError(String msg) throws RemoteException;

    /**
     * Takes no arguments, so the Proxy sends only the interface token and the stub reads nothing
     * after checking it.
     */
    void onSessionStart() throws RemoteException;

    /**
     * inform app that playback finished.
     */
    void onPlaybackFinished() throws RemoteException;

    /**
     * Like onSessionStart, this carries no data beyond the interface token.
     */
    void onStopRequest() throws RemoteException;

    /**
     * Reverse command, only used in music.
     */

    int onReverseRequest(ParcelReverseRequest reqCode) throws RemoteException;

    /**
     * Receiving side of the contract: a subclass implements the callback methods, and the binder
     * framework routes each incoming transaction through onTransact into them. Because it is a
     * Binder, an instance can be handed to another process, which then reaches it through a Proxy.
     */
    public static abstract class Stub extends Binder implements IVideoServiceCallback {
        /**
         * Interface token that every Proxy call writes first and that enforceInterface checks in
         * onTransact. If the strings differ, enforceInterface throws and the call is rejected.
         */
        private static final String DESCRIPTOR = "com.evlerio.airkan.phone.aidl.IVideoServiceCallback";

        /**
         * Transaction codes shared by Proxy and Stub. They need not follow declaration order
         * (onRemoteError is 7), but a value changed on one side only would route calls to the
         * wrong method.
         */
        static final int TRANSACTION_onStatus = 1;
        static final int TRANSACTION_onPlayResult = 2;
        static final int TRANSACTION_onQueryResult = 3;
        static final int TRANSACTION_onSessionStart = 4;
        static final int TRANSACTION_onPlaybackFinished = 5;
        static final int TRANSACTION_onStopRequest = 6;
        static final int TRANSACTION_onRemoteError = 7;
        static final int TRANSACTION_onReverseRequest = 8;

        /**
         * Registers this object as the local implementation for DESCRIPTOR. That registration is
         * what lets queryLocalInterface in asInterface find it when caller and callee share a
         * process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the object itself when the binder lives in this
         * process. Any other binder is wrapped in a new Proxy so that calls are marshalled across
         * processes.
         */
        public static IVideoServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof test keeps a local object that is registered under this descriptor
            // but of another type from being cast.
            if (((iin != null)) && ((iin instanceof IVideoServiceCallback))) {
                return ((IVideoServiceCallback) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case checks the token and reads the arguments in exactly the order the matching
            // Proxy method wrote them. It then calls the implementation and writes a no-exception
            // header, so the Proxy's readException returns normally.
            switch (code) {
                // Answers the framework's interface query with the descriptor, without a token
                // check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return ((true));
                }
                case TRANSACTION_onStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    onStatus(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPlayResult: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    // The request code travels as a single byte between the two ints, mirroring
                    // the writes in Proxy.onPlayResult.
                    byte _arg1 = data.readByte();
                    int _arg2 = data.readInt();
                    String _arg3 = data.readString();
                    onPlayResult(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onQueryResult: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    ParcelQueryData _arg1;
                    // A leading int says whether a ParcelQueryData follows. Nonzero means read it
                    // through CREATOR; zero means the sender passed null.
                    if (0 != data.readInt()) {
                        _arg1 = ParcelQueryData.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    onQueryResult(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onRemoteError: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    onRemoteError(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSessionStart: {
                    data.enforceInterface(DESCRIPTOR);
                    onSessionStart();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPlaybackFinished: {
                    data.enforceInterface(DESCRIPTOR);
                    onPlaybackFinished();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onStopRequest: {
                    data.enforceInterface(DESCRIPTOR);
                    onStopRequest();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onReverseRequest: {
                    data.enforceInterface(DESCRIPTOR);
                    ParcelReverseRequest _arg0;
                    if (0 != data.readInt()) {
                        _arg0 = ParcelReverseRequest.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // The only transaction with a return value. The int is written after the
                    // no-exception header, which is where Proxy.onReverseRequest reads it.
                    int ret = onReverseRequest(_arg0);
                    reply.writeNoException();
                    reply.writeInt(ret);
                    return true;
                }
            }
            // Codes not listed above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side implementation for a binder from another process. Every call blocks until
         * the remote onTransact finishes, because transact is called with flags 0 rather than as a
         * one-way call.
         */
        private static final class Proxy implements IVideoServiceCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            private static String getDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public final int onReverseRequest(ParcelReverseRequest reqCode) throws RemoteException {
                // Both parcels come from the shared pool and are recycled in the finally block,
                // even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Null is encoded as a single 0 int, and a value as 1 followed by its fields,
                    // matching the decode in Stub.onTransact.
                    if (reqCode != null) {
                        data.writeInt(1);
                        reqCode.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.remote.transact(Stub.TRANSACTION_onReverseRequest, data, reply, 0);
                    // Rethrows any exception the remote side reported before the result is read.
                    // When there is none, the next int is the implementation's return value.
                    reply.readException();
                    return reply.readInt();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void onStatus(int sessionId, int status)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(sessionId);
                    data.writeInt(status);
                    this.remote.transact(Stub.TRANSACTION_onStatus, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void onPlayResult(int sessionId, byte requestCode,
                                           int status, String msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(sessionId);
                    // The write order here (int, byte, int, String) must match the reads in the
                    // stub's onPlayResult case.
                    data.writeByte(requestCode);
                    data.writeInt(status);
                    data.writeString(msg);
                    this.remote.transact(Stub.TRANSACTION_onPlayResult, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void onQueryResult(int sessionId,
                                            ParcelQueryData queryData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(sessionId);
                    if (queryData != null) {
                        data.writeInt(1);
                        queryData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.remote.transact(Stub.TRANSACTION_onQueryResult, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void onRemoteError(String msg)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(msg);
                    this.remote.transact(Stub.TRANSACTION_onRemoteError, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void onSessionStart() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    // Only the interface token is sent, so the stub reads nothing else.
                    this.remote.transact(Stub.TRANSACTION_onSessionStart, data, reply, 0);

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            @Override
            public final IBinder asBinder() {
                // Returns the wrapped remote binder, so passing a Proxy onward hands over the
                // original remote object rather than this wrapper.
                return remote;
            }


            @Override
            public final void onPlaybackFinished() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(Stub.TRANSACTION_onPlaybackFinished, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void onStopRequest() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(Stub.TRANSACTION_onStopRequest, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

}
