/*
 * Lets the sign-in service call back into the app with a FromServiceMsg. The app subclasses Stub,
 * whose onTransact unpacks the call. The service reaches it through a Proxy, whose onActionResult
 * packs the message into a Parcel and transacts with code FIRST_CALL_TRANSACTION.
 */
package com.tencent.qphone.base.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which the sign-in service hands a reply back to the app, written in the
 * shape AIDL generates. asInterface gives the object itself for a binder in this process and a
 * Proxy for one in another process.
 */
public interface IBaseActionListener extends IInterface {
	void onActionResult(FromServiceMsg msg) throws RemoteException;

	public static abstract class Stub extends Binder implements IBaseActionListener {
		/**
		 * Both sides write and check this token, so it must match on the service side for calls to
		 * be accepted.
		 */
		private static final String DESCRIPTOR = "com.tencent.qphone.base.remote.IBaseActionListener";
		static final int TRANSACTION_onActionResult = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IBaseActionListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IBaseActionListener) {
				return (IBaseActionListener) iin;
			}
			return new Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == TRANSACTION_onActionResult) {
				// enforceInterface throws SecurityException when the caller wrote a different
				// token.
				data.enforceInterface(DESCRIPTOR);
				onActionResult(FromServiceMsg.CREATOR.createFromParcel(data));
				reply.writeNoException();
				return true;
			}
			// Unknown codes fall back to Binder's own handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IBaseActionListener {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public void onActionResult(FromServiceMsg msg) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					msg.writeToParcel(data, 0);
					// Flags 0 make this a two-way call: the caller blocks until the listener
					// returns.
					mRemote.transact(TRANSACTION_onActionResult, data, reply, 0);
					// Rethrows on this side any exception the listener reported through
					// writeNoException's counterpart.
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
