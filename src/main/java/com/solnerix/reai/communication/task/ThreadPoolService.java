/*
 * Runs request tasks on one shared pool of four daemon threads named rest-task; extra tasks wait
 * in the pool's queue, and the daemon threads do not keep the process alive.
 */
package com.solnerix.reai.communication.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The request threads: a small fixed pool (HttpClientExecutor allows 5 connections in all).
 */
public class ThreadPoolService {
	private static final ThreadPoolService instance = new ThreadPoolService();

	private final ExecutorService mPool = Executors.newFixedThreadPool(4, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "rest-task");
			t.setDaemon(true);
			return t;
		}
	});

	public static ThreadPoolService getInstance() {
		return instance;
	}

	public void execute(Runnable task) {
		mPool.execute(task);
	}
}
