/*
 * Lists the calls the remote-control code makes on the client service. They read and rescan the
 * TVs found, open a session by name and address (with optional port, type and account), and send
 * input on a session. Other calls play video, wake a TV, and register or unregister the device and
 * session callbacks.
 */
package com.evlerio.remotecontroller.phone.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.airkan.common.aidl.video.ParcelEvlerioVideoInfo;
import com.evlerio.airkan.common.aidl.video.ParcelVideoBasicInfo;

import java.util.List;

/**
 * The remote-control client service: the TVs found, the connection to one, and the key, motion
 * and control packets sent to it. Written by hand like the callbacks beside it; the service runs
 * in the app's own process, so {@link Stub#asInterface} hands out the local object.
 */
public interface IRCClientService extends IInterface {

    /**
     * Takes the list to be filled rather than returning one.
     */
    int getDevices(List<ParcelDeviceData> devices) throws RemoteException;

    int connect(String name, String ip) throws RemoteException;

    int connect(String name, String ip, int port, String type) throws RemoteException;

    void disconnect(int session) throws RemoteException;

    /**
     * The send methods mirror the packet payloads. key and param match KeyEventWrapper, event and
     * param match MotionEventWrapper, cmd and param match ControlPayload, and type and param match
     * TextPacket.
     */
    int sendKey(int session, KeyEvent key, String param) throws RemoteException;

    int sendMotion(int session, MotionEvent event, String param) throws RemoteException;

    int sendControl(int session, int cmd, String param) throws RemoteException;

    int sendScroll(int session, int followUp, int up, int vLength) throws RemoteException;

    int sendText(int session, int type, String param) throws RemoteException;

    int playVideo(int session, ParcelVideoBasicInfo info, ParcelEvlerioVideoInfo info2) throws RemoteException;

    void registerDeviceCallback(IDeviceServiceCallback callback) throws RemoteException;

    void unregisterDeviceCallback() throws RemoteException;

    void registerCallback(IRCServiceCallback callback) throws RemoteException;

    void unregisterCallback() throws RemoteException;

    int connect(String account, String name, String ip) throws RemoteException;

    int connect(String account, String name, String ip, int port, String type) throws RemoteException;

    int requestScan() throws RemoteException;

    void wakeUp(String ip, String mac) throws RemoteException;

    abstract class Stub extends Binder implements IRCClientService {
        private static final String DESCRIPTOR = "com.evlerio.remotecontroller.phone.aidl.IRCClientService";

        public Stub() {
            // Registers this object under DESCRIPTOR so that asInterface, given its own binder,
            // returns it.
            attachInterface(this, DESCRIPTOR);
        }

        public static IRCClientService asInterface(IBinder binder) {
            // Returns null for a null binder, and also for a binder with no local interface, since
            // no proxy is built here.
            return binder == null ? null : (IRCClientService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
