/*
 * Hands out one priority per call, counting up from 1, through one atomic counter shared by all
 * threads.
 */
package kd.wtc.wtes.business.util;

import java.util.concurrent.atomic.AtomicInteger;

public class TaskPriorityUtil {

    private static final AtomicInteger ATOMIC_INTEGER = new AtomicInteger(1);
    
    public static int nextPriority() {
        return ATOMIC_INTEGER.getAndIncrement();
    }
    
}
