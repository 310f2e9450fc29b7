package com.solnerix.reai.engine;

import Security.RequestCustomSig;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.widget.Toast;

import com.solnerix.reai.R;
import com.solnerix.reai.common.AccountStore;
import com.solnerix.reai.common.Tools;
import com.solnerix.reai.ui.controls.LoginDialog;
import com.tencent.qphone.base.util.HexUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * Receives the MSFHelper login results on mHandler, asks for a web ticket once login succeeds, and
 * passes the ticket on to the main handler.
 */
public class LoginHelper implements Handler.Callback {

	/**
	 * Sent together with WUP_AUTH_REQUEST_CustomSig_PACKETNAME in the ticket request; the key
	 * names the RequestCustomSig entry in extraData.
	 */
	public final static int _CMD_ID_LOGGED_STAT_CUSTOM_SIG = 9;
	public final static String WUP_AUTH_REQUEST_CustomSig_PACKETNAME = "RequestCustomSig";
	
	public static final int SIG_TYPE_STwxWeb	= 0x80;

	private final Handler mHandler = new Handler(this);
	
	public int action = 0;
	
	private AccountStore mAccountStore;
	private AccountStore.AccountInfo mCurrAccountInfo;
	
	public LoginHelper() {
		mAccountStore = new AccountStore(AppEngine.getInstance().getContext());
		mAccountStore.open();
		mCurrAccountInfo = new AccountStore.AccountInfo();
		mCurrAccountInfo.copy(mAccountStore.peek());
	}
	
	public AccountStore getAccountStore() {
		return mAccountStore;
	}
	
	public AccountStore.AccountInfo getCurrentAccountInfo() {
		return mCurrAccountInfo;
	}
	
	/**
	 * True only when the cookie store holds a cookie named "skey". Every other case returns false
	 * and, if isNeedDialog is set, starts an MSF login. It passes no password: the sign-in service
	 * asks the user for it. Its results come back to handleMessage through mHandler.
	 */
	public boolean isLogin(boolean isNeedDialog)
	{
		if (AppEngine.getInstance().getCookiestore() ==null)  
		{
			if(isNeedDialog)
			{
				AppEngine.getInstance().getMSFHelper().MSFLogin(mHandler,AppEngine.getInstance().getUin(), null);
			}
				System.out.println("cccccccccccccccc");
			return false;
		}
		else
		{
			List<Cookie> cookies = AppEngine.getInstance().getCookiestore().getCookies();
			if(cookies ==null){
				
				if(isNeedDialog)
				{
					AppEngine.getInstance().getMSFHelper().MSFLogin(mHandler,AppEngine.getInstance().getUin(), null);
				}
				System.out.println("dddddddddddd");
				return false;
			}
			if(!cookies.isEmpty())
			{
				for(int i=0;i<cookies.size();i++){
					Cookie c= cookies.get(i);
					String cookieName = c.getName();
					
					if(cookieName.equals("skey"))
					{
						System.out.println("uufufuueufudfu");
						return true;
					}
					}	
				
				if(isNeedDialog)
				{
					AppEngine.getInstance().getMSFHelper().MSFLogin(mHandler,AppEngine.getInstance().getUin (), null);
				}
				return false;
			}
			else 
			{
				if(isNeedDialog)
				{
					AppEngine.getInstance().getMSFHelper().MSFLogin(mHandler,AppEngine.getInstance().getUin (), null);
				}
				System.out.println("dddddddddddd");
				return false;
				
			}

		}		

	}
	
	public void showLoginCheckDialog() {
		Context ctx = AppEngine.getInstance().getContext();
		AlertDialog dialog = new AlertDialog.Builder(ctx).setTitle(R.string.tip_title)
				.setMessage(R.string.login_check)
				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						showLoginDialog();
					}
				}).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).create();
		dialog.show();
	}
	
	public void showLoginDialog() {
		Context ctx = AppEngine.getInstance().getContext();
		LoginDialog loginDialog = new LoginDialog(ctx);
		loginDialog.show();
	}
	 
    private String disSigType(long sigType){
    	String tip = "票据类型为";
    	
		if(sigType == 0x8){
			tip+="STwxWeb";
		}else{
			tip+="unknown";
		}
		
		return tip;
	}

	private String disByteArray(byte[] data) {
		if(data != null){
			String retStr = null;
			for(byte b : data){
				retStr += Integer.toHexString(b);
			}
			return retStr;
		}
		return "";
	}
	
	/**
	 * Codes are the MSFHelper constants. MSF_LOGIN_TIMEOUT has no case and is ignored.
	 * Returning false lets the Handler's own handleMessage run too.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {

		// The input passwords count as succeeded only when the uin is found in the account store.
		case MSFHelper.MSF_ALREADY_LOGINED:
			String uin = (String)msg.obj;
			AccountStore accountStore = AppEngine.getInstance().getLoginHelper().getAccountStore();
			AccountStore.AccountInfo accountInfo = accountStore.searchV2(uin);
			if(accountInfo==null){
				Toast.makeText(AppEngine.getInstance().getContext(), R.string.login_unkown_succ_error, Toast.LENGTH_LONG).show();
			}else {
				Toast.makeText(AppEngine.getInstance().getContext(), R.string.login_succ, Toast.LENGTH_SHORT).show();
				accountInfo.setSucceedPwd(accountInfo.getInputPwd());
				accountInfo.setSucceedPwdOne(accountInfo.getInputPwdOne());
			}

			break;
		// Set the uin first, then ask for a ticket. Its reply arrives as MSG_GETDATA.
		case MSFHelper.MSF_LOGIN_SUCC:
	        try {
				Security.RequestCustomSig reqSig = new Security.RequestCustomSig();
				reqSig.ulCustumFlag = SIG_TYPE_STwxWeb;
				reqSig.reserved=new byte[0];
				
				HashMap<String, Object> extraData = new HashMap<String, Object>();
				
				extraData.put(WUP_AUTH_REQUEST_CustomSig_PACKETNAME, reqSig);
				String loginUin =(String)msg.obj;
				AppEngine.getInstance().setUin(loginUin);
				AppEngine.getInstance().getMSFHelper().getHelper().getChangeTokenBytes(loginUin, _CMD_ID_LOGGED_STAT_CUSTOM_SIG, extraData);
			} catch (RemoteException e) {
				e.printStackTrace();
				// the ticket can't be had: report the skey request as failed
				Message fail = AppEngine.getInstance().getMainHandler().obtainMessage(-1016);
				fail.arg1 = 1;
				fail.sendToTarget();
			}
	        break;

		case MSFHelper.MSF_LOGIN_UNKNOWN_ERROR:
			Tools.debug("登录出错："+msg.obj);
			break;
		case MSFHelper.MSG_NEED_VERIFY_CODE:
			Tools.debug("need verfiy code.");
	        String tempNote = msg.getData().getString("DESC");
	        byte[] tempPic = msg.getData().getByteArray("PIC");
			Bitmap bitmap1 = null;
	        if(tempPic!=null)
	              bitmap1 = BitmapFactory.decodeByteArray(tempPic, 0, tempPic.length);
			break;
		// Expects [Long sig type, byte[] content]. Any other shape leaves clientkey as "", and
		// that empty key is still posted.
		case MSFHelper.MSG_GETDATA:
			 ArrayList<Object> sigdatas = (ArrayList<Object>) msg.obj;
			 String tip = "";
			 String clientkey = "";
			 
			 if(sigdatas == null || sigdatas.size() != 2){
				Tools.debug(",但是票据信息不正确"); 
			 }else{
				Tools.debug(",共有1组票据信息");
				
				long ulSigType = (Long)sigdatas.get(0);
				tip+=disSigType(ulSigType);
				byte[] sigContent = (byte[])sigdatas.get(1);
				clientkey=HexUtil.bytes2HexStr(sigContent);
				// the ticket itself is a credential, so only its length is logged
				Tools.debug(",票据内容长度: "+clientkey.length());
			 }
			 
			 // The cookie store is removed before the new key goes to the main handler, so isLogin
			 // reports false until cookies are stored again.
			 AppEngine.getInstance().removeALLCookiestore();


             Handler handler = AppEngine.getInstance().getMainHandler();
             Message msg1 = handler.obtainMessage(-1017);
             msg1.obj = clientkey;
             msg1.sendToTarget();
             
             Tools.debug("clientkey length:" + clientkey.length());
             
			break;

		default:
			break;
		}
		
		return false;
	}
	
}
