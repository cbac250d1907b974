/*
 * Holds one session's state (connected flag, session id, last host) and turns each call into a
 * call on the RemoteClient's IRCClientService, wrapping RemoteException in AirkanException.
 * Incoming status goes through setConnectStatus, which tells the ControlCallback about drops;
 * onConnected and disconnect also tell the Listener. Every send passes the sessionId last given to
 * setConnectStatus, which is 0 before any.
 */
package com.evlerio.phone.remotecontroller.api;

import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.evlerio.airkan.common.AirkanException;
import com.evlerio.remotecontroller.phone.aidl.IRCClientService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The remote-control session with one TV, over the client service of a {@link RemoteClient}:
 * connect, disconnect, and send keys, touches and commands.
 */
public class RCManager {

    /** Connection events of the session. */
    public interface ControlCallback {
        void onRemoteConnected();

        void onRemoteError(String message);

        void onRemoteDisconnected();
    }

    /** Told when the session connects or drops. */
    public interface Listener {
        void onConnectionChanged(boolean connected);
    }

    /** Told when the TV's player is ready. */
    public interface VideoEventListener {
        void onVideoReady();
    }

    /** Told when the TV opens, closes or changes its input field. */
    public interface OnImeCtrlListener {
        void onImeOpen(String text);

        void onImeClose();

        void onImeUpdate(String text);
    }

    /** Control command carrying a remote command (JSON) in its text. */
    private static final int CONTROL_COMMAND = 1;

    private final String extra;
    private final String pkg;
    private final RemoteClient client;
    public ControlCallback eventListener;
    public VideoEventListener videoEventListener;
    public OnImeCtrlListener onImeCtrlListener;
    private boolean connected;
    private Listener listener;
    int sessionId;
    /** The TV last asked to connect by address. */
    String host;

    public RCManager(String extra, String pkg, RemoteClient client) {
        this.extra = extra;
        this.pkg = pkg;
        this.client = client;
        // Registers itself on the client, so the client holds whichever manager was constructed
        // last.
        client.rcManager = this;
    }

    /** The session state the client service reported; a drop is told as a disconnect. */
    public void setConnectStatus(boolean connected, int sessionId) {
        // Only a change from true to false counts: from connected, (false, 7) fires
        // onRemoteDisconnected once, and a second (false, 7) fires nothing.
        boolean dropped = this.connected && !connected;
        this.connected = connected;
        this.sessionId = sessionId;
        if (dropped && eventListener != null) {
            eventListener.onRemoteDisconnected();
        }
    }

    /**
     * Does not set the connected flag; only setConnectStatus changes it.
     */
    public void onConnected() throws AirkanException {
        if (listener != null) {
            listener.onConnectionChanged(true);
        }
        if (eventListener != null) {
            eventListener.onRemoteConnected();
        }
    }

    /** An error of the session: the session ends. */
    public void reportError(String message) {
        if (eventListener != null) {
            eventListener.onRemoteError(message);
        }
        // A connected session therefore gets onRemoteError and then onRemoteDisconnected, while an
        // unconnected one gets only the error.
        setConnectStatus(false, sessionId);
    }

    /** Types text into the TV's input field. */
    public void sendText(String text) throws AirkanException {
        try {
            service().sendText(sessionId, 0, text);
        } catch (RemoteException e) {
            throw new AirkanException(e.toString());
        }
    }

    /** Wakes a TV that is off (Wake-on-LAN to its MAC). */
    public void wakeUp(String ip, String mac) throws AirkanException {
        try {
            service().wakeUp(ip, mac);
        } catch (RemoteException e) {
            throw new AirkanException(e.toString());
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private IRCClientService service() throws AirkanException {
        // Read once into a local, so a concurrent onServiceDisconnected cannot null it between the
        // check and the call.
        IRCClientService s = client.service;
        if (s == null) {
            throw new AirkanException("IRCClientService not connected");
        }
        return s;
    }

    public String getHost() {
        return host;
    }

    public void connect(String ip, int port) throws AirkanException {
        // Stored before the call, so even a failed connect leaves getHost naming this address,
        // which ProjectionController uses to build its URL.
        host = ip;
        try {
            service().connect(pkg, ip, port, "_rc._tcp.local.");
        } catch (RemoteException e) {
            throw new AirkanException(e.toString());
        }
    }

    public void connectByName(String name) throws AirkanException {
        try {
            // Leaves host unchanged, so getHost still names the last address connected by IP.
            service().connect(name, null);
        } catch (RemoteException e) {
            throw new AirkanException(e.toString());
        }
    }

    public void disconnect() throws AirkanException {
        try {
            // If this remote call fails, the exception skips the local updates below and the
            // listeners are not told.
            service().disconnect(sessionId);
        } catch (RemoteException e) {
            throw new AirkanException(e.toString());
        }
        setConnectStatus(false, sessionId);
        if (listener != null) {
            listener.onConnectionChanged(false);
        }
    }

    public void sendKeyEvent(KeyEvent event, String param) throws AirkanException {
        try {
            service().sendKey(sessionId, event, param);
        } catch (RemoteException e) {
            throw new AirkanException(e.toString());
        }
    }

    public void sendTouchEvent(MotionEvent event, String param) throws AirkanException {
        try {
            service().sendMotion(sessionId, event, param);
        } catch (RemoteException e) {
            throw new AirkanException(e.toString());
        }
    }

    /** Sends a command of the app (client extra included) as a control packet. */
    public void sendCommand(String action, long id, int step, int timeStamp, String info) throws AirkanException {
        try {
            // For action play, id 5, step 1 and timeStamp 100, the text is an object holding those
            // values under action, id, step and ts, plus info and extra; JSONObject.put drops any
            // key whose value is null.
            JSONObject cmd = new JSONObject().put("action", action).put("id", id).put("step", step)
                    .put("ts", timeStamp).put("info", info).put("extra", extra);
            service().sendControl(sessionId, CONTROL_COMMAND, cmd.toString());
        } catch (RemoteException | JSONException e) {
            throw new AirkanException(e.toString());
        }
    }
}
