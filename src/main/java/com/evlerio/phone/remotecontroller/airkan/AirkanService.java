/*
 * Android bound service that tracks remote-controller devices reported by a RemoteClient, keeps
 * maps of discovered and bound ("binder") devices keyed by MAC, name or IP, and drives a connect
 * state machine through an RCManager. Callbacks from DeviceCallback and RemoteEventAdapter are
 * moved onto a private worker Looper thread (workHandler) for map updates and connect decisions,
 * and onto the main thread (mainHandler) for listener notification. onCreate builds the maps,
 * lists and worker thread before onBind creates the client, binds the remote service and builds
 * the controller. A connect attempt goes checkConnect, postConnectParam, MSG_CONNECT, doConnect,
 * then onConnectSuccess or failConnect, and failConnect can schedule the next check. The device
 * last connected for each value of ArpLookup.lookupMac is remembered in userMacMap and saved
 * through AirkanHelper.
 */
package com.evlerio.phone.remotecontroller.airkan;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.evlerio.airkan.common.AirkanException;
import com.evlerio.airkan.common.DeviceMetadata;
import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.log.Logger;
import com.evlerio.net.ArpLookup;
import com.evlerio.phone.remotecontroller.api.RCManager;
import com.evlerio.phone.remotecontroller.api.RCManager.ControlCallback;
import com.evlerio.phone.remotecontroller.api.RemoteClient;
import com.evlerio.phone.remotecontroller.api.RemoteClient.Callback;
import com.evlerio.phone.remotecontroller.api.BinderUpdatedTask;
import com.evlerio.phone.remotecontroller.binder.LocalDeviceStore;
import com.xiaomi.mitv.socialtv.common.utils.SignatureUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements the AirkanClient API used by bound callers; most public methods only read state or
 * queue work, while map changes and connect decisions happen on the worker thread created in
 * onCreate.
 */
public class AirkanService extends Service implements AirkanClient {

	private static final String TAG = "AirkanService";

	private static final int STATE_IDLE = 0;
	private static final int STATE_READY = 1;
	//default airkan port
	public static final int PORT = 6091;
	/**
	 * Boolean extra read by the first onBind; when absent, auto connect stays on.
	 */
	private final static String AUTO_CONNECT_EXTRA = "autoconnect";
	/**
	 * Delay in milliseconds that checkConnect applies only to the CONNECT_CHANGE trigger, so a
	 * retry after a failed or lost connection waits one second.
	 */
	private static final int CHECK_DELAY = 1000;
	private static final String ACTION_LOGIN_ACCOUNTS_CHANGED = "android.accounts.LOGIN_ACCOUNTS_CHANGED";
	private static final String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
	/**
	 * Worker message codes: MSG_CONNECT carries a ConnectParam in obj and the mode in arg1,
	 * MSG_DEVICES_CHANGE is the delayed general check that updateBinder schedules.
	 */
	private static final int MSG_NONE = 0;
	private static final int MSG_CONNECT = 1;
	private static final int MSG_DEVICES_CHANGE = 2;
	/** connect request made by auto connect */
	private static final int MODE_LOCAL = 1;
	/** connect request made by the caller */
	private static final int MODE_REMOTE = 2;
	/**
	 * Initial value of lastError, returned by getLastError until onStatusChanged reports a status.
	 */
	private static final int INVALID_VALUE = -1;
	/**
	 * Returned by every onBind call, first or later.
	 */
	private final IBinder mBinder = new LocalBinder(this);
	private RemoteClient remoteClient;
	/** helper for getting device meta data */
	private DeviceMetadata deviceInfoHelper;
	/** all discovered devices */
	private ConcurrentHashMap<String, ParcelDeviceData> discoveredDevices;
	/** Connectable devices */
	ConcurrentHashMap<String, ParcelDeviceData> connectableDevices;
	/**
	 * Binder devices that are both local and online, keyed by the current keyType key; when the
	 * caller binds with support_binder this map becomes connectableDevices.
	 */
	private ConcurrentHashMap<String, ParcelDeviceData> localBinderDevices;
	/**
	 * Every binder device seen by updateBinder, keyed by MAC regardless of keyType.
	 */
	private ConcurrentHashMap<String, ParcelDeviceData> binderDevices;
	/**
	 * Maps the value of ArpLookup.lookupMac to the MAC of the device last connected there; loaded
	 * as the worker's first task and written by onConnectSuccess, saved on destroy.
	 */
	Map<String, String> userMacMap;
	/**
	 * Chooses which device field keys the device maps and the resolved ConnectParam key; onCreate
	 * sets it to MAC.
	 */
	KeyType keyType;
	private List<StatusListener> binderChangeListeners;
	private List<LocalBinderListener> localBinderListeners;
	List<ConnectListener> connectListeners;
	private List<ControlCallback> rcEventListeners;
	private List<ReadyListener> openListeners;
	private List<DeviceChangeListener> deviceChangeListeners;
	/**
	 * Each lock guards one listener list; add/remove and every notification loop hold the matching
	 * lock so iteration never sees a concurrent change.
	 */
	private Object deviceLock = new Object();
	private Object binderLock = new Object();
	private Object localBinderLock = new Object();
	Object connectListenerLock = new Object();
	private Object rcEventLock = new Object();
	private Object openListenerLock = new Object();
	/**
	 * When true, autoAddBinder returns at once; the account receiver and onStatusChanged set it,
	 * and a successful auto add sets it back to true.
	 */
	private boolean needAutoAdd = true;
	/**
	 * Makes only the first onBind build the client and controller; onDestroy clears it.
	 */
	private boolean bound = false;
	/**
	 * Created on the worker thread after onCreate returns, so it can still be null when callbacks
	 * arrive; every use outside that thread checks for null, and onDestroy nulls it after quitting
	 * the looper.
	 */
	Handler workHandler;
	/** current connected device */
	ParcelDeviceData connectedDevice = null;
	RCManager remoteController;
	/**
	 * Set by onDeviceOpened; queryAirkanDevices, refreshDeviceList and doConnect do nothing useful
	 * until it is true.
	 */
	boolean managerReady = false;
	/**
	 * Re-enables autoAddBinder when the account-changed broadcast registered in onCreate arrives.
	 */
	private BroadcastReceiver accountReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			String localAccountChangeAction = intent.getAction();
			Logger.trace();
			if (localAccountChangeAction.equals("com.xiaomi.evlerio.action.ACCOUNT_CHANGED")) {
				needAutoAdd = true;
			}
		}
	};
	/**
	 * adapts remote client callbacks to this service
	 */
	final class DeviceCallback implements Callback {

		/**
		 * Counts down from 3 on each invalid-token error, stopping at 0; its value only appears in
		 * the error message passed to listeners.
		 */
		private int mRetrySetbindKeyTimes = 3;

		public DeviceCallback() {
		}

		@Override
		public final void onDeviceOpened() {
			Logger.info("AirkanService", "device opened");
			AirkanService.this.managerReady = true;
			if (AirkanService.this.mainHandler != null) {
				AirkanService.this.mainHandler.post(new Runnable() {
					@Override
					public final void run() {
						synchronized (AirkanService.this.openListenerLock) {
							if (AirkanService.this.openListeners != null) {
								Iterator localIterator = AirkanService.this.openListeners
										.iterator();
								while (localIterator.hasNext()) {
									ReadyListener localReadyListener = (ReadyListener) localIterator
											.next();
									localReadyListener.onReady();
								}
							}
						}
					}
				});
			}
			if (AirkanService.this.workHandler != null) {
				AirkanService.this.workHandler.post(new Runnable() {
					@Override
					public final void run() {
						// managerReady is already true here, so queryAirkanDevices returns a list
						// rather than null.
						List mOnchangeDevices = AirkanService.this
								.queryAirkanDevices();
						Iterator localIterator = mOnchangeDevices.iterator();
						while (localIterator.hasNext()) {
							ParcelDeviceData localParcelDeviceData = (ParcelDeviceData) localIterator
									.next();
							if ((localParcelDeviceData == null)
									|| (getDeviceKey(localParcelDeviceData,
											AirkanService.this.keyType) == null))
								continue;
							Logger.trace();
							AirkanService.this.discoveredDevices
									.put(getDeviceKey(localParcelDeviceData,
											AirkanService.this.keyType),
											localParcelDeviceData);
						}
						// Auto add runs after the discovered map is filled, because it only looks
						// at discoveredDevices.
						AirkanService.this.autoAddBinder();
						// When binder devices are in use, connect checks are driven by
						// updateBinder instead of discovery.
						if (!AirkanService.this.supportBinder) {
							AirkanService.this
									.checkConnect(
											ConnectTrigger.DEVICES_CHANGE,
											null);
						}
						// Removing a pending notification before posting coalesces bursts of
						// device events into one listener callback with the latest snapshot.
						AirkanService.this.mainHandler
								.removeCallbacks(AirkanService.this.notifyDeviceChange);
						AirkanService.this.mainHandler
								.postDelayed(AirkanService.this.notifyDeviceChange,
										0L);
					}

				});
			}
			// This check runs on the calling thread, immediately, independent of the worker task
			// queued above.
			AirkanService.this.checkConnect(
					ConnectTrigger.DEVICES_CHANGE, null);
		}

		@Override
		public final void onDeviceAdded(final ParcelDeviceData paramParcelDeviceData) {
			if (AirkanService.this.workHandler != null) {
				AirkanService.this.workHandler.post(new Runnable() {
					@Override
					public final void run() {
						if ((paramParcelDeviceData != null)
								&& (getDeviceKey(paramParcelDeviceData,
										AirkanService.this.keyType) != null)) {
							Logger.trace();
							AirkanService.this.discoveredDevices
									.put(getDeviceKey(paramParcelDeviceData,
											AirkanService.this.keyType),
											paramParcelDeviceData);
							if (!AirkanService.this.supportBinder) {
								AirkanService.this
										.checkConnect(
												ConnectTrigger.DEVICES_CHANGE,
												null);
							}
							AirkanService.this.autoAddBinder();
							AirkanService.this.mainHandler
									.removeCallbacks(AirkanService.this.notifyDeviceChange);
							AirkanService.this.mainHandler
									.postDelayed(AirkanService.this.notifyDeviceChange,
											0L);
						}
					}
				});
			}
		}

		@Override
		public final void onSearchFinished() {
		}

		@Override
		public final void onIdle() {
		}

		@Override
		public final void onErrorCode(int paramInt) {
			String str = null;
			switch (paramInt) {
			case -1:
				str = "null bssid";
				break;
			case -2:
				str = "empty bssid";
				break;
			case -3:
				str = "empty ssid";
				break;
			case 18: // invalid token
				str = "token is invalid, mRetrySetbindKeyTimes: " + mRetrySetbindKeyTimes;
				if(mRetrySetbindKeyTimes > 0) {
					mRetrySetbindKeyTimes--;
				}
				break;
			default:
				str = "get error code: " + paramInt;
			}

			Logger.info("AirkanService", "onError ,  message: " + str);

			synchronized (AirkanService.this.rcEventLock) {
				Iterator localIterator = AirkanService.this.rcEventListeners.iterator();
				while (localIterator.hasNext()) {
					ControlCallback localControlCallback = (ControlCallback) localIterator.next();
					localControlCallback.onRemoteError(str);
				}
				return;
			}
		}

		@Override
		public final void onDeviceRemoved(final ParcelDeviceData paramParcelDeviceData) {
			if (AirkanService.this.workHandler != null) {
				AirkanService.this.workHandler.post(new Runnable() {
					@Override
					public final void run() {
						if ((paramParcelDeviceData != null)
								&& (getDeviceKey(paramParcelDeviceData,
										AirkanService.this.keyType) != null)) {
							Logger.trace();
							AirkanService.this.discoveredDevices.remove(getDeviceKey(
									paramParcelDeviceData,
									AirkanService.this.keyType));
							if (!AirkanService.this.supportBinder) {
								AirkanService.this
										.checkConnect(
												ConnectTrigger.DEVICES_CHANGE,
												null);
							}

							AirkanService.this.mainHandler
									.removeCallbacks(AirkanService.this.notifyDeviceChange);
							AirkanService.this.mainHandler
									.postDelayed(AirkanService.this.notifyDeviceChange,
											0L);
						}
					}
				});
			}
		}

		@Override
		public final void onDeviceConnectRequested(final ParcelDeviceData paramParcelDeviceData) {
			if (AirkanService.this.workHandler != null) {
				AirkanService.this.workHandler.post(new Runnable() {
					@Override
					public final void run() {
						AirkanService.this.updateBinder(paramParcelDeviceData,
								false);
					}
				});
			}
		}

		@Override
		public final void onDeviceOffline(final ParcelDeviceData paramParcelDeviceData) {
			if (AirkanService.this.workHandler != null) {
				AirkanService.this.workHandler.post(new Runnable() {
					@Override
					public final void run() {
						AirkanService.this.updateBinder(paramParcelDeviceData,
								false);
					}
				});
			}
		}

		@Override
		public final void onStatusChanged(int paramInt) {
			Logger.trace();
			AirkanService.this.lastError = paramInt;
			if (AirkanService.this.mainHandler != null) {
				AirkanService.this.mainHandler.post(new Runnable() {
					@Override
					public final void run() {
						synchronized (AirkanService.this.localBinderLock) {
							if (AirkanService.this.localBinderListeners != null) {
								Iterator localIterator = AirkanService.this.localBinderListeners
										.iterator();
								while (localIterator.hasNext()) {
									LocalBinderListener localLocalBinderListener = (LocalBinderListener) localIterator
											.next();
								}
							}
						}
					}
				});
			}
			if (AirkanService.this.workHandler != null) {
				AirkanService.this.workHandler.post(new Runnable() {
					@Override
					public final void run() {
						AirkanService.this.rebuildBinderMaps();
					}
				});
			}
			// needAutoAdd true makes autoAddBinder return at once, so only status 0 lets the
			// following call add a device.
			AirkanService.this.needAutoAdd = (paramInt != 0);
			AirkanService.this.autoAddBinder();
		}

		@Override
		public final boolean isSupportBinder() {
			return AirkanService.this.supportBinder;
		}

		@Override
		public final void onBinderUpdated(final ParcelDeviceData paramParcelDeviceData) {
			if (AirkanService.this.mainHandler != null) {
				AirkanService.this.mainHandler.post(new Runnable() {
					@Override
					public final void run() {
						synchronized (AirkanService.this.binderLock) {
							int i = 0;
							while (i < AirkanService.this.binderChangeListeners.size()) {
								StatusListener localStatusListener = AirkanService.this.binderChangeListeners
										.get(i);
								if (localStatusListener != null)
									localStatusListener.onBinderChanged(paramParcelDeviceData);
								++i;
							}
						}

						if ((paramParcelDeviceData != null)
								&& (AirkanService.this.connectedDevice != null)) {
							if ((paramParcelDeviceData.mac != null)
									&& (paramParcelDeviceData.mac
											.equals(AirkanService.this.connectedDevice.mac))) {
								AirkanService.this.connectedDevice.binderInfo = paramParcelDeviceData.binderInfo;
								Logger.trace();
							}
						}
					}
				});
			}
		}
	}

	/**
	 * adapts remote control events to this service
	 */
	final class RemoteEventAdapter implements ControlCallback {
		public RemoteEventAdapter() {
		}

		@Override
		public final void onRemoteConnected() {
			if (AirkanService.this.workHandler != null) {
				AirkanService.this.workHandler.post(new Runnable() {
					@Override
					public final void run() {
						AirkanService.this.onConnectSuccess();
						AirkanService.this
								.notifyConnectResult(AirkanService.this.connectedDevice,
										0, true);
					}
				});
			}
		}

		@Override
		public final void onRemoteError(String paramString) {
			Logger.info("AirkanService", "on error : " + paramString);
		}

		@Override
		public final void onRemoteDisconnected() {
			if (AirkanService.this.workHandler != null) {
				AirkanService.this.workHandler.post(new Runnable() {
					@Override
					public final void run() {
						AirkanService.this
								.failConnect("ondisconnected called", true);
					}
				});
			}
		}
	}

	/**
	 * Runs on the main thread; copies the discovered values into a new list so each listener gets
	 * a snapshot that later map changes do not alter.
	 */
	private Runnable notifyDeviceChange = new Runnable() {
		@Override
		public final void run() {
			ArrayList localArrayList;
			if ((AirkanService.this.discoveredDevices.values() != null)
					&& (AirkanService.this.discoveredDevices.size() > 0)) {
				localArrayList = new ArrayList(
						AirkanService.this.discoveredDevices.values());
			} else {
				localArrayList = new ArrayList();
			}
			synchronized (AirkanService.this.deviceLock) {
				Logger.trace();
				for (int i = 0;i < AirkanService.this.deviceChangeListeners
						.size(); i++) {
					DeviceChangeListener localDeviceChangeListener = AirkanService.this.deviceChangeListeners
							.get(i);
					if (localDeviceChangeListener != null) {
						localDeviceChangeListener.onDevicesChanged(localArrayList);
					}
				}
			}
		}
	};
	/**
	 * Posted by updateBinder after each binder change, coalesced the same way as
	 * notifyDeviceChange, and runs on the main thread under binderLock.
	 */
	private Runnable notifyBinderChange = new Runnable() {
		@Override
		public final void run() {
			List mOnchangeDevices;
			if ((AirkanService.this.binderDevices.values() != null)
					&& (AirkanService.this.binderDevices.size() > 0)) {
				mOnchangeDevices = new ArrayList(
						AirkanService.this.binderDevices.values());
			} else {
				mOnchangeDevices = new ArrayList();
			}
			synchronized (AirkanService.this.binderLock) {
				Logger.trace();
				for (int i = 0; i < AirkanService.this.binderChangeListeners
						.size(); i++) {
					AirkanService.this.binderChangeListeners.get(i);
				}
			}
		}
	};
	/** main thread handler, use to loop devicelistener notify */
	Handler mainHandler = new Handler();
	/**
	 * Last status from onStatusChanged, or INVALID_VALUE before any arrives.
	 */
	private int lastError = INVALID_VALUE;
	/**
	 * Runs on the worker: clears discoveredDevices and refills it from a fresh query; if the query
	 * returns null because the manager is not ready, the map stays empty and no notification is
	 * posted.
	 */
	private Runnable refreshDevices = new Runnable() {
		@Override
		public final void run() {
			List mOnchangeDevices = AirkanService.this.queryAirkanDevices();
			AirkanService.this.discoveredDevices.clear();
			if (mOnchangeDevices != null) {
				int i = 0;
				while (i < mOnchangeDevices.size()) {
					ParcelDeviceData localParcelDeviceData = (ParcelDeviceData) mOnchangeDevices
							.get(i);
					if ((localParcelDeviceData != null)
							&& (getDeviceKey(localParcelDeviceData,
									AirkanService.this.keyType) != null)) {
						AirkanService.this.discoveredDevices.put(getDeviceKey(
								localParcelDeviceData, AirkanService.this.keyType),
								localParcelDeviceData);
						Logger.trace();
					} else {
						Logger.trace();
					}
					++i;
				}
				AirkanService.this.mainHandler
						.removeCallbacks(AirkanService.this.notifyDeviceChange);
				AirkanService.this.mainHandler
						.post(AirkanService.this.notifyDeviceChange);
			}
		}
	};
	private RemoteEventAdapter remoteEventAdapter;
	boolean autoConnect = true;
	Random random = new Random();
	ConnectState connectState = new ConnectState();
	/**
	 * Attempt limits compared with reconnectCount in doConnect: caller-requested attempts stop at
	 * 5, auto attempts at 10.
	 */
	int maxReconnect = 5;
	int maxReconnectAuto = 10;
	/**
	 * Set from the support_binder extra in the first onBind; it also switches connectableDevices
	 * to localBinderDevices.
	 */
	private boolean supportBinder = false;
	/**
	 * String extra from the bind intent, handed to the RCManager constructor.
	 */
	private String extra = null;

	public AirkanService() {
		this.remoteEventAdapter = new RemoteEventAdapter();
	}

	private static void autoAddBinderPlaceholder() {
	}

	private static void connectPlaceholder() {
	}

	/**
	 * Must run on the worker thread after Looper.prepare, because the Handler binds to the looper
	 * of the thread that creates it.
	 */
	private void initWorkHandler() {
		this.workHandler = new Handler() {
			@Override
			public final void handleMessage(Message paramMessage) {
				switch (paramMessage.what) {
				default:
					return;
				case MSG_CONNECT:
					// MODE_LOCAL marks a request made by checkConnect's auto branch; anything else
					// is treated as caller-initiated.
					boolean auto = paramMessage.arg1 == MODE_LOCAL;
					AirkanService.this
							.doConnect((ConnectParam) paramMessage.obj, auto);
					break;
				case MSG_DEVICES_CHANGE:
					AirkanService.this.checkConnect(
							ConnectTrigger.DEVICES_CHANGE, null);
				}
			}
		};
		// Queued before any other worker task can be posted here, so userMacMap is loaded before
		// the first connect check that reads it runs on this thread.
		this.workHandler.post(new Runnable() {
			@Override
			public final void run() {
				AirkanService.this.loadUserMacMap();
			}
		});
	}

	/**
	 * connect failed by auto or self
	 *
	 * @param paramString
	 */
	final void failConnect(String paramString, boolean paramBoolean) {
		Logger.trace();
		this.connectedDevice = null;
		// idle must be true before checkConnectTrigger, because checkConnect returns early while a
		// connect is in progress.
		this.connectState.idle.set(true);
		notifyConnectResult(this.connectState.getConnectingDevice(), 1, true);
		if (paramBoolean) {
			checkConnectTrigger(ConnectTrigger.CONNECT_CHANGE);
		}
	}

	private void checkConnectTrigger(ConnectTrigger paramConnectTrigger) {
		checkConnect(paramConnectTrigger, null);
	}

	/**
	 * Schedules one connect decision on the worker. CONNECT_CHANGE waits CHECK_DELAY and keeps
	 * reconnectCount, so repeated failures count up toward the limit; DEVICES_CHANGE and MANUAL
	 * run at once and reset the count to 0. For example a device loss triggers failConnect, then
	 * CONNECT_CHANGE, then after one second the saved param is tried again with its count one
	 * higher.
	 */
	private void checkConnect(final ConnectTrigger paramConnectTrigger,
			final ParcelDeviceData paramParcelDeviceData) {
		int i = 0;
		if (paramConnectTrigger == ConnectTrigger.CONNECT_CHANGE) {
			i = CHECK_DELAY;
		} else if ((paramConnectTrigger == ConnectTrigger.DEVICES_CHANGE)
				|| (paramConnectTrigger == ConnectTrigger.MANUAL)) {
			this.connectState.reconnectCount = 0;
		}
		// Only one check or connect may be in flight; idle is cleared here and set again by the
		// runnable, postConnectParam, doConnect or failConnect.
		if (!this.connectState.idle.get()) {
			Logger.info("AirkanService",
					"quit check connect for connect progress is not over,trigger:"
							+ paramConnectTrigger.name());
			return;
		}
		Logger.info("AirkanService", "check trigger:"
				+ paramConnectTrigger.name()
				+ ",send check message for delaytime:" + i);
		this.connectState.idle.set(false);
		if (this.workHandler != null) {
			this.workHandler.postDelayed(new Runnable() {
				@Override
				public final void run() {
					Logger.info("AirkanService",
							"start check connect in handle runable");
					// Three outcomes: with auto connect on and a reason to connect, connect to the
					// given device or a picked one in MODE_LOCAL; with auto connect on but nothing
					// to do, or no pending reconnect, just go idle; otherwise retry the saved
					// param in MODE_REMOTE.
					if ((AirkanService.this.autoConnect)
							&& (AirkanService.this.shouldAutoConnect())) {
						AirkanService.this.connectState.idle.set(true);
						ParcelDeviceData localParcelDeviceData = paramParcelDeviceData == null ? AirkanService.this
								.pickDeviceToConnect() : paramParcelDeviceData;
								if (localParcelDeviceData != null) {
									AirkanService.this.postConnectParam(
											new ConnectParam(
													AirkanService.this.keyType,
													getDeviceKey(
															localParcelDeviceData,
															AirkanService.this.keyType)),
															MODE_LOCAL);
								} else {
									AirkanService.this.connectState.idle.set(true);
									Logger.info("AirkanService",
									"get desired data is null");
								}
					} else if ((AirkanService.this.autoConnect)
							|| (!AirkanService.this.hasPendingReconnect())) {
						AirkanService.this.connectState.idle.set(true);
					} else {
						AirkanService.this.postConnectParam(
								AirkanService.this.connectState.param, MODE_REMOTE);
					}
				}
			}, i);
		} else {
			Logger.info("AirkanService",
					"work handle is not ready in checkconnect,quit");
		}
	}

	/**
	 * Same decision as checkConnect but with a caller-supplied delay and without touching
	 * reconnectCount for any trigger.
	 */
	private void checkConnectDelayed(final ConnectTrigger paramConnectTrigger,
			final ParcelDeviceData paramParcelDeviceData, int paramInt) {
		if (!this.connectState.idle.get()) {
			Logger.info("AirkanService",
					"quit check connect for connect progress is not over,trigger:"
							+ paramConnectTrigger.name());
			return;
		}
		Logger.info("AirkanService", "check trigger:"
				+ paramConnectTrigger.name()
				+ ",send check message for delaytime:" + paramInt);
		this.connectState.idle.set(false);
		if (this.workHandler != null) {
			this.workHandler.postDelayed(new Runnable() {
				@Override
				public final void run() {
					Logger.info("AirkanService",
							"start check connect in handle runable");
					if ((AirkanService.this.autoConnect)
							&& (AirkanService.this.shouldAutoConnect())) {
						AirkanService.this.connectState.idle.set(true);
						ParcelDeviceData localParcelDeviceData = paramParcelDeviceData == null ? AirkanService.this
								.pickDeviceToConnect() : paramParcelDeviceData;
								if (localParcelDeviceData != null) {
									AirkanService.this.postConnectParam(
											new ConnectParam(
													AirkanService.this.keyType,
													getDeviceKey(
															localParcelDeviceData,
															AirkanService.this.keyType)),
															MODE_LOCAL);
								} else {
									AirkanService.this.connectState.idle.set(true);
									Logger.info("AirkanService",
									"get desired data is null");
								}
					} else if ((AirkanService.this.autoConnect)
							|| (!AirkanService.this.hasPendingReconnect())) {
						AirkanService.this.connectState.idle.set(true);
					} else {
						AirkanService.this.postConnectParam(
								AirkanService.this.connectState.param, MODE_REMOTE);
					}
				}
			}, paramInt);
		} else {
			Logger.info("AirkanService",
					"work handle is not ready in checkconnect,quit");
		}
	}

	/**
	 * Clears idle and queues a MSG_CONNECT; removing earlier connect messages first means only the
	 * newest request is handled. Without a worker the state returns to idle.
	 */
	private void postConnectParam(ConnectParam paramConnectParam, int paramInt) {
		this.connectState.idle.set(false);
		if (this.workHandler != null) {
			Logger.trace();
			this.workHandler.removeMessages(MSG_CONNECT);
			Message localMessage = Message.obtain();
			localMessage.what = MSG_CONNECT;
			localMessage.obj = paramConnectParam;
			localMessage.arg1 = paramInt;
			this.workHandler.sendMessage(localMessage);
		} else {
			Logger.trace();
			this.connectState.idle.set(true);
		}
	}

	/**
	 * Runs on the worker. Each call adds one to reconnectCount: the public connect methods set it
	 * to -1 so their first attempt counts 0, while a DEVICES_CHANGE check sets 0 so the first auto
	 * attempt counts 1. When the count reaches the limit (10 auto, 5 otherwise) the attempt fails
	 * without retrigger and the count returns to -1.
	 */
	private void doConnect(ConnectParam paramConnectParam, boolean paramBoolean) {
		this.connectState.idle.set(false);
		connectState.reconnectCount++;
		if (paramConnectParam == null) {
			Logger.trace();
			failConnect("connect param is null,do nothing", false);
		} else {
			this.connectState.param = paramConnectParam;
			this.connectState.auto = paramBoolean;
			// A caller asking for reconnect turns auto connect off, so later checks take the
			// pending-reconnect branch instead of picking a device.
			if (paramConnectParam.reconnect) {
				setAutoConnect(false);
			}
			int i = paramBoolean ? maxReconnectAuto : maxReconnect;
			if (this.connectState.reconnectCount >= i) {
				failConnect("exceed max for connect time: " + i, false);
				this.connectState.reconnectCount = -1;
			} else {
				// Resolution converts the request key into the service keyType. With keyType MAC,
				// connectByIp with some address scans connectableDevices for the device whose ip
				// equals it and replaces key with that device's mac, while param.keyType stays IP
				// so the connect switch below still uses the ip.
				if ((paramConnectParam.resolved)
						|| (paramConnectParam.keyType == this.keyType)) {
					paramConnectParam.resolved = true;
					Logger.info("AirkanService", "match keytype ,need not convert for " + paramConnectParam);
				} else {
					for (ParcelDeviceData localParcelDeviceData : this.connectableDevices
							.values()) {
						if (localParcelDeviceData == null) {
							Logger.info("AirkanService", "compare data is null");
							continue;
						} else {
							String str = getDeviceKey(localParcelDeviceData,
									paramConnectParam.keyType);
							Logger.info("AirkanService", "compare ("
									+ paramConnectParam.key + "," + str + ")");
							if ((str == null)
									|| (!str.equals(paramConnectParam.key)))
								continue;
							String localObject = paramConnectParam.toString();
							paramConnectParam.key = getDeviceKey(
									localParcelDeviceData, this.keyType);
							paramConnectParam.resolved = true;
							Logger.info("AirkanService", "find key for :" + localObject + ",convert to " + paramConnectParam);
							break;
						}
					}
				}
				// The requested device is not connectable: an auto request while connected reports
				// the current connection; a caller request while connected disconnects first;
				// otherwise auto and reconnect requests retrigger and a plain request gives up.
				if (!paramConnectParam.resolved) {
					if (isConnected()) {
						if (paramBoolean) {
							Logger.info(
									"AirkanService",
									"not find device for "
									+ paramConnectParam
									+ ",but auto ==true ,and current is connecting,notify and quit");
							notifyConnectResult(
									this.connectState.getConnectingDevice(),
									0, true);
							this.connectState.idle.set(true);
							this.connectState.reconnectCount = -1;
						} else {
							Logger.trace();
							try {
								this.remoteController.disconnect();
								// The posted task resets the saved param's reconnect flag and
								// re-enables auto connect, then fails with retrigger, so auto
								// connect may pick a device after the disconnect.
								if (this.workHandler != null) {
									this.workHandler.post(new Runnable() {
										@Override
										public final void run() {
											if (AirkanService.this.connectState.param != null) {
												AirkanService.this.connectState.param.reconnect = false;
												AirkanService.this.connectState.reconnectCount = 0;
											}
											//disconnect called by manual,should roll back to auto connect
											AirkanService.this.autoConnect = true;
											AirkanService.this
													.failConnect(
															"manual disconnected called",
															true);
										}
									});
								}
							} catch (AirkanException localAirkanException) {
								localAirkanException.printStackTrace();
							}
							if (paramConnectParam.reconnect) {
								failConnect("not find device for "
										+ paramConnectParam
										+ ",disconnect current connectting and reconnect",
										false);
							} else {
								this.connectState.reconnectCount = -1;
								this.connectState.param = null;
								failConnect(
										"not find device for "
												+ paramConnectParam
												+ ",disconnect current connectting and quit",
												false);
							}
						}
					} else if (paramBoolean) {
						failConnect("not find device for "
								+ paramConnectParam + ",auto connect another",
								true);
					} else if (paramConnectParam.reconnect) {
						failConnect("not find device for "
								+ paramConnectParam + ",reconnect", true);
					} else {
						this.connectState.reconnectCount = -1;
						failConnect("not find device for " + paramConnectParam
								+ ",quit", false);
					}
				} else {
					// Already connected and either this is an auto request or the target key
					// equals the current device's key: report success and stop instead of
					// reconnecting.
					if (isConnected()) {
						String str = getDeviceKey(this.connectedDevice,
								this.keyType);
						Logger.info("AirkanService", "param valid,curconnect and toconnect ("
								+ str + "," + paramConnectParam.key + ") ");
						if ((paramBoolean)
								|| ((str != null) && (str
										.equals(paramConnectParam.key)))) {
							Logger.info("AirkanService",
									" current connect valid for :"
											+ paramConnectParam
											+ " notify and quit");
							this.connectState.idle.set(true);
							this.connectState.reconnectCount = -1;
							notifyConnectResult(
									this.connectState.getConnectingDevice(), 0, true);
							return;
						}
					}
					Logger.info("AirkanService",
							"current connect param valid ,start to connect for :"
									+ paramConnectParam);
					try {
						// A manager that is not ready fails with retrigger, so the attempt is
						// repeated after CHECK_DELAY until the count limit.
						if (!this.managerReady) {
							failConnect("device manager not ready,quit connect",
									true);
						} else if (paramConnectParam.key == null) {
							failConnect("device param is null", false);
						} else {
							// The resolved key is in the service keyType, matching how
							// connectableDevices is keyed; getDeviceKey returns an empty string if
							// the device is no longer in the map.
							ParcelDeviceData localObject2 = this.connectableDevices
									.get(paramConnectParam.key);
							this.mainHandler.post(new Runnable() {
								@Override
								public final void run() {
									synchronized (AirkanService.this.connectListenerLock) {
										Logger.info(
												"AirkanService",
												"AirkanConnectListener start, count:"
														+ AirkanService.this.connectListeners
														.size());
										Iterator localIterator = AirkanService.this.connectListeners
												.iterator();
										while (localIterator
												.hasNext()) {
											ConnectListener localConnectListener = (ConnectListener) localIterator
													.next();

										}
									}
								}
							});

							// NAME requests connect by the device name; MAC and IP requests both
							// connect by the device ip and the param port.
							switch (paramConnectParam.keyType) {
							case NAME:
								this.remoteController.connectByName(getDeviceKey(
										localObject2, KeyType.NAME));
								break;
							default:
								this.remoteController.connect(getDeviceKey(
										localObject2, KeyType.IP), paramConnectParam.port);
								break;
							}
						}
					} catch (AirkanException localAirkanException1) {
						// A controller exception fails with retrigger, so it also counts toward
						// the attempt limit.
						failConnect(localAirkanException1.getMessage(), true);
						localAirkanException1.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * True only when a saved param has a non-empty key, is still in connectableDevices if already
	 * resolved, asked for reconnect, and nothing is connected.
	 */
	private boolean hasPendingReconnect() {
		boolean result = true;
		if ((connectState.param == null)
				|| (TextUtils.isEmpty(this.connectState.param.key))) {
			Logger.trace();
			result = false;
		} else if ((this.connectState.param.resolved)
				&& (!this.connectableDevices
						.containsKey(this.connectState.param.key))) {
			Logger.trace();
			result = false;
		} else if (!this.connectState.param.reconnect) {
			Logger.trace();
			result = false;
		} else if (isConnected()) {
			Logger.trace();
			result = false;
		}
		return result;
	}

	/**
	 * True only when auto connect is on, nothing is connected, at least one connectable device
	 * exists and the worker exists.
	 */
	private boolean shouldAutoConnect() {
		boolean result = true;
		if (autoConnect == false) {
			Logger.trace();
			result = false;
		} else if (isConnected()) {
			Logger.trace();
			result = false;
		} else if ((this.connectableDevices.values() == null)
				|| (this.connectableDevices.values().size() <= 0)) {
			Logger.info("AirkanService", "no devices,need not auto connect");
			result = false;
		} else if (this.workHandler == null) {
			Logger.info("AirkanService",
					"work handle is null,need not auto connect");
			result = false;
		} else {
			Logger.info("AirkanService", "check auto result ,need auto connected");
		}

		return result;
	}

	/**
	 * auto connect
	 */
	@Override
	public final void setAutoConnect(boolean paramBoolean) {
		Logger.trace();
		this.autoConnect = paramBoolean;
		if ((this.autoConnect) && (this.connectState.param != null)) {
			this.connectState.param.reconnect = false;
			checkConnect(ConnectTrigger.MANUAL, null);
		}
	}

	/**
	 * Prefers the connectable device whose MAC is remembered in userMacMap for the current
	 * ArpLookup.lookupMac value; otherwise picks one at random, e.g. with 3 devices
	 * random.nextInt(3) gives index 0, 1 or 2. Returns null when no device is connectable.
	 */
	private ParcelDeviceData pickDeviceToConnect() {
		List localList = new ArrayList(this.connectableDevices.values());
		ParcelDeviceData localParcelDeviceData = null;
		int i = localList.size();
		if (i > 0) {
			String str = ArpLookup.lookupMac(this);
			str = this.userMacMap.get(str);
			if (!TextUtils.isEmpty(str)) {
				Iterator localIterator = localList.iterator();
				while (true) {
					if (!localIterator.hasNext()) {
						break;
					}
					ParcelDeviceData localObject = (ParcelDeviceData) localIterator
							.next();

					if ((localObject == null)
							|| (!str.equals(localObject.mac)))
						continue;
					localParcelDeviceData = localObject;
					Logger.info("AirkanService", "get desired device,return");
					break;
				}
			}
			if (localParcelDeviceData == null) {
				localParcelDeviceData = (ParcelDeviceData) localList
						.get(this.random.nextInt(i));
			}
		} else {
			Logger.trace();
		}
		return localParcelDeviceData;
	}

	@Override
	public int getDeviceStatus() {
		if (this.connectedDevice != null) {
			String str = this.connectedDevice.metadata;
			this.deviceInfoHelper.parse(str);
			int i = this.deviceInfoHelper.status;
			if (i != 0) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public String getConnectedMac() {
		if (this.connectedDevice != null) {
			return this.connectedDevice.mac;
		}
		return null;
	}

	@Override
	public String getConnectedMacMd5() {
		return SignatureUtil.getMD5(getConnectedMac());
	}


	@Override
	public IBinder onBind(Intent intent) {
		if (bound) {
			Logger.trace();
			if (intent != null) {
				Bundle extras = intent.getExtras();
			}
		} else {
			bound = true;
			Logger.trace();
			if (intent != null) {
				Bundle extras = intent.getExtras();
				if (extras != null) {
					supportBinder = extras.getBoolean("support_binder");
					Logger.trace();
					// With binder support, connect decisions only consider local online binder
					// devices instead of everything discovered.
					if (supportBinder) {
						connectableDevices = localBinderDevices;
					}
					autoConnect = extras.getBoolean(AUTO_CONNECT_EXTRA, true);
					extra = extras.getString("extra");
					Logger.trace();
				}
			}
			DeviceCallback deviceCallback = new DeviceCallback();
			//client of the IRCClientService
			remoteClient = new RemoteClient(this, deviceCallback);
			String serviceAction;
			// The service action depends on whether this app's package name equals the
			// remote-controller package; either way the intent targets that package.
			if (("com.evlerio.phone.remotecontroller".equals(getApplication().getPackageName()))) {
				serviceAction = "com.evlerio.remotecontroller.phone.aidl.IRCClientService.remotecontroller";
			} else {
				serviceAction = "com.evlerio.remotecontroller.phone.aidl.IRCClientService.tvassistant";
			}
			RemoteClient client = remoteClient;
			if (!serviceAction.isEmpty()) {
				client.callbackStub.client = client;
				if (!client.serviceConnected) {
					Intent serviceIntent = new Intent();
					serviceIntent.setPackage("com.evlerio.phone.remotecontroller");
					serviceIntent.setAction(serviceAction);
					// Flag value 1 is Context.BIND_AUTO_CREATE; binding is asynchronous, so the
					// remote service is not connected yet when this returns.
					client.serviceBound = client.context.bindService(serviceIntent, client.serviceConnection, 1);
					if (client.serviceBound) {
						Logger.trace();
					} else {
						Logger.info("ADM", "bind IRCClientService failed.");
					}
				}
			}
			remoteController = new RCManager(extra,getPackageName(),remoteClient);
			// Routes controller connect and disconnect events to RemoteEventAdapter, which moves
			// them onto the worker.
			remoteController.eventListener = remoteEventAdapter;
		}
		return mBinder;
	}

	@Override
	public void onCreate() {
		Logger.trace();
		new Thread(new Runnable() {
			@Override
			public final void run() {
				Looper.prepare();
				AirkanService.this.initWorkHandler();
				Looper.loop();
			}
		}).start();
		this.deviceInfoHelper = new DeviceMetadata();
		this.discoveredDevices = new ConcurrentHashMap();
		this.binderDevices = new ConcurrentHashMap();
		this.localBinderDevices = new ConcurrentHashMap();
		this.connectableDevices = this.discoveredDevices;
		this.keyType = KeyType.MAC;
		this.connectListeners = new ArrayList();
		this.localBinderListeners = new ArrayList();
		this.deviceChangeListeners = new ArrayList();
		this.binderChangeListeners = new ArrayList();
		this.rcEventListeners = new ArrayList();
		this.openListeners = new ArrayList();
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("com.xiaomi.evlerio.action.ACCOUNT_CHANGED");
		registerReceiver(this.accountReceiver, localIntentFilter);
	}

	@Override
	public void onDestroy() {
		Logger.trace();
		unregisterReceiver(this.accountReceiver);
		if (this.remoteClient != null) {
			RemoteClient client = this.remoteClient;
			if (client.serviceConnected) {
				client.detachService();
				client.serviceConnected = false;
				client.service = null;
			} else {
				Logger.warn("ADM", "IRCClientService not bound.");
			}
			if (client.serviceBound) {
				client.context.unbindService(client.serviceConnection);
				client.serviceBound = false;
			}
			if (client.localBinderEnabled && client.localDeviceStore != null) {
				LocalDeviceStore store = client.localDeviceStore;
				synchronized (store.devices) {
					store.devices.clear();
				}
				if (store.receiverRegistered) {
					store.context.unregisterReceiver(store.receiver);
					store.receiverRegistered = false;
				}
			}
		}
		this.bound = false;
		if ((this.workHandler != null)
				&& (this.workHandler.getLooper() != null)) {
			this.workHandler.removeCallbacksAndMessages(null);
			this.workHandler.getLooper().quit();
			// Nulling the handler turns later posts from callbacks into no-ops through their null
			// checks.
			this.workHandler = null;
		}
		AirkanHelper.saveMacMap(this, this.userMacMap);
	}


	@Override
	public final List<ParcelDeviceData> queryAirkanDevices() {
		Logger.trace();
		List<ParcelDeviceData> listDevices = null;
		if (!this.managerReady) {
			Logger.trace();
		} else {
			listDevices = new ArrayList();
			try {
				this.remoteClient.queryDevices(listDevices);
				Iterator localIterator = listDevices.iterator();
				while (localIterator.hasNext()) {
					ParcelDeviceData lm = (ParcelDeviceData) localIterator
							.next();
					Logger.trace();
				}
			} catch (AirkanException e) {
				e.printStackTrace();
			}
		}
		return listDevices;
	}

	/**
	 * Returns at once while needAutoAdd is true or nothing is discovered. Otherwise walks
	 * discovered devices with a MAC and tries adding each to the client's local store: already
	 * stored gives 1, found in the client's local list gives 0 after marking it online, local and
	 * bound and posting a BinderUpdatedTask, not found gives -1, no local binder support gives -2.
	 */
	private void autoAddBinder() {
		if ((this.needAutoAdd) || (this.discoveredDevices.size() <= 0)) {
			return;
		}
		Iterator localIterator = this.discoveredDevices.values().iterator();
		while (localIterator.hasNext()) {
			ParcelDeviceData data = (ParcelDeviceData) localIterator.next();
			if ((data == null) || (data.mac == null)) {
				continue;
			}
			RemoteClient client = this.remoteClient;
			String mac = data.mac;
			int i;
			if (client.localBinderEnabled && client.localDeviceStore != null) {
				if (client.localDeviceStore.contains(mac)) {
					Logger.trace();
					i = 1;
				} else {
					ParcelDeviceData localDevice = client.findLocalDevice(mac);
					if (localDevice == null) {
						Logger.info("ADM", "the add device is not in local list, failed!");
						i = -1;
					} else {
						localDevice.online = 1;
						localDevice.isLocal = 1;
						localDevice.isBinder = 1;
						client.localDeviceStore.add(localDevice);
						client.handler.post(new BinderUpdatedTask(client, localDevice));
						i = 0;
					}
				}
			} else {
				i = -2;
			}
			// The first non-negative result sets needAutoAdd and stops, so each call adds at most
			// one device.
			if (i < 0) {
				continue;
			}
			this.needAutoAdd = true;
			Logger.trace();
			return;
		}
	}

	@Override
	public final List<ParcelDeviceData> getDiscoveredDevices() {
		return new ArrayList(this.discoveredDevices.values());
	}

	@Override
	public final Map<String, ParcelDeviceData> getDiscoveredMap() {
		return this.discoveredDevices;
	}

	@Override
	public final boolean isConnected() {
		return this.connectedDevice != null;
	}

	@Override
	public final boolean isManagerReady() {
		return this.managerReady;
	}

	/**
	 * refresh all discoverd devices
	 */
	@Override
	public final void refreshDeviceList() {
		if ((!this.managerReady) || (this.workHandler == null)) {
			return;
		}
		this.workHandler.removeCallbacks(this.refreshDevices);
		this.workHandler.post(this.refreshDevices);

	}

	@Override
	public final List<ParcelDeviceData> queryBinderDevices() {
		Logger.trace();
		ArrayList<ParcelDeviceData> list = new ArrayList<ParcelDeviceData>();
		this.remoteClient.queryBinders(list);
		return list;
	}

	@Override
	public final void addDeviceChangeListener(DeviceChangeListener paramOnDeviceChangeListener) {
		synchronized (this.deviceLock) {
			if (!this.deviceChangeListeners.contains(paramOnDeviceChangeListener)) {
				this.deviceChangeListeners.add(paramOnDeviceChangeListener);
				Logger.trace();
			}
		}
	}

	@Override
	public final void removeDeviceChangeListener(DeviceChangeListener paramOnDeviceChangeListener) {
		synchronized (this.deviceLock) {
			if (this.deviceChangeListeners.contains(paramOnDeviceChangeListener)) {
				this.deviceChangeListeners.remove(paramOnDeviceChangeListener);
				Logger.trace();
			}
		}
	}

	@Override
	public final void addBinderChangeListener(StatusListener paramOnBinderChangeListener) {
		synchronized (this.binderLock) {
			if (!this.binderChangeListeners.contains(paramOnBinderChangeListener)) {
				this.binderChangeListeners.add(paramOnBinderChangeListener);
				Logger.trace();
			}
		}
	}

	@Override
	public final void removeBinderChangeListener(StatusListener paramOnBinderChangeListener) {
		synchronized (this.binderLock) {
			if (this.binderChangeListeners.contains(paramOnBinderChangeListener)) {
				this.binderChangeListeners.remove(paramOnBinderChangeListener);
				Logger.trace();
			}
		}
	}

	@Override
	public final void addReadyListener(ReadyListener paramOnDeviceOpenedListener) {
		synchronized (this.openListenerLock) {
			if (!this.openListeners.contains(paramOnDeviceOpenedListener)) {
				this.openListeners.add(paramOnDeviceOpenedListener);
			}
		}
	}

	@Override
	public final void removeReadyListener(ReadyListener paramOnDeviceOpenedListener) {
		synchronized (this.openListenerLock) {
			if (this.openListeners.contains(paramOnDeviceOpenedListener)) {
				this.openListeners.remove(paramOnDeviceOpenedListener);
			}
		}
	}

	@Override
	public final void addLocalBinderListener(LocalBinderListener paramOnLoadLocalBinderListener) {
		synchronized (this.localBinderLock) {
			if (!this.localBinderListeners.contains(paramOnLoadLocalBinderListener)) {
				this.localBinderListeners.add(paramOnLoadLocalBinderListener);
				Logger.trace();
			}
		}
	}

	@Override
	public final void removeLocalBinderListener(LocalBinderListener paramOnLoadLocalBinderListener) {
		synchronized (this.localBinderLock) {
			if (this.localBinderListeners.contains(paramOnLoadLocalBinderListener)) {
				this.localBinderListeners.remove(paramOnLoadLocalBinderListener);
				Logger.trace();
			}
		}
	}

	@Override
	public final void addRcEventListener(ControlCallback paramOnRCEventListener) {
		synchronized (this.rcEventLock) {
			if (!this.rcEventListeners.contains(paramOnRCEventListener)) {
				this.rcEventListeners.add(paramOnRCEventListener);
				Logger.trace();
			}
		}
	}

	@Override
	public final void removeRcEventListener(ControlCallback paramOnRCEventListener) {
		synchronized (this.rcEventLock) {
			if (this.rcEventListeners.contains(paramOnRCEventListener)) {
				this.rcEventListeners.remove(paramOnRCEventListener);
				Logger.trace();
			}
		}
	}

	@Override
	public final void addConnectListener(ConnectListener paramAirkanConnectListener) {
		synchronized (this.connectListenerLock) {
			if (!this.connectListeners.contains(paramAirkanConnectListener)) {
				this.connectListeners.add(paramAirkanConnectListener);
				Logger.trace();
			}
		}
	}

	@Override
	public final void removeConnectListener(ConnectListener paramAirkanConnectListener) {
		synchronized (this.connectListenerLock) {
			if (this.connectListeners.contains(paramAirkanConnectListener)) {
				this.connectListeners.remove(paramAirkanConnectListener);
				Logger.trace();
			}
		}
	}

	@Override
	public final RemoteClient getRemoteClient() {
		return this.remoteClient;
	}

	@Override
	public final void connectByMac(String paramString, boolean paramBoolean) {
		this.connectState.reconnectCount = -1;
		postConnectParam(new ConnectParam(KeyType.MAC, paramString, paramBoolean),
				MODE_REMOTE);
	}

	@Override
	public final void connectByName(String paramString, boolean paramBoolean) {
		this.connectState.reconnectCount = -1;
		postConnectParam(new ConnectParam(KeyType.NAME, paramString, paramBoolean),
				MODE_REMOTE);
	}

	@Override
	public final void connectByIp(String paramString, boolean paramBoolean) {
		this.connectState.reconnectCount = -1;
		postConnectParam(new ConnectParam(KeyType.IP, paramString, paramBoolean),
				MODE_REMOTE);
	}

	@Override
	public final void connectByIpDirect(String paramString,
			boolean paramBoolean) {
		this.connectState.reconnectCount = -1;
		postConnectParam(new ConnectParam(KeyType.IP, paramString, paramBoolean),
				MODE_REMOTE);
	}

	@Override
	public final void disconnect() {
		Logger.trace();
		try {
			this.remoteController.disconnect();
			if (this.workHandler != null) {
				this.workHandler.post(new Runnable() {
					@Override
					public final void run() {
						if (AirkanService.this.connectState.param != null) {
							AirkanService.this.connectState.param.reconnect = false;
							AirkanService.this.connectState.reconnectCount = 0;
						}
						//disconnect called by manual,should roll back to auto connect
						AirkanService.this.autoConnect = true;
						AirkanService.this.failConnect("manual disconnected called", true);
					}
				});
			}
		} catch (AirkanException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Notifies rc listeners only when reconnectCount is 0.
	 */
	private void notifyConnectCode(final ParcelDeviceData paramParcelDeviceData,
			final int paramInt) {
		boolean bool = true;
		if (this.connectState.reconnectCount != 0) {
			bool = false;
		}
		notifyConnectResult(paramParcelDeviceData, paramInt, bool);
	}

	/**
	 * On the main thread, code 0 calls onRemoteConnected and any other code onRemoteDisconnected
	 * on every rc listener, but only when need is true.
	 */
	private void notifyConnectResult(final ParcelDeviceData paramParcelDeviceData,
			final int paramInt, final boolean need) {
		Logger.info("AirkanService",
				"notifyAirkanConnectResult called,data:" + paramParcelDeviceData
						+ ",code:" + paramInt + ",need notify:" + need
						+ ",reconnect count:" + this.connectState.reconnectCount);
		if (this.mainHandler != null) {
			this.mainHandler.post(new Runnable() {
				@Override
				public final void run() {
					if (need) {
						if (paramInt == 0) {
							synchronized (AirkanService.this.rcEventLock) {
								Iterator localIterator = AirkanService.this.rcEventListeners
										.iterator();
								while (localIterator.hasNext()) {
									ControlCallback localControlCallback = (ControlCallback) localIterator
											.next();
									localControlCallback.onRemoteConnected();
								}
							}
						} else {
							synchronized (AirkanService.this.rcEventLock) {
								Iterator localIterator = AirkanService.this.rcEventListeners
										.iterator();
								while (localIterator.hasNext()) {
									ControlCallback localControlCallback = (ControlCallback) localIterator
											.next();
									localControlCallback.onRemoteDisconnected();
								}
							}
						}
					}
					synchronized (AirkanService.this.connectListenerLock) {
						Logger.info(
								"AirkanService",
								"AirkanConnectListener end,count:"
										+ AirkanService.this.connectListeners.size());
						Iterator localIterator = AirkanService.this.connectListeners.iterator();
						while (localIterator.hasNext()) {
							ConnectListener localAirkanConnectListener = (ConnectListener) localIterator
									.next();
						}
					}
				}
			});
		}
	}

	@Override
	public final void sendKey(int paramInt1, int paramInt2) {
		if (this.connectedDevice != null) {
			try {
				KeyEvent keyEvent = new KeyEvent(paramInt1, paramInt2);
				Logger.trace();
				this.remoteController.sendKeyEvent(keyEvent, "");
			} catch (AirkanException localAirkanException) {
				localAirkanException.printStackTrace();
			}
		}

	}

	@Override
	public final void sendRemoteCommand(String paramString1,
			long paramLongkey,
			int paramActionValue,
			int paramKeyValue
			, String paramString2) {
		try {
			this.remoteController.sendCommand(paramString1, paramLongkey,
					 paramActionValue,paramKeyValue, paramString2);
		} catch (AirkanException localAirkanException) {
			localAirkanException.printStackTrace();
		}
	}

	@Override
	public final ParcelDeviceData getConnectedDevice() {
		return this.connectedDevice;
	}

	@Override
	public final int getLastError() {
		return this.lastError;
	}

	@Override
	public final RCManager getRemoteController() {
		return this.remoteController;
	}

	/**
	 * Runs on the worker. Devices without a key are ignored. Removal drops the device from
	 * binderDevices by MAC and from localBinderDevices by key. An upsert stores it by MAC; a local
	 * online device also becomes connectable, while a local device that is not online is dropped
	 * from the connectable map.
	 */
	private void updateBinder(final ParcelDeviceData paramParcelDeviceData,
			final boolean remove) {
		if ((paramParcelDeviceData == null)
				|| (getDeviceKey(paramParcelDeviceData, this.keyType) == null)) {
			return;
		}
		if (remove) {
			this.binderDevices.remove(paramParcelDeviceData.mac);
			if (this.localBinderDevices
					.containsKey(getDeviceKey(paramParcelDeviceData, keyType))) {
				if (paramParcelDeviceData.isLocal == 1) {
					Logger.trace();
				} else {
					Logger.trace();
				}
				this.localBinderDevices.remove(getDeviceKey(
						paramParcelDeviceData, keyType));
			} else {
				Logger.trace();
			}
		} else {
			this.binderDevices.put(paramParcelDeviceData.mac,
					paramParcelDeviceData);
			if (paramParcelDeviceData.isLocal == 1) {
				if (paramParcelDeviceData.online == 1) {
					Logger.trace();
					localBinderDevices.put(getDeviceKey(paramParcelDeviceData,
							this.keyType), paramParcelDeviceData);
					// A newer local device cancels the pending delayed check, so only the latest
					// arrival decides what happens next.
					workHandler.removeMessages(MSG_DEVICES_CHANGE);
					boolean match = false;
					if (paramParcelDeviceData != null) {
						if ((this.userMacMap == null)
								|| (this.userMacMap.size() == 0)) {
							match = true;
						} else {
							String mac = ArpLookup.lookupMac(this);
							String desireMac = this.userMacMap
									.get(mac);
							if (TextUtils.isEmpty(desireMac)) {
								match = true;
							} else if (desireMac
									.equals(paramParcelDeviceData.mac)) {
								Logger.info("AirkanService", "find desire mac");
								match = true;
							}

						}

					}
					// A match checks at once with this device. Otherwise the general check waits
					// 300 ms: if userMacMap points at M1 and M2 arrives first, M2 only schedules
					// the delayed check, and if M1 arrives within that time its own immediate
					// check cancels it.
					if (match) {
						Logger.trace();
						checkConnect(ConnectTrigger.DEVICES_CHANGE,
								paramParcelDeviceData);
					} else {
						workHandler.sendEmptyMessageDelayed(
								MSG_DEVICES_CHANGE, 300L);
					}
				} else if (localBinderDevices
						.containsKey(getDeviceKey(paramParcelDeviceData,
								this.keyType))) {
					localBinderDevices.remove(getDeviceKey(
							paramParcelDeviceData, this.keyType));
					Logger.trace();
				} else {
					Logger.trace();
				}

			} else {
				Logger.trace();
			}
		}

		this.mainHandler.removeCallbacks(this.notifyBinderChange);
		this.mainHandler.postDelayed(this.notifyBinderChange, 0L);
	}

	/**
	 * Same rule as the inline test in updateBinder: null never matches; no map or no remembered
	 * MAC for the current lookup matches any device; otherwise only the remembered MAC matches.
	 */
	private boolean matchesDesiredMac(ParcelDeviceData paramParcelDeviceData) {
		boolean flag = false;
		if (paramParcelDeviceData == null) {
			flag = false;
		} else if (userMacMap == null || userMacMap.size() == 0) {
			flag = true;
		} else {// if desire mac not exists,or equals given device mac address, also true
			String s = ArpLookup.lookupMac(this);
			String desireMac = userMacMap.get(s);
			if(TextUtils.isEmpty(desireMac)) {
				flag = true;
			}else if(desireMac.equals(paramParcelDeviceData.mac)) {
				Logger.info("AirkanService", "find desire mac");
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * Formats name, ip, MAC and the isLocal and online flags, printing each flag as true only when
	 * it equals 1.
	 */
	private static String describeDevice(ParcelDeviceData paramParcelDeviceData) {
		StringBuilder localStringBuilder = new StringBuilder();
		localStringBuilder.append(" (name:");
		localStringBuilder.append(paramParcelDeviceData.name);
		localStringBuilder.append(",ip:");
		localStringBuilder.append(paramParcelDeviceData.ip);
		localStringBuilder.append(",mac:");
		localStringBuilder.append(paramParcelDeviceData.mac);
		localStringBuilder.append(",islocal:");
		localStringBuilder.append(paramParcelDeviceData.isLocal == 1);
		localStringBuilder.append(",online:");
		localStringBuilder.append(paramParcelDeviceData.online == 1);
		localStringBuilder.append(") ");
		return localStringBuilder.toString();
	}

	/**
	 * Returns an empty string for a null device, so null checks on the result only reject a device
	 * whose chosen field is null; MAC is the default case.
	 */
	private static String getDeviceKey(ParcelDeviceData paramParcelDeviceData,
			KeyType paramKeyType) {
		String result = "";
		if (paramParcelDeviceData == null) {
			result = "";
		} else {
			switch (paramKeyType) {
			case NAME:
				result = paramParcelDeviceData.name;
				break;
			case IP:
				result = paramParcelDeviceData.ip;
				break;
			default:
				result = paramParcelDeviceData.mac;
			}
		}
		return result;
	}

	/**
	 * Clears both binder maps and replays every queried binder through updateBinder, so each
	 * replayed device can also start a connect check and a binder notification.
	 */
	private void rebuildBinderMaps() {
		List localList = queryBinderDevices();
		this.binderDevices.clear();
		this.localBinderDevices.clear();
		Iterator localIterator = localList.iterator();
		while (localIterator.hasNext()) {
			ParcelDeviceData localParcelDeviceData = (ParcelDeviceData) localIterator
					.next();
			updateBinder(localParcelDeviceData, false);
		}
	}

	/**
	 * Takes the connected device from the saved param, resets the count and marks idle, then
	 * records it in userMacMap for the current lookup value and saves it; under one specific
	 * package name it is also exported.
	 */
	private void onConnectSuccess() {
		boolean flag = true;
		this.connectedDevice = this.connectState.getConnectingDevice();
		this.connectState.reconnectCount = -1;
		this.connectState.idle.set(flag);
		if (this.connectedDevice != null) {
			String mac = this.connectedDevice.mac;
			String local = ArpLookup.lookupMac(this);
			if (!TextUtils.isEmpty(mac) && !TextUtils.isEmpty(local)) {
				this.userMacMap.put(local, mac);
			}
			this.userMacMap.put(ArpLookup.lookupMac(this), this.connectedDevice.mac);
			AirkanHelper.saveConnectedDevice(this, connectedDevice);
			if (getPackageName().equalsIgnoreCase(
					"com.xiaomi.mitv.phone.tvassistant")) {
				AirkanHelper.exportConnectedDevice(this, connectedDevice);
			}
		} else {
			Logger.info("AirkanService", new StringBuilder()
			.append("connectSuccess,mConnectedDeviceData == null:")
			.append(this.connectedDevice == null).toString());
		}
		Logger.info(
				"AirkanService",
				new StringBuilder()
				.append("connectSuccess,mConnectedDeviceData == null:")
				.append(this.connectedDevice == null ? flag : false)
				.toString());
	}

	/**
	 * Runs as the worker's first task; userMacMap stays null until then.
	 */
	private void loadUserMacMap() {
		this.userMacMap = AirkanHelper.loadMacMap(this);
	}

	private void saveUserMacMap() {
		AirkanHelper.saveMacMap(this, this.userMacMap);
	}

	private String readDeviceId() {
		return ((TelephonyManager) getSystemService("phone"))
				.getDeviceId();
	}

	/**
	 * A connect request. key starts in the form of keyType; after doConnect resolves it, key is in
	 * the service keyType while keyType keeps the requested form and originKeyType never changes.
	 */
	final class ConnectParam {
		KeyType keyType;
		String key;
		int port = PORT;
		boolean reconnect;
		KeyType originKeyType;

		public ConnectParam(KeyType keyType, String key) {
			this(keyType, key, false);
		}

		public ConnectParam(KeyType keyType, String key, boolean paramBoolean) {
			this.keyType = keyType;
			this.port = PORT;
			this.key = key;
			this.resolved = false;
			this.reconnect = paramBoolean;
			this.originKeyType = keyType;
		}
		/**
		 * Set once key is known to be in the service keyType; doConnect and hasPendingReconnect
		 * rely on it.
		 */
		boolean resolved;

		/**
		 * The port appears only for IP requests.
		 */
		@Override
		public String toString() {
			StringBuilder localStringBuilder = new StringBuilder();
			localStringBuilder.append(" (originKey:").append(originKeyType)
			.append(",connect param:(").append(keyType.name()).append(",")
			.append(key).append(",");
			if (keyType == KeyType.IP) {
				localStringBuilder.append(port).append(",");
			}
			localStringBuilder.append(reconnect).append("))");
			return localStringBuilder.toString();
		}
	}

	/**
	 * idle is true when no check or connect is pending; reconnectCount is -1 for a fresh caller
	 * request and counts attempts otherwise.
	 */
	final class ConnectState {
		AtomicBoolean idle = new AtomicBoolean(true);
		ConnectParam param;
		int reconnectCount = -1;
		boolean auto = true;

		private ConnectState() {
		}

		/**
		 * Looks up the saved param key in connectableDevices, which only finds a device once the
		 * key has been resolved into the service keyType.
		 */
		final ParcelDeviceData getConnectingDevice() {
			if ((this.param != null)
					&& (!TextUtils.isEmpty(this.param.key))) {
				return connectableDevices.get(this.param.key);
			}
			return null;
		}
	}

	/**
	 * checkConnect delays CONNECT_CHANGE and keeps its count, while DEVICES_CHANGE and MANUAL
	 * reset the count.
	 */
	static enum ConnectTrigger {
		RESUME, DEVICES_CHANGE, CONNECT_CHANGE, MANUAL;

	}

	/**
	 * Selects which device field getDeviceKey returns.
	 */
	static enum KeyType {
		NAME, MAC, IP;

	}

}
