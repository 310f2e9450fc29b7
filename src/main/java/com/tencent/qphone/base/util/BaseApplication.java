/*
 * Application base class that connects an app to the separate base service package and tracks the
 * service's state in one static status value. onCreate registers for package add, remove and
 * change broadcasts and for a start broadcast. It then creates the shared service proxy and an
 * internal helper, and checks the install status. When the service is installed, the proxy starts
 * connecting; once the service is started or connected, a readiness probe is sent, and its reply
 * moves the status to success, a retry or an error. The static members are usable only after
 * onCreate has set them.
 */
package com.tencent.qphone.base.util;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;

import com.tencent.qphone.base.BasicConst;
import com.tencent.qphone.base.helper.BasicHelper;
import com.tencent.qphone.base.helper.MulRpcProxyUtil;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.IBaseActionListener;
import com.tencent.qphone.base.remote.ToServiceMsg;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseApplication extends Application {
    private static final String tag = "BaseApplication";
    /**
     * Created when the class loads, so it binds to the Looper of the thread that loads the class.
     */
    private static Handler handler = new Handler();
    
	public static final int MSFSTATUS_NEEDINSTALL = 0;
	public static final int MSFSTATUS_INSTALLED = 1;
	public static final int MSFSTATUS_STARTED = 2;
	public static final int MSFSTATUS_CONNECTED = 3;
	public static final int MSFSTATUS_DISCONNECTED = 4;
	public static final int MSFSTATUS_CHANGED = 5;
	public static final int MSFSTATUS_REMOVED = 6;
	public static final int MSFSTATUS_NEEDUPDATE = 7;
	public static final int MSFSTATUS_NEEDREMOVE = 8;
	public static final int MSFSTATUS_NOINSTALLFAIL = 9;
	public static final int MSFSTATUS_ERROR=10;
	public static final int MSFSTATUS_SUCC=-1;
	
	static Context context;
	static BasicHelper helper;

	String packageName;

	static ClassLoader classLoader=null;
	
	private static BaseServiceProxy serviceProxy=null;
	
	/**
	 * Starts at 0, which equals MSFSTATUS_NEEDINSTALL, until doCheckStatus or a broadcast sets it.
	 */
	private static AtomicInteger msfStatus=new AtomicInteger();
	
    private ServiceIntentReceiver serviceInstallReceiver = new ServiceIntentReceiver();
    
    UIResources resources=null;
    
    /**
     * Caps how many replies the listener counts: with 5, the fifth reply that is not a success
     * reports an error instead of retrying.
     */
    int maxRetryCount=5;

	public void onCreate() {
        super.onCreate();
        context = this;
		Log.d(tag, "Sdk registerMulInstallReceivers...");

        IntentFilter intentFilter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
        intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        intentFilter.addAction("android.intent.action.PACKAGE_CHANGED");
        intentFilter.addDataScheme("package");
        this.getContext().registerReceiver(serviceInstallReceiver, intentFilter);
		
        IntentFilter startService = new IntentFilter("com.tencent.qphone.base.receiver");
        getContext().registerReceiver(serviceInstallReceiver, startService);
        
        classLoader = context.getClassLoader();
        
        resources=new UIResources(BaseApplication.this);
        
        packageName=getPackageName();
		
		// The proxy is static and is kept across repeated onCreate calls in the same process.
		if(serviceProxy==null){
            serviceProxy = new BaseServiceProxy(this);
		}
		
		helper=new AppHeler(getAppId(),new BaseActionListener() {
			int callCount;
			@Override
			public void onActionResult(final FromServiceMsg fromServiceMsg)
					throws RemoteException {
				// Counts every result routed to this listener, including commands other than the
				// probe, because it is incremented before the command check.
				callCount++;
				if(fromServiceMsg.serviceCmd.equals("baseSdk.app.isStarted")){
					if(fromServiceMsg.isSuccess()){
						onSucc();
						return ;
					}else if(callCount<maxRetryCount){
						// Retries on a new thread rather than inside this callback. callCount is
						// never reset, so successive failures use up the same budget.
						Thread t=new Thread() {
							public void run() {
								checkMsfIsReadey();
							};
						};
						t.start();
					}else{
						onError(new RuntimeException("wait msf init finished error"));
					}
				} 
			}
		});

		// Runs last because onMsfInstalled needs serviceProxy and the readiness probe needs
		// helper.
		doCheckStatus();
	}

	public static void doCheckStatus() {
		try {
			int status = MulRpcProxyUtil.getMulInstallStatus(context);
			// Only status 0 falls through to onMsfInstalled and a connection attempt; the other
			// codes just record the state. Exceptions from the checks become MSFSTATUS_ERROR.
			if (status == 1) {
				BaseApplication.msfStatus.set(BaseApplication.MSFSTATUS_NEEDINSTALL);
			}else if (status == 3) {
				BaseApplication.msfStatus.set(BaseApplication.MSFSTATUS_NEEDUPDATE);
			}else if (status == 2) {
				BaseApplication.msfStatus.set(BaseApplication.MSFSTATUS_NEEDREMOVE);
			}else if (status == 4) {
				BaseApplication.msfStatus.set(BaseApplication.MSFSTATUS_NOINSTALLFAIL);
			}else{
				BaseApplication.onMsfInstalled();
			}
		} catch (Exception e) {
			BaseApplication.onError(e);
		}
	}

	public static BaseServiceProxy getBaseServiceProxy(){
		return serviceProxy;
	}
	
	public static ClassLoader getContextClassLoader(){
		return classLoader;
	}
    class ServiceIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Package broadcasts carry data of the form "package:" followed by the package name,
            // and only the base service package is acted on. Anything without that prefix is
            // treated as the custom start broadcast.
            if((intent.getDataString()!=null) && intent.getDataString().startsWith("package:")) {
                String packageName = intent.getDataString().substring("package:".length());
                if (packageName.equals(BasicConst.MAIN_SERVICE)) {
                    if(intent.getAction().equals("android.intent.action.PACKAGE_ADDED")){
                    	BaseApplication.onMsfInstalled();
                    }else if(intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")){
                    	BaseApplication.onMsfRemoved();
                    }else if(intent.getAction().equals("android.intent.action.PACKAGE_CHANGED")){
                    	BaseApplication.onMsfChanged();
                    }
                }
            }else{
				String action = intent.getAction();
				// Requires both the custom action and receive_flag 2004; a missing extra reads as
				// -1 and is ignored.
				if("com.tencent.qphone.base.receiver".equals(action) && intent.getIntExtra("receive_flag", -1) == 2004)
				{
					onMsfStarted();
				}
            }
        }
    }
    
	public static void onMsfStarted() {
        msfStatus.set(BaseApplication.MSFSTATUS_STARTED);
        checkMsfIsReadey();
	}
	
	public static void onMsfChanged() {
        msfStatus.set(BaseApplication.MSFSTATUS_CHANGED);
	}
	
	public static void onMsfRemoved() {
        msfStatus.set(BaseApplication.MSFSTATUS_REMOVED);
	}
	
	public static void onMsfInstalled() {
        msfStatus.set(BaseApplication.MSFSTATUS_INSTALLED);
        serviceProxy.startConn();
	}

	public void onMsfConnected() {
		System.out.println("########## onMsfConnected");
        msfStatus.set(BaseApplication.MSFSTATUS_CONNECTED);
		
		checkMsfIsReadey();
	}
	
	
	public static void onMsfDisConnected() {
        msfStatus.set(BaseApplication.MSFSTATUS_DISCONNECTED);
	}
	
	public static void onError(Exception e) {
        msfStatus.set(BaseApplication.MSFSTATUS_ERROR);
		onMsfConnectedError(e);
	}
	
	public static void onSucc() {
	    msfStatus.set(BaseApplication.MSFSTATUS_SUCC);
	}
	
	public static void onMsfConnectedError(Exception e) {
        e.printStackTrace();
	}
	
	
	public static Context getContext() {
		return context;
	}
	
	public static Handler getHandler() {
		return handler;
	}
	
	public static int getMsfStatus() {
		return msfStatus.get();
	}

	public static void checkMsfIsReadey(){
		try {
			// Uin "0" satisfies the check in beforeSend. The message has no listener of its own,
			// so the reply arrives asynchronously at the listener set in onCreate.
			ToServiceMsg msg= new ToServiceMsg(BasicConst.MAIN_SERVICE, "0", "baseSdk.app.isStarted");
			helper.sendMsg(msg);
		} catch (Exception e) {
			BaseApplication.onError(e);
		}
		
	}
	
	
	public abstract int getAppId(); 
	
	class AppHeler extends BasicHelper{

		public AppHeler(int appId, IBaseActionListener callbacker) {
			super(appId, callbacker);
		}
		
	}
}
