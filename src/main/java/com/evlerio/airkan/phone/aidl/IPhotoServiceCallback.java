package com.evlerio.airkan.phone.aidl;

import android.os.RemoteException;

/**
 * <p>
 * Callback interface through which the photo service sends state transition
 * information to a client, including the index, the path, the event types and
 * etc. A client can implement this interface and register it with the server.
 * </p>
 */
public interface IPhotoServiceCallback extends android.os.IInterface {

	/**
	 * <p>
	 * Whenever an event is received, this method will be invoked.
	 * </p>
	 * 
	 * @param type the message type
	 * @param arg1 the first parameter
	 * @param arg2 the second parameter
	 * @param msg the third parameter
	 */
	public void onEventReceived(int type, byte arg1, int arg2, String msg)
			throws android.os.RemoteException;

	/**
	 * <p>
	 * Whenever the index of the played picture is changed, this method will be
	 * invoked.
	 * </p>
	 * 
	 * @param total the total count of pictures
	 * @param position the index of current picture played
	 */
	public void onIndexChanged(int total, int position) throws android.os.RemoteException;

	/**
	 * <p>
	 * Whenever the local path of current picture is changed, this method will
	 * be invoked.
	 * </p>
	 * 
	 * @param path the local path of current picture
	 */
	public void onPathReceived(java.lang.String path) throws android.os.RemoteException;

	/**
	 * <p>
	 * Whenever an offer is delivered from the server, this method will be
	 * invoked.
	 * </p>
	 * 
	 * @param index the index of a picture
	 * @param offerData the offer delivered from the server
	 */
	public void onOfferReceived(int index, com.evlerio.airkan.common.aidl.photo.ParcelOfferData offerData)
			throws android.os.RemoteException;

	/**
	 * <p>
	 * Whenever the query results are delivered from the server, this method will be
	 * invoked.
	 * </p>
	 * 
	 * @param total the total count
	 * @param photoQueryData the query data
	 * @param sliderTypes the slider types
	 */
	public void onQueryResult(int total, com.evlerio.airkan.common.aidl.photo.ParcelPhotoQueryData photoQueryData,
			com.evlerio.airkan.common.aidl.photo.ParcelSliderType[] sliderTypes) throws android.os.RemoteException;

	/**
	 * <p>
	 * Whenever an id list arrives at the client, this method will be invoked.
	 * </p>
	 * 
	 * @param ids the received ids
	 */
	public void onIdsReceived(int[] ids) throws android.os.RemoteException;

	/**
	 * Asks the client to reset its state.
	 */
	public void onReset() throws android.os.RemoteException;
	/**
	 * Notifies the client that the slider has finished.
	 */
	public void onFinished() throws android.os.RemoteException;
	/**
	 * This class provides the way to implement the interface
	 * {@link com.evlerio.airkan.phone.aidl.IPhotoServiceCallback} on Stub.
	 */
	public static abstract class Stub extends android.os.Binder implements
			com.evlerio.airkan.phone.aidl.IPhotoServiceCallback {
		/**
		 * Must be identical in Stub and Proxy. Every transaction starts with this token and is
		 * rejected by enforceInterface if it differs.
		 */
		private static final java.lang.String DESCRIPTOR = "com.evlerio.airkan.phone.aidl.IPhotoServiceCallback";

		/** Construct the stub and attach it to the interface. */
		public Stub() {
			// Registers this object so that queryLocalInterface can find it in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an
		 * com.evlerio.airkan.phone.aidl.IPhotoServiceCallback interface,
		 * generating a proxy if needed.
		 */
		public static com.evlerio.airkan.phone.aidl.IPhotoServiceCallback asInterface(
				android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// Inside one process this returns the Stub itself, so calls go directly to it without
			// any parceling. A Proxy is created only for a remote binder.
			android.os.IInterface in = obj.queryLocalInterface(DESCRIPTOR);
			if (((in != null) && (in instanceof com.evlerio.airkan.phone.aidl.IPhotoServiceCallback))) {
				return ((com.evlerio.airkan.phone.aidl.IPhotoServiceCallback) in);
			}
			return new com.evlerio.airkan.phone.aidl.IPhotoServiceCallback.Stub.Proxy(
					obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data,
				android.os.Parcel reply, int flags)
				throws android.os.RemoteException {
			switch (code) {
			// Answers the framework's descriptor query without any interface token being checked.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}

			case TRANSACTION_onEventReceived: {
				// Each case must read fields in exactly the order the matching Proxy method writes
				// them. Any mismatch shifts every field that follows.
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				byte _arg1 = data.readByte();
				int _arg2 = data.readInt();
				java.lang.String _arg3 = data.readString();
				this.onEventReceived(_arg0, _arg1, _arg2, _arg3);
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_onIndexChanged: {
				data.enforceInterface(DESCRIPTOR);
				// The first int read is total and is passed first, which matches the order the
				// Proxy writes total and position.
				int _arg1 = data.readInt();
				int _arg0 = data.readInt();
				this.onIndexChanged(_arg1, _arg0);
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_onPathReceived: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				this.onPathReceived(_arg0);
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_onOfferReceived: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				com.evlerio.airkan.common.aidl.photo.ParcelOfferData _arg1;
				// A leading int flags presence: 0 means null and no payload follows, nonzero means
				// a ParcelOfferData follows.
				if ((0 != data.readInt())) {
					_arg1 = com.evlerio.airkan.common.aidl.photo.ParcelOfferData.CREATOR
							.createFromParcel(data);
				} else {
					_arg1 = null;
				}
				
				this.onOfferReceived(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_onQueryResult: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				com.evlerio.airkan.common.aidl.photo.ParcelPhotoQueryData _arg1;
				if ((0 != data.readInt())) {
					_arg1 = com.evlerio.airkan.common.aidl.photo.ParcelPhotoQueryData.CREATOR
							.createFromParcel(data);
				} else {
					_arg1 = null;
				}
				// Paired with writeTypedArray in the Proxy, so a null array arrives as null.
				com.evlerio.airkan.common.aidl.photo.ParcelSliderType[] _arg2;
				_arg2 = data
						.createTypedArray(com.evlerio.airkan.common.aidl.photo.ParcelSliderType.CREATOR);
				this.onQueryResult(_arg0, _arg1, _arg2);
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_onIdsReceived: {
				data.enforceInterface(DESCRIPTOR);
				int[] _arg0;
				_arg0 = data.createIntArray();
				this.onIdsReceived(_arg0);
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_onReset: {
				data.enforceInterface(DESCRIPTOR);
				this.onReset();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onFinished: {
				data.enforceInterface(DESCRIPTOR);
				this.onFinished();
				reply.writeNoException();
				return true;
			}
		}
			// Unknown codes go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		/** The proxy to implement interface in binder loop. */
		private static class Proxy implements
				com.evlerio.airkan.phone.aidl.IPhotoServiceCallback {
			private android.os.IBinder remote;

			/**
			 * Holds the remote binder. asBinder returns it, so asInterface on that binder yields
			 * an equivalent Proxy.
			 */
			Proxy(android.os.IBinder remote) {
				this.remote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return remote;
			}

			private static java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void onEventReceived(int type, byte arg1, int arg2,
					java.lang.String msg) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					// The token must come first; the Stub checks it before reading any argument.
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(type);
					_data.writeByte(arg1);
					_data.writeInt(arg2);
					_data.writeString(msg);
					// Flag 0 makes the call synchronous, so the caller blocks until the client's
					// callback has returned.
					remote.transact(Stub.TRANSACTION_onEventReceived, _data,
							_reply, 0);
					// Rethrows on this side an exception that was written into the reply by the
					// remote side.
					_reply.readException();
				} finally {
					// Runs even if transact or readException throws, so both pooled parcels are
					// always returned.
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onIndexChanged(int total, int position)
					throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(total);
					_data.writeInt(position);
					remote.transact(Stub.TRANSACTION_onIndexChanged, _data,
							_reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override
			public void onPathReceived(java.lang.String path) throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(path);
					remote.transact(Stub.TRANSACTION_onPathReceived, _data,
							_reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onOfferReceived(
					int index,
					com.evlerio.airkan.common.aidl.photo.ParcelOfferData offerData)
					throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(index);
					// Writes 1 plus the payload, or 0 alone for null, matching the flag check in
					// onTransact.
					if (((offerData != null))) {
						_data.writeInt(1);
						offerData.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					remote.transact(Stub.TRANSACTION_onOfferReceived, _data,
							_reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onQueryResult(
					int total,
					com.evlerio.airkan.common.aidl.photo.ParcelPhotoQueryData photoQueryData,
					com.evlerio.airkan.common.aidl.photo.ParcelSliderType[] sliderTypes)
					throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(total);
					if (((photoQueryData != null))) {
						_data.writeInt(1);
						photoQueryData.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					// A null sliderTypes is written as a null array and read back as null.
					_data.writeTypedArray(sliderTypes, 0);
					remote.transact(Stub.TRANSACTION_onQueryResult, _data,
							_reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onIdsReceived(int[] ids)
					throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeIntArray(ids);
					remote.transact(Stub.TRANSACTION_onIdsReceived, _data,
							_reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onReset() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(Stub.TRANSACTION_onReset, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override
			public void onFinished() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(Stub.TRANSACTION_onFinished, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		/**
		 * These codes identify methods on the wire and must match on both ends. Renumbering one
		 * breaks any peer that still uses the old numbers.
		 */
		static final int TRANSACTION_onIndexChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

		static final int TRANSACTION_onOfferReceived = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

		static final int TRANSACTION_onEventReceived = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);

		static final int TRANSACTION_onQueryResult = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);

		static final int TRANSACTION_onIdsReceived = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_onPathReceived = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);

		static final int TRANSACTION_onReset = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
		
		static final int TRANSACTION_onFinished = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
	}
}
