/*
 * Runnable that performs an HTTP GET for a RestMsg and routes the reply by its action code. After
 * each request the client's cookie store is copied into AppEngine, and a null response ends the
 * run without any message. Action -1000 forwards the raw bytes and -1016 only signals arrival.
 * Actions 6000340 to 6000345 stop after decoding. Every other action is decoded as UTF-8 JSON and
 * passed to the receive handler's parseMsg.
 */
package com.solnerix.reai.communication.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solnerix.reai.common.Tools;
import com.solnerix.reai.common.Util;
import com.solnerix.reai.communication.HttpClientExecutor;
import com.solnerix.reai.communication.RestMsg;
import com.solnerix.reai.engine.AppEngine;

import org.json.JSONTokener;

public class GetTask extends Task{

	public GetTask(RestMsg msg) {
		super(msg);
	}

	@Override
	public void run() {
		if(msg!=null){
			byte[] response=HttpClientExecutor.getInstance().executeGet(msg.getUrl(),msg.getAction());
			// This runs before the response is checked, so cookies are stored even when the GET
			// returned null.
			AppEngine.getInstance().setCookiestore(HttpClientExecutor.getInstance().getCookiestore());
			
			if(response!=null){
				// The raw bytes go to the main handler unparsed, with a Name taken from the URL.
				// Any failure here, including a missing main handler, is swallowed and sends no
				// -100.
				if(msg.getAction()==-1000){
					try {
						Message message=AppEngine.getInstance().getMainHandler().obtainMessage(-1000);
						message.obj=response;
						Bundle bundle = new Bundle();
						bundle.putString("Name", Util.getPicNameByUrlPath(msg.getUrl()));
						message.setData(bundle);
						message.sendToTarget();
					} catch (Exception e) {
					}

				}else{
				Tools.debug("response bytes size:"+response.length);
				try {
					String str = new String(response,"utf-8");
					// For -1016 the decoded body is not used: the main handler gets only arg1 = 2,
					// and nothing is sent when no handler is set.
					if(msg.getAction()==-1016){
						Handler handler=AppEngine.getInstance().getMainHandler();
						if(handler!=null){
						Message message=AppEngine.getInstance().getMainHandler().obtainMessage(-1016);
						message.arg1=2;
						message.sendToTarget();
						}
					}else if(msg.getAction()>=6000340&&msg.getAction()<=6000345){
						// file downloads are not parsed as JSON
					}else{
						// Trimming keeps whitespace before or after the JSON from reaching the
						// tokener.
						JSONTokener jsonTokener = new JSONTokener(str.trim());
						AppEngine.getInstance().getReceiveMessageHandle().parseMsg(jsonTokener,msg.getAction());
					}

				} catch (Exception e) {
					// Decoding and parsing errors are reported to the main handler as -100, but
					// only when a handler exists.
					Handler handler=AppEngine.getInstance().getMainHandler();
					if(handler!=null)
						handler.sendEmptyMessage(-100);
					e.printStackTrace();
				}
			}
			}
		}
	}

}
