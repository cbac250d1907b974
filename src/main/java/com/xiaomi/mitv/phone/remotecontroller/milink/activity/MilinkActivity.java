/*
 * Binds AirkanService in onCreate and exposes the resulting AirkanClient to subclasses through
 * wrappers that do nothing or return null while no client is held. When the service connects, the
 * client is stored, a RemoteKeySender is built on it, the control callback and any status listener
 * are registered, and onAirkanReady is called once the client reports ready. All three control
 * events go through postStateUpdate. It re-reads the connection state on the main thread, tells
 * the subclass's ConnectionListener and broadcasts the connected flag. While signatureMode is set,
 * the device getters answer from the static sharedDevice instead of the client. onDestroy removes
 * the callbacks before it unbinds.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.evlerio.airkan.common.DeviceMetadata;
import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.phone.remotecontroller.airkan.AirkanClient;
import com.evlerio.phone.remotecontroller.airkan.AirkanService;
import com.evlerio.phone.remotecontroller.api.RCManager;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.milink.DeviceManager;
import com.xiaomi.mitv.phone.remotecontroller.key.RemoteKeySender;
import com.xiaomi.mitv.phone.remotecontroller.utils.ConnectionUtil;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;
import com.xiaomi.mitv.socialtv.common.utils.SignatureUtil;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for screens that drive a TV through the Airkan service. It binds the service in onCreate
 * and calls onAirkanReady once the client is ready. Subclasses supply onAirkanReady and
 * getActivityTag.
 */
public abstract class MilinkActivity extends BaseActivity {

    /**
     * Static, so it applies to every instance. When true, isConnected reports true whatever the
     * client says. getCurrentMac and getTvDeviceId dereference sharedDevice, so sharedDevice must
     * be set before they are called.
     */
    public static boolean signatureMode=false;
    private static boolean isLegacyMode(){
        return false;
    }
    protected boolean supportsMilink(){
        return true;
    }
    public static ParcelDeviceData sharedDevice;
    private static String getDeviceKey(ParcelDeviceData device){
        return device.mac;
    }
    public static String CONNECTED_ACTION="com.xiaomi.mitv.phone.tvassistant.CONNECTEDNOW";
    public RemoteKeySender remoteController;
    /**
     * Set true only when onServiceConnected arrives, not when bindService is called. onCreate
     * checks it to avoid binding twice, and onDestroy checks it to decide whether to unbind.
     */
    private volatile AtomicBoolean serviceBound = new AtomicBoolean(false);

    private DeviceMetadata screenInfo;

    /**
     * Runs from onServiceConnected right after airkanClient is assigned, so the client is non-null
     * here. The status listener is registered only if it was set before binding; otherwise
     * setStatusListener has already registered it directly. If the client is already connected,
     * onRemoteReady runs now instead of waiting for a control callback.
     */
    private void initRemoteController() {
            remoteController = new RemoteKeySender(this, airkanClient);
        if (statusListener != null) {
            airkanClient.addStatusListener(statusListener);
            airkanClient.getDeviceList();
        }
        if (airkanClient.isConnected()) {
            onRemoteReady();
        }
        airkanClient.addControlCallback(controlCallback);
    }
    /**
     * Empty hook. It is called from initRemoteController and from every postStateUpdate run that
     * finds the client connected, so it can fire many times.
     */
    protected void onRemoteReady(){

    }



    AirkanClient airkanClient;
    /**
     * Does nothing before the service connects or after it disconnects, because airkanClient is
     * null at those times.
     */
    public final void connect(String mac, boolean force){
        if(airkanClient!=null){
            airkanClient.connect(mac,force);
        }
    }
    public final void selectDevice(String mac){
        if(airkanClient!=null){
            airkanClient.selectDevice(mac, true);
        }
    }
    private List<ParcelDeviceData> getDeviceList(){
        return airkanClient != null ? airkanClient.getDeviceList() : null;
    }
    private String getTvDeviceId(){
        // In signatureMode the id is the MD5 of the shared device's mac, computed by
        // SignatureUtil.
        if(signatureMode){
            return SignatureUtil.getMD5(sharedDevice.mac);
        }
        else{
        return airkanClient != null ? airkanClient.getTvDeviceId() : null;
        }
    }
    public final String getCurrentMac(){
        if(signatureMode){
            return sharedDevice.mac;
        }
        return airkanClient != null ? airkanClient.getCurrentMac() : null;
    }
    public final ParcelDeviceData getCurrentDevice(){
        if(signatureMode){
            return sharedDevice;
        }
        return airkanClient != null ? airkanClient.getCurrentDevice() : null;
    }
    public final boolean isConnected(){
        if(signatureMode){
            return true;
        }
        return airkanClient != null && airkanClient.isConnected();
    }
    private RemoteKeySender getRemoteController(){
        return remoteController;
    }
    public final RCManager getControlClient(){
        if(airkanClient!=null){
            return airkanClient.getControlManager();
        }
        else {
            return null;
        }
    }
    /**
     * Each event only schedules postStateUpdate. The posted runnable reads the state from the
     * client again, so the event's own meaning is not used; onRemoteError also logs the message.
     */
    private RCManager.ControlCallback controlCallback=new RCManager.ControlCallback() {
        @Override
        public final void onRemoteConnected() {
            postStateUpdate();
        }

        @Override
        public final void onRemoteError(String errorMsg) {
            postStateUpdate();
            LogUtil.e(tag,errorMsg);
            errorMsg.contains("err=-5");
        }

        @Override
        public final void onRemoteDisconnected() {
            postStateUpdate();
        }
    };

    /**
     * If a client already exists, the listener is registered and refreshStatus is called at once.
     * Otherwise it is only stored, and initRemoteController registers it after binding.
     */
    private void setStatusListener(AirkanClient.StatusListener statusListener) {
        this.statusListener = statusListener;
        if (airkanClient != null) {
            airkanClient.addStatusListener(this.statusListener);
            airkanClient.refreshStatus();
        }
    }

    private void setConnectionListener(DeviceManager.ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }
    AirkanClient.StatusListener statusListener;
    DeviceManager.ConnectionListener connectionListener;
    private void sendEvent(String action, long id, int step, int timeStamp, String info) {
        if (airkanClient != null) {
            airkanClient.sendEvent(action, id, step, timeStamp, info);
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                IBinder service) {
            LogUtil.trace();
            // The cast expects the LocalBinder returned by AirkanService in this process; any
            // other binder type throws ClassCastException.
            AirkanClient.LocalBinder binder = (AirkanClient.LocalBinder) service;
            airkanClient = binder.getClient();
            serviceBound.set(true);
            initRemoteController();
            LogUtil.trace();
            // onAirkanReady means the client is ready, not that a TV is connected. It fires once,
            // either immediately or from the ready listener.
            if(airkanClient.isReady()){
                MilinkActivity.this.onAirkanReady();
            }
            else {
                // wait until the client is ready
                airkanClient.setReadyListener(new AirkanClient.ReadyListener() {
                    @Override
                    public void onReady() {
                        MilinkActivity.this.onAirkanReady();
                    }
                });
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            LogUtil.trace();
            serviceBound.set(false);
            // Once the client is null, every wrapper becomes a no-op or returns null. Because
            // serviceBound is now false, onDestroy skips unbindService.
            airkanClient= null;
        }
    };
    protected abstract void onAirkanReady();
    private void connectDevice(String device){
        connect(device,false);
    }
    @Override
    protected boolean isTransparentActionBar(){
        return true;
    }
    protected abstract String getActivityTag();
    private String tag="MilinkActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Example: a subclass returning "ProjectActivity" gives the log tag
        // "MilinkActivity:ProjectActivity".
        tag+=":"+getActivityTag();
        screenInfo = new DeviceMetadata();

        // Binds only when ConnectionUtil reports network type 1. In any other case airkanClient
        // stays null and onAirkanReady never fires.
        if (!serviceBound.get() && ConnectionUtil.getNetworkType(XMRCApplication.getInstance()) == 1) {
            Intent intent = new Intent();
            intent.setClass(this, AirkanService.class);

            Bundle bundle = new Bundle();
            bundle.putBoolean("support_binder", false);
            bundle.putBoolean("autoconnect", true);
            JSONObject extraJson = new JSONObject();
            try {
                extraJson.put("clientid", "YOUR_CLIENT_ID");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            bundle.putString("extra", extraJson.toString());

            intent.putExtras(bundle);
            LogUtil.trace();
            // BIND_AUTO_CREATE creates the service if it is not running. onServiceConnected
            // arrives later on the main thread, so a subclass's onCreate always finishes before
            // onAirkanReady.
            bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        }
    }
    private Handler handler = new Handler();
    boolean rcConnected=false;



    boolean firstCheck=true;
    /**
     * The Handler was built on the main thread when the activity was constructed, so the runnable
     * runs there. It checks airkanClient again because the client can be nulled between the post
     * and the run. The listener branch assumes getCurrentDevice is non-null whenever the client
     * reports connected.
     */
    private void postStateUpdate() {
        LogUtil.trace();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (airkanClient != null && airkanClient.isConnected()) {
                    onRemoteReady();
                }
                if(airkanClient!=null) {
                    if(connectionListener!=null)
                    {
                        LogUtil.trace();

                        if (airkanClient.isConnected()) {
                            connectionListener.onConnectionChanged(airkanClient.getCurrentDevice().name);
                            rcConnected = true;
                            broadcastConnected(true);
                        } else {
                            firstCheck = false;
                            connectionListener.onConnectionChanged(null);
                            rcConnected = false;
                            broadcastConnected(false);
                        }
                    }
                }
            }
        });
    }
    /**
     * Sends CONNECTED_ACTION with the int extra "connected" set to 1 or 0. This happens only when
     * the app's package name equals the hard-coded name, ignoring case.
     */
    private void broadcastConnected(boolean b) {
        if(getPackageName().equalsIgnoreCase("com.xiaomi.mitv.phone.tvassistant")) {
                int connected = b ? 1 : 0;
                Intent intent = new Intent(CONNECTED_ACTION);
                intent.putExtra("connected", connected);
                this.sendBroadcast(intent);
        }
    }


    @Override
    protected void onDestroy() {
        LogUtil.trace();
        // Callbacks are removed while the client reference is still valid, because the unbind step
        // below sets it to null.
        if (airkanClient != null ) {
            airkanClient.removeControlCallback(controlCallback);
            if( statusListener != null) {
                airkanClient.removeStatusListener(statusListener);
            }

        }
        if (serviceBound.get()) {
            unbindService(serviceConnection);
            serviceBound.set(false);
            airkanClient= null;
            LogUtil.trace();
        }

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent){
        LogUtil.trace();
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls, such as reading "mac" in
        // ProjectActivity.onAirkanReady, see the newest one.
        setIntent(intent);
    }
}
