// Stand-in for the Cosmic platform's thread pools (kd.bos.threads): named fixed-size java.util.concurrent pools of daemon threads.
package kd.bos.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPools {

    /** A pool of exactly poolSize threads named "name-n" over an unbounded queue. */
    public static ExecutorService newExecutorService(String name, int poolSize) {
        int size = Math.max(1, poolSize);
        ThreadPoolExecutor executor = new ThreadPoolExecutor(size, size, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), namedFactory(name));
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    public static ThreadFactory namedFactory(String name) {
        final String prefix = name == null || name.isEmpty() ? "pool" : name;
        final AtomicInteger counter = new AtomicInteger();
        return r -> {
            Thread t = new Thread(r, prefix + "-" + counter.incrementAndGet());
            t.setDaemon(true);
            return t;
        };
    }

    private ThreadPools() {
    }
}
