/*
 * One process-wide ExecutorService, reached through getInstance, runs submitted tasks on a cached
 * pool that reuses idle threads and creates new ones as needed.
 */
package com.valnovia.android.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolFactory {

    private ThreadPoolFactory() {
        super();
    }

    private static ThreadPoolFactory ourInstance = new ThreadPoolFactory();

    public static ThreadPoolFactory getInstance() {

        return ourInstance;
    }

    private ExecutorService threadPool = Executors.newCachedThreadPool();

    public void execute(Runnable run) {
        threadPool.execute(run);
    }


}
