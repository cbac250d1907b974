/*
 * Declares the phone's HTTP file-service contract as a binder interface. formatUrl and
 * formatUrlList map local paths to served URLs. openSession, releaseSession and closeSession
 * return int results. Stub supplies only the binder identity, so an implementation subclasses it
 * and fills in the five methods.
 */
package com.evlerio.airkan.http.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * The phone's HTTP file service: while a session is open, local files are served to the TV at the
 * URLs that formatUrl gives. Written by hand; in-process, so {@link Stub#asInterface} hands out
 * the local object.
 */
public interface IHttpService extends IInterface {
    String formatUrl(String url) throws RemoteException;

    List<String> formatUrlList(List<String> urlList) throws RemoteException;

    int openSession() throws RemoteException;

    int releaseSession() throws RemoteException;

    int closeSession() throws RemoteException;

    abstract class Stub extends Binder implements IHttpService {
        private static final String DESCRIPTOR = "com.evlerio.airkan.http.aidl.IHttpService";

        public Stub() {
            // Registers this object under DESCRIPTOR; asInterface finds it only because of this
            // call, so every implementation must run this constructor.
            attachInterface(this, DESCRIPTOR);
        }

        public static IHttpService asInterface(IBinder binder) {
            // queryLocalInterface returns null for a binder with no local object under DESCRIPTOR,
            // so callers get null for a null binder and for a binder from another process.
            return binder == null ? null : (IHttpService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
