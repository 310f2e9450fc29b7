/*
 * Wraps a RestMsg in a GetTask or PostTask, chosen by the requested method, and hands it to the
 * shared thread pool instead of running it on the caller's thread.
 */
package com.solnerix.reai.communication;

import com.solnerix.reai.communication.task.GetTask;
import com.solnerix.reai.communication.task.PostTask;
import com.solnerix.reai.communication.task.Task;
import com.solnerix.reai.communication.task.ThreadPoolService;

public class RestClient {
	
	
	/**
	 * Server base address: the reai.server system property when it is set, otherwise the built-in
	 * default.
	 */
	public static final String DDL_URL = System.getProperty("reai.server", "http://www.app.example:8081");
	
	public enum  TaskMethod{
		GET,
		POST
	}


	public static void addTask(TaskMethod method, RestMsg msg){
		
		Task task;
		
		switch(method){
			case GET:
				task = new GetTask(msg);
				break;

			case POST:
				task = new PostTask(msg);
				break;
				
			default:
				task = new PostTask(msg);

		}
		
		ThreadPoolService.getInstance().execute(task);
		
	}
	
}
