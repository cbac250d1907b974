/*
 * Discovers remote-controllable devices on the local network and forwards the phone's input and
 * commands to the one the user connects to. It binds to an mDNS listener service, picking the
 * action from the binding intent, and registers a callback for one service type. Found and lost
 * services are mirrored into the static DeviceRegistry, and each change is posted to the
 * main-thread handler, which passes it to the one registered IDeviceServiceCallback. When autoScan
 * is set, a subnet scan adds hosts as "_adb._airkan." entries, which give way to an airkan entry
 * with the same IP. RCServiceImpl checks the session handle and working state, encodes each event
 * into a packet and hands it to ClientThread, or in adb mode posts a task to AdbWorker.
 */
package com.evlerio.phone.remotecontroller;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.evlerio.net.ArpLookup;
import com.evlerio.net.NetSettings;
import com.evlerio.airkan.command.CommandArgs;
import com.evlerio.airkan.command.ScrollArgs;
import com.evlerio.airkan.common.DeviceMetadata;
import com.evlerio.airkan.common.DeviceRecord;
import com.evlerio.airkan.common.DeviceRegistry;
import com.evlerio.airkan.common.ClientState;
import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.airkan.common.aidl.ParcelService;
import com.evlerio.airkan.common.aidl.video.ParcelEvlerioVideoInfo;
import com.evlerio.airkan.common.aidl.video.ParcelVideoBasicInfo;
import com.evlerio.log.Logger;
import com.evlerio.mdnssd.listener.aidl.IListenService;
import com.evlerio.mdnssd.listener.aidl.IServiceDNSCallback;
import com.evlerio.phone.remotecontroller.adb.AdbWorker;
import com.evlerio.phone.remotecontroller.adb.SubnetScanner;
import com.evlerio.remotecontroller.packet.ControlPacket;
import com.evlerio.remotecontroller.packet.ControlPayload;
import com.evlerio.remotecontroller.packet.ExtraPacket;
import com.evlerio.remotecontroller.packet.KeyEventWrapper;
import com.evlerio.remotecontroller.packet.KeyPacket;
import com.evlerio.remotecontroller.packet.MotionEventWrapper;
import com.evlerio.remotecontroller.packet.MotionPacket;
import com.evlerio.remotecontroller.packet.ScrollPacket;
import com.evlerio.remotecontroller.packet.TextPacket;
import com.evlerio.remotecontroller.packet.VideoPacket;
import com.evlerio.remotecontroller.phone.aidl.IDeviceServiceCallback;
import com.evlerio.remotecontroller.phone.aidl.IRCClientService;
import com.evlerio.remotecontroller.phone.aidl.IRCServiceCallback;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Android bound service. onCreate must run init before startClientThread, and onDestroy undoes
 * both, so most static state is reset for each service instance.
 */
public class RCClientService extends Service {
	private static final String TAG = "RCClientService";
	/**
	 * The only type placed in serviceTypes by init, so the listener callback is registered for
	 * this one mDNS type.
	 */
	private static final String SERVICE_TYPE = "_rc._tcp.local.";
	/**
	 * onBind chooses this action when the binding intent's text contains "tvassistant", and
	 * LISTEN_ACTION otherwise.
	 */
	private static final String LISTEN_ACTION_TV = "evlerio.mdnssd.listener.aidl.IListenService.tvassistant";
	private static final String LISTEN_ACTION = "evlerio.mdnssd.listener.aidl.IListenService";
	/**
	 * Logged in onCreate as "0x1000000" through Integer.toHexString.
	 */
	private static final ClientState PROTOCOL = new ClientState(0x01000000, "Remote Controller Protocol Version 1.0");

    /**
     * Static and public, so every instance and other classes share one device list; onCreate and
     * removeAllDevices clear it.
     */
    public static DeviceRegistry deviceManager = new DeviceRegistry();

    /**
     * Created when the service object is built, so every notifyDevice* and notifyWol* call posted
     * to it runs on that thread's looper, in the order it was posted.
     */
    private Handler handler = new Handler();

    /**
     * Set in onServiceConnected and cleared on disconnect and teardown; static so the static
     * refreshServices can reach it.
     */
    static IListenService listenService = null;
	private static List<String> serviceTypes = new ArrayList<String>();
	/**
	 * True only after registerCallback succeeded; unbind and onDestroy check it before calling
	 * unregisterCallback on the listener.
	 */
	private static boolean listening = false;
	/**
	 * The single activity-side listener. It is read and written only under callbackLock, and set
	 * to null once a call on it throws DeadObjectException.
	 */
	private static IDeviceServiceCallback deviceCallback = null;
	private static byte[] callbackLock = new byte[0];
	/**
	 * Holds the result of bindService, so unbindService is only called for a binding that was
	 * made.
	 */
	private static boolean bound = false;
	private static ClientState ownService = null;

	// create & destroy in SERVICE life cycle.
	static volatile AtomicBoolean running =new AtomicBoolean(false); 
	
    /**
     * Set by each connect call from the target type. sendKey and disconnect read it to choose
     * between AdbWorker and ClientThread.
     */
    private static volatile AtomicBoolean adbMode = new AtomicBoolean(false);
    /**
     * Gates every scanSubnet call made from onBind, getDevices and requestScan.
     */
    private static boolean autoScan = false;
    /**
     * Keeps a second scan from starting while one is still running; scanSubnet clears it when its
     * scan returns.
     */
    private AtomicBoolean scanning = new AtomicBoolean(false);
    
    /**
     * Called by the scanner for each host it finds. The host values are copied into the instance
     * fields, and the MAC is looked up through ARP before the host is added as an adb device; if
     * the lookup throws IOException, the host is not added.
     */
    SubnetScanner.ScanCallback scanCallback = new SubnetScanner.ScanCallback() {
		@Override
		public void onHostFound(String hostIp, int hostPort, String hostType,
				String hostModel, String hostName) {
			ip = hostIp;
			port = hostPort;
			type = hostType;
			model = hostModel;
			name = hostName;
			try {
				String mac = ArpLookup.lookupMac(ip);
				addAdbDevice(ip, name, type, model, mac);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
    };
    
    /**
     * Overwritten by each onHostFound call, so these hold only the most recent scan hit.
     */
    String ip;
    int port;
    String type;
    String model;
    String name;
    
    private ClientThread clientThread = null;
    private AdbWorker adbWorker = null;
    private String action;
    private final int adbPort = 5555;
    
    public static ClientState getProtocol() {
        return PROTOCOL;
    }
    
    private static void setOwnService(ClientState self) {
    	ownService = self;
    }
    
    private static ClientState getOwnService() {
        return ownService;
    }

    /**
     * Resets the static fields, because they outlive a destroyed instance. It also creates the adb
     * worker if there is none and registers the Wi-Fi receiver that onDestroy unregisters.
     */
    private void init() {
		// prepare data
        clientThread = null;
        listenService = null;
    	listening = false;
    	deviceCallback = null;
    	bound = false;
    	serviceTypes.clear();
    	serviceTypes.add(SERVICE_TYPE);
    	ownService = new ClientState();
    	
        running.set(true);
        if (adbWorker == null){
            adbWorker = new AdbWorker();
            Logger.debug();
            adbWorker.start();
        }

        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        registerReceiver(wifiReceiver, filter);
        Logger.debug();
    }

    /**
     * Connection callbacks arrive on the main thread. The registration and the query are posted as
     * one task, so the callback is registered before the current list is fetched.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			listenService = IListenService.Stub.asInterface(service);
			handler.post(new Runnable() {
                @Override
                public void run() {
                    // The result is stored so that later teardown unregisters only a callback that
                    // was actually registered.
                    listening = registerCallback();
                    queryServices();
                }
            });
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Drops the stale binding, then binds again with the same action, so the listener is
			// rejoined after its process dies.
			listenService = null;
			if (bound) {
				unbindService(serviceConnection);
				bound = false;
			}
			listening = false;
			bindListenService();
		}
	};
	
	/** 绑定MDNS服务 */
	private void bindListenService() {
		// An explicit package plus the action chosen in onBind is needed for bindService to
		// resolve the listener.
		Intent intent = new Intent();  
	    intent.setPackage("com.evlerio.phone.remotecontroller");
	    intent.setAction(action);
	    bound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	    if (bound){
	    	Logger.debug();
	    } else {
	    	Logger.debug();
	    }
	}
	
	/** 撤销绑定MDNS服务 */
	private void unbindListenService() {
		// Unregisters the callback before dropping the reference and unbinds afterwards. It then
		// clears the registry, posting a removal notice for each device.
		Logger.debug();
		if (listenService != null) {
			Logger.debug();
			try {
				if (listening) {
					listenService.unregisterCallback();
					Logger.debug();
					listening = false;
				}
				listenService = null;
			} catch (Exception e) {
				Logger.error(TAG, "remove callback error.");
				e.printStackTrace();
			}
		}
		if (bound) {
			Logger.debug();
			unbindService(serviceConnection);
			bound = false;
		}
        removeAllDevices();
	}
	
	/** 向MDNS发出查询服务请求. */
	private void queryServices(){
		// Clears the registry, posting a removal for each entry, then refills it through
		// addService from the list getServices writes into, so entries left from an earlier
		// binding are not kept.
		if (listenService != null){
			Logger.debug();
			try {
				removeAllDevices();
				List<ParcelService> services = new ArrayList<ParcelService>();
				listenService.getServices(services);
				for (ParcelService service : services){
					addService(service);
				}
		        Logger.debug();
			} catch (Exception e) {
				Logger.error(TAG, "query service send error.");
				e.printStackTrace();
			}
		} else {
            Logger.debug();
		}
	}
	
	/** Rescan services using SDP. */
	public static void refreshServices() {
		// Static so getDevices can call it. The list filled by getServices is not read here;
		// failures are logged and swallowed, and with no listener bound the method only logs.
		if (listenService != null) {
			Logger.debug();
			try {
				ArrayList<ParcelService> services = new ArrayList<ParcelService>();
				listenService.getServices(services);
			} catch (Exception e) {
				Logger.error(TAG, "refresh SDP service send error.");
				e.printStackTrace();
			}
		} else {
			Logger.debug();
		}
	}
	
	private void startClientThread() {
		// Does nothing if a thread already exists, so calling it twice starts only one thread.
		if (clientThread == null) {
			clientThread = new ClientThread(this);
			Logger.debug();
			clientThread.start();
		}
	}
	
	private void stopClientThread(){
		// Posts event 1 and, when the thread's handler exists, a ShutdownTask, then waits at most
		// one second. The field is not cleared, so a thread that is still alive after the wait is
		// left running.
		if (clientThread != null) {
			ClientThread thread = clientThread;
			Logger.debug();
			thread.postEvent(1);
			if (thread.handler == null) {
				Logger.info("RCClientThread", "handler is null");
			} else {
				thread.handler.post(thread.new ShutdownTask());
			}
			
			try {
				clientThread.join(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Logger.debug();
	}
	
	private static void logState(){
		Logger.debug();
		Logger.debug();
	}
	
	/** Register callback to mdns */
	private boolean registerCallback() {
		// Returns true only when a listener is bound and the remote call did not throw.
		try {
			if (listenService != null) {
				listenService.registerCallback(serviceTypes, dnsCallback);
	            Logger.debug();
				return true;
			} else {
	            Logger.info(TAG, "Register CB failed.");
			}
		} catch (RemoteException e) {
			Logger.error(TAG, "Register callback error: " + e.toString());
			e.printStackTrace();
		}
		
		return false;
	}
	
	private void startAdbWorker() {
		// Creates and starts the worker only when none exists, so repeated calls keep a single
		// worker.
		if (adbWorker == null) {
			adbWorker = new AdbWorker();
			Logger.debug();
			adbWorker.start();
		}
	}
	
	private void stopAdbWorker() {
		// Posts a QuitTask and then waits for the thread with no timeout, so onDestroy blocks
		// until the worker exits.
		if (adbWorker != null) {
			AdbWorker worker = adbWorker;
			Logger.debug();
			if (worker.handler == null) {
				Logger.info(AdbWorker.TAG, "handler is null");
			} else {
				worker.handler.post(worker.new QuitTask());
			}
			try {
				adbWorker.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Logger.debug();
	}
	
	private void registerWifiReceiver() {
		IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
		registerReceiver(wifiReceiver, filter);
		Logger.debug();
	}
	
	/** Removes every adb device and tells the activity about it. */
	private synchronized void removeAdbDevices() {
		// Each adb entry's removal notice is posted before the entry is dropped. Walking from the
		// end keeps the indexes still to visit valid if removal shrinks the list being walked.
		Logger.debug();
		List<DeviceRecord> devices = deviceManager.getDevices();
		for (int i = devices.size() - 1; i >= 0; i--) {
			DeviceRecord device = devices.get(i);
			if (device != null && "_adb._airkan.".equalsIgnoreCase(device.type)) {
				final ParcelDeviceData data = new ParcelDeviceData(
						device.name, device.type, device.getIp(),
						null, device.mac);
				handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDeviceRemoved(data);
                    }
                });
				deviceManager.remove(device);
			}
		}
	}
	
	/**
	 * Called on binder threads. The methods it forwards to are synchronized on the service, so
	 * registry changes from mDNS, scan hits and Wi-Fi events never overlap.
	 */
	private IServiceDNSCallback dnsCallback = new IServiceDNSCallback.Stub() {

		@Override
		public void onServiceResolved(ParcelService arg0) throws RemoteException {
			// do nothing
		}

		@Override
		public void onServiceAdded(ParcelService arg0) throws RemoteException {
			addService(arg0);
		}

		@Override
		public void onStatus(String arg0) throws RemoteException {
			// do nothing
		}

		@Override
		public void onServiceRemoved(ParcelService arg0) throws RemoteException {
			removeService(arg0);
		}

		@Override
		public void onWolDeviceAdded(ParcelService arg0) throws RemoteException {
			addWolDevice(arg0);
		}

		@Override
		public void onWolDeviceRemoved(ParcelService arg0) throws RemoteException {
			removeWolDevice(arg0);
		}

		// A RemoteException thrown while handling a transaction is logged and reported as an
		// unhandled call by returning false, instead of being thrown.
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
			try {
				return super.onTransact(code, data, reply, flags);
			} catch (RemoteException e) {
				e.printStackTrace();
				return false;
			}
		}
	};
	
	/**
	 * An exact match is ignored. A similar entry is removed and announced as removed; otherwise an
	 * adb entry with the same IP is replaced. Then the new record is added and announced. Because
	 * removals are posted first, listeners see the removal before the addition.
	 */
	final synchronized void addService(ParcelService service) {
		DeviceRecord foundService = new DeviceRecord(service);

		if (deviceManager.find(foundService) != null) {
	            Logger.debug();
		} else {
			Logger.debug();
			DeviceRecord similar = deviceManager.findSimilar(foundService); // 查找是否有相似项
			if (similar != null) { // 有相似项，先删除相似项
				Logger.info(TAG, "Similar:new: name["
						+ similar.serviceName + "] type[" + similar.type + "] ip["
						+ similar.getIp() + "] port["
						+ similar.port + "]");
				// The removal notice carries the same parsed metadata as an add notice, so a
				// listener can match it to the earlier add by device id.
				DeviceMetadata meta = new DeviceMetadata();
				meta.parse(similar.text);
				final ParcelDeviceData data = new ParcelDeviceData(
						similar.name, similar.type,
						similar.getIp(), similar.text,
						meta.deviceId, meta.platform, meta.version);
				data.protocolVersion = meta.protocolVersion;
				data.sdcardPath = meta.sdcardPath;
				data.separateSearch = meta.separateSearch; 
				data.features = meta.features;
				data.externalStoragePath = meta.externalStoragePath;
				data.internalStoragePath = meta.internalStoragePath; 
				data.extras = meta.extras;
				handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDeviceRemoved(data);
                    }
                });
	            deviceManager.remove(similar);
			} else {
				// Only an entry of the adb type is replaced; an airkan entry with the same IP
				// stays, and the new record is added next to it.
				DeviceRecord adbDevice = deviceManager.findByIp(foundService);
				if (adbDevice != null
						&& adbDevice.type.equalsIgnoreCase("_adb._airkan.")) {
					Logger.info(TAG,
							"Find similar adb device, replace it with airkan device");
					final ParcelDeviceData adbData = new ParcelDeviceData(
							adbDevice.name, adbDevice.type,
							adbDevice.getIp());
					handler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyDeviceRemoved(adbData);
                        }
                    });
		            deviceManager.remove(adbDevice);
				}
			}
            deviceManager.add(foundService);
			// The record is looked up again after add, and the notice is built from what the
			// registry returns.
			DeviceRecord added = deviceManager.find(foundService);
			DeviceMetadata meta = new DeviceMetadata();
			meta.parse(added.text);
			final ParcelDeviceData data = new ParcelDeviceData(
					added.name, added.type, added.getIp(),
					added.text, meta.deviceId,
					meta.platform, meta.version);
            Logger.debug(); // 调试用打印
			data.protocolVersion = meta.protocolVersion; 
			data.sdcardPath = meta.sdcardPath; 
			data.separateSearch = meta.separateSearch; 
			data.features = meta.features;
			data.externalStoragePath = meta.externalStoragePath; 
			data.internalStoragePath = meta.internalStoragePath; 
			data.extras = meta.extras;
			handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyDeviceAdded(data);
                }
            });
		}
	}
	
    private synchronized void addAdbDevice(String ip, String name, String type, String model, String mac) {
		if (ip == null) {
			return;
		}

		String deviceName = ip;
		if (name != null && !name.isEmpty()) {
			deviceName = name;
		}
		DeviceRecord device = new DeviceRecord(ip.split(","), deviceName, type, model, mac);
		device.type = "_adb._airkan.";

		DeviceRecord found = deviceManager.findByIp(device);
		// Any existing record with this IP wins, adb or airkan, so a scan never adds a duplicate
		// or overrides an mDNS-found device.
		if (found != null) {
			if ("_adb._airkan.".equalsIgnoreCase(found.type)) {
	            Logger.debug();
			} else {
	            Logger.debug();
			}
		}else {
			deviceManager.add(device);

			final ParcelDeviceData data = new ParcelDeviceData(
					device.name, device.type, device.getIp(),
					null, mac);
			Logger.debug(); // 调试用打印
			handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyDeviceAdded(data);
                }
            });
		}
	}
	
	/**
	 * Does not touch the registry; wake-on-LAN devices are only announced to the listener.
	 */
	private synchronized void addWolDevice(ParcelService service) throws RemoteException {
		// parse metadata
		DeviceMetadata meta = new DeviceMetadata();
		meta.parse(service.text);
		final ParcelDeviceData data = new ParcelDeviceData(
				service.name, service.type,
				service.getIp(), service.text,
				meta.deviceId, meta.platform,
				meta.version);
        Logger.debug(); // 调试用打印
		data.protocolVersion = meta.protocolVersion;
		data.sdcardPath = meta.sdcardPath;
		data.separateSearch = meta.separateSearch;
		data.features = meta.features;
		data.externalStoragePath = meta.externalStoragePath;
		data.internalStoragePath = meta.internalStoragePath;
		data.extras = meta.extras;
		handler.post(new Runnable() {
            @Override
            public void run() {
                notifyWolAdded(data);
            }
        });
	}
	
	private synchronized void removeService(ParcelService service) throws RemoteException {
		DeviceRecord foundService = null;
		DeviceRecord nameService = new DeviceRecord(service); 
		
		if (nameService.addresses == null || nameService.getIp().equalsIgnoreCase("0.0.0.0")){
			foundService = deviceManager.findByName(service.name, service.type);
			if (foundService == null) {
	            Logger.info(TAG, "can not find the service by name"); 
	            return;
			}
		} else {
			foundService = deviceManager.findSimilar(nameService);
			if (foundService == null) {
	            Logger.info(TAG, "can not find the service"); 
	            return;
			}
		}
		
		
		DeviceMetadata meta = new DeviceMetadata();
		meta.parse(foundService.text);
		final ParcelDeviceData data = new ParcelDeviceData(
				foundService.name, foundService.type,
				foundService.getIp(), foundService.text,
				meta.deviceId, meta.platform,
				meta.version);
        Logger.debug(); // 调试用打印
		data.protocolVersion = meta.protocolVersion;
		data.sdcardPath = meta.sdcardPath;
		data.separateSearch = meta.separateSearch;
		data.features = meta.features;
		data.externalStoragePath = meta.externalStoragePath;
		data.internalStoragePath = meta.internalStoragePath;
		data.extras = meta.extras;
		
        // Removal from the registry happens at once; only the notice waits in the handler queue.
        deviceManager.remove(foundService);
		handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDeviceRemoved(data);
            }
        });
	}
	
	private synchronized void removeWolDevice(ParcelService service) throws RemoteException {
		// parse metadata
		DeviceMetadata meta = new DeviceMetadata();
		meta.parse(service.text);
		// Unlike addWolDevice, only the fields passed to the constructor are filled; the extra
		// metadata fields are left unset.
		final ParcelDeviceData data = new ParcelDeviceData(
				service.name, service.type,
				service.getIp(), service.text,
				meta.deviceId, meta.platform,
				meta.version);
		
		Logger.debug(); // 调试用打印
		handler.post(new Runnable() {
            @Override
            public void run() {
                notifyWolRemoved(data);
            }
        });
	}
	
	/**
	 * Locks the list returned by getDevices while posting one removal per device, then clears the
	 * registry. It is not synchronized on the service.
	 */
	final void removeAllDevices() {
		Logger.debug(); // 调试用打印
		List<DeviceRecord> devices = deviceManager.getDevices();
		synchronized(devices) {
			for (DeviceRecord device : devices) {
				DeviceMetadata meta = new DeviceMetadata();
				meta.parse(device.text);
				final ParcelDeviceData data = new ParcelDeviceData(device.name,
						device.type, device.getIp(), device.text, meta.deviceId, meta.platform, meta.version);
				
		        Logger.debug();
				handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDeviceRemoved(data);
                    }
                });
			}
		}
        Logger.debug(); // 调试用打印
        deviceManager.clear();
	}
	
	private static void notifyDeviceAdded(ParcelDeviceData data) {
		// Holding callbackLock keeps registerDeviceCallback and unregisterDeviceCallback from
		// swapping the callback during the call. After a DeadObjectException the callback is
		// dropped, and later notices are only logged until a new one is registered.
		synchronized (callbackLock) {
			if (deviceCallback != null) {
				try {
					deviceCallback.onDeviceAdded(data);
		            Logger.debug(); // 调试用打印
				} catch (DeadObjectException e) {
		            Logger.info(TAG, "sIDeviceCallbackinService dead:"
							+ e.toString());
					deviceCallback = null;
				} catch (Exception e) {
		            Logger.error(TAG, "inform activity on device add failed."
							+ e.toString());
					e.printStackTrace();
				}
			} else {
	            Logger.info(TAG,
						"no callback for service from activity.");
			}
		}
	}
	/**
	 * Same locking and dead-callback rules as notifyDeviceAdded.
	 */
	private static void notifyDeviceRemoved(ParcelDeviceData data) {
		synchronized (callbackLock) {
			if (deviceCallback != null) {
				try {
					deviceCallback.onDeviceRemoved(data);
		            Logger.debug(); // 调试用打印
				} catch (DeadObjectException e) {
					Logger.info(TAG, "sIDeviceCallbackinService dead:"
							+ e.toString());
					deviceCallback = null;
				} catch (Exception e) {
					Logger.error(TAG,
							"inform activity on device remove failed."
									+ e.toString());
					e.printStackTrace();
				}
			} else {
				Logger.info(TAG,
						"no callback for service from activity.");
			}
		}
	}
	
	/**
	 * Same locking and dead-callback rules as notifyDeviceAdded.
	 */
	private static void notifyWolAdded(ParcelDeviceData data) {
		synchronized (callbackLock) {
			if (deviceCallback != null) {
				try {
					deviceCallback.onWolDeviceAdded(data);
		            Logger.debug(); // 调试用打印
				} catch (DeadObjectException e) {
					Logger.info(TAG, "sIDeviceCallbackinService dead:"
							+ e.toString());
					deviceCallback = null;
				} catch (Exception e) {
					Logger.error(TAG, "inform activity on WOL device add failed."
							+ e.toString());
					e.printStackTrace();
				}
			} else {
				Logger.info(TAG,
						"no callback for service from activity.");
			}
		}
	}

	/**
	 * Same locking and dead-callback rules as notifyDeviceAdded.
	 */
	private static void notifyWolRemoved(ParcelDeviceData data) {
		synchronized (callbackLock) {
			if (deviceCallback != null) {
				try {
					deviceCallback.onWolDeviceRemoved(data);
		            Logger.debug(); // 调试用打印
				} catch (DeadObjectException e) {
		            Logger.info(TAG, "sIDeviceCallbackinService dead:"
							+ e.toString());
					deviceCallback = null;
				} catch (Exception e) {
		            Logger.error(TAG, "inform activity on WOL device remove failed."
							+ e.toString());
					e.printStackTrace();
				}
			} else {
	            Logger.info(TAG,
						"no callback for service from activity.");
			}
		}
	}

	/**
	 * Runs on its own thread. It builds a 102-byte magic packet and broadcasts it in rounds until
	 * the target answers or the service stops.
	 */
	private void wakeOnLan(final String ip, final String mac) {
		
		new Thread(new Runnable() {
			public void run() {
				// Each colon-separated pair is read as hex, so "AA:BB:CC:DD:EE:FF" gives the bytes
				// 0xAA through 0xFF. A pair that fails to parse leaves that byte at zero.
				String[] macBytes = mac.split(":");
		        byte[] magic = new byte[6 + 16 * 6];
		        byte[] macAddress = new byte[6];
		        for (int i=0;i<macBytes.length;++i){
		        	try {
		        		macAddress[i]=(byte) Integer.parseInt(macBytes[i], 16);
		        	} catch (Exception e){
		        		Logger.error(TAG, "Exception: "+e.toString());
		        	}
		        }
		        
		        for(int i = 0; i < 6; ++i) {  
		            // The array starts zeroed, so the OR sets each of the first six bytes to 0xFF.
		            magic[i] |= (byte) 0xff;  
		        }  
		        for(int i = 1; i <= 16; ++i) {  
		            // Sixteen copies of the MAC fill bytes 6 to 101; copy i starts at i*6, for
		            // example bytes 96..101 for i = 16.
		            System.arraycopy(macAddress, 0, magic, i * 6, 6);  
		        }  
		        
		        InetAddress broadcast = null;
		        // The broadcast address and port come from the setting "wol_address".
		        String[] wol = NetSettings.get(RCClientService.this, "wol_address", "255.255.255.255:40000").split(":");
		        try {
		        	broadcast = InetAddress.getByName(wol[0]);
		        }  catch (Exception e){
		        	Logger.error(TAG, "Exception: "+e.toString());
		        }
		        
		        // Sent to the broadcast address of the setting (by default the limited broadcast
		        // address on UDP port 40000). If the address lookup failed, broadcast stays null.
		        DatagramPacket sendPacket = new DatagramPacket(magic, magic.length, broadcast, Integer.parseInt(wol[1]));
		        DatagramSocket s = null;
		        try{
		        	// If the socket cannot be created, s stays null and the send loop below never
		        	// runs.
		        	s = new DatagramSocket();
		        } catch (Exception e){
		        	Logger.error(TAG, "Exception: "+e.toString());
		        	e.printStackTrace();
		        }
		        
		        int tryCount = 0;
		        
		        // At most 20 rounds of 5 sends, 100 ms apart, so up to 100 packets. Each round is
		        // followed by a reachability probe of up to about 500 ms, which ends the loop
		        // early when the target answers.
		        while(running.get() && s != null && tryCount < 20){
		        	int packetCount = 0;
		        	while (running.get() && packetCount < 5){
		        		try {
		        			s.send(sendPacket);
		        		} catch (Exception e){
		        			Logger.error(TAG, "Exception: "+e.toString());
		        			e.printStackTrace();
		        		}
 	        			
		        		try{
		        			Thread.sleep(100);
		        		} catch(Exception e){
		        			Logger.error(TAG, "Exception: "+e.toString());
		        		}
		        		packetCount++;
		        	}
		        	
		        	if (isReachable(ip)){
		        		break;
		        	}
		        	
		        	tryCount ++;
		        }
			}
		}).start();
	}

	/**
	 * Makes a non-blocking TCP connect to port 6088 (or the setting "tv_probe_port") and polls it
	 * up to 10 times with 50 ms sleeps, about 500 ms in all. Any exception, such as a refused connection reported by finishConnect,
	 * yields false.
	 */
	private boolean isReachable(String ip) {
		boolean ret = false;
		try {
			SocketChannel localSocketChannel = SocketChannel.open();
			localSocketChannel.configureBlocking(false);
			localSocketChannel.connect(new InetSocketAddress(ip, NetSettings.getInt(this, "tv_probe_port", 6088)));
			int count = 0;
			while (count < 10 && !localSocketChannel.finishConnect()) {
				count ++;
				Thread.sleep(50);
			}
			// Tracing the loop: a connect that completes on the first poll leaves count at 0 and
			// gives true, while ten failed polls leave count at 10 and give false.
			if (count == 10){
				ret = false;
			}else{
    			ret = true;
    		}
		}catch(Exception e){
			e.printStackTrace();
		}
		return ret;
	}
	
    /**
     * With Wi-Fi enabled but not connected, or with Wi-Fi not enabled and an action other than the
     * AP change, adb entries are dropped, because they were found by scanning the Wi-Fi subnet.
     * The AP change itself only logs.
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                return;
            }

            if (WifiManager.WIFI_STATE_ENABLED == wifiManager.getWifiState()) {
                ConnectivityManager connManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connManager == null) {
                    return;
                }
                NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (wifiInfo == null || !wifiInfo.isConnected()) {
                    removeAdbDevices();
                }
            } else if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
                // 13: access point enabled
                int apState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 14);
                if (13 == apState) {
                    Logger.info(TAG, " WIFI AP is enabled.");
                }
            } else {
                Logger.debug();
                removeAdbDevices();
            }
        }
    };

    /**
     * init must run before startClientThread so running and the static fields are reset first. The
     * registry is then cleared once more before the framework's onCreate.
     */
    public void onCreate() {
        Logger.debug();
        Logger.info(TAG, "Remote Controller Protocol version:"
                + "0x" + Integer.toHexString(PROTOCOL.version) + " desc:" + PROTOCOL.description);
        Logger.info(TAG, "Remote Controller version: " + "2012-11-28");

        init();
        startClientThread();
        deviceManager.clear();
        super.onCreate();
        Logger.debug();
    }

	/**
	 * The listener is bound on a new thread, so onBind returns without waiting for bindService.
	 * Each bind gets a new RCServiceImpl.
	 */
	public IBinder onBind(Intent intent) {
		Logger.debug();
        if (intent != null && intent.toString().contains("tvassistant")) {
            action = LISTEN_ACTION_TV;
        } else {
            action = LISTEN_ACTION;
        }

        new Thread(new Runnable(){
            @Override
            public void run() {
                bindListenService();
            }
        }).start();

        if (autoScan) {
        	scanSubnet();
        }
		return new RCServiceImpl();
	}
	
    // Binder API for sending input and commands to the connected device
    public class RCServiceImpl extends IRCClientService.Stub{
    	@Override
    	public int sendScroll(int session, int followUp, int up, int vLength) throws RemoteException {
    		// scroll 
			//1. check handle  
    		ClientThread client = clientThread;
    		
    		int handle = SessionHandle.getHandle();
		
			// A handle of 0 or less means no session check. With handle 5, session 3 is rejected,
			// while with handle 0 any session passes.
			if (handle > 0 && handle != session) {
				Logger.error("RCClientThread", "Handle does not match.");
				return 0;
			}
			
            // 2: working state
            if (2 != client.status.state) {
                Logger.error("RCClientThread", "Not in working state, auth first");
                return 0;
            }
			
			//2. convert to scroll packet
			ScrollPacket scrollPacket = new ScrollPacket();
			int ret = scrollPacket.encode(new ScrollArgs(followUp, up, vLength));
			if (ret != 0) {
	            Logger.debug();
	            return 0;
			}
			
			//3. notify client thread to send it
            ClientThread.send((byte) 7, scrollPacket.getData());
            Logger.debug();
    		return 0;
    	}

    	@Override
    	public int sendControl(int session, int cmd, String param) throws RemoteException {
    		// customized command 
			//1. check handle  
    		ClientThread client = clientThread;
    		
    		int handle = SessionHandle.getHandle();
		
			if (handle > 0 && handle != session) {
				Logger.error("RCClientThread", "Handle does not match.");
				return 0;
			}
			
            if (2 != client.status.state) {
                Logger.error("RCClientThread", "Not in working state, auth first");
                return 0;
            }
			
			//2. convert to ControlPacket
			ControlPacket controlPacket = new ControlPacket();
			int ret = controlPacket.encode(new ControlPayload(cmd, param));
			if (ret != 0) {
	            Logger.debug();
	            return 0;
			}
			
			//3. notify client thread to send it
            ClientThread.send((byte) 8, controlPacket.getData());
            Logger.debug();
            return 0;
    	}

    	/**
    	 * Returns -1 for a null key, and also after posting a key-up in adb mode. In adb mode a
    	 * key-down falls through and returns 0 without being sent. Outside adb mode it returns 0
    	 * even when the handle or state check fails.
    	 */
    	@Override
    	public int sendKey(int session, KeyEvent key, String param) throws RemoteException {
    	    int ret = -1;
            if (key != null) {
                if (adbMode.get()) {
                    if (adbWorker != null && key.getAction() == KeyEvent.ACTION_UP) {
                        // only send action up in adb worker
                        adbWorker.handler.post(adbWorker.new KeyTask(key.getKeyCode(), param));
                        return ret;
                    }
                } else {
                    ClientThread client = clientThread;
                    Logger.debug(); // 调试用打印
                    int handle = SessionHandle.getHandle();
                    if (handle > 0 && handle != session) {
                        Logger.error("RCClientThread", "handle does not match.");
                    } else if (2 != client.status.state) {
                        Logger.error("RCClientThread", "not in working state, auth first");
                    } else {
                        KeyPacket keyPacket = new KeyPacket();
                        if (keyPacket.encode(new KeyEventWrapper(key, param)) == 0) {
                            Logger.debug();
                            ClientThread.send((byte) 4, keyPacket.getData());
                            Logger.debug();
                        } else {
                            Logger.debug();
                        }
                    }
                }

                Logger.debug(); // 调试用打印
                ret = 0;
            }
            return  ret;
    	}
    	

    	@Override
    	public int sendMotion(int session, MotionEvent event, String param) throws RemoteException {
    		// motion
			//1. check handle  
    		ClientThread client = clientThread;
    		int handle = SessionHandle.getHandle();
			
			Logger.debug(); // 调试用打印
			Logger.debug();
			if (handle > 0 && handle != session) {
				Logger.error("RCClientThread", "handle does not match.");
				return 0;
			}
			
            if (2 != client.status.state) {
                Logger.error("RCClientThread", "not in working state, auth first");
                return 0;
            }
			
			//2. convert to MotionPacket
			MotionPacket motionPacket = new MotionPacket();
			int ret = motionPacket.encode(new MotionEventWrapper(event, param));
			if (ret != 0) {
	            Logger.debug();
	            return 0;
			}
			
			//3. notify client thread to send it
            ClientThread.send((byte) 6, motionPacket.getData());
            Logger.debug();
    		return 0;
    	}
    	
    	@Override
    	public int sendText(int session, int type, String param) throws RemoteException {
    		// text
			//1. check handle  
    		ClientThread client = clientThread;
    		int handle = SessionHandle.getHandle();
			if (handle > 0 && handle != session) {
				Logger.error("RCClientThread", "Handle does not match.");
				return 0;
			}
			
            if (2 != client.status.state) {
                Logger.error("RCClientThread", "Not in working state, auth first");
                return 0;
            }
			
			//2. convert to text packet
			ExtraPacket extraPacket = new ExtraPacket();
			// The text is wrapped in a TextPacket payload and carried by an ExtraPacket.
			int ret = extraPacket.encode(new TextPacket(type, param));
			if (ret != 0) {
	            Logger.debug();
	            return 0;
			}
			
			//3. notify client thread to send it
            ClientThread.send((byte) 9, extraPacket.getData());
            Logger.debug();
    		return 0;
    	}
    	
    	@Override
    	public int playVideo(int session, ParcelVideoBasicInfo info, ParcelEvlerioVideoInfo info2) throws RemoteException {
    		Logger.debug();
    		ClientThread client = clientThread;
    		Logger.debug(); // 调试用打印
    		int handle = SessionHandle.getHandle();
			if (handle > 0 && handle != session) {
				Logger.error("RCClientThread", "handle does not match.");
				return 0;
			}
			
            if (2 != client.status.state) {
                Logger.error("RCClientThread", "not in working state, auth first");
                return 0;
            }
			
			VideoPacket videoPacket = new VideoPacket();
			// The second argument to CommandArgs is null and the flag is false; the packet is
			// encoded with sub-type byte 1.
			int ret = videoPacket.encode(new CommandArgs(info, null, info2, false), (byte) 1);
			if (ret != 0) {
	            Logger.debug();
				return 0;
			}
            Logger.debug();  // 调试用打印
            ClientThread.send((byte) 3, videoPacket.getData());
            Logger.debug();
            Logger.debug();
    		return 0;
    	}
    	
    	/**
    	 * Appends the registry's entries to the caller's list without clearing it, then requests a
    	 * fresh mDNS list and, if autoScan is on, starts a subnet scan.
    	 */
    	@Override
    	public int getDevices(List<ParcelDeviceData> devices) throws RemoteException {
			Logger.debug(); // 调试用打印
            ParcelDeviceData[] all = deviceManager.getDeviceData();
            Logger.debug(); // 调试用打印
			for (ParcelDeviceData d : all) {
				String ip = d.ip;
				Logger.debug(); // 调试用打印
				devices.add(d);
			}
			// rescan services using SDP
			refreshServices();
			if (autoScan)
				scanSubnet();
			return 0;
    	}

    	@Override
    	public void registerDeviceCallback(IDeviceServiceCallback callback) throws RemoteException {
			synchronized(callbackLock) {
				deviceCallback = callback;
			}
    	}

    	@Override
    	public void unregisterCallback() throws RemoteException {
            ClientThread.clearCallback();
            if (adbWorker != null) {
                AdbWorker.clearCallback();
            }
    	}

    	@Override
    	public void unregisterDeviceCallback() throws RemoteException {
			synchronized(callbackLock) {
				deviceCallback = null;
			}	
    	}

    	@Override
    	public void disconnect(int session) throws RemoteException {
    		Logger.debug(); // 调试用打印
    		if (adbMode.get()) {
                if (adbWorker != null) {
                    adbWorker.handler.post(adbWorker.new DisconnectTask());
                }
    		} else {
                ClientThread.disconnect();
                Logger.debug(); // 调试用打印
    		}
    	}

    	@Override
    	public void registerCallback(IRCServiceCallback callback) throws RemoteException {
    		ClientThread.setCallback(callback);
            if (adbWorker != null) {
                AdbWorker.setCallback(callback);
            }
    	}

    	@Override
    	public int connect(String name, String ip) throws RemoteException {
            // Passes a null account through to the three-argument connect.
            return connect(null, name, ip);
    	}

    	@Override
    	public int connect(String name, String ip, int port, String type) throws RemoteException {
            return connect(null, name, ip, port, type);
    	}

    	@Override
    	public int connect(String account, String name, String ip, int port, String type) throws RemoteException {
			// The target is set in the registry before either path runs. For the adb type, the
			// worker is created if needed and a ConnectTask is posted, and 0 is returned before
			// the connection finishes.
			deviceManager.setTarget(ip);
            Logger.debug(); // 调试用打印
    		int r = 0;
            if ("_adb._airkan.".equalsIgnoreCase(type)) {
                adbMode.set(true);
                if (adbWorker == null) {
                    adbWorker = new AdbWorker();
                    Logger.debug();
                    adbWorker.start();
                }
                adbWorker.handler.post(adbWorker.new ConnectTask(ip));
    		} else {
    			adbMode.set(false);
    			r = clientThread.connect(account, name, ip, port);
    			Logger.debug();
    		}
    		return r;
    	}

    	@Override
    	public int requestScan() throws RemoteException {
            if (autoScan)
                scanSubnet();
            return 0;
    	}

        @Override
        public int connect(String account, String name, String ip) throws RemoteException {
            Logger.debug();
            adbMode.set(false);
            int ret = clientThread.connect(account, name, ip);
            Logger.debug();
            return ret;
        }

        @Override
        public void wakeUp(String ip, String mac) throws RemoteException {
            if (mac == null) {
                Logger.error(TAG, "Using mac is null, wakeup failed!");return;
            }
            wakeOnLan(ip, mac);
        } 
    };

	@Override
	public void onDestroy() {
		Logger.debug();
		running.set(false);
		
		Logger.debug();
		if (listenService != null) {
			Logger.debug();
			try {
				if (listening) {
					listenService.unregisterCallback();
					Logger.debug();
					listening = false;
				}
				listenService = null;
			} catch (Exception e) {
				Logger.error(TAG, "remove callback error.");
				e.printStackTrace();
			}
		}
		if (bound) {
			Logger.debug();
			unbindService(serviceConnection);
			bound = false;
		}
        removeAllDevices();
		stopClientThread();
		logState();
		
		stopAdbWorker();
        unregisterReceiver(wifiReceiver);

        SubnetScanner.release();
	    super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.debug();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Returning false means the framework will not call onRebind; a later client gets onBind
	 * instead.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		Logger.debug();
		return false;
	}

    public void onRebind(Intent intent) {
		Logger.debug();
	}

    /**
     * Starts at most one background scan at a time. The scanning flag is cleared only after
     * scanner.scan returns.
     */
    public final void scanSubnet(){
    	Logger.debug();
        if (!scanning.get()) {
        	scanning.set(true);
            new Thread() {
                public void run() {
                    Logger.debug();
                    SubnetScanner scanner = new SubnetScanner();
    		        int ip = SubnetScanner.getWifiIp(RCClientService.this);
    		        ArrayList<SubnetScanner.ScanHost> hosts = null;
    		        // When no Wi-Fi address is available, ip is 0 and hosts stays null when it is
    		        // passed to scan.
    		        if (ip != 0){
    		            // address bytes, lowest byte first
    		            int b1 = ip & 0xff;
    		            int b2 = ip >> 8 & 0xff;
    		            int b3 = ip >> 16 & 0xff;
    		            int b4 = ip >> 24 & 0xff;
    		            hosts = new ArrayList<SubnetScanner.ScanHost>();
    		            for (int i = 1; i < 256; i ++){
    		            	if (i != b4)
    		            		hosts.add(scanner.new ScanHost(
    		                            b1 + "." + b2 + "." + b3 + "." + i));
    		            }
    		        }
                    scanner.scan(hosts, 2, scanCallback);
                    ArrayList<SubnetScanner.ScanHost> found = scanner.results;
                    scanning.set(false);
                }
            }.start();
        }

    }
}
