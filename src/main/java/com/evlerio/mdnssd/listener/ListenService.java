/*
 * Runs an Android background service that discovers devices and services on the local network and
 * hands them to bound clients through an AIDL binder. onCreate resets the shared static
 * registries, starts a PoolingThread and waits for it to initialize, registers a Wi-Fi and
 * connectivity broadcast receiver, and opens a two-second startup window in which those broadcasts
 * are ignored. Later broadcasts either restart polling or clear the registry. Devices found by
 * SDPFindDevice go to verifyListener, which gives each one a fresh TcpConnection and keeps one
 * verified service per type and host. Client requests are posted to PoolingThread's static handler
 * where one exists, and onDestroy stops discovery, the SDP client and the pooling thread before
 * clearing callback and cache state.
 */
package com.evlerio.mdnssd.listener;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.evlerio.airkan.common.aidl.ParcelService;
import com.evlerio.airkan.common.ClientState;
import com.evlerio.log.Logger;
import com.evlerio.mdnssd.listener.discovery.Device;
import com.evlerio.mdnssd.listener.discovery.DeviceDiscovery;
import com.evlerio.mdnssd.listener.discovery.DiscoveryStopTask;
import com.evlerio.mdnssd.listener.discovery.DiscoveryQueryTask;
import com.evlerio.mdnssd.listener.discovery.DeviceListener;
import com.evlerio.mdnssd.listener.discovery.DeviceVerifier;
import com.evlerio.mdnssd.listener.discovery.VerifyCallback;
import com.evlerio.mdnssd.listener.aidl.IListenService;
import com.evlerio.mdnssd.listener.aidl.IServiceDNSCallback;
import com.evlerio.net.tcp.TcpClient;
import com.evlerio.net.tcp.TcpConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class ListenService extends Service {
	private static final String LOG_TAG = "MDNSSDLSrv";
	private static final int STARTUP_DELAY_MS = 2000;

	// Global registry of discovered services.
	public static ServiceRegistry registry = new ServiceRegistry();

	/**
	 * Static, so one flag is shared by every instance in the process: reset sets it true on create
	 * and onDestroy sets it false before teardown.
	 */
	public static volatile AtomicBoolean running = new AtomicBoolean(false);
	/**
	 * True from startStartupTimer until the timer task runs STARTUP_DELAY_MS later; while it is
	 * true, wifiReceiver returns at once and neither restarts polling nor clears the registry.
	 */
	private static volatile AtomicBoolean startingUp = new AtomicBoolean(false);

	/**
	 * One static instance, returned by getProtocolVersion to every caller.
	 */
	private static ClientState protocolVersion = new ClientState(16777984, "Airkan Protocol Version 1.03");

	public static ClientState getProtocolVersion() {
		return protocolVersion;
	}

	/**
	 * Built only when null, in onCreate or startPooling; reset nulls it so each onCreate gets a
	 * new thread.
	 */
	private PoolingThread poolingThread = null;

	private TimerTask startupTask = null;
	private Timer timer = null;

	/**
	 * Outcome by case: Wi-Fi enabled and the Wi-Fi network connected restarts polling; enabled but
	 * not connected clears the registry; not enabled with a hotspot broadcast restarts polling
	 * only for state 13; any other action with Wi-Fi not enabled clears the registry.
	 */
	private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			Logger.debug(LOG_TAG, "receive BC.");
			// Ignore this notification when in transition.
			if (startingUp.get()) {
				Logger.trace();
				return;
			}
			String action = intent.getAction();
			Logger.debug(LOG_TAG, "WIFI handleEvent, action" + action + ", intent"
					+ intent);

			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			// With no WifiManager the receiver restarts polling instead of clearing results.
			if (null == wifi) {
				Logger.warn(LOG_TAG, "wifi manager is not ready, reinit service");
				startPooling();
			} else {
				int state = wifi.getWifiState();
				// Only in the enabled state is the Wi-Fi network's own connection checked.
				if (WifiManager.WIFI_STATE_ENABLED == state) {
					Logger.trace();
					ConnectivityManager conMann = (ConnectivityManager) context
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					if (null == conMann) {
						Logger.warn(LOG_TAG,
								"connectivity manager is not ready, reinit service");
						startPooling();
					} else {
						NetworkInfo netInfo = conMann
								.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
						if (netInfo != null && netInfo.isConnected()) {
							Logger.trace();
							startPooling();
						} else {
							Logger.warn(LOG_TAG,
									"network disconnected, remove all services");
							registry.removeAll();
						}
					}
				}
				else if ( new String("android.net.wifi.WIFI_AP_STATE_CHANGED").equals(action) )
				{
					// 13 is the hidden WIFI_AP_STATE_ENABLED, 14 the hidden WIFI_AP_STATE_FAILED
					int wifi_ap_state = intent.getIntExtra( "wifi_state", 14);
					// A hotspot broadcast with any other state, or with no extra so the default 14
					// is used, does nothing and leaves the registry as it is.
					if ( 13 == wifi_ap_state ) {
						Logger.warn(LOG_TAG, " WIFI AP is enabled.");
						startPooling();
					}
					
				}
				else {
					Logger.trace();
					registry.removeAll();
				}
			}
		}
	};

	/**
	 * Empties the static registry, resolved cache and SDP device list, which outlive an instance,
	 * so a new service in the same process starts with no results.
	 */
	private void reset() {
		running.set(true);
		poolingThread = null;
		registry.getServices().clear();
		ServiceCache.Resolved.clear();
		
		SDPFindDevice.clearDevices();

	}
    /**
     * Keyed by service type and host, so only the first verified device per type and host is kept,
     * even if a later one has another port. Guarded by locking the map itself.
     */
    private HashMap<String, Device> verifiedDevices = new HashMap<String, Device>();
	/**
	 * Each found device gets its own DeviceVerifier whose callback adds the service; failures and
	 * stop events are ignored.
	 */
	private DeviceListener verifyListener = new DeviceListener() {

		@Override
		public void onStopped() {

		}

		@Override
		public void onDeviceFound(Device device) {
			DeviceVerifier verifier = new DeviceVerifier(device, new VerifyCallback() {

				@Override
				public void onFailed() {

				}

				@Override
				public void onVerified(Device device,
						ParcelService parcelService) {
					Logger.trace();
					// The check and the put share one lock, so two verifications of the same service
					// add it only once.
					String key = device.type + " " + device.host;
					synchronized (verifiedDevices) {
						if (!verifiedDevices.containsKey(key)) {
							verifiedDevices.put(key, device);
							PoolingThread.addVerifiedService(parcelService);
						}
					}
				}
			});
			String.format("=>Verify %s %d", verifier.device.host, verifier.device.port);
			Logger.trace();
			// The verifier's TcpClient receives a new TcpConnection to the device's host and port.
			TcpClient client = verifier.connector;
			String host = verifier.device.host;
			int port = verifier.device.port;
			// replace any previous connection with a new one to the device
			synchronized (client) {
				// Locking the client makes closing the old connection and installing the new one a
				// single step for any code that also locks this client.
				if (client.connection != null) {
					client.connection.close();
				}
				client.connection = new TcpConnection(host, port, client);
			}

		}
	};
	private DeviceDiscovery sdListener = null;

	private static void onForegroundStarted() {
		Logger.debug(LOG_TAG, "start foreground done");
	}

	/**
	 * Order matters: the quit task is posted before join, which waits for the thread to end; with
	 * no handler no quit task is posted and join waits until the thread ends by itself. The
	 * receiver is unregistered after the join, and the callback and cache registries are cleared
	 * last.
	 */
	private void stopService() {
		Logger.debug(LOG_TAG, "to stop service");
		final PoolingThread fThread = poolingThread;
		Logger.debug("MDNSSDPOOLING", "to stop pooling thread.");
		if (null != PoolingThread.handler) {
			PoolingThread.handler.post(new PoolingQuitTask(fThread));
		} else {
			Logger.warn("MDNSSDPOOLING", "handler is null.");
		}
		try {
			poolingThread.join();
			Logger.debug(LOG_TAG, "service thread stopped");
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		unregisterReceiver(wifiReceiver);

		CallbackRegistry.clear();
		ServiceCache.Resolved.clear();
		ServiceCache.Pending.clear();
	}

	private void registerWifiReceiver() {
		// Listens for network state, Wi-Fi enable state, connectivity and hotspot changes; the
		// same receiver instance is unregistered in stopService.
		IntentFilter filter = new IntentFilter("android.net.wifi.STATE_CHANGE");
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION); // "android.net.wifi.WIFI_STATE_CHANGED"
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
		registerReceiver(wifiReceiver, filter);
		Logger.debug(LOG_TAG, "Register wifi BCR success");
	}

	/**
	 * Clearing verifiedDevices under its lock lets devices seen before a network change be
	 * verified and added again. Creates the thread if needed, posts a NetworkChangeCheck, and
	 * starts an SDP search only when none is running.
	 */
	private void startPooling() {
		Logger.trace();

		// start the pooling thread if it is not running yet.
		registry.removeAll();
		synchronized (verifiedDevices) {
			verifiedDevices.clear();
		}

		if (null == poolingThread) {
			Logger.trace();
			poolingThread = new PoolingThread(this);
			poolingThread.prepare();
			// poll now on non-UI thread.
			poolingThread.start();
		}

		Logger.trace();
		final PoolingThread fThread = poolingThread;
		if (null != PoolingThread.handler) {
			PoolingThread.handler.post(new NetworkChangeCheck(fThread));
		} else {
			Logger.warn("MDNSSDPOOLING", "handler is null. ignore");
		}

		Logger.trace();
		if (!SDPFindDevice.isWorking()) {
			SDPFindDevice.askForDevice(this);
		}
	}

	/**
	 * Checks initialized every 100 ms; the 41st failed check returns false, so the wait lasts
	 * about 4 s (40 sleeps). An interrupt is logged and the loop goes on.
	 */
	private boolean waitForPoolingReady() {
		int count = 0;
		while (!poolingThread.initialized.get()) {
			if (++count > 40) {
				Logger.debug(LOG_TAG, "time out and not initiated");
				return false;
			} else {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		return true;
	}

	/**
	 * Cancels any pending timer first so only one startup window is active. A new Timer is made
	 * each time because a cancelled Timer cannot schedule again. Returns -1 if scheduling throws
	 * IllegalStateException, otherwise 0.
	 */
	private int startStartupTimer() {

		if (null != timer) {
			startupTask.cancel();
			timer.cancel();
			timer.purge();
			timer = null;
			startupTask = null;
		}

		// disable the reset handler during startup.
		startingUp.set(true);

		// start a timer to counting the startup delay.
		startupTask = new TimerTask() {
			@Override
			public void run() {
				startingUp.set(false); // ready to listen on NETWORK changing
				// event.
			}
		};

		try {
			timer = new Timer();
			timer.schedule(startupTask, STARTUP_DELAY_MS);
			Logger.debug(LOG_TAG, "startup timer started.");
		} catch (IllegalStateException ise) {
			Logger.debug(LOG_TAG, "start timer error: " + ise.toString());
			return -1;
		}

		return 0; // success
	}

	public final class LocalBinder extends Binder {
		private LocalBinder() {
		}

		private ListenService getService() {
			return ListenService.this;
		}
	}

	/**
	 * Calls come in on binder threads, so work for the pooling thread is posted to its handler
	 * where one exists.
	 */
	public class ListenServiceImpl extends IListenService.Stub {

		@Override
		public void registerServiceCallback(String callbackUid,
				IServiceDNSCallback callback) throws RemoteException {

			// The single uid is used as the one-element type list for both the "airkan" callback
			// entry and addServiceTypes.
			ArrayList<String> list = new ArrayList<String>();
			list.add(callbackUid);

			CallbackRegistry.add(new CallbackEntry("airkan",
					callback, list));

			poolingThread.addServiceTypes(list);

			Logger.debug(LOG_TAG, "callback from client registered");
		}

		@Override
		public void queryBTService() {
			Logger.debug(LOG_TAG, "Start queryBTService...");
			if (null != poolingThread) {
				final PoolingThread fThread = poolingThread;
				// The BtQueryCheck runs only through the handler; without one, only a warning is
				// logged.
				if (null != PoolingThread.handler) {
					PoolingThread.handler.post(new BtQueryCheck(fThread));
				} else {
					Logger.warn("MDNSSDPOOLING",
							"handler is null. direct call instead");
				}
			} else {
				Logger.debug(LOG_TAG, "request service send failed");
			}
		}

		/**
		 * Stored under "rc"; listeners are added on the pooling thread, or directly on this binder
		 * thread when no handler exists.
		 */
		@Override
		public void registerRcCallback(List<String> list,
				IServiceDNSCallback callback) throws RemoteException {
			Logger.debug(LOG_TAG, "to register callback from rc client");

			CallbackEntry q = null;

			q = new CallbackEntry("rc", callback, list);

			if (null != q) {
				CallbackRegistry.add(q);
				// add listener to p-thread.
				final PoolingThread fThread = poolingThread;
				Logger.debug("MDNSSDPOOLING", "to add listener.");
				if (null != PoolingThread.handler) {
					PoolingThread.handler.post(new AddListenersTask(fThread, list));
				} else {
					Logger.warn("MDNSSDPOOLING",
							"handler is null, call directly.");
					fThread.addListeners(list);
				}

			}

			Logger.debug(LOG_TAG, "callback from client registered");

		}

		@Override
		public void unregisterRcCallback() throws RemoteException {
			// Removes by the "rc" key, the one registerRcCallback uses.
			CallbackRegistry.remove("rc");
			Logger.debug(LOG_TAG, "callback from client removed");
		}

		/**
		 * Hands the list to PoolingThread, makes sure an SDP search is running, and, when
		 * sdListener is set, posts a DiscoveryQueryTask while holding that listener's lock.
		 */
		@Override
		public void queryRcServices(List<ParcelService> list)
				throws RemoteException {
			Logger.debug(LOG_TAG, "Start query...");
			if (null != poolingThread) {
				Logger.debug(LOG_TAG, "query services");

				final PoolingThread fThread = poolingThread;
				PoolingThread
						.requestRc(list);
				Logger.trace();
				if (!SDPFindDevice.isWorking())
					SDPFindDevice.askForDevice(ListenService.this);
				if (null != sdListener) {
					final DeviceDiscovery fSDListener = sdListener;
					Logger.trace();
					synchronized (fSDListener) {
						if (fSDListener.handler == null) {
							Logger.warn(fSDListener.tag, "mHandler is null");
						} else {
							fSDListener.handler.post(new DiscoveryQueryTask(fSDListener));
						}
					}
				}

			} else {
				Logger.debug(LOG_TAG,
						"query RC service send failed");
			}

		}

		/**
		 * Same as queryRcServices but with no DeviceDiscovery query.
		 */
		@Override
		public void queryAirkanServices(List<ParcelService> list)
				throws RemoteException {
			Logger.debug(LOG_TAG, "Start query...");
			if (null != poolingThread) {
				Logger.debug(LOG_TAG, "query services");

				final PoolingThread fThread = poolingThread;

				PoolingThread
						.requestAirkan(list);
				Logger.trace();
				if (!SDPFindDevice.isWorking())
					SDPFindDevice.askForDevice(ListenService.this);
			} else {
				Logger.debug(LOG_TAG,
						"query Airkan service send failed");
			}

		}

		@Override
		public void unregisterAirkanCallback() throws RemoteException {
			CallbackRegistry.remove("airkan");
			Logger.debug(LOG_TAG, "callback from client removed");
		}

		/**
		 * Unlike registerRcCallback, this also starts an SDP search when none is running.
		 */
		@Override
		public void registerAirkanCallback(List<String> list,
				IServiceDNSCallback callback) throws RemoteException {
			Logger.debug(LOG_TAG, "to register callback from airkan client");

			CallbackEntry q = new CallbackEntry("airkan",
					callback, list);
			CallbackRegistry.add(q);

			poolingThread.addServiceTypes(list);
			Logger.debug(LOG_TAG, "callback from client registered");

			Logger.trace();
			if (!SDPFindDevice.isWorking())
				SDPFindDevice.askForDevice(ListenService.this);
		}

	}

	/**
	 * Each bind gets a new ListenServiceImpl, but all of them act on this one service's state.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		Logger.debug(LOG_TAG, " ==  ==  ==  ==  ==  == > ListenService.onBind");
		IBinder mLocalBinder = new ListenServiceImpl();
		return mLocalBinder;
	}

	/**
	 * reset runs before the pooling thread exists, and the SDP listener is set before any search
	 * starts. The receiver and startup window are set up only after waiting up to about 4 s for
	 * the thread to initialize.
	 */
	@Override
	public void onCreate() {
		Logger.debug(LOG_TAG, " ==  ==  ==  ==  ==  == > ListenService.onCreate");
		reset();
		// The TVs the search finds go to the verifier.
		SDPFindDevice.listener = verifyListener;
		if (poolingThread == null) {
			poolingThread = new PoolingThread(this);
			poolingThread.prepare();
			// poll now on non-UI thread.
			poolingThread.start();
			waitForPoolingReady();
		}
		this.registerWifiReceiver();
		this.startStartupTimer();

		super.onCreate();

		Logger.debug(LOG_TAG,
				" ==  ==  ==  ==  ==  == > ListenService.onCreate done");
	}

	/**
	 * Discovery is told to stop and running is cleared before the SDP client stops and stopService
	 * joins the pooling thread.
	 */
	@Override
	public void onDestroy() {
		Logger.debug(LOG_TAG, " ==  ==  ==  ==  ==  == > ListenService.onDestroy");
		if (null != sdListener) {
			final DeviceDiscovery fListener = sdListener;
			Logger.trace();
			synchronized (fListener) {
				if (fListener.handler == null) {
					Logger.warn(fListener.tag, "mHandler is null");
				} else {
					fListener.handler.post(new DiscoveryStopTask(fListener));
				}
			}
		}
		running.set(false);

		SDPFindDevice.stopClient();
		stopService();
		super.onDestroy();
		Logger.debug(LOG_TAG,
				" ==  ==  ==  ==  ==  == > ListenService.onDestroy2");
	}

	@Override
	public void onRebind(Intent intent) {
		Logger.debug(LOG_TAG, " ==  ==  ==  ==  ==  == > ListenService.onRebind");
		super.onRebind(intent);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Logger.debug(LOG_TAG, " ==  ==  ==  ==  ==  == > ListenService.onStart");
		super.onStart(intent, startId);
		Logger.debug(LOG_TAG,
				" ==  ==  ==  ==  ==  == > ListenService.onStart done.");
	}

	/**
	 * Returning false tells Android not to call onRebind when clients bind again.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		Logger.debug(LOG_TAG, " ==  ==  ==  ==  ==  == > ListenService.onUnbind");
		return false;
	}


}
