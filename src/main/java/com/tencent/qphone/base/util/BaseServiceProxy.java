/*
 * Implements IBaseService by forwarding calls to a remote service bound through conn, which sets
 * _baseService on connect and clears it on disconnect. When no binder is held, a send first calls
 * startConn; the binding completes later through the callback, so the check after it can still
 * find no service. A synchronous send then returns a local FromServiceMsg with result 1003. An
 * asynchronous send retries on new threads, counting attempts in the "__reSendCount" extra, and
 * finally reports 1003 to the message's actionListener.
 */
package com.tencent.qphone.base.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.tencent.qphone.base.BasicConst;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.IBaseService;
import com.tencent.qphone.base.remote.ToServiceMsg;

public class BaseServiceProxy implements IBaseService{
	private static final String tag = "BaseServiceProxy";
	private BaseApplication baseApplication;
	private IBaseService _baseService;
	/**
	 * Delay in milliseconds before each asynchronous retry.
	 */
	int sleepTime = 500;

	public BaseServiceProxy(BaseApplication baseApplication) {
		this.baseApplication = baseApplication;
	}

	private IBaseService getIBase() {
		return _baseService;
	}

	private void setIBase(IBaseService _baseService) {
		this._baseService = _baseService;
	}

	public boolean isConnected() {
		return (_baseService != null);
	}

	@Override
	public void sendToServiceMsg(ToServiceMsg toServiceMsg)
			throws RemoteException {

		// Resets the attempt counter so a message always starts with the full retry allowance.
		toServiceMsg.extraData.putInt("__reSendCount", 0);
		sendAsyncMsg(toServiceMsg);
	}

	@Override
	public FromServiceMsg sendSyncToServiceMsg(ToServiceMsg toServiceMsg)
			throws RemoteException {
		if(getIBase() == null) {
			startConn();
		}
		if (getIBase() == null) {
			FromServiceMsg fromServiceMsg = new FromServiceMsg(
					toServiceMsg.getAppId(), toServiceMsg.getRequestId(),
					toServiceMsg.getUin(), toServiceMsg.getServiceCmd());
			fromServiceMsg.setMsgResult(1003);
			return fromServiceMsg;
		}
		return getIBase().sendSyncToServiceMsg(toServiceMsg);
	}

	public void sendAsyncMsg(final ToServiceMsg toServiceMsg)
			throws RemoteException {
		if(getIBase() == null) {
			startConn();
		}
		if(getIBase() == null) {
			// retry a limited number of times before reporting the proxy error
			final int count = toServiceMsg.extraData.getInt("__reSendCount");
			toServiceMsg.extraData.putInt("__reSendCount", count + 1);

			// Trace from a count of 0: the first call stores 1 and retries, the second stores 2
			// and retries, the third stores 3 and fails, so there are three attempts and two 500
			// ms waits.
			if(count + 1 < 3) {
				Thread t = new Thread() {
					public void run() {
						Log.d(tag, "sendMsg " + toServiceMsg.serviceName
								+ " failed, will reTry after sleep "
								+ sleepTime);
						try {
							Thread.sleep(sleepTime);
						} catch (InterruptedException e) {
						}
						try {
							sendAsyncMsg(toServiceMsg);
						}catch (RemoteException e) {
							e.printStackTrace();
							// nobody waits on this thread for the exception: the listener gets 1003
							FromServiceMsg fromServiceMsg = new FromServiceMsg(toServiceMsg.getAppId(), toServiceMsg.getRequestId(), toServiceMsg.getUin(), toServiceMsg.getServiceCmd());
							fromServiceMsg.setMsgResult(1003);
							try {
								toServiceMsg.actionListener.onActionResult(fromServiceMsg);
							}catch (RemoteException e1) {
							}
						}
					}
				};
				t.start();
			} else {
				FromServiceMsg fromServiceMsg = new FromServiceMsg(toServiceMsg.getAppId(), toServiceMsg.getRequestId(), toServiceMsg.getUin(), toServiceMsg.getServiceCmd());
				fromServiceMsg.setMsgResult(1003);
				try {
					toServiceMsg.actionListener.onActionResult(fromServiceMsg);
				}catch (RemoteException e) {
				}
			}
		} else {
			// Resets the counter after a successful forward, so a later resend of the same message
			// starts again at zero.
			toServiceMsg.extraData.putInt("__reSendCount", 0);
			getIBase().sendToServiceMsg(toServiceMsg);
		}
	}

	@Override
	public IBinder asBinder() {
		return getIBase().asBinder();
	}
	
	public void startConn() {
		// Starts the service and binds to it with intents of the same action, limited to the
		// package of that name; BIND_AUTO_CREATE creates the service if needed.
		Intent it = new Intent(BasicConst.MAIN_SERVICE).setPackage(BasicConst.MAIN_SERVICE);
		baseApplication.startService(it);
		baseApplication.bindService(new Intent(BasicConst.MAIN_SERVICE).setPackage(BasicConst.MAIN_SERVICE), conn, Context.BIND_AUTO_CREATE);
	}

	public void stop() {
		baseApplication.unbindService(conn);
	}

	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder _service) {
			// Converts the raw binder into the interface before storing it; after that,
			// isConnected returns true and sends go straight through.
			setIBase(IBaseService.Stub.asInterface(_service));
			baseApplication.onMsfConnected();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Clearing the reference makes the next send call startConn again.
			setIBase(null);
			BaseApplication.onMsfDisConnected();
		}
	};
}
