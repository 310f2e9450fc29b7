/*
 * Wraps the base service helper that logs a uin in: MSFLogin checks that the base service is
 * installed and signed, asks whether the uin is already logged in, and otherwise starts the
 * service's own login flow. Replies arrive later through the callbacker listener, which turns each
 * one into a Message carrying one of the codes below and posts it to the Handler most recently
 * given to MSFLogin. mCallBack is one shared field, so a later MSFLogin call redirects all later
 * replies, ticket replies included, to its Handler. getSID and checkIsLogin query the helper
 * synchronously.
 */
package com.solnerix.reai.engine;

import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.widget.Toast;

import com.solnerix.reai.R;
import com.solnerix.reai.common.Tools;
import com.tencent.qphone.base.helper.MulRpcProxyUtil;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.util.BaseActionListener;
import com.tencent.qphone.base.util.BaseServiceHelper;
import com.tencent.qphone.base.util.MD5;
import com.tencent.qphone.base.util.SignatureTools;

import java.io.IOException;
import java.util.ArrayList;

public class MSFHelper {

	/**
	 * Codes written into msg.what for the callback Handler; this class never sends MSF_NORMAL_TIP.
	 */
	public static final int MSF_NORMAL_TIP = 1;
	public static final int MSF_ALREADY_LOGINED = 2;
	public static final int MSF_LOGIN_TIMEOUT = 3;
	public static final int MSF_LOGIN_SUCC = 4;
	public static final int MSF_LOGIN_UNKNOWN_ERROR = 5;
	public static final int MSG_NEED_VERIFY_CODE = 6;
	public static final int MSG_GETDATA = 7;

	private String uin = null;
	private BaseServiceHelper baseHelper = null;

	private String tipMsg;
	private Handler mCallBack;
	
	public static final int APPID = 537032189;
	
	public MSFHelper(Context context) {
		// callbacker is a field initializer, which Java runs before this constructor body, so the
		// listener handed over here is already set even though it is declared further down.
		this.baseHelper = BaseServiceHelper.getBaseServiceHelper(APPID, callbacker);
		
		try {
			// An IOException during the update is only printed, so construction still succeeds.
			if (MulRpcProxyUtil.needUpdate(context)) {
				MulRpcProxyUtil.updateBaseService(context);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public BaseServiceHelper getHelper() {
		return baseHelper;
	}

	private BaseActionListener callbacker = new BaseActionListener() {

		@Override
		public void onActionResult(FromServiceMsg from) throws RemoteException {
			try {
				Tools.debug("MSF fromResultCode:"+from.getResultCode());
				Tools.debug("...received from " + from + " " + from.getAttribute(from.serviceCmd));
				// A successful login.chgTok reply holds the ticket list that LoginHelper asked for
				// with getChangeTokenBytes. It is forwarded as MSG_GETDATA, and the same reply
				// then still goes through the result-code checks below.
				if(from.isSuccess() && from.getServiceCmd().equals("login.chgTok"))
				{
					Tools.debug(" 获得票据成功.");
					@SuppressWarnings("unchecked")
					ArrayList<Object> sigdatas = (ArrayList<Object>) from.getAttribute("login.chgTok");	
	             	Message msg = mCallBack.obtainMessage(MSG_GETDATA);
	                msg.obj = sigdatas;
	                msg.sendToTarget();
				}

				// Result code 1002 becomes MSF_LOGIN_TIMEOUT, which LoginHelper.handleMessage has
				// no case for.
				if (from.getResultCode() == 1002) {
						tipMsg = "登录超时.";
						Tools.debug(tipMsg);
						if (mCallBack != null) {
							Message msg = mCallBack.obtainMessage(MSF_LOGIN_TIMEOUT);
							msg.obj = tipMsg;
							msg.sendToTarget();
						}

				} else if (from.getResultCode() == 1000) {

					tipMsg = from.serviceCmd + "成功";
					Tools.debug(tipMsg);
					// Only the two auth commands count as a finished login; any other command that
					// returns code 1000 is only logged.
					if (from.getServiceCmd().equals("login.auth.ui") || from.getServiceCmd().equals("login.auth")) {

						AppEngine.getInstance().getSendMessageHandle().sendRecordOperate(6000340, from.getUin());
						Tools.debug("登录成功， 可以回去了.");
						if (mCallBack != null) {
							Message msg = mCallBack.obtainMessage(MSF_LOGIN_SUCC);
							msg.obj = from.getUin();
							msg.sendToTarget();
						}
					}
				} else if (from.getBusinessFailCode() == 2002) {
					// Business fail code 2002 asks for a verification picture. The picture bytes
					// and the note move from extraData into the Message's Bundle under PIC and
					// DESC, the keys that LoginHelper reads.
					byte[] data = from.extraData.getByteArray("pic");
					String tempNote = from.extraData.getString("notestr");
					Tools.debug("need verfiy code.");
					if (mCallBack != null) {
						Message msg = mCallBack.obtainMessage(MSG_NEED_VERIFY_CODE);
						Bundle bundle = new Bundle();
						bundle.putString("DESC", tempNote);
						bundle.putByteArray("PIC", data);
						msg.setData(bundle);
						msg.sendToTarget();
					}
				} else {

					// Every other outcome becomes MSF_LOGIN_UNKNOWN_ERROR, carrying the command,
					// the result code, the business fail code and its message as one text.
					tipMsg = from.serviceCmd + 
							"失败 号"
							+ from.getResultCode()
							+ " " + from.getBusinessFailCode()
							+ " " + from.getBusinessFailMsg();

					Tools.debug(tipMsg);
					if (mCallBack != null) {
						Message msg = mCallBack.obtainMessage(MSF_LOGIN_UNKNOWN_ERROR);
						msg.obj = tipMsg;
						msg.sendToTarget();
					}
				}


			} catch (Exception e) {
				// Any exception raised while building or posting a message is printed and
				// swallowed, so it never propagates out of onActionResult.
				e.printStackTrace();
				Tools.debug("MSF exceiption, detail:" + e.toString());
			}

		}

	};

	public boolean checkIsLogin(String uin) {
		return checkLoginStatus(null, uin);
	}

	public String getSID(String uin) {
		// The result is the empty string when the reply or its login.getSid attribute is missing
		// or the call throws, and never null.
		String sid = "";
		try {
			FromServiceMsg rsp = this.baseHelper.getSID(uin);
			if ((rsp != null) && (rsp.getAttribute("login.getSid") != null)) {
				sid = (String) rsp.getAttribute("login.getSid");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sid;
	}
	

	public void MSFLogin(Handler callBack, String uin, String psw) {
		
		// callBack must be non-null, because obtainMessage is called on it before any check. When
		// normalCheck fails, nothing is posted, so the caller gets no reply at all.
		this.mCallBack = callBack;
		Message msg = callBack.obtainMessage();

		this.uin = uin;


		if (normalCheck()) {
			// A uin that is already logged in gets two messages: MSF_ALREADY_LOGINED from
			// checkLoginStatus, then MSF_LOGIN_SUCC. LoginHelper therefore both records the
			// passwords and asks for a ticket.
			boolean isAlready = checkLoginStatus(callBack, uin);
			if (isAlready) {
				Tools.debug("uin:" + uin + " is logined.");
				if (mCallBack != null) {
					Message msg2 = mCallBack.obtainMessage(MSF_LOGIN_SUCC);
					msg2.obj = uin;
					msg2.sendToTarget();
				}
				
			} else {
				try {
					// A null or empty uin starts the login without a preset account; otherwise the
					// uin is passed along with true.
					if ((uin == null) || (uin.equals(""))) {
						this.baseHelper.login();
					} else {
						this.baseHelper.login(uin, true);
					}

					Context context = AppEngine.getInstance().getContext();
					if (null != context) {
						Toast.makeText(context, R.string.login_by_qq, Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg3 = mCallBack.obtainMessage(MSF_LOGIN_UNKNOWN_ERROR);
					msg3.obj = e.toString();
					msg3.sendToTarget();
				}
			}
		}
	}

	/**
	 * Returns false when no base service is installed, and it requests an update in that case, or
	 * when the installed service does not carry the SDK's signature. An exception during the
	 * signature lookup still returns true.
	 */
	private boolean normalCheck() {
		try {
			Context context = AppEngine.getInstance().getContext();
			if (MulRpcProxyUtil.getBaseSeviceVersion(context) == -1) {
				this.tipMsg = "你必须安装腾讯服务框架才能登录.";
				Tools.debug(this.tipMsg);
				if (context != null) {
					Toast.makeText(context, tipMsg, Toast.LENGTH_LONG).show();
				}
				MulRpcProxyUtil.updateBaseService(context);
				return false;
			}

			ServiceInfo serviceInfo = SignatureTools.queryBaseService(context);
			String sign = MulRpcProxyUtil.getBaseServiceSign(context, serviceInfo);
			// A signature mismatch returns false with no toast and no update request, unlike the
			// missing-service case above.
			if (!MulRpcProxyUtil.getMulCoreInfo(context).getSign().equals(sign)) {
				return false;
			}


			System.out.println("msf sign:" + sign);
			System.out.println("msf signMd5:" + MD5.toMD5(sign));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	private boolean checkLoginStatus(Handler handler, String uin) {
		try {
			// The result is true only when the service answers code 1000 for a non-empty uin. A
			// null helper, a null or empty uin, a null reply, any other code or an exception all
			// give false. MSF_ALREADY_LOGINED is posted only for a non-null handler, so
			// checkIsLogin, which passes null, posts nothing.
			if ((this.baseHelper == null) || (uin == null) || (uin.length() == 0)) {
				return false;
			}
			FromServiceMsg rsp = this.baseHelper.isUserLogined(uin);
			if (rsp != null) {
				Tools.debug("from.getResultCode()" + rsp.getResultCode());
				if (1000 == rsp.getResultCode()) {
					if (handler != null) {
						Message msg = handler.obtainMessage(MSF_ALREADY_LOGINED);
						msg.obj = uin;
						msg.sendToTarget();
					}
					return true;
				} else {
					rsp.getResultCode();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
}
