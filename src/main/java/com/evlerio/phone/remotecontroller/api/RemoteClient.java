/*
 * Connects to the remote-control service through serviceConnection and relays its device events to
 * the owner's Callback. When the service connects, Connection registers a device callback, whose
 * DeviceHandler forwards through DeviceEvents, and a session callback tied to the current
 * RCManager, and then calls onDeviceOpened. Device queries go to the service, or to
 * localDeviceStore for binder devices, and fail while the service is absent.
 */
package com.evlerio.phone.remotecontroller.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.evlerio.airkan.common.AirkanException;
import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.log.Logger;
import com.evlerio.phone.remotecontroller.binder.LocalDeviceStore;
import com.evlerio.remotecontroller.phone.aidl.IRCClientService;

import java.util.ArrayList;
import java.util.List;

/**
 * Client of the remote-control service (IRCClientService): binds it, reports to its
 * {@link Callback} when it opens, and queries the TVs it found. The task that reports a binder
 * device to the callback is the named class BinderUpdatedTask.
 */
public class RemoteClient {

    /** Device events of the service, as the owner of this client wants them. */
    public interface Callback {
        void onDeviceOpened();

        void onDeviceAdded(ParcelDeviceData device);

        void onDeviceRemoved(ParcelDeviceData device);

        void onDeviceConnectRequested(ParcelDeviceData device);

        void onDeviceOffline(ParcelDeviceData device);

        void onBinderUpdated(ParcelDeviceData device);

        void onSearchFinished();

        void onIdle();

        void onErrorCode(int code);

        void onStatusChanged(int status);

        boolean isSupportBinder();
    }

    /** Ties the service's device callbacks to the client they report to. */
    public static final class CallbackStub {
        public RemoteClient client;
    }

    public final Context context;
    final Callback callback;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final CallbackStub callbackStub = new CallbackStub();
    /**
     * Volatile, so reads on other threads see the latest binder, or null after a disconnect.
     */
    public volatile IRCClientService service;
    public boolean serviceConnected;
    public boolean serviceBound;
    /** Local binder TVs (kept on the phone) are off unless a store is given. */
    public boolean localBinderEnabled;
    public LocalDeviceStore localDeviceStore;
    /**
     * Android matches a binding by this instance, so the same one must be passed to both
     * bindService and unbindService.
     */
    public final ServiceConnection serviceConnection = new Connection();
    /** The session whose events the service reports. */
    RCManager rcManager;

    public RemoteClient(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    private final class Connection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = IRCClientService.Stub.asInterface(binder);
            // asInterface gives null for a null binder; then serviceConnected is not set and the
            // callback is not told.
            if (service == null) {
                Logger.warn("ADM", "IRCClientService gave no binder");
                return;
            }
            serviceConnected = true;
            DeviceServiceCallback devices = new DeviceServiceCallback();
            devices.deviceHandler = new DeviceHandler(new DeviceEvents());
            RCServiceCallback session = new RCServiceCallback();
            // Captured now, so an RCManager constructed after the service connects is not seen by
            // this registered callback.
            session.rcManager = rcManager;
            try {
                service.registerDeviceCallback(devices);
                service.registerCallback(session);
            } catch (RemoteException e) {
                // A failed registration is only logged, and onDeviceOpened is still called below.
                Logger.warn("ADM", e.toString());
            }
            callback.onDeviceOpened();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceConnected = false;
            // Cleared so that queryDevices and RCManager calls throw AirkanException instead of
            // using a dead binder.
            service = null;
        }
    }

    /** Passes the service's device events to the owner's callback. */
    private final class DeviceEvents implements DeviceHandler.Listener {
        @Override
        public void onDeviceAdded(ParcelDeviceData device) {
            callback.onDeviceAdded(device);
        }

        @Override
        public void onDeviceRemoved(ParcelDeviceData device) {
            callback.onDeviceRemoved(device);
        }

        @Override
        public void onDeviceUpdated(ParcelDeviceData device) {
            // Updates arrive as additions and deletions arrive as removals, so the owner must
            // treat onDeviceAdded as add-or-replace.
            callback.onDeviceAdded(device);
        }

        @Override
        public void onDeviceDeleted(ParcelDeviceData device) {
            callback.onDeviceRemoved(device);
        }
    }

    public void detachService() {
        Logger.trace();
    }

    /** Adds the TVs the service knows to the list. */
    public void queryDevices(List<ParcelDeviceData> devices) throws AirkanException {
        IRCClientService s = service;
        if (s == null) {
            throw new AirkanException("IRCClientService not connected");
        }
        try {
            s.getDevices(devices);
        } catch (RemoteException e) {
            throw new AirkanException(e.toString());
        }
    }

    /** Adds the local binder TVs to the list. */
    public void queryBinders(List<ParcelDeviceData> devices) {
        if (localBinderEnabled && localDeviceStore != null) {
            // Copied under the store's own lock; when binder devices are disabled or no store is
            // set, the list is left untouched.
            synchronized (localDeviceStore.devices) {
                devices.addAll(localDeviceStore.devices);
            }
        }
    }

    /** The discovered TV with this MAC, or null. */
    public ParcelDeviceData findLocalDevice(String mac) {
        // Queries the service afresh on every call and searches that list, not localDeviceStore;
        // mac must not be null.
        try {
            List<ParcelDeviceData> list = new ArrayList<>();
            queryDevices(list);
            for (ParcelDeviceData d : list) {
                if (mac.equals(d.mac)) {
                    return d;
                }
            }
        } catch (AirkanException e) {
            // With no service or a failed call, the problem is logged and the method returns null,
            // just as for a miss.
            Logger.warn("ADM", e.getMessage());
        }
        return null;
    }
}
