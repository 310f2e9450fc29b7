/*
 * Runnable that POSTs a RestMsg's URL and params and copies the client's cookie store into
 * AppEngine. A non-null body is decoded as UTF-8 and passed as JSON to the receive handler's
 * parseMsg under the message's action. A failure sends -100 to the main handler.
 */
package com.solnerix.reai.communication.task;

import android.os.Handler;

import com.solnerix.reai.communication.HttpClientExecutor;
import com.solnerix.reai.communication.RestMsg;
import com.solnerix.reai.engine.AppEngine;

import org.json.JSONTokener;

public class PostTask extends Task{

	public PostTask(RestMsg msg) {
		super(msg);
	}

	@Override
	public void run() {
		if(msg!=null){
			byte[] response=HttpClientExecutor.getInstance().executePost(msg.getUrl(),msg.getParams());
			AppEngine.getInstance().setCookiestore(HttpClientExecutor.getInstance().getCookiestore());
			if(response!=null){
				try {
					String str= new String(response,"utf-8");
						// Unlike GetTask, the body is not trimmed and no action code skips
						// parsing.
						JSONTokener jsonTokener = new JSONTokener(str);
						AppEngine.getInstance().getReceiveMessageHandle().parseMsg(jsonTokener,msg.getAction());
				} catch (Exception e) {
					Handler handler=AppEngine.getInstance().getMainHandler();
					if(handler!=null)
						handler.sendEmptyMessage(-100);
					e.printStackTrace();
				}
			}
		}
	}

}
