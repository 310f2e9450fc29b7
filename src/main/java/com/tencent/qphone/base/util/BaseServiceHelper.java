/*
 * Builds request messages for the main service and sends them, one method per operation
 * (micro-blog login, token exchange, upgrade and signature checks, push registration, verify
 * codes, account management). Each method creates a ToServiceMsg holding a command string and an
 * account uin, puts operation-specific keys into its extra-data bundle, and passes it either to
 * the inherited sendMsg or to sendSyncToServiceMsg, whose FromServiceMsg is returned to the
 * caller. Push registration also records the subscription in pushInfo before the request is sent.
 * The static seqFactory is shared by every helper instance, so sequence numbers stay distinct
 * across them.
 */
package com.tencent.qphone.base.util;

import Security.RequestHeader;

import android.os.Bundle;
import android.os.RemoteException;

import com.qq.jce.wup.UniPacket;
import com.tencent.qphone.base.BaseConstants;
import com.tencent.qphone.base.BasicConst;
import com.tencent.qphone.base.helper.BasicHelper;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.IBaseActionListener;
import com.tencent.qphone.base.remote.SimpleAccount;
import com.tencent.qphone.base.remote.ToServiceMsg;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class BaseServiceHelper extends BasicHelper {
	private final static String WUP_AUTH_REQUEST_HEADER_PACKETNAME = "RequestHeader";
	/**
	 * Servant and function names written into the UniPacket that getChangeTokenBytes encodes.
	 */
	final static String SERVANTNAME_WUP_AUTH = "test", FUNCNAME_WUP_AUTH = "cmdstr";
	/**
	 * Static, so every helper draws from one counter; the seed lies in 0..999, so the first
	 * incrementAndGet returns 1..1000, and AtomicInteger keeps concurrent calls from getting the
	 * same number.
	 */
	static AtomicInteger seqFactory = new AtomicInteger(new Random().nextInt(1000));
	/**
	 * Keeps push registrations on the helper side; it is constructed with this helper and updated
	 * by each registerPush/unRegisterPush overload.
	 */
	AppPushInfo pushInfo = new AppPushInfo(this);
	
	/**
	 * Private, so instances come only from getBaseServiceHelper, which builds a new helper on
	 * every call.
	 */
	private BaseServiceHelper(int appId, IBaseActionListener callbacker) {
		super(appId, callbacker);
	}
	
	public static BaseServiceHelper getBaseServiceHelper(int appId, IBaseActionListener callbacker) {
		return new BaseServiceHelper(appId, callbacker);
	}
	
	public void loginTencentMicBlog(String uin, byte[] pwdMD5) throws RemoteException {
		// A null or empty digest fails here with an unchecked RuntimeException, before any message
		// is built or sent.
		if(pwdMD5 == null || pwdMD5.length == 0) {
			throw new RuntimeException("login password is empty");
		}
		ToServiceMsg msg = new ToServiceMsg(BaseConstants.MAIN_SERVICE, uin, "baseSdk.auth.tencent.micblog");
		Bundle extras = msg.getExtraData();
		extras.putString("action", "login.auth");
		extras.putString("pwd_type", "pwd_md5");
		extras.putByteArray("pwd_md5", pwdMD5);
		sendMsg(msg);
	}
	
	public void getTencentMicroBlogSessionKey(String uin) throws RemoteException {
		ToServiceMsg msg = new ToServiceMsg(BaseConstants.MAIN_SERVICE, uin, "baseSdk.auth.microBlogSessionKey");
		sendMsg(msg);
	}
	
	/**
	 * Wraps a header plus every entry of map in one encoded UniPacket and sends it as the
	 * message's WUP buffer; map must be non-null because its entry set is iterated.
	 */
	public void getChangeTokenBytes(String uin, int headCmdId, HashMap<String, Object> map) throws RemoteException {
		ToServiceMsg msg = new ToServiceMsg(BaseConstants.MAIN_SERVICE, uin, "login.chgTok");
		// timeout is an inherited field; only this request sets a timeout explicitly.
		msg.setTimeout(timeout);
		Bundle extras = msg.getExtraData();
		extras.putString("action", "login.auth");
		
		UniPacket client = new UniPacket();
		client.setServantName(SERVANTNAME_WUP_AUTH);
		client.setFuncName(FUNCNAME_WUP_AUTH);
		// Sequence number comes from the shared counter, e.g. with a seed of 500 the first call
		// sends 501 and the next 502; appId is passed both as an int and as its decimal string.
		RequestHeader ReqHeader = new RequestHeader(1, headCmdId, seqFactory.incrementAndGet(), 1, uin, appId, String.valueOf(appId), "123", 0);
		client.put(WUP_AUTH_REQUEST_HEADER_PACKETNAME, ReqHeader);
		// Caller entries are added after the header, in the map's iteration order.
		Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry<String, Object> entry = it.next();
			client.put(entry.getKey(), entry.getValue());
		}
		byte[] buffer = client.encode();
		// If encoding yields null, nothing is sent and the caller gets a RuntimeException.
		if(buffer == null) {
			throw new RuntimeException("createMSgError");
		}
		msg.putWupBuffer(buffer);
		sendMsg(msg);
	}
	
	public void checkUpgrade() throws RemoteException {
		// Uses uin "0" because the request is not tied to an account.
		ToServiceMsg msg = new ToServiceMsg(BaseConstants.MAIN_SERVICE, "0", "baseSdk.config.appCheckUpdate");
		sendMsg(msg);
	}
	
	public void sendSignatureReq(int appID, String[] signatureMD5) throws Exception {
		ToServiceMsg msg = new ToServiceMsg(BaseConstants.MAIN_SERVICE, "0", BaseConstants.CMD_REQ_CHECKSIGNATURE);
		// The command constant also serves as the bundle key for the digest array; the app id
		// travels under its own key.
		msg.extraData.putStringArray(BaseConstants.CMD_REQ_CHECKSIGNATURE, signatureMD5);
		msg.extraData.putInt(BaseConstants.CMD_REQ_SIGNATURE_APPID, appID);
		sendMsg(msg);
	}
	
	/********************************************************************************************
	 * push
	 ********************************************************************************************/
	/**
	 * 注册push
	 * @param 	pushCommand 要注册的push命令
	 * @throws RemoteException
	 */
	public FromServiceMsg registerPush(String uin, String pushCommand) throws RemoteException {
		// Uses the helper's own callbacker as the push listener.
		return registerPush(uin, pushCommand, callbacker);
	}
	
	public FromServiceMsg registerPush(String uin, String pushCommand, IBaseActionListener pushCallbacker) throws RemoteException {
		ToServiceMsg msg = new ToServiceMsg(BaseConstants.MAIN_SERVICE, uin, "baseSdk.Msf.RegisterCmdPush");
		// The push command is stored under a key equal to the message's serviceCmd field.
		msg.getExtraData().putString(msg.serviceCmd, pushCommand);
		// Recorded locally before the synchronous send, so the record stays even if the send
		// throws.
		pushInfo.registerPush(uin, pushCommand, pushCallbacker);
		return sendSyncToServiceMsg(msg);
	}
	
	public FromServiceMsg unRegisterPush(String uin, String pushCommand) throws RemoteException {
		ToServiceMsg msg = new ToServiceMsg(BaseConstants.MAIN_SERVICE, uin, "baseSdk.Msf.UnregisterCmdPush");
		msg.getExtraData().putString(msg.serviceCmd, pushCommand);
		// Unregistering always passes the helper's default callbacker, not a listener given at
		// registration.
		pushInfo.unRegisterPush(uin, pushCommand, callbacker);
		return sendSyncToServiceMsg(msg);
	}
	
	/**
	 * 注册push
	 * @param 	pushId	要注册的push id
	 * @throws RemoteException
	 */
	public FromServiceMsg registerPush(String uin, long pushId) throws RemoteException {
		// Defaults the status to 11, the same default the listener-taking overload below uses.
		return registerPush(uin, pushId, 11, callbacker);
	}
	
	public FromServiceMsg registerPush(String uin, long pushId, int iStatus) throws RemoteException {
		return registerPush(uin, pushId, iStatus, callbacker);
	}
	
	/**
	 * Takes BaseActionListener, which must be an IBaseActionListener to reach the four-argument
	 * overload.
	 */
	public FromServiceMsg registerPush(String uin, long pushId, BaseActionListener pushCallbacker) throws RemoteException {
		return registerPush(uin, pushId, 11, pushCallbacker);
	}
	
	public FromServiceMsg registerPush(String uin, long pushId, int iStatus, IBaseActionListener pushCallbacker) throws RemoteException {
		ToServiceMsg msg = new ToServiceMsg(BaseConstants.MAIN_SERVICE, uin, "baseSdk.Msf.RegisterPush");
		// The id goes under the serviceCmd key and the status under "__extra_push_status";
		// pushInfo gets the same id, status and listener.
		msg.getExtraData().putLong(msg.serviceCmd, pushId);
		msg.getExtraData().putInt("__extra_push_status", iStatus);
		pushInfo.registerPush(uin, pushId, iStatus, pushCallbacker);
		return sendSyncToServiceMsg(msg);
	}
	
	public FromServiceMsg unRegisterPush(String uin, long pushId) throws RemoteException {
		ToServiceMsg msg = new ToServiceMsg(BaseConstants.MAIN_SERVICE, uin, "baseSdk.Msf.UnregisterPush");
		msg.getExtraData().putLong(msg.serviceCmd, pushId);
		pushInfo.unRegisterPush(uin, pushId, callbacker);
		return sendSyncToServiceMsg(msg);
	}
	
	/********************************************************************************************
	 * 获取验证码
	 ********************************************************************************************/
	public void sendBusinessVerifyCode(String servantName, String uin, String verifyCode, String vpic_sid, int svrSeqNo) throws RemoteException {
		// The command is derived from the caller's servant name, e.g. "foo" gives "foo.__verify";
		// the refresh method below gives "foo.__refresh".
		String serviceCMD = servantName + ".__verify";
		ToServiceMsg msg = new ToServiceMsg(BaseConstants.MAIN_SERVICE, uin, serviceCMD);
		msg.extraData.putString("verifyCode", verifyCode);
		msg.extraData.putString("verifySid", vpic_sid);
		msg.extraData.putInt("verifyAppSeq", svrSeqNo);
		// Fixed value 1; the refresh request uses its own key "__base_tag_businessRefVer" with the
		// same value.
		msg.extraData.putInt("__base_tag_businessSubVer", 1);
		
		sendMsg(msg);
	}
	
	public void cancelBusinessVerifyCode(String uin) throws Exception {
		ToServiceMsg msg = new ToServiceMsg(BaseConstants.MAIN_SERVICE, uin, "baseSdk.Msf.cancleVerifyCode");
		sendMsg(msg);
	}
	
	public void refreshBusinessVerifyPicBuffer(String servantName, String uin, String sid, int svrSeqNo) throws RemoteException {
		String serviceCMD = servantName + ".__refresh";
		ToServiceMsg msg = new ToServiceMsg(BaseConstants.MAIN_SERVICE, uin, serviceCMD);
		
		msg.extraData.putString("verifySid", sid);
		msg.extraData.putInt("verifyAppSeq", svrSeqNo);
		msg.extraData.putInt("__base_tag_businessRefVer", 1);
		
		sendMsg(msg);
	}
	
	/********************************************************************************************
	 * 账号相关
	 ********************************************************************************************/
	public void selectAccount(boolean isMainUser) throws RemoteException {
		// Account requests from here on use BasicConst.MAIN_SERVICE as the service name, while the
		// methods above use BaseConstants.MAIN_SERVICE.
		ToServiceMsg msg = new ToServiceMsg(BasicConst.MAIN_SERVICE, "0", "baseSdk.accounts.ui");
		msg.getExtraData().putBoolean("mainUser", isMainUser);
		sendMsg(msg);
	}
	
	public void login() throws RemoteException {
		// The no-argument and boolean overloads end in login("0", isMainUser); login() passes
		// false.
		login(false);
	}
	
	public void login(String uin) throws RemoteException {
		login(uin, false);
	}
	
	public void login(boolean isMainUser) throws RemoteException {
		login("0", isMainUser);
	}
	
	public void login(String uin, boolean isMainUser) throws RemoteException {
		// Sends the "login.auth.ui" command and carries only the mainUser flag, no password.
		ToServiceMsg msg = new ToServiceMsg(BasicConst.MAIN_SERVICE, uin, "login.auth.ui");
		msg.getExtraData().putBoolean("mainUser", isMainUser);
		sendMsg(msg);
	}
	
	public void login(String uin, byte[] pwdMD5) throws RemoteException {
		login(uin, pwdMD5, false);
	}
	
	public void login(String uin, byte[] pwdMD5, boolean isMainUser) throws RemoteException {
		// Same empty-password check as loginTencentMicBlog; this version also sets the mainUser
		// flag.
		if(pwdMD5 == null || pwdMD5.length == 0) {
			throw new RuntimeException("login password is empty");
		}
		ToServiceMsg msg = new ToServiceMsg(BasicConst.MAIN_SERVICE, uin, "login.auth");
		Bundle extras = msg.getExtraData();
		extras.putString("action", "login.auth");
		extras.putString("pwd_type", "pwd_md5");
		extras.putByteArray("pwd_md5", pwdMD5);
		msg.getExtraData().putBoolean("mainUser", isMainUser);
		sendMsg(msg);
	}
	
	public FromServiceMsg isUserLogined(String uin) throws RemoteException {
		ToServiceMsg msg = new ToServiceMsg(BasicConst.MAIN_SERVICE, uin, "login.getStatus");
		// The uin is sent both as the message account and inside the extras under "uin".
		msg.getExtraData().putString("uin", uin);
		return sendSyncToServiceMsg(msg);
	}
	
	public FromServiceMsg getUserList() throws RemoteException {
		ToServiceMsg msg = new ToServiceMsg(BasicConst.MAIN_SERVICE, "0", "baseSdk.auth.getAllSimpleUser");
		return sendSyncToServiceMsg(msg);
	}
	
	/**
	 * 获取uin对应的SimpleAccount信息
	 * @param uin
	 * @throws RemoteException
	 */
	public FromServiceMsg getSimpleUser(String uin) throws RemoteException {
		ToServiceMsg msg = new ToServiceMsg(BasicConst.MAIN_SERVICE, uin, "baseSdk.auth.getSimpleUser");
		return sendSyncToServiceMsg(msg);
	}
	
	public FromServiceMsg getSID(String uin) throws RemoteException {
		ToServiceMsg msg = new ToServiceMsg(BasicConst.MAIN_SERVICE, uin, "login.getSid");
		return sendSyncToServiceMsg(msg);
	}
	
	public FromServiceMsg removeUser(String uin) throws Exception {
		ToServiceMsg msg = new ToServiceMsg(BasicConst.MAIN_SERVICE, uin, "baseSdk.auth.remove");
		return sendSyncToServiceMsg(msg);
	}
	
	public FromServiceMsg setSimpleUser(SimpleAccount account) throws Exception {
		// account must be non-null: its uin addresses the message, and the whole object is
		// parcelled under a key equal to the command name.
		ToServiceMsg msg = new ToServiceMsg(BasicConst.MAIN_SERVICE, account.getUin(), "baseSdk.auth.setSimpleUser");
		msg.extraData.putParcelable("baseSdk.auth.setSimpleUser", account);
		return sendSyncToServiceMsg(msg);
	}
	
	public FromServiceMsg getMainUser() throws Exception {
		ToServiceMsg msg = new ToServiceMsg(BasicConst.MAIN_SERVICE, "0", "baseSdk.auth.getMainUser");
		return sendSyncToServiceMsg(msg);
	}
	
	public FromServiceMsg setMainUser(String uin) throws Exception {
		ToServiceMsg msg = new ToServiceMsg(BasicConst.MAIN_SERVICE, uin, "baseSdk.auth.setMainUser");
		return sendSyncToServiceMsg(msg);
	}
	
	public FromServiceMsg clearMainUser(String uin) throws Exception {
		ToServiceMsg msg = new ToServiceMsg(BasicConst.MAIN_SERVICE, uin, "baseSdk.auth.removeMainUser");
		return sendSyncToServiceMsg(msg);
	}
	
	public void sendLoginVerifyCode(String uin, String verifyCode) throws Exception {
		// The three verify-code methods share the "login.auth" command and differ only in the
		// "action" extra; only the cancel one waits for a reply.
		ToServiceMsg msg = new ToServiceMsg(BasicConst.MAIN_SERVICE, uin, "login.auth");
		msg.getExtraData().putString("action", "baseSdk.send.verifyCode");
		msg.getExtraData().putString("verifyCode", verifyCode);
		sendMsg(msg);
	}
	
	public FromServiceMsg cancelLoginVerifyCode(String uin) throws Exception {
		ToServiceMsg msg = new ToServiceMsg(BasicConst.MAIN_SERVICE, uin, "login.auth");
		msg.getExtraData().putString("action", "baseSdk.cancel.verifyCode");
		return sendSyncToServiceMsg(msg);
	}
	
	public void refreshLoginVerifyCode(String uin) throws Exception {
		ToServiceMsg msg = new ToServiceMsg(BasicConst.MAIN_SERVICE, uin, "login.auth");
		msg.getExtraData().putString("action", "baseSdk.refer.verifyCode");
		sendMsg(msg);
	}
	
	/**
	 * 设置用户弹出验证码
	 * @param pop
	 * @throws RemoteException
	 */
	public FromServiceMsg setPopVerifyCode(boolean pop) throws RemoteException {
		ToServiceMsg msg = new ToServiceMsg(BasicConst.MAIN_SERVICE, "0", "baseSdk.verify.pop");
		// The pop flag is stored under the serviceCmd key, the same pattern the push methods use.
		msg.extraData.putBoolean(msg.serviceCmd, pop);
		return sendSyncToServiceMsg(msg);
	}
}
