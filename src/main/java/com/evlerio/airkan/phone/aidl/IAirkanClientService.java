/*
 * Declares the client-facing media API as a binder interface. The connect calls return an int
 * cookie, and nearly every later call takes that cookie back, so it can be checked against the
 * session that is held. Video control (play, seek, resolution, source, volume, query, stop, pause,
 * resume) and photo control (request, clean, show, close, push, view sync, query, rotate) return
 * int results. Fuller results go to the video and photo callbacks registered here. Stub provides
 * only the binder identity, so an implementation subclasses it and fills in every method.
 */
package com.evlerio.airkan.phone.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.evlerio.airkan.common.aidl.photo.ParcelPhotoInfo;
import com.evlerio.airkan.common.aidl.photo.ParcelPhotoQueryData;
import com.evlerio.airkan.common.aidl.video.ParcelEvlerioVideoInfo;
import com.evlerio.airkan.common.aidl.video.ParcelQueryData;
import com.evlerio.airkan.common.aidl.video.ParcelVideoBasicInfo;
import com.evlerio.airkan.common.aidl.video.ParcelVideoURL;

import java.util.List;

/**
 * The media service that pushes video and photos to a TV. Written by hand like the callbacks
 * beside it; it runs in the app's own process, so {@link Stub#asInterface} hands out the local
 * object.
 */
public interface IAirkanClientService extends IInterface {
    void dispose() throws RemoteException;

    void registerDeviceCallback(IDeviceServiceCallback callback) throws RemoteException;

    void unregisterDeviceCallback() throws RemoteException;

    int connectDefault(String name, String ip) throws RemoteException;

    int connect(String name, String ip) throws RemoteException;

    int connectWithType(String name, String ip, int deviceType) throws RemoteException;

    void disconnect(int cookie) throws RemoteException;

    int release(int cookie) throws RemoteException;

    int play(int cookie, String url) throws RemoteException;

    int seek(int cookie, int position) throws RemoteException;

    int photoRequest(int cookie, String url) throws RemoteException;

    int photoClean(int cookie, boolean setAll, int filterLevel) throws RemoteException;

    int photoShow(int cookie, boolean redraw, int compleCnt, int duration, boolean blockNow)
            throws RemoteException;

    int photoClose(int cookie) throws RemoteException;

    int photoPush(int cookie, ParcelPhotoInfo[] photoInfo) throws RemoteException;

    int photoViewSync(int cookie, int param1, int[] param2, float param3) throws RemoteException;

    int photoQuery(int cookie, ParcelPhotoQueryData photoQueryData) throws RemoteException;

    int photoRotate(int cookie, int photoId, boolean clockwise, float originRate) throws RemoteException;

    int photoShowNew(String url) throws RemoteException;

    int buildHandleMap(String url) throws RemoteException;

    int playVideo(int cookie, ParcelVideoBasicInfo basic, List<ParcelVideoURL> urls,
            ParcelEvlerioVideoInfo info) throws RemoteException;

    int playVideoNew(int cookie, ParcelVideoBasicInfo basic, List<ParcelVideoURL> urls,
            ParcelEvlerioVideoInfo info) throws RemoteException;

    int setResolution(int cookie, byte bitrateIdx) throws RemoteException;

    int setSource(int cookie, byte id) throws RemoteException;

    int setVolume(int cookie, byte volume) throws RemoteException;

    int query(int cookie, ParcelQueryData queryData) throws RemoteException;

    int stop(int cookie) throws RemoteException;

    int pause(int cookie) throws RemoteException;

    int resume(int cookie) throws RemoteException;

    /**
     * Only the video callback has an unregister that names the callback; the photo callback is
     * changed only by registering another one.
     */
    void registerPhotoCallback(IPhotoServiceCallback callback) throws RemoteException;

    void registerVideoCallback(IVideoServiceCallback callback) throws RemoteException;

    void unregisterVideoCallback(IVideoServiceCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IAirkanClientService {
        private static final String DESCRIPTOR = "com.evlerio.airkan.phone.aidl.IAirkanClientService";

        public Stub() {
            // Registers this object under DESCRIPTOR, which asInterface looks up, so every
            // implementation must run this constructor.
            attachInterface(this, DESCRIPTOR);
        }

        public static IAirkanClientService asInterface(IBinder binder) {
            // queryLocalInterface returns null when no local object is registered under
            // DESCRIPTOR, so this yields null for a null binder and for a binder from another
            // process.
            return binder == null ? null : (IAirkanClientService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
