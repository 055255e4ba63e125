/*
 * A single, eagerly created instance wraps one cached thread pool. execute hands tasks to it, and
 * showdown stops it with shutdownNow. The pool is never recreated, so tasks submitted after
 * showdown are rejected.
 */
package com.drarolor.framework.util;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolFactory {
	private static ThreadPoolFactory ourInstance = new ThreadPoolFactory();
	private ExecutorService threadPool = Executors.newCachedThreadPool();

	public static ThreadPoolFactory getInstance() {
		return ourInstance;
	}

	private ThreadPoolFactory() {
	}

	public void execute(Runnable run) {
		threadPool.execute(run);
	}

	public void showdown() {
		// shutdownNow interrupts running tasks and returns those still queued.
		List<Runnable> unexecutedCmdlist  =  threadPool.shutdownNow();
		for(Runnable cmd : unexecutedCmdlist){
			//TODO 没有执行完的命令处理
		}
	}
}
