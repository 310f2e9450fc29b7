/*
 * Shared base for helpers that send ToServiceMsg requests through the process-wide proxy from
 * BaseApplication, either blocking for a FromServiceMsg or without waiting. Each send first runs
 * beforeSend, which stamps the helper's appId and fills in the default listener and timeout.
 */
package com.tencent.qphone.base.helper;

import android.os.RemoteException;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.IBaseActionListener;
import com.tencent.qphone.base.remote.ToServiceMsg;
import com.tencent.qphone.base.util.BaseApplication;

public abstract class BasicHelper {
	/**
	 * Defaults to 30000 ms, and is applied only to messages whose own timeout is still -1.
	 */
	protected long timeout=30*1000;
	protected int appId;
	protected IBaseActionListener callbacker;

	public BasicHelper(int appId,IBaseActionListener callbacker) {
		this.appId = appId;
		this.callbacker=callbacker;
	}

	protected void beforeSend(ToServiceMsg msg){
		// A null or empty uin stops the send with a RuntimeException before the proxy is used.
		if(msg.getUin()==null||msg.getUin().length()==0){
			throw new RuntimeException("uin is empty");
		}
		msg.setAppId(appId);
		if(msg.actionListener==null){
			msg.actionListener=callbacker;
		}
		if(msg.getTimeout()==-1){
			msg.setTimeout(timeout);
		}
	}

	public long getTimeout() {
		return timeout;
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public FromServiceMsg sendSyncToServiceMsg(ToServiceMsg msg) throws RemoteException{
		beforeSend(msg);
		return BaseApplication.getBaseServiceProxy().sendSyncToServiceMsg(msg);
	}

	public void sendMsg(ToServiceMsg msg) throws RemoteException {
		beforeSend(msg);
		BaseApplication.getBaseServiceProxy().sendAsyncMsg(msg);
	}
}
