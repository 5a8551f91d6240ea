// Stand-in for the Cosmic platform's blocking rejection policy (kd.bos.threads): a full pool makes the submitter wait for queue room.
package kd.bos.threads;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class WaitingRejectedHandler implements RejectedExecutionHandler {

    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        try {
            while (!executor.isShutdown()) {
                if (executor.getQueue().offer(r, 100L, TimeUnit.MILLISECONDS)) {
                    if (executor.isShutdown() && executor.getQueue().remove(r)) {
                        break;
                    }
                    return;
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RejectedExecutionException("interrupted while waiting for room in the pool's queue", e);
        }
        throw new RejectedExecutionException("pool is shut down");
    }
}
