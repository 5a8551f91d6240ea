/*
 * Generates ids from one in-memory counter held by the singleton instance, so ids start at 1, rise
 * by one per call and begin again when the process restarts.
 */
package kd.wtc.wtes.business.quota.service;

import java.util.concurrent.atomic.AtomicInteger;

import kd.wtc.wtbs.common.bean.annotations.SingletonBean;

/**
 * 基于内存的主键生成服务实现
 */
@SingletonBean
public class QuotaIdServiceMemory implements QuotaIdService {

    private volatile AtomicInteger count = new AtomicInteger(0);

    @Override
    public long genLongId() {
        return count.incrementAndGet();
    }

    @Override
    public long[] genLongIds(int count) {
        // A zero or negative count is rejected; for example, genLongIds(3) on a fresh counter
        // returns 1, 2, 3.
        if (count <= 0) {
            throw new IllegalArgumentException("count less than zero");
        }

        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = genLongId();
        }

        return ids;
    }

}
