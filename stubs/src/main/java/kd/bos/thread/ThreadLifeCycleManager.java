// Stand-in for the Cosmic platform's thread life-cycle hooks (kd.bos.thread): no per-thread platform state to manage, the pool is used as is.
package kd.bos.thread;

import java.util.concurrent.ExecutorService;

public class ThreadLifeCycleManager {

    public static ExecutorService wrapExecutorService(ExecutorService executorService) {
        return executorService;
    }

    private ThreadLifeCycleManager() {
    }
}
