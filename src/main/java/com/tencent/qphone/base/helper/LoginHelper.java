/*
 * Builds login requests addressed to BasicConst.MAIN_SERVICE, each a ToServiceMsg naming a command
 * string, and sends them through the inherited BasicHelper paths. Account picking and login are
 * asynchronous, with replies going to the listener. The user list and token lookups use the
 * synchronous path and return the service's FromServiceMsg directly.
 */
package com.tencent.qphone.base.helper;

import android.os.RemoteException;

import com.tencent.qphone.base.BasicConst;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.IBaseActionListener;
import com.tencent.qphone.base.remote.ToServiceMsg;

public class LoginHelper extends BasicHelper {
	public static final String SIMPLEACCOUNT_TAG_MainUser="__mainUser";
	public static final String SIMPLEACCOUNT_TAG_NICKNAME="__nickName";

	/**
	 * Returns a new helper on every call; nothing is cached or shared between instances.
	 */
	public static LoginHelper getLoginHelper(int appId,IBaseActionListener callBacker){
		return new LoginHelper(appId,callBacker);
	}

	public LoginHelper(int appId,IBaseActionListener callBacker) {
		super(appId,callBacker);
	}

	public void selectAccount() throws RemoteException{
		// Passes "0" as the uin because beforeSend rejects an empty one and no account is chosen
		// yet.
		ToServiceMsg msg= new ToServiceMsg(BasicConst.MAIN_SERVICE, "0", "__mul.login.accounts.ui");
		this.sendMsg(msg);
	}

	public void login(String uin) throws RemoteException{
		ToServiceMsg msg= new ToServiceMsg(BasicConst.MAIN_SERVICE, uin, "__mul.login.ui");
		this.sendMsg(msg);
	}

	public FromServiceMsg getUserList() throws RemoteException{
		ToServiceMsg msg= new ToServiceMsg(BasicConst.MAIN_SERVICE, "0", "__mul.login.getAllUser");
		// The reply comes back as the return value rather than through the listener.
		return this.sendSyncToServiceMsg(msg);
	}

	public FromServiceMsg getSID(String uin) throws RemoteException{
		ToServiceMsg msg= new ToServiceMsg(BasicConst.MAIN_SERVICE, uin, "__mul.login.getSid");
		return this.sendSyncToServiceMsg(msg);
	}

	public FromServiceMsg getA2(String uin) throws RemoteException{
		ToServiceMsg msg= new ToServiceMsg(BasicConst.MAIN_SERVICE, uin, "__mul.login.getA2");
		return this.sendSyncToServiceMsg(msg);
	}

	public FromServiceMsg getA3(String uin) throws RemoteException{
		ToServiceMsg msg= new ToServiceMsg(BasicConst.MAIN_SERVICE, uin, "__mul.login.getA3");
		return this.sendSyncToServiceMsg(msg);
	}
}
