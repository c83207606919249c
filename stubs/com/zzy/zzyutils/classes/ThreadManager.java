// Stand-in for zzyutils' ThreadManager: one shared background pool for network and file work.
package com.zzy.zzyutils.classes;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ThreadManager {

	private static ExecutorService sPool;

	public static synchronized ExecutorService getPool() {
		if (sPool == null) {
			sPool = Executors.newCachedThreadPool(new ThreadFactory() {
				private int count;

				@Override
				public synchronized Thread newThread(Runnable r) {
					Thread t = new Thread(r, "zzy-pool-" + (++count));
					t.setDaemon(true);
					return t;
				}
			});
		}
		return sPool;
	}
}
