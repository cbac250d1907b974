/*
 * Declares a one-method callback, onResponse, and a Stub that registers itself under a fixed
 * descriptor, so that a binder handed back within this process can be turned back into the
 * callback.
 */
package com.evlerio.phone.remotecontroller;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The answer channel of a sign-in request: the sign-in screen sends its result bundle
 * ("booleanResult") back through it.
 */
public interface IMiResponse extends IInterface {
    void onResponse(Bundle response) throws RemoteException;

    abstract class Stub extends Binder implements IMiResponse {
        private static final String DESCRIPTOR = "com.evlerio.phone.remotecontroller.IMiResponse";

        public Stub() {
            // Registering under DESCRIPTOR is what lets queryLocalInterface in asInterface find
            // this object again.
            attachInterface(this, DESCRIPTOR);
        }

        /** The response behind the binder; only one of this process can be reached. */
        public static IMiResponse asInterface(IBinder binder) {
            return binder == null ? null : (IMiResponse) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
