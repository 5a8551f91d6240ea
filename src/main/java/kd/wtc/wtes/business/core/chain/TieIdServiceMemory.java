/*
 * Id service that needs no platform: ids come from an in-process counter.
 */
package kd.wtc.wtes.business.core.chain;

import java.util.concurrent.atomic.AtomicInteger;

import kd.wtc.wtbs.common.bean.annotations.SingletonBean;

@SingletonBean
public class TieIdServiceMemory implements TieIdService {
    /**
     * Starts at 0, so the first id handed out is 1; past Integer.MAX_VALUE the increment wraps to
     * negative values.
     */
    private volatile AtomicInteger count = new AtomicInteger(0);
    @Override
    public long genLongId() {
        // Atomic increment gives concurrent callers distinct values; the int result is widened to
        // long.
        return count.incrementAndGet();
    }

    @Override
    public long[] genLongIds(int count) {
        if (count <= 0) {
            throw new IllegalArgumentException("count less than zero");
        }
        long[] ids = new long[count];
        // Takes one id per slot from the shared counter, so values rise within the array but may
        // skip numbers taken by other threads meanwhile.
        for (int i = 0; i < count; i++) {
            ids[i] = genLongId();
        }
        return ids;
    }
}
