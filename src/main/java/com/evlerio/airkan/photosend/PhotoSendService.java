/*
 * Runs a bound service that hands photos from a client, over the AIDL interface, to a PhotoSender
 * it starts and stops, and reports back through one registered callback. A client first calls
 * startPhotoSend to store the host, port and size values and start the sender. To send a photo, it
 * then calls setPhotoParams to have the sender start or restart sending by path, or sendPhotoBytes
 * to queue raw bytes, or startBlockTransfer followed by receiveBlock calls to assemble a large
 * photo in multiBlockBuffer before queuing it. SendHandler turns results, status and errors into
 * messages and forwards them to the callback on its Looper thread. onUnbind stops the sender and
 * waits for its thread to end.
 */
package com.evlerio.airkan.photosend;

import android.app.Service;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.evlerio.airkan.common.LogConfig;
import com.evlerio.airkan.photosend.aidl.IPhotoSendService;
import com.evlerio.airkan.photosend.aidl.IPhotoSendServiceCallback;
import com.evlerio.log.Logger;

public class PhotoSendService extends Service {
	private final static String TAG = "PhotoSendService";
	
	boolean connected = false;
	PhotoSender photoSender = null;	
	private Handler handler = new Handler();
	
	/**
	 * Posts results, connection status and error codes to itself as Bundle messages, so the
	 * callback is invoked on the Looper of the thread that built the service rather than on the
	 * caller's thread. Each message kind has its own Bundle key, which handleMessage reads back.
	 */
	public final class SendHandler extends Handler {
		private static final int MSG_RESULT = 1;
		private static final int MSG_STATUS = 2;
		private static final int MSG_ERROR = 3;
		
		public final PhotoSendService getService() {
			return PhotoSendService.this;
		}

		public final void sendError(int errorCode) {
			Message msg = obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putInt("error", errorCode);
			msg.setData(bundle);
			msg.what = MSG_ERROR;
			sendMessage(msg);
		}

		/**
		 * The "result" entry is always true here; only the handle varies.
		 */
		private void sendResult(int currentHandle) {
			Message msg = obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putBoolean("result", true);
			bundle.putInt("handle", currentHandle);
			msg.setData(bundle);
			msg.what = MSG_RESULT;
			sendMessage(msg);			
		}

		public final void sendStatus(boolean status) {
			Message msg = obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putBoolean("status", status);
			msg.setData(bundle);
			msg.what = MSG_STATUS;
			sendMessage(msg);			
		}
		
		// Hands the photo to the callback, split into blocks of 262144 bytes when it is larger
		private void deliverPhoto(String name, int currentHandle, byte[] buffer) {
			Logger.verbose();
			
			try {
				if (buffer.length < 262144) {
					if (callback !=null) {
						callback.onPhotoData(buffer, currentHandle, name);
					} else {
						Logger.error(TAG, "photo send service not exist");
					}
				} else {
					// For a 600000-byte buffer blockCount is 2, so onBlockStart announces 3 blocks
					// and the full length 600000. The loop sends blocks 0 and 1 of 262144 bytes,
					// then a tail of 75712 bytes copied from index 524288.
					int blockCount = buffer.length / 262144;
					int leftLength = buffer.length;
					
					Logger.debug(TAG, "send photo data in blocks on aidl: "
							+ (blockCount + 1));
					
					if (callback !=null) {
						callback.onBlockStart(name, blockCount + 1, currentHandle, leftLength);			
					} else {
						Logger.error(TAG, "photo send service not exist");
					}
					
					for (int i = 0; i < blockCount + 1; i++) {
						// leftLength counts the bytes not yet sent, so a block is full-sized only
						// while more than 262144 bytes remain; otherwise the remainder goes as the
						// tail.
						if (leftLength > 262144) {
							byte[] blockBuffer = new byte[262144];
							System.arraycopy(buffer, i*262144,
									blockBuffer, 0, 262144);
							
							if (callback !=null) {
								callback.onBlockData(blockBuffer, i, 262144);
							} else {
								Logger.error(TAG, "photo send service not exist");
							}
						} else {
							byte[] tailBuffer = new byte[leftLength];
							System.arraycopy(buffer, i*262144, tailBuffer, 0, leftLength);
							
							if (callback !=null) {
								callback.onBlockData(tailBuffer, i, leftLength);
							} else {
								Logger.error(TAG, "photo send service not exist");
							}
						}						
						
						leftLength -= 262144;
					}
				}
			} catch (DeadObjectException e) {
				// DeadObjectException means the client process is gone, so the callback is dropped
				// and later deliveries only log. Either exception leaves the loop, so the
				// remaining blocks of this photo are not sent.
				Logger.error(TAG,
						"mPhotoSendServiceCallback dead:" + e.toString());
				callback = null;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public final void handleMessage(Message msg) {
			// Each case reads its own Bundle key and logs when no callback is registered. A dead
			// callback is dropped; other remote failures only print the trace.
			switch (msg.what) {
				case MSG_RESULT:
					Logger.debug(TAG, "enter handleMessage send result");
					boolean result = msg.getData().getBoolean("result");
					
					int currentHandle = msg.getData().getInt("handle");
					
					if (callback != null) {
						try {
							callback.onSendResult(result, currentHandle);
						} catch (DeadObjectException e) {
							Logger.error(TAG, "mPhotoSendServiceCallback dead:" + e.toString());
							callback = null;
						} catch	(RemoteException e) {
							e.printStackTrace();
						}
					} else {
						Logger.debug(TAG, "photo send service call back not ready");
					}
				break;
				
				case MSG_STATUS:
					Logger.debug(TAG, "enter handleMessage set connstatus");
					
					boolean status = msg.getData().getBoolean("status");
					
					// The status is stored before the callback runs, so connected follows the
					// report even with no callback registered; while it is true, startSender
					// creates no new sender.
					connected = status;
					
					if (callback != null) {
						try {
							callback.onConnectionStatus(status);
						} catch (DeadObjectException e) {
							Logger.error(TAG, "mPhotoSendServiceCallback dead:" + e.toString());
							callback = null;
						} catch	(RemoteException e) {
							e.printStackTrace();
						}
					} else {
						Logger.debug(TAG, "photo send service call back not ready");
					}
				break;
				
				case MSG_ERROR:
					Logger.debug(TAG, "enter handleMessage for error report");
					
					int error = msg.getData().getInt("error");
					
					if (callback != null) {
						try {
							callback.onError(error);
						} catch (DeadObjectException e) {
							Logger.error(TAG, "mPhotoSendServiceCallback dead:" + e.toString());
							callback = null;
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					} else {
						Logger.debug(TAG, "photo send service call back not ready");
					}
				
				break;
				
				default:
				break;
			}
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		Logger.debug(TAG, "============> onBind");
		// Every stub returned writes to the fields of this one service, so clients share one
		// sender, one callback and one block buffer.
		return new PhotoSendServiceImpl();
	}

	@Override
	public void onCreate() {
		LogConfig.setLevel(3);
		
		Logger.debug(TAG, "============> onCreate");
		
		connected = false;
		photoSender = null;
		
		blockCount = 0;
		multiBlockBuffer = null;		
		
		super.onCreate();
		
		Logger.debug(TAG, "============> onCreate done");
	}

	@Override
	public void onDestroy() {		
		Logger.debug(TAG, "============> onDestroy");
	
		super.onDestroy();
	}

	@Override
	public void onRebind(Intent arg0) {
		Logger.debug(TAG, "============> onRebind");
	}

	@Override
	public void onStart(Intent intent, int startId) {
 
		Logger.debug(TAG, "============> onStart");
		super.onStart(intent, startId);
		
		Logger.debug(TAG, "============> onStart done.");
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Logger.debug(TAG, "============> onUnbind");
		
		stopSender();
		
		// Returning false means onRebind is not called when clients bind again.
		return false;
	}
	
	private static WifiManager.WifiLock wifiLock = null;
	
	String sendName = null;
	int photoType = 0;
	private String photoName = null;
	int photoWidth = 0;
	int photoHeight = 0;
	
	// Queues the photo data on the sender's handler
	private void sendPhotoData(String photoName, byte[] photodata, int thandle, int format) {
		// Without a sender, for example before startPhotoSend, the data is dropped with only a log
		// entry.
		if (photoSender != null) {
			// The handle is narrowed to a short, so 70000 becomes 4464. The format is narrowed to
			// a byte the same way. The data is queued with what-code 13, the one postSendPhoto and
			// stopSender remove, so queued data can be discarded by either.
			photoSender.queuePhotoData(photoName, photodata, (short)thandle, (byte)format);
		} else {
			Logger.error(TAG, "mPhotosender not ready yet");
		}
	}
	
	// Hands the photo to the callback, split into blocks of 262144 bytes when it is larger
	private void sendPhotoBlocks(byte[] buffer, String photoName, int currentHandle) {
		Logger.verbose();
		
		try {
			// A buffer under 262144 bytes goes in one onPhotoData call. Larger ones go through
			// onBlockStart and one onBlockData per block, split as in SendHandler.deliverPhoto.
			if (buffer.length < 262144) {
				if (callback !=null) {
					callback.onPhotoData(buffer, currentHandle, photoName);
				} else {
					Logger.error(TAG, "photo send service not exist");
				}
			} else {
				int blockCount = buffer.length / 262144;
				int leftLength = buffer.length;
				
				Logger.debug(TAG, "send photo data in blocks on aidl: "
						+ (blockCount + 1));
				
				if (callback !=null) {
					callback.onBlockStart(photoName, blockCount + 1, currentHandle, leftLength);
				} else {
					Logger.error(TAG, "photo send service not exist");
				}
				
				for (int i = 0; i < blockCount + 1; i++) {
					if (leftLength > 262144) {
						byte[] blockBuffer = new byte[262144];
						System.arraycopy(buffer, i*262144,
								blockBuffer, 0, 262144);
						
						if (callback !=null) {
							callback.onBlockData(blockBuffer, i, 262144);
						} else {
							Logger.error(TAG, "photo send service not exist");
						}
					} else {
						byte[] tailBuffer = new byte[leftLength];
						System.arraycopy(buffer, i*262144, tailBuffer, 0, leftLength);
						
						if (callback !=null) {
							callback.onBlockData(tailBuffer, i, leftLength);
						} else {
							Logger.error(TAG, "photo send service not exist");
						}
					}						
					
					leftLength -= 262144;
				}
			}
		} catch (DeadObjectException e) {
			Logger.error(TAG,
					"mPhotoSendServiceCallback dead:" + e.toString());
			callback = null;
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	private void resetState() {
		connected = false;
		photoSender = null;
		blockCount = 0;
		multiBlockBuffer = null;
	}
	
	/**
	 * Binder calls arrive on the process's binder threads, so these methods can run alongside each
	 * other and alongside SendHandler.
	 */
	public class PhotoSendServiceImpl extends IPhotoSendService.Stub {

		@Override
		public final int startPhotoSend(String host, int port, int maxWidth,
				int maxHeight) {
			Logger.debug(TAG, "enter start photo send");
			sendName = host;
			photoType = port;
			photoWidth = maxWidth;
			photoHeight = maxHeight;
			return startSender();
		}

		@Override
		public final int stopSender() {
			PhotoSendService.this.stopSender();
			return 0;
		}

		@Override
		public final int setPhotoParams(String photoPath, int handle,
				int degree, boolean handling, boolean isLastBlock, boolean isChanged) {
			
			// postSendPhoto reads these fields rather than the arguments, so they are all set
			// before it is called.
			photoName = photoPath; 
			PhotoSendService.this.handle = handle;
			postDegree = degree;
			lastBlock = isLastBlock;
			ingHandling = handling;
			changed = isChanged;
			postSendPhoto();
			return 0;
		}

		@Override
		public final int sendPhotoBytes(String photoName, byte[] photodata, int thandle,
				int format, boolean changed, boolean isLastBlock) throws RemoteException {
			
			// Only the name, data, handle and format reach the sender; changed and isLastBlock are
			// not passed on.
			sendPhotoData(photoName, photodata, thandle, format);
			return 0;
		}

		@Override
		public final void registerCallback(IPhotoSendServiceCallback pid) {
			// Only one callback is held: registering replaces any earlier one, and unregistering
			// clears it whichever client calls.
			callback = pid;
		}

		@Override
		public final void unregisterCallback() {
			callback = null;
		}

		@Override
		public final void startBlockTransfer(String photoPath, int degree,
				int flipMode, int handle, int length, boolean changed, boolean isLastBlock) throws RemoteException {
			photoName = photoPath;
			postDegree = degree;
			PhotoSendService.this.handle = handle;
			lastBlock = isLastBlock;
			
			// A negative length clears the buffer, so the following receiveBlock calls return -1.
			if (length < 0) {
				Logger.error(TAG, "invalid block transfer length: " + length);
				multiBlockBuffer = null;
				blockCount = 0;
				return;
			}
			
			// The buffer holds the whole photo, and blockCount takes the flipMode argument as the
			// number of blocks to wait for. A new call replaces any buffer still being filled.
			multiBlockBuffer = new byte[length];
			blockCount = flipMode;
		}

		@Override
		public final int receiveBlock(byte[] buffer, int offset, int length)
				throws RemoteException {
			Logger.debug(TAG, "receive one multi blocks photo: " + offset);
			
			byte[] target = multiBlockBuffer;
			// offset is a block index, and the product is taken in long so large indexes cannot
			// wrap: offset 10000 gives 2621440000, above the int maximum.
			long start = 262144L * offset;
			// Example: offset 2 and length 1000 start at 524288 and end at 525288, which passes
			// only if the buffer is at least that long.
			if (target == null || buffer == null || offset < 0 || length < 0
					|| length > buffer.length || start + length > target.length) {
				Logger.error(TAG, "invalid block, offset: " + offset + " length: " + length);
				return -1;
			}
			
			System.arraycopy(buffer, 0, target, (int) start, length);
			
			// All blocks received: send the assembled photo
			if (blockCount == (offset + 1)) {
				// The photo is queued when the block with index blockCount - 1 arrives; with
				// blockCount 3, that is the call with offset 2. postDegree is passed in the format
				// position.
				sendPhotoData(photoName, multiBlockBuffer, handle, postDegree);
				Logger.debug(TAG, "receive one multi blocks photo");
			}
			
			return 0;
		}
	}
	
	/**
	 * Set and cleared by registerCallback and unregisterCallback, and also cleared when any remote
	 * call reports DeadObjectException.
	 */
	IPhotoSendServiceCallback callback = null;
	/**
	 * Stays -1 until setPhotoParams or startBlockTransfer sets it.
	 */
	private int handle = -1;
	private int postDegree = 0;
	private boolean ingHandling = false;
	private boolean changed = false;
	private boolean lastBlock = false;
	/**
	 * Filled by receiveBlock between startBlockTransfer and the final block; blockCount is the
	 * number of blocks expected.
	 */
	private byte[] multiBlockBuffer = null;
	private int blockCount = 0;
    
	private void postSendPhoto() {
		Logger.debug(TAG, "enter postSendPhoto, handle:" + handle);
		
		if (photoSender != null) {
			// ingHandling, from setPhotoParams, chooses between restarting and starting a send for
			// the same path and values.
			if (ingHandling) {
				photoSender.restartSending(photoName, (short)handle, (byte)postDegree, changed, lastBlock);
			} else {
				photoSender.startSending(photoName, (short)handle, (byte)postDegree, changed, lastBlock);
			}
		} else {
			Logger.error(TAG, "mPhotosender not ready yet");
		}
	}
	
	private static boolean isLastBlock(PhotoSendService service) {
		return service.lastBlock;
	}
	
	/**
	 * Only one sender is made while connected is true; the method always returns 0.
	 */
	private int startSender() {
		if (connected) {
			Logger.debug(TAG, "already running");
		} else {			
			Logger.debug(TAG, "to start photo sender");			
			// The sender is handed the service and sendHandler, plus the host, port and size
			// values stored by startPhotoSend.
			photoSender = new PhotoSender(PhotoSendService.this, sendHandler);
			photoSender.host = sendName;
			photoSender.port = photoType;
			photoSender.maxWidth = photoWidth;
			photoSender.maxHeight = photoHeight;
			photoSender.start();
			connected = true;
		}
		
		return 0;
	}
	
	SendHandler sendHandler = new SendHandler();
	
	/**
	 * Clears the sender's queued messages before stopping its thread, then join blocks the caller
	 * until that thread ends; an interrupt only prints the trace. connected and photoSender are
	 * left as they are, so a later startSender still sees connected true unless a status message
	 * has set it false.
	 */
	final int stopSender() {
		if (connected) {
			Logger.debug(TAG, "to stop photo sender");
			
			if (photoSender != null) {
				photoSender.clearMessages();
				photoSender.stopSendThread();
					
				try {
					photoSender.join();
					Logger.debug(TAG, "thread stopped");
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
			}
			
		} else {
			Logger.debug(TAG, "already stopped");
		}
		
		return 0;
	}
}
