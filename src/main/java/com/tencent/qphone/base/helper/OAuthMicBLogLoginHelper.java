/*
 * Starts the microblog OAuth login in the main service asynchronously. It packs a description
 * string and the app key and secret bytes into the message's extraData bundle before sending.
 */
package com.tencent.qphone.base.helper;

import android.os.RemoteException;

import com.tencent.qphone.base.BasicConst;
import com.tencent.qphone.base.remote.IBaseActionListener;
import com.tencent.qphone.base.remote.ToServiceMsg;

public class OAuthMicBLogLoginHelper extends BasicHelper {
	public OAuthMicBLogLoginHelper(int appId,IBaseActionListener callbacker){
		super(appId,callbacker);
	}
	
	/**
	 * Uses uin "0" so the non-empty uin check in beforeSend passes when no account is known.
	 */
	public void login(String loginDesc,byte[] wstrAppKey,byte[] wstrAppSecret) throws RemoteException {
		ToServiceMsg toServiceMsg=new ToServiceMsg(BasicConst.MAIN_SERVICE, "0", "login.auth.oauth.microblog.ui");			
		toServiceMsg.extraData.putString("login.auth.oauth.microblog.ui", loginDesc);
		toServiceMsg.extraData.putByteArray("__extra_micoauth_appkey", wstrAppKey);
		toServiceMsg.extraData.putByteArray("__extra_micoauth_secret", wstrAppSecret);
		this.beforeSend(toServiceMsg);
		// sendMsg runs beforeSend again, and the listener and timeout set by the earlier call are
		// kept because they are no longer unset.
		this.sendMsg(toServiceMsg);
	}
	public void login(String uin,String loginDesc,byte[] wstrAppKey,byte[] wstrAppSecret) throws RemoteException {
		ToServiceMsg toServiceMsg=new ToServiceMsg(BasicConst.MAIN_SERVICE, uin, "login.auth.oauth.microblog.ui");			
		toServiceMsg.extraData.putString("login.auth.oauth.microblog.ui", loginDesc);
		toServiceMsg.extraData.putByteArray("__extra_micoauth_appkey", wstrAppKey);
		toServiceMsg.extraData.putByteArray("__extra_micoauth_secret", wstrAppSecret);
		this.beforeSend(toServiceMsg);
		this.sendMsg(toServiceMsg);
	}
}
