/*
 * Runnable base that holds the RestMsg a subclass's run() sends; setMsg can replace it before a
 * run.
 */
package com.solnerix.reai.communication.task;

import com.solnerix.reai.communication.RestMsg;

public abstract class Task implements Runnable{


	protected RestMsg msg;
	

	public Task(RestMsg msg){
		this.setMsg(msg);
	}
	
	public void setMsg(RestMsg msg) {
		this.msg=msg;
	}
	
	public RestMsg getMsg() {
		return msg;
	}

}
