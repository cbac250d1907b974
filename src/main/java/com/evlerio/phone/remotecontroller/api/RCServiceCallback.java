/*
 * Receives remote-control session callbacks from a binder service and passes them to an RCManager
 * on the thread that created this object. A status code of 0 stores the session id and the
 * connected flag and hands them to rcManager straight away on the binder thread, then posts
 * onConnected. Codes -3, -4 and -5 post an error text to reportError, and all other codes do
 * nothing. Video-ready and IME events go to listeners held by rcManager. Stop, state, key and
 * play-control responses are only logged. rcManager must be set before callbacks arrive; while it
 * is null, each path that uses it logs and drops the event.
 */
package com.evlerio.phone.remotecontroller.api;

import android.os.Handler;
import android.os.Parcel;
import android.os.RemoteException;

import com.evlerio.airkan.common.AirkanException;
import com.evlerio.log.Logger;
import com.evlerio.remotecontroller.phone.aidl.IRCServiceCallback;

public class RCServiceCallback extends IRCServiceCallback.Stub {
    private static final String TAG = "VSC";

    // Callbacks arrive on a binder thread; the handler posts them to the
    // thread that created this object
    private Handler handler = new Handler();

    /**
     * Both fields are written only when onConnectStatus reports code 0; nothing in this class sets
     * connected back to false.
     */
    private int sessionId = 0;
    private boolean connected = false;

    /**
     * Package-private, so classes in this package can assign it directly.
     */
    RCManager rcManager = null;

    private void setRcManager(RCManager rcManager) {
        this.rcManager = rcManager;
    }

    @Override
    public final void onVideoReady() throws RemoteException {
        Logger.trace();

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (rcManager == null) {
                    // The exception is never thrown; it is built only so that getStackTrace()[0]
                    // names the method and line where it was created, and that frame is appended
                    // to the log text.
                    Exception e = new Exception(
                            "Video Manager is not available - ");
                    Logger.error(TAG,
                            e.getMessage() + e.getStackTrace()[0].toString());
                } else {
                    RCManager manager = rcManager;
                    Logger.trace();
                    // When no listener is registered, the event is dropped after an info log.
                    if (manager.videoEventListener == null) {
                        Logger.info("RCManager",
                                "video event listener is not available, ignore");
                    } else {
                        manager.videoEventListener.onVideoReady();
                    }
                }
            }
        });
    }

    @Override
    public final void onStopped() throws RemoteException {
        Logger.trace();
    }

    @Override
    public final void onStateChanged() throws RemoteException {
        Logger.trace();
    }

    @Override
    public final void onSendKeyResponse(int serialNum, byte keyCode,
                                        int result, String msg) throws RemoteException {
        Logger.trace();
    }

    @Override
    public final void onPlayControlResponse(int serialNum, byte ctrlType,
                                            int result, String msg) throws RemoteException {
        Logger.trace();
    }

    @Override
    public final void onRemoteError(final String aRemoteError)
            throws RemoteException {
        // The error is logged at once on the binder thread; the report is made later on the
        // handler thread, with a prefix, so "timeout" becomes "RemoteError: timeout".
        Logger.error(TAG, "RemoteError: " + aRemoteError);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (rcManager == null) {
                    Exception e = new Exception(
                            "Video Manager is not available - ");
                    Logger.error(TAG,
                            e.getMessage() + e.getStackTrace()[0].toString());
                } else {
                    rcManager.reportError("RemoteError: " + aRemoteError);
                }
            }
        });
    }

    @Override
    public final void onConnectStatus(int sessionId, int eErrorCode)
            throws RemoteException {

        // For example, onConnectStatus(12, 0) stores 12, sets connected, calls
        // setConnectStatus(true, 12) and posts onConnected. onConnectStatus(12, -5) leaves
        // sessionId alone and posts the unreachable-IP error. A code such as 3 matches no branch
        // and reaches only the final trace.
        if (eErrorCode == 0) {
            this.sessionId = sessionId;
            connected = true;

            if (rcManager == null) {
                Exception e = new Exception(
                        "Video Manager is not available - ");
                Logger.error(TAG,
                        e.getMessage() + e.getStackTrace()[0].toString());
                // Returning here also skips the trace at the end of the method.
                return;
            } else {
                // This call runs synchronously on the binder thread, so the manager holds the
                // session id before the posted onConnected runs.
                rcManager.setConnectStatus(connected,
                        this.sessionId);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.trace();
                        // The field is checked again because the runnable reads it when it
                        // executes, not when it is posted.
                        if (rcManager == null) {
                            Exception e = new Exception(
                                    "Video Manager is not available - ");
                            Logger.error(TAG,
                                    e.getMessage()
                                            + e.getStackTrace()[0].toString());
                        } else {
                            try {
                                // An AirkanException is printed and swallowed; the connected state
                                // already passed to setConnectStatus stays as it is.
                                rcManager.onConnected();
                            } catch (AirkanException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        } else if (-1 == eErrorCode) {
            // ignored
        } else if (-2 == eErrorCode) {
            // ignored
        } else if (-3 == eErrorCode) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (rcManager == null) {
                        Exception e = new Exception(
                                "Video Manager is not available - ");
                        Logger.error(TAG,
                                e.getMessage()
                                        + e.getStackTrace()[0].toString());
                    } else {
                        rcManager.reportError("LocalError: Connection Error");
                    }
                }
            });
        } else if (-4 == eErrorCode) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (rcManager == null) {
                        Exception e = new Exception(
                                "Video Manager is not available - ");
                        Logger.error(TAG,
                                e.getMessage()
                                        + e.getStackTrace()[0].toString());
                    } else {
                        rcManager.reportError("LocalError: Can not connect to TV. Ret: ");
                    }
                }
            });
        } else if (-5 == eErrorCode) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (rcManager == null) {
                        Exception e = new Exception(
                                "Video Manager is not available - ");
                        Logger.error(TAG,
                                e.getMessage()
                                        + e.getStackTrace()[0].toString());
                    } else {
                        rcManager.reportError("The IP is Not Reachable, err=-5");
                    }
                }
            });
        }
        Logger.trace();
    }

    @Override
    public final void onImeControl(final int ctrl, final String info) throws RemoteException {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (rcManager == null) {
                    Logger.info(TAG, "RCManager is not available");
                } else {
                    RCManager manager = rcManager;
                    if (manager.onImeCtrlListener != null) {
                        // 5 calls onImeOpen(info), 6 calls onImeClose and ignores info, and 7
                        // calls onImeUpdate(info); for example ctrl 9 is only logged as invalid.
                        switch (ctrl) {
                            case 5:
                                manager.onImeCtrlListener.onImeOpen(info);
                                break;
                            case 6:
                                manager.onImeCtrlListener.onImeClose();
                                break;
                            case 7:
                                manager.onImeCtrlListener.onImeUpdate(info);
                                break;
                            default:
                                Logger.info("RCManager", "Invalid IME Control type!");
                                break;
                        }
                    } else {
                        Logger.info("RCManager", "mOnIMECtrlListener is null");
                    }
                }
            }
        });
    }

    /**
     * The generated stub dispatches to the methods above; a RemoteException from it is printed and
     * reported as false, while a RuntimeException is logged and then rethrown.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply,
                              int flags) {
        boolean ret = false;
        try {
            try {
                ret = super.onTransact(code, data, reply, flags);
            } catch (RemoteException e) {
                e.printStackTrace();
                ret = false;
            }
        } catch (RuntimeException e) {
            Logger.error(TAG, "Unexpected remote exception" + e.toString());
            throw e;
        }

        return ret;
    }
}
