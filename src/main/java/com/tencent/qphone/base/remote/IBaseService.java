/*
 * Binder interface the app uses to send a ToServiceMsg to the sign-in service. sendToServiceMsg
 * returns nothing; any reply comes later through the message's actionListener.
 * sendSyncToServiceMsg blocks and returns the FromServiceMsg. Stub unpacks calls on the service
 * side, and Proxy packs them on the caller's side. Both must agree on the descriptor, the
 * transaction codes and the reply layout.
 */
package com.tencent.qphone.base.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the sign-in service, written in the shape AIDL generates. asInterface gives
 * the object itself for a binder in this process and a Proxy for one in another process.
 */
public interface IBaseService extends IInterface {
	void sendToServiceMsg(ToServiceMsg msg) throws RemoteException;

	FromServiceMsg sendSyncToServiceMsg(ToServiceMsg msg) throws RemoteException;

	public static abstract class Stub extends Binder implements IBaseService {
		private static final String DESCRIPTOR = "com.tencent.qphone.base.remote.IBaseService";
		static final int TRANSACTION_sendToServiceMsg = IBinder.FIRST_CALL_TRANSACTION;
		/**
		 * Codes follow declaration order from FIRST_CALL_TRANSACTION. Reordering them on one side
		 * only would run the wrong method.
		 */
		static final int TRANSACTION_sendSyncToServiceMsg = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IBaseService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IBaseService) {
				return (IBaseService) iin;
			}
			return new Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == TRANSACTION_sendToServiceMsg) {
				data.enforceInterface(DESCRIPTOR);
				// The message is rebuilt here, so its actionListener arrives as a binder and
				// becomes a Proxy if it lives in another process.
				sendToServiceMsg(ToServiceMsg.CREATOR.createFromParcel(data));
				reply.writeNoException();
				return true;
			}
			if (code == TRANSACTION_sendSyncToServiceMsg) {
				data.enforceInterface(DESCRIPTOR);
				FromServiceMsg result = sendSyncToServiceMsg(ToServiceMsg.CREATOR.createFromParcel(data));
				reply.writeNoException();
				// A leading int tells null from a reply: 1 means a FromServiceMsg follows, 0 means
				// nothing does. The Proxy reads that flag first.
				if (result != null) {
					reply.writeInt(1);
					result.writeToParcel(reply, 0);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IBaseService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public void sendToServiceMsg(ToServiceMsg msg) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					msg.writeToParcel(data, 0);
					// Flags 0 wait for the service's reply, so this blocks the calling thread
					// until the service has taken the message.
					mRemote.transact(TRANSACTION_sendToServiceMsg, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public FromServiceMsg sendSyncToServiceMsg(ToServiceMsg msg) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					msg.writeToParcel(data, 0);
					mRemote.transact(TRANSACTION_sendSyncToServiceMsg, data, reply, 0);
					reply.readException();
					// Reads the 1 or 0 flag written by onTransact. It rebuilds the FromServiceMsg
					// only after a 1, so a null result from the service reaches the caller as
					// null.
					return reply.readInt() != 0 ? FromServiceMsg.CREATOR.createFromParcel(reply) : null;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
